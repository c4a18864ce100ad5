package com.elravik.framework;

import android.content.Context;
import android.content.Intent;

import com.cocos.play.a;
import com.sylarix.lib.Sylarix;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework's link to the game activity: its context, the GL thread the plugin results go back
 * on, and the activity lifecycle handed on to the plugins that registered for it.
 */
public class PluginWrapper {
    private static Context sContext = null;
    private static final List<IActivityCallback> sCallbacks = new ArrayList<IActivityCallback>();

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void addActivityCallback(IActivityCallback callback) {
        synchronized (sCallbacks) {
            if (!sCallbacks.contains(callback))
                sCallbacks.add(callback);
        }
    }

    private static IActivityCallback[] callbacks() {
        synchronized (sCallbacks) {
            return sCallbacks.toArray(new IActivityCallback[0]);
        }
    }

    /** Plugin results reach the engine on the game's GL thread. */
    public static void runOnGLThread(Runnable r) {
        Sylarix.runOnGLThread(r);
    }

    /** The Cocos Play host's bridge; this game runs on its own engine, with no such host. */
    public static a getCocosPlayBridge() {
        return null;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback cb : callbacks()) cb.onActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {
        for (IActivityCallback cb : callbacks()) cb.onNewIntent(intent);
    }

    public static void onStart() {
        for (IActivityCallback cb : callbacks()) cb.onStart();
    }

    public static void onRestart() {
        for (IActivityCallback cb : callbacks()) cb.onRestart();
    }

    public static void onResume() {
        for (IActivityCallback cb : callbacks()) cb.onResume();
    }

    public static void onPause() {
        for (IActivityCallback cb : callbacks()) cb.onPause();
    }

    public static void onStop() {
        for (IActivityCallback cb : callbacks()) cb.onStop();
    }

    public static void onDestroy() {
        for (IActivityCallback cb : callbacks()) cb.onDestroy();
    }
}
