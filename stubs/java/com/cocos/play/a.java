/*
 * Stand-in for the Cocos Play runtime's bridge (com.cocos.play.a), the host that runs a game inside
 * Cocos Play: the plugin framework hands it the plugins' results and asks it for the login info and
 * the engine's answers. This game has no such host (PluginWrapper.getCocosPlayBridge() gives none),
 * so the framework takes its native paths; the stand-in logs what a host would be handed.
 */
package com.cocos.play;

import android.util.Log;

import java.util.Hashtable;
import java.util.Map;

public class a {
    private static final String TAG = "CocosPlay";
    /** The login info the host holds: none without a host. */
    private static final Hashtable<String, String> loginInfo = new Hashtable<String, String>();

    private static void result(String kind, String className, int ret, String msg) {
        Log.i(TAG, kind + " result " + className + " " + ret + " " + msg);
    }

    public static void a(String className, int ret, String msg) { result("pay", className, ret, msg); }

    public static void b(String className, int ret, String msg) { result("push", className, ret, msg); }

    public static void c(String className, int ret, String msg) { result("share", className, ret, msg); }

    public static void d(String className, int ret, String msg) { result("social", className, ret, msg); }

    public static void e(String className, int ret, String msg) { result("user", className, ret, msg); }

    public static void f(String className, int ret, String msg) { result("ads", className, ret, msg); }

    public static void g(String className, int ret, String msg) { result("REC", className, ret, msg); }

    public static void h(String className, int ret, String msg) { result("custom", className, ret, msg); }

    public static Hashtable<String, String> a() {
        return loginInfo;
    }

    /** Calls the host's engine method; there is no host to answer. */
    public Object invokeMethodSync(String method, Map<String, Object> params) {
        throw new UnsupportedOperationException("no Cocos Play host for " + method);
    }
}
