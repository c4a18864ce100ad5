/*
 * Builds analytics events (init, plugin creation, function calls, action results) as string-keyed
 * Hashtables from Wrapper's channel, plugin, game and tool info, flattens each with getRef and
 * passes it to countNow. Apart from init, an event is reported at once only when channel info
 * holds "uApiKey". Otherwise it waits in the static list until a later event runs pop with the key
 * present. Every public method catches all exceptions, so missing info tables or entries silently
 * drop the event.
 */
package com.elravik.framework;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class Statistics {
	private static String LOG_TAG = "Statistics";
    private static String url = "http://stats.example/k.js";
    private static String appID = "YOUR_APP_ID";
    /**
     * Holds events recorded before "uApiKey" existed. Only pop removes entries, and only when the
     * key is present. The list is static, shared by all callers and unsynchronized.
     */
    private static ArrayList<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();
    
    public static void callFunction(String pluginName, String functionName) {
        PluginHelper.logD(LOG_TAG, "callFunction(" + pluginName + "," + functionName + ")");
        try {
            Hashtable channelInfo = Wrapper.getChannelInfo();
            Hashtable p = new Hashtable();
            p.put("action", "callFunction");
            p.put("plugin_name", pluginName);
            p.put("function_name", functionName);

            // With the key, the event is tagged and formatted immediately. Without it, the event
            // is queued untagged, and pop adds the key later.
            if (channelInfo.containsKey("uApiKey")) {
                p.put("uapi_key", channelInfo.get("uApiKey"));
                countNow(getRef(p));
            } else {
                list.add(p);
            }

            // Runs on both branches. While the key is still absent, pop does nothing and the queue
            // keeps growing.
            pop();
        } catch (Exception e) {
        }
    }

    public static void createPlugin(String pluginName, int typePlugin) {
        PluginHelper.logD(LOG_TAG, "createPlugin(" + pluginName + "," + typePlugin + ")");
        try {
            Hashtable channelInfo = Wrapper.getChannelInfo();
            Hashtable pluginInfo = Wrapper.getPluginInfo();
            Hashtable p = new Hashtable();
            p.put("action", "createPlugin");
            p.put("plugin_name", pluginName);

            // For channel id "999999", the plugin info table is never read. The type comes from
            // the argument and the version is the fixed "2.2.5".
            if ("999999".equals(Wrapper.getChannelId())) {
                p.put("plugin_type", String.valueOf(typePlugin));
                p.put("plugin_id", Wrapper.getChannelId());
                p.put("plugin_version", "2.2.5");
            } else {
                // If pluginName has no entry, the cast yields null and get throws
                // NullPointerException. The empty catch absorbs it, so the event is neither
                // reported nor queued.
                p.put("plugin_type", ((Hashtable)pluginInfo.get(pluginName)).get("type"));
                p.put("plugin_id", ((Hashtable)pluginInfo.get(pluginName)).get("idPlugin"));
                p.put("plugin_version", ((Hashtable)pluginInfo.get(pluginName)).get("version"));
            }

            if (channelInfo.containsKey("uApiKey")) {
                p.put("uapi_key", channelInfo.get("uApiKey"));
                countNow(getRef(p));
            } else {
                list.add(p);
            }

            pop();
        } catch (Exception e){
        }
    }

    public static void initInfo() {
        PluginHelper.logD(LOG_TAG, "initInfo");
        try {
            Hashtable gameInfo = Wrapper.getGameInfo();
            Hashtable toolInfo = Wrapper.getToolInfo();
            Hashtable channelInfo = Wrapper.getChannelInfo();
            Hashtable p = new Hashtable();
            p.put("action", "init");
            p.put("game_name", PluginHelper.getApplicationName());
            p.put("game_version", PluginHelper.getApplicationVersion());
            p.put("channel_id", Wrapper.getChannelId());
            p.put("framework", NativeInvoker.getFrameworkVersion());

            // For this channel id, every descriptive field is set to "NONE", so the game, channel
            // and tool tables are not consulted.
            if ("999999".equals(Wrapper.getChannelId())) {
                p.put("game_company", "NONE");
                p.put("channel_name", "NONE");
                p.put("channel_type", "NONE");
                p.put("tool_platform", "NONE");
                p.put("tool_time", "NONE");
                p.put("tool_version", "NONE");
                p.put("tool_mode", "NONE");
            } else {
                p.put("game_company", gameInfo.get("company"));
                p.put("channel_name", channelInfo.get("nameChannel"));
                p.put("channel_type", channelInfo.get("isCustomChannel"));
                p.put("tool_platform", toolInfo.get("platform"));
                p.put("tool_time", toolInfo.get("time"));
                p.put("tool_version", toolInfo.get("version"));
                p.put("tool_mode", toolInfo.get("mode"));
            }

            // Init is formatted unconditionally, never queued, and does not call pop.
            countNow(getRef(p));
        } catch (Exception e) {
        }
    }

    public static void onActionResult(String pluginName, int ret, String msg) {
        PluginHelper.logD(LOG_TAG, "onActionResult(" + pluginName + "," + ret + "," + msg + ")");
        try {
            Hashtable channelInfo = Wrapper.getChannelInfo();
            Hashtable p = new Hashtable();
            p.put("action", "onActionResult");
            p.put("plugin_name", pluginName);
            // Stores the code as a String, so every value in the map stays a String.
            p.put("code", String.valueOf(ret));
            p.put("msg", msg);

            if (channelInfo.containsKey("uApiKey")) {
                p.put("uapi_key", channelInfo.get("uApiKey"));
                countNow(getRef(p));
            } else {
                list.add(p);
            }

            pop();
        } catch (Exception e) {
        }
    }

    // Reporting is disabled; events are not sent anywhere.
    private static void countNow(String query) {
    }

    /**
     * Relies on Hashtable.toString's "{k=v, ...}" form and swaps the braces, so {action=init}
     * becomes [action=init]. Entry order follows hash iteration, not insertion order.
     */
    private static String getRef(Hashtable<String, String> params) {
        String ref = params.toString();
        ref = ref.replace('{', '[');
        ref = ref.replace('}', ']');
        return ref;
    }

    private static void pop() {
        try {
            Hashtable channelInfo = Wrapper.getChannelInfo();
            if (channelInfo.containsKey("uApiKey")) {
                // Removing through the iterator avoids ConcurrentModificationException while
                // draining.
                Iterator<Hashtable<String, String>> iterator = list.iterator();
                while(iterator.hasNext()) {
                	Hashtable<String, String> params1 = iterator.next();
                	// The cast throws ClassCastException if the key value is not a String. That
                	// ends the drain partway: entries already removed stay removed, and the rest
                	// remain queued.
                	params1.put("uapi_key", (String)channelInfo.get("uApiKey"));
                    getRef(params1);
                	iterator.remove();
                }
            }
        } catch (Exception e) {
        }
    }

}
