package com.cyledor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

/**
 * Shows the outcome of an update check or download that failed: what=5 server error (obj: the
 * text), what=6 not enough free space (obj: isNecessary), what=7 MD5 mismatch after the download
 * (obj: Map old, new, necessary). A failed mandatory update ("1") exits.
 */
public class VersionHandler extends Handler {
	private Activity mActivity;

	public VersionHandler(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 5:
			Log.e("VersionHandler", (String) msg.obj);
			Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_LONG).show();
			break;
		case 6:
			show("SD卡可用空间不足，无法下载更新", (String) msg.obj, false);
			break;
		case 7:
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) msg.obj;
			Log.e("VersionHandler", "md5 " + map.get("old") + " != " + map.get("new"));
			// The saved progress is complete; dropped so that a new attempt downloads again.
			VersionTask.downloader.delete(VersionTask.version.getUrl());
			if (VersionTask.dialog != null) {
				VersionTask.dialog.dismiss();
			}
			show("下载的文件校验失败，是否重新下载？", map.get("necessary"), true);
			break;
		default:
			break;
		}
	}

	private void show(String message, final String necessary, boolean retry) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("提示信息");
		builder.setMessage(message);
		builder.setCancelable(false);
		if (retry) {
			builder.setPositiveButton("重新下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					VersionTask.processThread(mActivity, VersionTask.version, VersionHandler.this);
				}
			});
		}
		builder.setNegativeButton(retry ? "取消" : "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ("1".equals(necessary)) {
					System.exit(0);
				} else {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}
}
