/*
 * Stand-in for the native game engine (libgame): the C library stubs/native/game.c hands each
 * native call here. It records the calls, prints the engine's log lines and gives the engine's
 * answers: documented defaults, or what was set in `answers` for a call.
 * It also does the engine's part of the channel plugin framework (com.elravik.framework): it
 * creates the plugins the configuration (Wrapper) names, each with its (Context) constructor, routes
 * the game's channel calls (AnyChannel) to them - login through InterfaceUser, the optional
 * functions by name when a plugin has them, as the engine calls Java by name - and keeps whether
 * the last user result it heard was a successful login.
 */
package com.sylarix.engine;

import android.content.Context;

import com.elravik.framework.InterfaceAdTracking;
import com.elravik.framework.InterfaceAds;
import com.elravik.framework.InterfaceCustom;
import com.elravik.framework.InterfaceIAP;
import com.elravik.framework.InterfacePush;
import com.elravik.framework.InterfaceREC;
import com.elravik.framework.InterfaceShare;
import com.elravik.framework.InterfaceSocial;
import com.elravik.framework.InterfaceUser;
import com.elravik.framework.PluginWrapper;
import com.elravik.framework.Statistics;
import com.elravik.framework.Wrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Engine {
    private static final String[] LEVELS = { "?", "?", "V", "D", "I", "W", "E", "A" };
    private static final List<String> calls = new ArrayList<String>();
    /** Answers the engine gives, by "Class.method"; a call without one gets the default. */
    public static final Map<String, Object> answers = new ConcurrentHashMap<String, Object>();
    /** The channel plugins the engine created, and whether the last user result was a login. */
    private static final List<Object> plugins = new ArrayList<Object>();
    private static volatile boolean loggedIn = false;
    /** Plugin types by kind: 2 << index, the numbers of NativeInvoker's suffixes, ad tracking the free 128. */
    private static final Class<?>[] KINDS = { InterfaceShare.class, InterfaceSocial.class, InterfaceIAP.class,
            InterfaceAds.class, InterfaceUser.class, InterfacePush.class, InterfaceAdTracking.class,
            InterfaceCustom.class, InterfaceREC.class };

    public static Object call(String name, Object[] args) {
        if (name.equals("Log.nativeLog")) {
            int level = (Integer) args[0];
            System.out.println(LEVELS[Math.max(0, Math.min(level, 7))] + "/" + args[1] + ": " + args[3]);
            return null;
        }
        String line = name + Arrays.toString(args);
        synchronized (calls) {
            calls.add(line);
            if (calls.size() > 1000)
                calls.remove(0);
        }
        if (!name.endsWith(".nativeRender"))
            System.out.println("[engine] " + line);
        if (answers.containsKey(name))
            return answers.get(name);
        switch (name) {
            case "Sylarix.nativeGetConstBool":
                return args[1];
            case "EngineWrapper.nativeGetText":
                return args[0];
            case "Sylarix.nativeIsChineseJurisdiction":
                return true;
            case "AnyChannel.nativeGetChannelId":
                return Wrapper.getChannelId();
            case "NativeInvoker.nativeLoadAllPlugins":
                Statistics.initInfo();
                unload();
                for (String plugin : Wrapper.getPluginInfo().keySet())
                    load(plugin);
                return null;
            case "NativeInvoker.nativeLoadAdTrackingPlugin":
                load((String) args[0]);
                return null;
            case "AnyChannel.nativeLogin":
                for (Object plugin : plugins())
                    if (plugin instanceof InterfaceUser) {
                        Statistics.callFunction(plugin.getClass().getName(), "login");
                        ((InterfaceUser) plugin).login();
                    }
                return null;
            case "NativeInvoker.nativeOnUserResult":
                loggedIn = (Integer) args[1] == InterfaceUser.RESULT_CODE_LoginSuccess;
                return null;
            case "AnyChannel.nativeIsLogin":
                return loggedIn;
            case "AnyChannel.nativePause":
                callAll("pause");
                return null;
            case "AnyChannel.nativeStartSession":
                callAll("startSession");
                return null;
            case "AnyChannel.nativeStopSession":
                callAll("stopSession");
                return null;
            case "AnyChannel.nativeDestroy":
                unload();
                return null;
            case "NativeInvoker.nativeGetFrameworkVersion":
                return Wrapper.getTable("framework").get("version");
            case "NativeInvoker.nativeGetStatisticsStatus":
                return Boolean.valueOf(Wrapper.getTable("framework").get("statistics"));
            case "NativeInvoker.nativeGetInformation":
            case "NativeInvoker.nativeGetAdsInformation":
                return Wrapper.getPluginInfo().get(args[0]);
            case "NativeInvoker.nativeGetLoginInfo":
                return Wrapper.getTable("login");
            default:
                return null;
        }
    }

    private static void load(String name) {
        try {
            Object plugin = Class.forName(name).getConstructor(Context.class).newInstance(PluginWrapper.getContext());
            synchronized (plugins) {
                plugins.add(plugin);
            }
            int type = 0;
            for (int i = 0; i < KINDS.length; i++)
                if (KINDS[i].isInstance(plugin))
                    type = 2 << i;
            Statistics.createPlugin(name, type);
        } catch (Exception e) {
            System.out.println("[engine] plugin " + name + " not loaded: " + e);
        }
    }

    private static void unload() {
        synchronized (plugins) {
            plugins.clear();
        }
        loggedIn = false;
    }

    private static Object[] plugins() {
        synchronized (plugins) {
            return plugins.toArray();
        }
    }

    /** Calls a plugin function by name on each plugin that has it. */
    private static void callAll(String function) {
        for (Object plugin : plugins()) {
            Method method;
            try {
                method = plugin.getClass().getMethod(function);
            } catch (NoSuchMethodException e) {
                continue;
            }
            Statistics.callFunction(plugin.getClass().getName(), function);
            try {
                method.invoke(plugin);
            } catch (InvocationTargetException e) {
                System.out.println("[engine] " + function + " failed: " + e.getCause());
            } catch (IllegalAccessException e) {
                System.out.println("[engine] " + function + " failed: " + e);
            }
        }
    }

    /** A purchase in the game: the engine hands the product to each payment plugin it created. */
    public static void payForProduct(Hashtable<String, String> productInfo) {
        for (Object plugin : plugins())
            if (plugin instanceof InterfaceIAP) {
                Statistics.callFunction(plugin.getClass().getName(), "payForProduct");
                ((InterfaceIAP) plugin).payForProduct(productInfo);
            }
    }

    /** The recorded calls of one method ("Class.method"), oldest first, as "Class.method[args]". */
    public static List<String> calls(String name) {
        List<String> found = new ArrayList<String>();
        synchronized (calls) {
            for (String c : calls)
                if (c.startsWith(name + "["))
                    found.add(c);
        }
        return found;
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
        answers.clear();
        unload();
    }
}
