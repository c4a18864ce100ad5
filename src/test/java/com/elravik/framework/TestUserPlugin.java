/*
 * A user plugin for tests: its constructor registers an activity callback that records each
 * lifecycle call in events, and login records itself and then reports the static loginResult
 * through NativeInvoker.onUserResult.
 */
package com.elravik.framework;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** A user plugin as a channel would ship one: logs in with the result it is given, and keeps what reaches it. */
public class TestUserPlugin implements InterfaceUser {
    /**
     * Set by each constructor call, so a test can reach the plugin the framework built without
     * holding a reference to it.
     */
    static TestUserPlugin last;
    /**
     * Static, so a test sets it before login runs; the message sent with it is "login " followed
     * by this code.
     */
    static int loginResult = RESULT_CODE_LoginSuccess;
    final Context context;
    final List<String> events = new ArrayList<String>();

    public TestUserPlugin(Context context) {
        this.context = context;
        last = this;
        PluginWrapper.addActivityCallback(new AActivityCallback() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("result " + requestCode); }
            public void onNewIntent(Intent intent) { events.add("newIntent"); }
            public void onStart() { events.add("start"); }
            public void onRestart() { events.add("restart"); }
            public void onResume() { events.add("resume"); }
            public void onPause() { events.add("pause"); }
            public void onStop() { events.add("stop"); }
            public void onDestroy() { events.add("destroy"); }
        });
    }

    @Override
    public void login() {
        events.add("login");
        NativeInvoker.onUserResult(this, loginResult, "login " + loginResult);
    }

    public void startSession() { events.add("startSession"); }

    public void stopSession() { events.add("stopSession"); }

    /**
     * Recorded as "channel pause" so it stays distinct from the activity callback's "pause".
     */
    public void pause() { events.add("channel pause"); }
}
