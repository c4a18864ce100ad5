package com.sylarix.lib;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The game's GL view: draws through SylarixRenderer and passes touches, pinches and keys to the
 * engine, always on the GL thread. The engine knows one pointer: a second finger cancels the
 * touch in progress and the gesture goes on as a pinch until all fingers are up.
 */
public class SylarixGLSurfaceView extends GLSurfaceViewV17 {
    private static final String TAG = "SylarixGLSurfaceView";

    private static boolean mPreserveGlContext = true;

    private final SylarixRenderer mRenderer;
    private final ScaleGestureDetector mScaleDetector;
    private boolean mMultiTouch = false;

    public static void setPreserveGlContextOnPause(boolean preserve) {
        mPreserveGlContext = preserve;
    }

    public static boolean getPreserveGlContextOnPause() {
        return mPreserveGlContext;
    }

    public SylarixGLSurfaceView(Context context) {
        super(context);
        setPreserveEGLContextOnPause(mPreserveGlContext);
        mRenderer = new SylarixRenderer();
        setRenderer(mRenderer);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Holds the focus, so keys go to the engine rather than the hidden edit box, until the
        // keyboard is shown.
        requestFocus();

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                queueEvent(new Runnable() {
                    public void run() {
                        Sylarix.nativeScaleBegin();
                    }
                });
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                final float scale = detector.getScaleFactor();
                queueEvent(new Runnable() {
                    public void run() {
                        Sylarix.nativeScale(scale);
                    }
                });
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                queueEvent(new Runnable() {
                    public void run() {
                        Sylarix.nativeScaleEnd();
                    }
                });
            }
        });
    }

    public SylarixRenderer getRenderer() {
        return mRenderer;
    }

    @Override
    public void onPause() {
        // The flag may have changed since construction (debug settings).
        setPreserveEGLContextOnPause(mPreserveGlContext);
        super.onPause();
    }

    /**
     * The touch type passed to nativeTouch is MotionEvent's action: ACTION_DOWN (0), ACTION_UP (1)
     * or ACTION_MOVE (2), with the view's pixel coordinates.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMultiTouch = false;
                sendTouch(MotionEvent.ACTION_DOWN, event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mMultiTouch) {
                    sendTouch(MotionEvent.ACTION_MOVE, event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mMultiTouch) {
                    sendTouch(MotionEvent.ACTION_UP, event);
                }
                mMultiTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                if (!mMultiTouch) {
                    queueEvent(new Runnable() {
                        public void run() {
                            Sylarix.nativeCancelMouse();
                        }
                    });
                }
                mMultiTouch = event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN;
                break;
        }
        return true;
    }

    private void sendTouch(final int type, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        queueEvent(new Runnable() {
            public void run() {
                Sylarix.nativeTouch(type, x, y);
            }
        });
    }

    /**
     * Keys reach the engine only through onKeyDown, which SylarixActivity.onKeyDown calls for
     * every key no other view took; dispatching them here as well would send each key twice.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        queueEvent(new Runnable() {
            public void run() {
                Sylarix.nativeKeyDown(keyCode);
            }
        });
        return true;
    }
}
