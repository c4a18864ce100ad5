package com.sylarix.township.lib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.sylarix.lib.Log;
import com.sylarix.lib.Sylarix;
import com.sylarix.lib.SylarixConversionTracker;

import java.io.File;

/**
 * Launcher base: the checks before the game starts, the expansion (obb) files and the start of the
 * main activity. Subclasses say whether the expansion files are there and what starts the game.
 */
public abstract class CommonLauncher extends Activity {
    private static final String TAG = "CommonLauncher";

    protected abstract boolean expansionFilesDelivered();

    protected abstract void setExpansionFiles();

    protected abstract void downloadAssets();

    protected abstract void launchMainActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SylarixConversionTracker.onLauncherCreate(this);
        SylarixConversionTracker.retrieveDeeplink(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SylarixConversionTracker.onLauncherResume(this);
    }

    /** Without external storage the game can't run: the close dialog finishes the launcher. */
    protected boolean checkStorage() {
        if (Sylarix.checkExternalStorage(this))
            return true;
        Sylarix.showCloseDialog(this, Util.getText("StorageErrorTitle"), Util.getText("StorageErrorMessage"));
        return false;
    }

    protected boolean checkDate() {
        return warnUnless(Sylarix.checkCurrentDate(), "WrongDateMessage");
    }

    protected boolean checkFreeSpace() {
        return warnUnless(Sylarix.checkFreeSpace(), "NoFreeSpaceMessage");
    }

    private boolean warnUnless(boolean ok, String textKey) {
        if (!ok) {
            Log.w(TAG, textKey);
            Toast.makeText(this, Util.getText(textKey), Toast.LENGTH_LONG).show();
        }
        return ok;
    }

    protected void loadResourcesAndStart() {
        if (!expansionFilesDelivered()) {
            downloadAssets();
            return;
        }
        setExpansionFiles();
        if (Sylarix.checkAssets()) {
            launchMainActivity();
            finish();
        } else {
            Sylarix.showCloseDialog(this, Util.getText("AssetsErrorTitle"), Util.getText("AssetsErrorMessage"));
        }
    }

    /** Records the main and patch expansion files that exist, for Sylarix.checkAssets. */
    protected void setExternalExpansionFiles() {
        SharedPreferences.Editor editor = Sylarix.getPreferences().edit();
        int versionCode = Sylarix.getVersionCode(this);
        for (String kind : new String[] { "main", "patch" }) {
            File obb = new File(getObbDir(), kind + "." + versionCode + "." + getPackageName() + ".obb");
            if (obb.exists())
                editor.putString(kind + "_file_path", obb.getPath());
        }
        editor.apply();
    }
}
