package com.sylarix.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.Choreographer;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView (OpenGL ES 2) that paces its renderer: the renderer hears of each display vsync
 * (Choreographer, UI thread) while the view is resumed and has a surface to draw on, and of each
 * frame it has drawn (GL thread, right before the buffers are swapped).
 */
public class GLSurfaceViewV17 extends GLSurfaceView {

    public interface Renderer extends GLSurfaceView.Renderer {
        /** A display vsync has passed. Called on the UI thread. */
        void onSynced();
        /** onDrawFrame has returned. Called on the GL thread. */
        void onRendered();
    }

    private Renderer mRenderer = null;
    private boolean mSyncing = false;
    private boolean mResumed = false;
    private boolean mHasSurface = false;

    private final Choreographer.FrameCallback mVsync = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (mSyncing) {
                mRenderer.onSynced();
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    public GLSurfaceViewV17(Context context) {
        super(context);
        // Must be set before setRenderer starts the GL thread.
        setEGLContextClientVersion(2);
    }

    public void setRenderer(final Renderer renderer) {
        mRenderer = renderer;
        super.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(gl, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                renderer.onDrawFrame(gl);
                renderer.onRendered();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        updateSync();
    }

    @Override
    public void onPause() {
        mResumed = false;
        updateSync();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        mHasSurface = true;
        updateSync();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        updateSync();
        super.surfaceDestroyed(holder);
    }

    // Without a surface nothing is drawn, so there is nothing to pace.
    private void updateSync() {
        boolean sync = mResumed && mHasSurface && mRenderer != null;
        if (sync && !mSyncing) {
            Choreographer.getInstance().postFrameCallback(mVsync);
        } else if (!sync && mSyncing) {
            Choreographer.getInstance().removeFrameCallback(mVsync);
        }
        mSyncing = sync;
    }
}
