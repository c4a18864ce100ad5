/*
 * Hosts the native engine's GL view in an activity. onCreate builds a full-screen FrameLayout
 * holding a zero-height DummyEdit and a SylarixGLSurfaceView, and then sets up a listener for
 * display rotation. Lifecycle events are passed to native code on the GL or render thread. onPause
 * blocks until the native pause has run, while resume happens only in interactive mode and waits
 * until the window has focus. isActive follows start and stop, and isVisible follows resume and
 * pause; NotificationReceiver reads isVisible to decide whether to post notifications.
 */
package com.sylarix.lib;

import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.sylarix.township.lib.Dialogs;

/**
 * Allows to use activity-based interaction
 */
public abstract class SylarixActivity extends LifeCycleActivity {
    private static final String TAG = "SylarixActivity";

    /**
     * Null until onCreate runs, so GetParentFramelayout returns null before then.
     */
    private FrameLayout framelayout = null;
    private SylarixGLSurfaceView mGLView;
    private DummyEdit mEdit;
    private boolean mHasFocus = false;
    /**
     * Set when onResume happens before the window has focus; onWindowFocusChanged then performs
     * the postponed resume and clears the flag.
     */
    private boolean resumeOnFocus = false;
    public boolean isVisible = false;
    public boolean isActive = false;
    OrientationEventListener mOrientationListener;
    /**
     * -1 never equals a real display rotation (0 to 3), so the first orientation callback always
     * reports a rotation change to native code.
     */
    private int prevSurfaceRotation = -1;

    public FrameLayout GetParentFramelayout(){
        return framelayout;
    }

    /**
     * requestWindowFeature must run before setContentView, so Init has to be called before
     * onCreate sets the content; below API 11 it does nothing.
     */
    public void Init() {
        if (Build.VERSION.SDK_INT >= 11)
        {
            requestWindowFeature(android.view.Window.FEATURE_ACTION_BAR_OVERLAY);
            requestWindowFeature(android.view.Window.FEATURE_ACTION_MODE_OVERLAY);
        }
    }

    public boolean isActive()
    {
        return isActive;
    }

    public void enableInputFilters(final boolean enable)
    {
        if (mEdit != null)
        {
            mEdit.enableFilters(enable);
        } else
        {
            Log.d(TAG, "enableInputFilters skipped: editor not ready");
        }
    }

    public boolean isRenderOnRequest()
    {
        // Returns false while the GL view does not exist yet.
        return mGLView != null && mGLView.getRenderMode() == GLSurfaceView.RENDERMODE_WHEN_DIRTY;
    }

    /**
     * Does nothing before onCreate, and nothing when the mode already matches, so repeated calls
     * neither log nor reset the mode.
     */
    public void setRenderOnRequest(final boolean enableDirty)
    {
        if (mGLView != null) {
            final int wantMode = enableDirty
                    ? GLSurfaceView.RENDERMODE_WHEN_DIRTY
                    : GLSurfaceView.RENDERMODE_CONTINUOUSLY;
            if (mGLView.getRenderMode() != wantMode) {
                Log.d(TAG, "Settings rendering " + (enableDirty ? "request-based mode" : "normal mode"));
                mGLView.setRenderMode(wantMode);
            }
        }
    }

    /**
     * Only request-based mode needs this call; in continuous mode frames are drawn anyway, so the
     * call is ignored there.
     */
    public void requestRender()
    {
        if (mGLView != null && mGLView.getRenderMode() == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
            mGLView.requestRender();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        framelayout = new FrameLayout(this);
        framelayout.setLayoutParams(params);

        ViewGroup.LayoutParams editParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Zero height keeps the edit view out of sight; it is added before the GL view, which is
        // drawn on top of it.
        editParams.height = 0;
        mEdit = new DummyEdit(this);
        mEdit.setLayoutParams(editParams);

        framelayout.addView(mEdit);

        mGLView = new SylarixGLSurfaceView(this);
        framelayout.addView(mGLView);

        setContentView(framelayout);

        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
        {
            public void onOrientationChanged(int orientation)
            {
                // The listener fires on every sensor orientation change, but native code is told
                // only when the display rotation actually differs, and the call runs on the render
                // thread.
                final int newSurfaceRotation = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                if(prevSurfaceRotation != newSurfaceRotation)
                {
                    // Rotation has been changed
                    prevSurfaceRotation = newSurfaceRotation;
                    Sylarix.runOnRender(new Runnable() {
                        @Override
                        public void run() {
                            Sylarix.nativeRotationChange();
                        }
                    });
                }
            }
        };

        // Runs last, so code it triggers can already use getGLView, getEdit and the parent layout.
        onActivityCreated(savedInstanceState);
    }

    @Override protected void onStart()
    {
        super.onStart();
        isActive = true;
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key goes to the GL view first, and default handling still runs afterwards, so the
        // back key also reaches onBackPressed.
        mGLView.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    public SylarixGLSurfaceView getGLView() {
        return mGLView;
    }

    public DummyEdit getEdit() {
        return mEdit;
    }

    @Override public void onBackPressed() {
        // A video ad or web fragment that handles back first stops the activity from closing; an
        // IllegalStateException from the default handling is swallowed.
        if(SylarixVideoAd.onBackPressed())return;
        if(WebFragment.onBackPressed())return;
        try {
            super.onBackPressed();
        } catch (IllegalStateException e){}
    }

    @Override protected void onPause()
    {
        Dialogs.assertDialogOnPause();

        super.onPause();

        ControlledRunnable cr = new ControlledRunnable() {
            @Override
            public void controlledRun() {
                Sylarix.nativeEndSession();
                Sylarix.nativePause();
            }
        };
        // The native session end and pause are posted to the GL thread before the view is paused,
        // and waitFinish then blocks the UI thread on that runnable, so onPause returns only after
        // the native pause.
        Sylarix.runOnGLThread(cr);

        mGLView.onPause();

        cr.waitFinish();
        mOrientationListener.disable();
        isVisible = false;
    }

    @Override public void onLowMemory()
    {
        Log.d(TAG, "onLowMemory event");
        super.onLowMemory();
        Sylarix.runOnRender(new Runnable() {
            @Override
            public void run() {
                Sylarix.nativeOnLowMemory();
            }
        });
    }

    @Override public void onRequestPermissionsResult(int requestCode,
                                                     String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Sylarix.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override protected void onResume()
    {
        super.onResume();

        // In non-interactive mode nothing resumes and isVisible stays false, so the orientation
        // listener also stays off.
        if (Sylarix.isInteractive())
        {
            if (mHasFocus)
            {
                Log.d(TAG, "Processing onResume event in interactive mode");

                resume();
            } else
            {
                resumeOnFocus = true;
            }
            isVisible = true;
            if(mOrientationListener.canDetectOrientation()){
                mOrientationListener.enable();
            }
        } else
        {
            Log.d(TAG, "Skipping onResume event in non-interactive mode");
        }
    }

    private void resume()
    {
        Sylarix.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Sylarix.nativeResume();
            }
        });
        mGLView.onResume();
        mEdit.setInputType(mEdit.getInputType());
    }

    @Override protected void onStop()
    {
        super.onStop();
        isActive = false;
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mHasFocus = hasFocus;
        if (resumeOnFocus && hasFocus)
        {
            // Returning here leaves resumeOnFocus set, so a later focus gain tries the resume
            // again.
            if (!Sylarix.isInteractive())
            {
                Log.d(TAG, "Skipping app resume on focus change in non-interactive mode");
                return;
            }
            Log.d(TAG, "Resuming app on focus change");

            resume();

            resumeOnFocus = false;
        }
    }
}
