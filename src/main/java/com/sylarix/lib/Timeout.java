package com.sylarix.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Start timeout of a video ad: unless cancelled in time, the ad is reported as finished and
 * failed, as when it cannot be displayed. One timeout at a time; it fires on the main thread.
 */
public class Timeout {
    private static final String TAG = "Timeout";

    private Handler mHandler = null;
    private Runnable mPending = null;

    public synchronized void start(final String adName, final ISylarixAdListener listener, int timeoutMs) {
        cancel();
        // Made here rather than in the constructor, which may run before any looper exists.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mPending = new Runnable() {
            public void run() {
                synchronized (Timeout.this) {
                    if (mPending != this) {
                        return;
                    }
                    mPending = null;
                }
                Log.d(TAG, adName + " did not start within the timeout");
                listener.onVideoAdFinishPlay(adName);
                listener.onVideoAdFailed(adName);
            }
        };
        mHandler.postDelayed(mPending, timeoutMs);
    }

    public synchronized void cancel() {
        if (mPending != null) {
            mHandler.removeCallbacks(mPending);
            mPending = null;
        }
    }
}
