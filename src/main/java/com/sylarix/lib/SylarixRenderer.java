/*
 * Drives native rendering for a GLSurfaceViewV17. Surface creation flags a pending nativeInit and
 * records the GL strings, and size changes go to nativeResize. Each frame runs init once, then an
 * optional screen capture, then queued Runnables, then nativeRender. Frames are skipped while the
 * size is zero or width is below height. On JELLY_BEAN and later, onSynced and onRendered count
 * sync signals on this object's monitor, and onDrawFrame waits up to 20 ms for SWAP_INTERVAL of
 * them.
 */
package com.sylarix.lib;

import android.graphics.Bitmap;
import android.os.Build;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SylarixRenderer implements  GLSurfaceViewV17.Renderer {

    private int screenWidth = 0;
    private int screenHeight = 0;
    private boolean init = false;
    private final int SWAP_INTERVAL = 2;
    /**
     * Raised by onSynced, reset by onRendered, and read by onDrawFrame, always under this object's
     * lock.
     */
    private long syncCountForThisFrame;

    private String versionInfo = "";
    private List<Runnable> mEventQueue;

    private Runnable getPixelsCallback = null;
    /**
     * volatile so the render thread sees a request set from another thread without taking the
     * lock; the callback itself is read under the lock.
     */
    private volatile boolean createBitmap = false;
    private Bitmap bitmapOpenGl = null;

    public SylarixRenderer() {
        mEventQueue = Collections.synchronizedList(new ArrayList<Runnable>());
    }

    /**
     * getPixelsScreen
     * @param gl
     * @return Snapshot from device screen
     */
    private Bitmap getPixelsScreen(GL10 gl) {
        int screenWidth = this.screenWidth;
        int screenHeight=  this.screenHeight;
        int []glPixels;
        int []bitmapPixels;

        try {
            glPixels = new int[screenWidth * screenHeight];
            bitmapPixels = new int[screenWidth * screenHeight];
            IntBuffer ib = IntBuffer.wrap(glPixels);
            ib.position(0);
            // Each int is treated as 0xAABBGGRR, and the red and blue bytes are swapped to give
            // ARGB. Example: 0xFF0000FF gives blue 0x00 and red 0xFF0000, so argb = 0xFFFF0000.
            gl.glReadPixels(0, 0, screenWidth, screenHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

            int i = 0;
            for (int y = 0; y < screenHeight; y++) {
                for (int x = 0; x < screenWidth; x++) {
                    int pix = glPixels[i];
                    int blue = (pix >> 16) & 0xff;
                    int red = (pix << 16) & 0xff0000;
                    int argb = (pix & 0xff00ff00) | red | blue;
                    // GL rows start at the bottom and bitmap rows at the top, so GL row y goes to
                    // bitmap row screenHeight - y - 1.
                    bitmapPixels[(screenHeight - y - 1) * screenWidth + x] = argb;
                    i++;
                }
            }
        }catch(Throwable ex) {
            ex.printStackTrace();
            // Any failure, including running out of memory for the two arrays, yields a null
            // bitmap.
            return null;
        }
        try {
            return Bitmap.createBitmap(bitmapPixels, screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        } catch(Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * createOpenGlBitmap - screenshot render pane
     *
     * @param getPixelsCallback - callback will be called when the image will be ready. Function can be called from alien thread
     */
    public synchronized void createOpenGlBitmap(Runnable getPixelsCallback) {
        // The request is served on the next frame that passes the size check; a second call before
        // then replaces the callback.
        this.getPixelsCallback = getPixelsCallback;
        /*tell gl loop - capture the screen on render thread */
        createBitmap = true;
    }

    public Bitmap getOpenGlBitmap() {
        return this.bitmapOpenGl;
    }

    public String getVersionInfo() {
        return this.versionInfo +" " + this.screenHeight + "x" + this.screenWidth;
    }

    public boolean initialized() {
        return !init;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Check if the system passes us a bad size.
        if (0 == screenWidth || 0 == screenHeight || screenWidth < screenHeight) {
            return;
        }

        // Init
        if (init) {
            // Runs once per onSurfaceCreated, and only after a valid size has arrived.
            Sylarix.nativeInit();
            init = false;
        }

        if (createBitmap) {
            Runnable callback;
            synchronized (this) {
                callback = getPixelsCallback;
                createBitmap = false;
                getPixelsCallback = null;
            }
            this.bitmapOpenGl = getPixelsScreen(gl);
            // Runs on the render thread after bitmapOpenGl is set, and that bitmap is null if the
            // capture failed.
            callback.run();
        }

        // handle events
        while (true) {
            Runnable event;
            synchronized (mEventQueue) {
                if (mEventQueue.isEmpty())
                    break;
                event = mEventQueue.remove(0);
            }
            if (event != null)
                event.run();
        }
        Sylarix.nativeRender();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            synchronized (this) {
                // Waits at most once for 20 ms; onSynced wakes it early once the count reaches
                // SWAP_INTERVAL.
                if (syncCountForThisFrame < SWAP_INTERVAL) {
                    try {
                        this.wait(20);
                    } catch (InterruptedException e) {

                    }
                }
            }
        }
    }

    public void onRendered() {
        synchronized (this) {
            syncCountForThisFrame = 0;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, final int width, final int height) {
        this.screenWidth = width;
        this.screenHeight = height;

        // The rejected size is still stored, so onDrawFrame keeps skipping frames until a valid
        // size arrives.
        if (0 == this.screenWidth || 0 == this.screenHeight || this.screenWidth < this.screenHeight) {
            return;
        }

        Sylarix.nativeResize(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Zeroing the size stops drawing until onSurfaceChanged supplies a valid one.
        this.screenWidth = 0;
        this.screenHeight = 0;
        init = true;

        String vendor = gl.glGetString(GL10.GL_VENDOR);
        String renderer = gl.glGetString(GL10.GL_RENDERER);
        String version = gl.glGetString(GL10.GL_VERSION);

        this.versionInfo = "vendor=" + (vendor !=null ? vendor : "-") +
                " renderer=" + (renderer != null ? renderer : "-") +
                " version=" + (version != null ? version : "-");
    }

    public void onSynced() {
        synchronized (this) {
            // The count grows with each sync, and the waiting frame is woken once it reaches
            // SWAP_INTERVAL.
            if (++syncCountForThisFrame >= SWAP_INTERVAL) {
                this.notify();
            }
        }
    }

    public void queueEvent(Runnable r) {
        // A null Runnable is ignored; the others run in order on the next frame that passes the
        // size check.
        if (r != null) {
            mEventQueue.add(r);
        }
    }
}
