/*
 * Carries plugin calls and plugin result callbacks between Java and a native layer, or to a Cocos
 * Play bridge whenever PluginWrapper.getCocosPlayBridge() returns one. The load and information
 * methods skip that check and always call native code. Each result callback wraps its work in a
 * Runnable given to PluginWrapper.runOnGLThread. That work builds a slash-separated class name
 * with a numeric suffix, then either hands it to the bridge-side call or records it with
 * Statistics and passes it to the matching native method. The login getters replace missing values
 * with fallbacks.
 */
package com.elravik.framework;

import com.cocos.play.a;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class NativeInvoker {
	
    /**
     * Goes straight to native code with no bridge check, so it depends on the native library being
     * loaded.
     */
    public static void loadAdTrackingPlugin(final String pluginName) {
        nativeLoadAdTrackingPlugin(pluginName);
    }

    public static void loadAllPlugins() {
        nativeLoadAllPlugins();
    }

    /**
     * All eight result methods share this shape. They differ only in the suffix added to the class
     * name (pay 8, user 32, share 2, social 4, ads 16, push 64, REC 512, custom 256), the call on
     * class a, and the native method.
     */
    public static void onPayResult(final InterfaceIAP adapter, final int ret, final String msg) {
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Adding an int to a String appends its decimal text, so adapter class
                // pkg.PayAdapter gives pkg.PayAdapter8, and the next line turns that into
                // pkg/PayAdapter8.
                String className = adapter.getClass().getName() + 8;
                className = className.replace('.', '/');
                // The bridge is looked up when the Runnable runs, not when onPayResult is called,
                // so the branch follows the bridge state at that later moment.
                if (PluginWrapper.getCocosPlayBridge() != null) {
                    a.a(className, ret, msg);

                } else {
                    // Statistics receives the plain simple name, for example PayAdapter, while
                    // native code receives the suffixed slash form. The bridge branch records no
                    // statistic.
                    Statistics.onActionResult(adapter.getClass().getSimpleName(), ret, msg);
                    nativeOnPayResult(className, ret, msg);
                }
            }
        });
    }

    public static void onUserResult(final InterfaceUser adapter, final int ret, final String msg) {
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Same flow as onPayResult, with suffix 32 and a.e on the bridge branch.
                String className = adapter.getClass().getName() + 32;
                className = className.replace('.', '/');
                if (PluginWrapper.getCocosPlayBridge() != null) {
                    a.e(className, ret, msg);

                } else {
                    Statistics.onActionResult(adapter.getClass().getSimpleName(), ret, msg);
                    nativeOnUserResult(className, ret, msg);
                }
            }
        });
    }


    public static void onShareResult(final InterfaceShare adapter, final int ret, final String msg) {
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Suffix 2, a.c on the bridge branch.
                String className = adapter.getClass().getName() + 2;
                className = className.replace('.', '/');
                if (PluginWrapper.getCocosPlayBridge() != null) {
                    a.c(className, ret, msg);
                } else {
                    Statistics.onActionResult(adapter.getClass().getSimpleName(), ret, msg);
                    nativeOnShareResult(className, ret, msg);
                }
            }
        });
    }

    public static void onSocialResult(final InterfaceSocial adapter, final int ret, final String msg) {
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Suffix 4, a.d on the bridge branch.
                String className = adapter.getClass().getName() + 4;
                className = className.replace('.', '/');
                if (PluginWrapper.getCocosPlayBridge() != null) {
                    a.d(className, ret, msg);
                } else {
                    Statistics.onActionResult(adapter.getClass().getSimpleName(), ret, msg);
                    nativeOnSocialResult(className, ret, msg);
                }
            }
        });
    }

    public static void onAdsResult(final InterfaceAds adapter, final int ret, final String msg) {
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Suffix 16, a.f on the bridge branch.
                String className = adapter.getClass().getName() + 16;
                className = className.replace('.', '/');
                if (PluginWrapper.getCocosPlayBridge() != null) {
                    a.f(className, ret, msg);

                } else {
                    Statistics.onActionResult(adapter.getClass().getSimpleName(), ret, msg);
                    nativeOnAdsResult(className, ret, msg);
                }
            }
        });
    }


    public static void onPushResult(final InterfacePush adapter, final int ret, final String msg) {
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Suffix 64, a.b on the bridge branch.
                String className = adapter.getClass().getName() + 64;
                className = className.replace('.', '/');
                if (PluginWrapper.getCocosPlayBridge() != null) {
                    a.b(className, ret, msg);

                } else {
                    Statistics.onActionResult(adapter.getClass().getSimpleName(), ret, msg);
                    nativeOnPushResult(className, ret, msg);
                }
            }
        });
    }


    public static void onRECResult(final InterfaceREC adapter, final int ret, final String msg) {
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Suffix 512, a.g on the bridge branch.
                String className = adapter.getClass().getName() + 512;
                className = className.replace('.', '/');
                if (PluginWrapper.getCocosPlayBridge() != null) {
                    a.g(className, ret, msg);

                } else {
                    Statistics.onActionResult(adapter.getClass().getSimpleName(), ret, msg);
                    nativeOnRECResult(className, ret, msg);
                }
            }
        });
    }

    public static void onCustomResult(final InterfaceCustom adapter, final int ret, final String msg) {
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Suffix 256, a.h on the bridge branch.
                String className = adapter.getClass().getName() + 256;
                className = className.replace('.', '/');
                if (PluginWrapper.getCocosPlayBridge() != null) {
                    a.h(className, ret, msg);

                } else {
                    Statistics.onActionResult(adapter.getClass().getSimpleName(), ret, msg);
                    nativeOnCustomResult(className, ret, msg);
                }
            }
        });
    }

    public static String getFrameworkVersion() {
        if (null == PluginWrapper.getCocosPlayBridge()) {
            return nativeGetFrameworkVersion();
        } else {
           // The bridge is called by method name with no parameters, and its Object result is cast
           // to String, so it must return a String or null.
           return (String)PluginWrapper.getCocosPlayBridge().invokeMethodSync("nativeGetFrameworkVersion", null);
        }
    }

    /**
     * Always answered by native code, even when a bridge exists.
     */
    public static Hashtable<String, String> getInformation(String pluginName) {
        return nativeGetInformation(pluginName);
    }

    public static Hashtable<String, String> getAdsInformation(String pluginName) {
        return nativeGetAdsInformation(pluginName);
    }

    public static void outputLog(int logType, String tag, String msg) {
        if (null == PluginWrapper.getCocosPlayBridge()) {
            nativeOutputLog(logType, tag, msg);
        } else {
            // The bridge receives the three arguments as named entries "type", "tag" and "msg".
            // logType is autoboxed to Integer.
            Map<String,Object> params = new HashMap<String,Object>();
            params.put("type",logType);
            params.put("tag",tag);
            params.put("msg", msg);
            PluginWrapper.getCocosPlayBridge().invokeMethodSync("nativeOutputLog", params);
        }
    }

    public static Hashtable<String, String> getNativeLoginInfo() {
        if (PluginWrapper.getCocosPlayBridge() != null) {
            // With a bridge, the table comes from a.a(); otherwise it comes from native code.
            return a.a();
        } else {
            return nativeGetLoginInfo();
        }
    }

    public static String getNativeLoginServerIP() {
        // The channel info is read before the branch but is used only as the fallback below.
        Hashtable<String,String> info = Wrapper.getChannelInfo();
        String res;
        if (PluginWrapper.getCocosPlayBridge() != null) {
            res = a.a().get("server_url");
        } else {
            res = nativeGetLoginInfo().get("server_url");
        }
        // A null or empty server_url both fall back to the channel's oauthLoginServer entry. For
        // example, server_url "" yields whatever oauthLoginServer holds, which may itself be null.
        if (res == null) {
            res = info.get("oauthLoginServer");
        } else {
            if (res.isEmpty()) {
                res = info.get("oauthLoginServer");
            }
        }
        // Logs the final value, including a fallback value, under the tag OauthLoginServer.
        PluginHelper.logD("OauthLoginServer",res);
        return res;
    }

    public static String getNativeLoginServerID() {
        String res;
        if (PluginWrapper.getCocosPlayBridge() != null) {
            res = a.a().get("server_id");
        } else {
            res = nativeGetLoginInfo().get("server_id");
        }
        // Both null and empty server_id become "1", so callers receive a non-empty string.
        if (res == null) {
            res = "1";
        } else {
            if (res.isEmpty()) {
                res = "1";
            }
        }
        return res;
    }

    public static boolean getStatisticsStatus() {
        if (PluginWrapper.getCocosPlayBridge() == null) {
            return nativeGetStatisticsStatus();
        } else {
            // The bridge's Object result is unboxed through the boolean cast, so the bridge must
            // return a Boolean.
            return (boolean)PluginWrapper.getCocosPlayBridge().invokeMethodSync("nativeGetStatisticsStatus", null);
        }

    }

    /**
     *
     * the functions which processed in native
     */

    private static native void nativeLoadAdTrackingPlugin(String pluginName);

    private static native void nativeLoadAllPlugins();

    /**
     * The result natives are package-private rather than private, so other classes in
     * com.elravik.framework can call them directly.
     */
    static native void nativeOnPayResult(String className, int ret, String msg);

    static native void nativeOnUserResult(String className, int ret, String msg);

    static native void nativeOnShareResult(String className, int ret, String msg);

    static native void nativeOnSocialResult(String className, int ret, String msg);

    static native void nativeOnAdsResult(String className, int ret, String msg);

    static native void nativeOnPushResult(String className, int ret, String msg);

    static native void nativeOnRECResult(String className, int ret, String msg);

    static native void nativeOnCustomResult(String className, int ret, String msg);

    private static native String nativeGetFrameworkVersion();

    private static native Hashtable<String, String> nativeGetInformation(String pluginName);
    
    private static native Hashtable<String, String> nativeGetAdsInformation(String pluginName);

    private static native void nativeOutputLog(int logType, String tag, String msg);

    private static native Hashtable<String, String> nativeGetLoginInfo();

    private static native boolean nativeGetStatisticsStatus();
}
