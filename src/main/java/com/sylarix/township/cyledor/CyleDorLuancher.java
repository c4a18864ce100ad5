/*
 * Launch screen that checks storage, then date and free space, and finally requires a network
 * connection before it loads resources and starts CyleDorActivity. Expansion files always count as
 * delivered and are taken from external storage, and the asset download step does nothing. Wi-Fi
 * continues at once, mobile data continues only after the user confirms a dialog, and no
 * connection shows a dialog whose button runs the check again.
 */
package com.sylarix.township.cyledor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;

import com.sylarix.township.CkLog;
import com.sylarix.township.lib.CommonLauncher;
import com.sylarix.township.lib.Dialogs;

public class CyleDorLuancher extends CommonLauncher {

    @Override
    protected boolean expansionFilesDelivered() {
        return true;
    }

    @Override
    protected void setExpansionFiles() {
        setExternalExpansionFiles();
    }

    @Override
    protected void downloadAssets() {
        // Empty
    }

    @Override
    protected void launchMainActivity() {
        // Passes the launcher intent's data URI on to the game activity.
        startActivity(new Intent(this, CyleDorActivity.class).setData(getIntent().getData()));
    }

    /**
     * Action run by the single button of showAlertDialog.
     */
    private interface Clickable {
        void execute();
    }

    /**
     * The dialog is not cancelable, so its one button and clicker are the only way to dismiss it.
     */
    private void showAlertDialog(final String title, final String message, final String buttonText, final Clickable clicker) {

        AlertDialog.Builder builder = Dialogs.newAlertDialogBuilder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setTitle(title)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        clicker.execute();
                    }
                });

        Dialogs.showDialog(builder.create());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CkLog.dd("CyleDorLuancher onCreate()");
        // When checkStorage returns false, the date, space and network steps are all skipped and
        // launching stops here.
        if (!checkStorage()) {
            return;
        }

        checkDate();
        checkFreeSpace();
        checkNetworkState();
    }

    public void checkNetworkState() {
        ConnectivityManager connect = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connect.getActiveNetworkInfo();
        // A null active network means there is no connection. OK re-runs this method, so the
        // dialog comes back until a connection exists.
        if (activeInfo == null || !activeInfo.isConnected()) {
            showAlertDialog("提示", "无可用网络，请设置可用网络",
                    "确定", new Clickable() {
                        @Override
                        public void execute() {
                            checkNetworkState();
                        }
                    });
            return;
        }
        NetworkInfo wifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        State wifiStatus = wifi == null ? null : wifi.getState();
        // CONNECTING counts as usable, so loading can begin before the Wi-Fi link is fully up.
        if (wifiStatus == State.CONNECTED || wifiStatus == State.CONNECTING) {
            loadResourcesAndStart();
        }
        else {
            NetworkInfo gprs = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            State gprsStatus = gprs == null ? null : gprs.getState();
            // When an active network exists but neither Wi-Fi nor mobile is connected or
            // connecting, this method shows nothing and does not start loading.
            if (gprsStatus != null
                    && (gprsStatus == State.CONNECTED || gprsStatus == State.CONNECTING))
                showAlertDialog("提示", "推荐使用WLAN下载，检测到您当前WLAN还未打开或连接，是否继续下载？",
                        "确定", new Clickable() {
                            @Override
                            public void execute() {
                                loadResourcesAndStart();
                            }
                        });
        }
    }
}
