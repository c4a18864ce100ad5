package com.sylarix.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sylarix.engine.Engine;
import com.sylarix.township.cyledor.CyleDorActivity;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The game screen as the tests drive it: started, its main looper run, its engine frames drawn. */
final class GameScreen {
    static ActivityController<CyleDorActivity> start() {
        ActivityController<CyleDorActivity> c = Robolectric.buildActivity(CyleDorActivity.class).setup();
        idle();
        return c;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws one engine frame, which runs what waits on the render queue (Sylarix.runOnRender). */
    static void render() {
        SylarixRenderer r = Sylarix.getApplicationActivity().getGLView().getRenderer();
        r.onSurfaceChanged(null, 800, 480);
        r.onDrawFrame(null);
    }

    /** The engine calls of a method once one came (frames drawn meanwhile), or none after 10 s. */
    static List<String> await(String method) throws InterruptedException {
        for (int i = 0; i < 200 && Engine.calls(method).isEmpty(); i++) {
            Thread.sleep(50);
            render();
        }
        return Engine.calls(method);
    }
}
