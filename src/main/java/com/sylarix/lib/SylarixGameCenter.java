package com.sylarix.lib;

/**
 * Game service sign-in. This build has no game service, so no player is ever signed in.
 */
public class SylarixGameCenter {
    /**
     * The signed-in player's id, or "" when nobody is signed in.
     */
    public static String getPlayerId() {
        return "";
    }
}
