/*
 * Stand-in for the native game engine (libgame): the C library stubs/native/game.c hands each
 * native call here. It records the calls, prints the engine's log lines and gives the engine's
 * answers: documented defaults, or what was set in `answers` for a call.
 */
package com.sylarix.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Engine {
    private static final String[] LEVELS = { "?", "?", "V", "D", "I", "W", "E", "A" };
    private static final List<String> calls = new ArrayList<String>();
    /** Answers the engine gives, by "Class.method"; a call without one gets the default. */
    public static final Map<String, Object> answers = new ConcurrentHashMap<String, Object>();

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
                return "999999";
            default:
                return null;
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
    }
}
