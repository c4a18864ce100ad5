package com.valnetec.sdk.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.ui.CCActivity;

/**
 * The one modal progress or result dialog of the SDK. It shows over the current SDK page, or over
 * the game when no page is open. Any thread may call it; the work runs on the main thread.
 */
public class LoadingDialog extends Dialog {

	public static LoadingDialog instance;

	private LoadingDialog(Activity owner, String title, String msg, String cancelText,
			final LoadingCallback onCancel, boolean busy) {
		super(owner);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(res(owner, "cc_dialog_loading", "layout"));
		setCancelable(false);
		setText(owner, "tv_loading_title", title);
		setText(owner, "tv_loading_msg", msg);
		findViewById(res(owner, "pb_loading", "id")).setVisibility(busy ? View.VISIBLE : View.GONE);
		TextView cancel = setText(owner, "bt_loading_cancel", cancelText);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCancel.onCallback();
			}
		});
	}

	private static int res(Activity owner, String name, String kind) {
		return owner.getResources().getIdentifier(name, kind, owner.getPackageName());
	}

	/**
	 * An empty text hides its view.
	 */
	private TextView setText(Activity owner, String id, String text) {
		TextView v = (TextView) findViewById(res(owner, id, "id"));
		v.setText(text);
		v.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		return v;
	}

	private static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	private static void show(final String title, final String msg, final String cancelText,
			final LoadingCallback onCancel, final boolean busy) {
		onMain(new Runnable() {
			public void run() {
				dismissNow();
				Activity owner = busy ? CCActivity.getCurrent() : null;
				if (owner == null || owner.isFinishing()) {
					owner = SdkContext.getInstance().getGameActivity();
				}
				if (owner == null || owner.isFinishing()) {
					return;
				}
				final LoadingDialog d = new LoadingDialog(owner, title, msg, cancelText, onCancel, busy);
				instance = d;
				d.show();
				if (!busy) {
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						public void run() {
							if (instance == d) {
								dismissNow();
							}
						}
					}, 2000);
				}
			}
		});
	}

	private static void dismissNow() {
		if (instance != null) {
			instance.dismiss();
			instance = null;
		}
	}

	public static void loading(String msg) {
		show(null, msg, null, null, true);
	}

	public static void loading(String title, String msg) {
		show(title, msg, null, null, true);
	}

	/**
	 * With a cancel button that runs onCancel.
	 */
	public static void loading(String title, String msg, String cancelText, LoadingCallback onCancel) {
		show(title, msg, cancelText, onCancel, true);
	}

	/**
	 * A result shown over the game, after the SDK page has closed; it hides itself after 2 s.
	 */
	public static void success(String title, String msg) {
		show(title, msg, null, null, false);
	}

	/**
	 * Does nothing when no dialog shows.
	 */
	public static void loadingDismiss() {
		onMain(new Runnable() {
			public void run() {
				dismissNow();
			}
		});
	}
}
