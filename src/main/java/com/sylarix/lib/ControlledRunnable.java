package com.sylarix.lib;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A task handed to another thread whose caller can wait until it has run. The wait is bounded:
 * a task that was dropped (no GL thread yet) or is stuck must not hang the caller, e.g. onPause.
 */
public abstract class ControlledRunnable implements Runnable {
    private static final String TAG = "ControlledRunnable";
    private static final long WAIT_TIMEOUT_MS = 2000;

    private final CountDownLatch mDone = new CountDownLatch(1);

    public abstract void controlledRun();

    @Override
    public void run() {
        try {
            controlledRun();
        } finally {
            // Signalled even when controlledRun throws, so the waiter is released.
            mDone.countDown();
        }
    }

    /**
     * Blocks until run() has finished, or WAIT_TIMEOUT_MS passed. Returns whether it finished.
     */
    public boolean waitFinish() {
        try {
            if (mDone.await(WAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                return true;
            }
            Log.w(TAG, "Task not finished after " + WAIT_TIMEOUT_MS + " ms, not waiting any longer");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return false;
    }
}
