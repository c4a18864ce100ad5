package com.elravik.framework;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The channel configuration this build ships with: the asset plugin_config.properties (its
 * comments give the form) holds the channel, game, tool, login and framework tables and one table
 * per plugin. It is read once PluginWrapper has a context; before that, or without the asset, the
 * tables are empty and the channel id is the framework's no-config id 999999.
 */
public class Wrapper {
    private static final String CONFIG = "plugin_config.properties";
    private static Hashtable<String, Hashtable<String, String>> sTables = null;
    private static Hashtable<String, Hashtable<String, String>> sPlugins = null;

    private static synchronized void load() {
        Context context = PluginWrapper.getContext();
        if (sTables != null || context == null)
            return;
        Properties config = new Properties();
        try {
            InputStream in = context.getAssets().open(CONFIG);
            config.load(in);
            in.close();
        } catch (IOException e) {
            PluginHelper.logE("Wrapper", "no " + CONFIG, e);
        }
        sTables = new Hashtable<String, Hashtable<String, String>>();
        sPlugins = new Hashtable<String, Hashtable<String, String>>();
        // "table.key", or "plugin.<class name>.key" for a plugin's table.
        for (String key : config.stringPropertyNames()) {
            int dot = key.lastIndexOf('.');
            String name = key.substring(0, Math.max(dot, 0));
            Hashtable<String, Hashtable<String, String>> tables = sTables;
            if (name.startsWith("plugin.")) {
                tables = sPlugins;
                name = name.substring("plugin.".length());
            }
            table(tables, name).put(key.substring(dot + 1), config.getProperty(key));
        }
    }

    private static Hashtable<String, String> table(Hashtable<String, Hashtable<String, String>> tables, String name) {
        Hashtable<String, String> table = tables.get(name);
        if (table == null) {
            table = new Hashtable<String, String>();
            tables.put(name, table);
        }
        return table;
    }

    /** The named table of the configuration ("channel", "game", "tool", "login", "framework"). */
    public static synchronized Hashtable<String, String> getTable(String name) {
        load();
        return sTables != null ? table(sTables, name) : new Hashtable<String, String>();
    }

    public static Hashtable<String, String> getChannelInfo() {
        return getTable("channel");
    }

    public static Hashtable<String, String> getGameInfo() {
        return getTable("game");
    }

    public static Hashtable<String, String> getToolInfo() {
        return getTable("tool");
    }

    /** The configured plugins' tables, by the plugin's class name. */
    public static synchronized Hashtable<String, Hashtable<String, String>> getPluginInfo() {
        load();
        return sPlugins != null ? sPlugins : new Hashtable<String, Hashtable<String, String>>();
    }

    public static String getChannelId() {
        String id = getChannelInfo().get("idChannel");
        return TextUtils.isEmpty(id) ? "999999" : id;
    }
}
