/*
 * Shows a full-screen loading image: a background with a logo drawn on top, kept as one static
 * instance. The constructor picks the background by memory class and the logo by the "language"
 * preference. It then composes both into one bitmap, shown center-cropped to fill the parent. Show
 * and ShowInstant create the view and attach it to the activity's parent frame layout only when
 * none exists, and Show adds a 700 ms fade-in. Hide or RemoveView detaches it, clears the static
 * reference so a later Show builds a fresh view, and notifies native code on the render thread.
 */
package com.sylarix.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.sylarix.township.R;

import java.io.IOException;
import java.io.InputStream;

public class LoadingView extends ImageView
{
  private static final String TAG = "LoadingView";
  private static LoadingView view = null;
  private boolean fadeInAnim = true;
  private static SylarixActivity mActivity = null;

  public LoadingView(Context context)
  {
    super(context);

    // Both "zh" and "zht" select the Chinese logo; a missing preference store or any other value
    // keeps the default logo.
    boolean isChinese = false;
    SharedPreferences prefs = Sylarix.getPreferences();
    if(prefs != null && (prefs.getString("language", "").equals("zh") || prefs.getString("language", "").equals("zht"))) {
      isChinese = true;
    }

    String logotypeName = "";
    if(isChinese) {
      logotypeName = "base/textures/Loading/logoChienese.webp";
    } else {
      logotypeName = "base/textures/Loading/logo.webp";
    }

    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    Bitmap loadscreenBitmap = null;

    // Medium-memory devices take a smaller background from resources instead of the full-size
    // asset.
    if(Sylarix.isMediumMemoryDevice()) {
      loadscreenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loadscreen_lowmemdevice);
    } else {
      loadscreenBitmap = loadImageAssets(context, "base/textures/Loading/loadscreen.jpg");
    }

    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();

    Bitmap logoBitmap = null;

    if(Sylarix.isMediumMemoryDevice()) {
      logoBitmap = loadImageAssets(context, logotypeName);
      if(logoBitmap != null) {
        // scale the logo to match the low-memory background's size
        Bitmap loadscreenFullBitmap = loadImageAssets(context, "base/textures/Loading/loadscreen.jpg");
        // Ratio of the full asset's width to the resource background's width, both at display
        // density; e.g. 2048 over 1024 gives 2, so a 600 px logo shrinks to 300 px and keeps its
        // proportion to the smaller background.
        float zoom = (float)loadscreenFullBitmap.getScaledWidth(metrics) / (float)loadscreenBitmap.getScaledWidth(metrics);
        logoBitmap = Bitmap.createScaledBitmap(logoBitmap,
          Math.round((float)logoBitmap.getScaledWidth(metrics)/zoom),
          Math.round((float)logoBitmap.getScaledHeight(metrics)/zoom),
          true);
      }
    } else {
      logoBitmap = loadImageAssets(context, logotypeName);
    }

    BitmapDrawable drawable = null;
    // If either bitmap failed to load, the drawable stays null and the view shows nothing.
    if(loadscreenBitmap != null && logoBitmap != null) {
      // The result takes the background's size at display density, so the logo coordinates below
      // are in the same pixel space.
      Bitmap resultBitmap = Bitmap.createBitmap(loadscreenBitmap.getScaledWidth(metrics), loadscreenBitmap.getScaledHeight(metrics), Bitmap.Config.ARGB_8888);
      // The logo is centered horizontally and placed 12 dp below the top edge; e.g. a 1080 px
      // background with a 600 px logo gives x = 240.
      float loadingX = (float)(loadscreenBitmap.getScaledWidth(metrics) - logoBitmap.getScaledWidth(metrics)) / 2.0f;
      float loadingY = 12.0f * metrics.density;

      Canvas canvas = new Canvas(resultBitmap);
      canvas.drawBitmap(loadscreenBitmap, 0, 0, null);
      canvas.drawBitmap(logoBitmap, loadingX, loadingY, null);

      drawable = new BitmapDrawable(getResources(), resultBitmap);
    }

    setImageDrawable(drawable);
    setScaleType(ImageView.ScaleType.CENTER_CROP);
    setLayoutParams(params);
  }

  /**
   * Returns null for a null context, an empty name or a missing asset.
   */
  private static Bitmap loadImageAssets(Context context, String fileName)
  {
    if(context == null || fileName.isEmpty()) return null;
    AssetManager manager = context.getAssets();

    InputStream stream = null;
    Bitmap bitmap = null;

    try
    {
      // An IOException from opening or reading logs a warning and yields null; data the decoder
      // cannot read yields BitmapFactory's null.
      stream = manager.open(fileName);
      bitmap = BitmapFactory.decodeStream(stream);
      stream.close();
    }
    catch (IOException e) {
      Log.w(TAG, "loadImageAssets:"+e.toString());
      return null;
    }

    return bitmap;
  }

  public static void Show(SylarixActivity activity)
  {
    Log.d(TAG, "Show: " + ((view != null) ? "view != null" : "view == null"));
    // A second call while a view is attached does nothing, so these methods add at most one
    // loading view.
    if (view == null)
    {
      view = new LoadingView(activity);
      // The activity is kept so RemoveView can later detach the view from the same layout.
      mActivity = activity;
      mActivity.GetParentFramelayout().addView(view);
      view.setVisibility(View.VISIBLE);

      AlphaAnimation animation = new AlphaAnimation(0, 1);
      animation.setDuration(700);
      // setFillAfter keeps full opacity after the fade ends; that end also triggers
      // onAnimationEnd, which on this first run only clears fadeInAnim.
      animation.setFillAfter(true);

      view.startAnimation(animation);
    }
  }

  public static void ShowInstant(SylarixActivity activity)
  {
    Log.d(TAG, "ShowInstant: " + ((view != null) ? "view != null" : "view == null"));
    if (view == null)
    {
      view = new LoadingView(activity);
      mActivity = activity;
      mActivity.GetParentFramelayout().addView(view);
      view.setVisibility(View.VISIBLE);
    }
  }

  public static void Hide()
  {
    Log.d(TAG, "Hide: " + ((view != null) ? "view != null" : "view == null"));
    if (view != null)
    {
      RemoveView();
      // Input is re-enabled only when a view was actually shown.
      Sylarix.disableInput(false);
    }
  }

  public static void RemoveView()
  {
    if(view != null) {
      mActivity.GetParentFramelayout().removeView(view);
      // The reference is cleared before the native callback is queued, so a Show arriving
      // afterwards builds a new view.
      view = null;
      // The native notice runs on the render thread, not the UI thread.
      Sylarix.runOnRender(new Runnable() {
        @Override
        public void run() {
          Sylarix.nativeLoadingViewWasHidden();
        }
      });
    }
  }

  @Override
  protected void onAnimationEnd()
  {
    super.onAnimationEnd();
    // The handling runs after this callback returns, posted to the looper of the calling thread.
    new Handler().post(new Runnable()
    {
      public void run()
      {
        Log.d(TAG, "onAnimationEnd - handler run: fadeInAnim="+fadeInAnim);

        // The first animation end only clears fadeInAnim; any later animation end re-enables
        // input, hides the view and removes it.
        if(fadeInAnim == false)
        {
          Sylarix.disableInput(false);
          setVisibility(View.GONE);
        }
        else
        {
          fadeInAnim = false;
          return;
        }

        RemoveView();
      }
    });
  }
}
