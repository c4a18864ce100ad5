package com.sylarix.lib;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * In-game web page: a WebView laid over the game's views. Back goes back in the page history and,
 * at its start, closes the page. The game is then told, on the render queue, with the VK token of
 * the last URL shown: its access_token parameter (query or fragment, as a VK sign-in redirect
 * gives it), or "" if it had none. A redirect's URL is seen when its page finishes loading.
 * All calls on the UI thread.
 */
public class WebFragment {
    private static final String TAG = "WebFragment";

    private static WebView mWebView = null;
    private static SylarixActivity mActivity = null;
    private static String mLastUrl = "";

    public static void show(SylarixActivity activity, String url) {
        if (mWebView != null && mActivity != activity) {
            close();
        }
        if (mWebView == null) {
            FrameLayout parent = activity.GetParentFramelayout();
            if (parent == null) {
                Log.e(TAG, "Show skipped: no layout yet");
                return;
            }
            mActivity = activity;
            mWebView = new WebView(activity);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    mLastUrl = url;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    mLastUrl = url;
                }
            });
            parent.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        Log.d(TAG, "Show " + url);
        mLastUrl = url;
        mWebView.loadUrl(url);
        mWebView.requestFocus();
    }

    /**
     * Returns true when a page was shown: it went back or was closed.
     */
    public static boolean onBackPressed() {
        if (mWebView == null) {
            return false;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            close();
        }
        return true;
    }

    private static void close() {
        if (mWebView == null) {
            return;
        }
        final String token = tokenOf(mLastUrl);
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        if (parent != null) {
            parent.removeView(mWebView);
        }
        mWebView.destroy();
        mWebView = null;
        if (mActivity.getGLView() != null) {
            mActivity.getGLView().requestFocus();
        }
        mActivity = null;
        mLastUrl = "";
        Sylarix.runOnRender(new Runnable() {
            public void run() {
                SylarixMarketing.nativeOnWebFragmentHided(token);
            }
        });
    }

    private static String tokenOf(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        String token = uri.isHierarchical() ? uri.getQueryParameter("access_token") : null;
        if (token == null && uri.getFragment() != null) {
            token = Uri.parse("?" + uri.getFragment()).getQueryParameter("access_token");
        }
        return token == null ? "" : token;
    }
}
