package com.sylarix.township.lib;

/**
 * Calls into the game engine (libgame).
 */
public class EngineWrapper {
    /** Localized text of the engine for the given key. */
    public static native String nativeGetText(String key);
}
