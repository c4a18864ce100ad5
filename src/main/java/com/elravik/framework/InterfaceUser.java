package com.elravik.framework;

/**
 * A user (account) plugin: the engine creates it with a (Context) constructor when the
 * configuration names it, calls login() for the game's login, and hears the outcome from the
 * plugin's NativeInvoker.onUserResult call.
 */
public interface InterfaceUser {

    /** Result codes for onUserResult: the game counts as logged in after a LoginSuccess. */
    int RESULT_CODE_LoginSuccess = 0;
    int RESULT_CODE_LoginFail = 1;

    /** Starts the channel's login; the result comes later through NativeInvoker.onUserResult. */
    void login();
}
