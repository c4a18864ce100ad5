/*
 * Stand-in for an outside video ad network (its SDK with the app's adapter), driven by
 * SylarixVideoAd through ISylarixAd. It is a VAST network: requestVideo fills the placement with
 * the ad of the game's VAST tag (listener.getVastTag; no tag, no fill). display plays the loaded
 * ad full screen over the activity: it starts START_MS later (watch), plays PLAY_MS, then reports
 * reward and finish. A tap on it reports clicked; Back while it plays cancels it (cancelled,
 * finish). Playback stops while the activity is paused. onCreate makes it initialized.
 */
package com.videoads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarix.lib.ISylarixAd;
import com.sylarix.lib.ISylarixAdListener;

import java.util.HashMap;
import java.util.Map;

public class StandInAdNetwork implements ISylarixAd {
    public static final String NAME = "StandIn";
    public static final int START_MS = 500;
    public static final int PLAY_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> loaded = new HashMap<String, String>();
    private ISylarixAdListener listener;
    private Activity activity;
    private TextView playing;
    private long left;
    private long endsAt;

    private final Runnable end = new Runnable() {
        public void run() {
            close();
            listener.onVideoAdReward(NAME);
            listener.onVideoAdFinishPlay(NAME);
        }
    };

    public String name() { return NAME; }

    public void setListener(ISylarixAdListener l) { listener = l; }

    public boolean initialized() { return activity != null; }

    public boolean hasVideo(String data) { return loaded.containsKey(data); }

    public void requestVideo(String data) {
        String tag = listener.getVastTag(NAME);
        listener.log("request " + data + (tag.isEmpty() ? ": no fill" : ": " + tag), NAME);
        if (!tag.isEmpty()) loaded.put(data, tag);
    }

    public void display(String data) {
        final String ad = loaded.remove(data);
        if (ad == null || playing != null) return;
        handler.postDelayed(new Runnable() {
            public void run() {
                if (activity == null) return;
                playing = new TextView(activity);
                playing.setText(ad);
                playing.setTextColor(Color.WHITE);
                playing.setBackgroundColor(Color.BLACK);
                playing.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { listener.onVideoAdClicked(NAME); }
                });
                activity.addContentView(playing, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onVideoAdWatch(NAME);
                left = PLAY_MS;
                play();
            }
        }, START_MS);
    }

    private void play() {
        handler.removeCallbacks(end);
        endsAt = SystemClock.uptimeMillis() + left;
        handler.postDelayed(end, left);
    }

    private void close() {
        handler.removeCallbacks(end);
        if (playing != null && playing.getParent() != null) ((ViewGroup) playing.getParent()).removeView(playing);
        playing = null;
    }

    public boolean onBackPressed() {
        if (playing == null) return false;
        close();
        listener.onVideoAdCancelled(NAME);
        listener.onVideoAdFinishPlay(NAME);
        return true;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }

    public void onCreate(Activity a) { activity = a; }

    public void onStart(Activity a) {}

    public void onResume(Activity a) {
        if (playing != null) play();
    }

    public void onPause(Activity a) {
        if (playing == null) return;
        handler.removeCallbacks(end);
        left = Math.max(0, endsAt - SystemClock.uptimeMillis());
    }

    public void onStop(Activity a) {}

    public void onDestroy(Activity a) {
        close();
        activity = null;
    }
}
