/*
 * Runnable posted one second after a failed message send; it moves the one-tap page to the user
 * login page.
 */
package com.valnetec.sdk.ui.login;

class FallbackToLoginTask implements Runnable {

    private final SendMsgCallback owner;

    FallbackToLoginTask(SendMsgCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.page.goToUserLogin();
    }
}
