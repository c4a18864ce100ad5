package com.sylarix.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity that passes its lifecycle events to registered callbacks, after the activity's own
 * handling. Creation is passed on only when a subclass calls onActivityCreated, once its views
 * exist.
 */
public abstract class LifeCycleActivity extends Activity {

    public interface ILifecycleCallbacks {
        void onActivityCreated(Activity activity, Bundle savedInstanceState);
        void onActivityStarted(Activity activity);
        void onActivityResumed(Activity activity);
        void onActivityPaused(Activity activity);
        void onActivityStopped(Activity activity);
        void onActivitySaveInstanceState(Activity activity, Bundle outState);
        void onActivityDestroyed(Activity activity);
        void onLowMemory();
        void onNewIntent(Intent intent);
        /** Returns true when the result was meant for this callback; later ones do not see it. */
        boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    }

    // Filled here rather than in onCreate, because subclasses register before super.onCreate.
    // A copy-on-write list lets a callback register another while events are being passed on.
    private final List<ILifecycleCallbacks> mCallbacks = new CopyOnWriteArrayList<ILifecycleCallbacks>();

    public void registerActivityLifecycleCallbacks(ILifecycleCallbacks callbacks) {
        if (callbacks != null && !mCallbacks.contains(callbacks)) {
            mCallbacks.add(callbacks);
        }
    }

    protected void onActivityCreated(Bundle savedInstanceState) {
        for (ILifecycleCallbacks cb : mCallbacks) {
            cb.onActivityCreated(this, savedInstanceState);
        }
    }

    @Override protected void onStart() {
        super.onStart();
        for (ILifecycleCallbacks cb : mCallbacks) {
            cb.onActivityStarted(this);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        for (ILifecycleCallbacks cb : mCallbacks) {
            cb.onActivityResumed(this);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        for (ILifecycleCallbacks cb : mCallbacks) {
            cb.onActivityPaused(this);
        }
    }

    @Override protected void onStop() {
        super.onStop();
        for (ILifecycleCallbacks cb : mCallbacks) {
            cb.onActivityStopped(this);
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (ILifecycleCallbacks cb : mCallbacks) {
            cb.onActivitySaveInstanceState(this, outState);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        for (ILifecycleCallbacks cb : mCallbacks) {
            cb.onActivityDestroyed(this);
        }
    }

    @Override public void onLowMemory() {
        super.onLowMemory();
        for (ILifecycleCallbacks cb : mCallbacks) {
            cb.onLowMemory();
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (ILifecycleCallbacks cb : mCallbacks) {
            cb.onNewIntent(intent);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ILifecycleCallbacks cb : mCallbacks) {
            if (cb.handleActivityResult(requestCode, resultCode, data)) {
                break;
            }
        }
    }
}
