/*
 * Holds the shared integer codes for ad result events, ad types and screen positions, plus a few
 * static helpers: results and information lookups are passed through to NativeInvoker, type codes
 * are turned into readable names, and ad views are added to a window at a chosen edge, corner or
 * centre. The name map is the only mutable static state and is filled once on first use.
 */
package com.elravik.framework;

import android.view.Gravity;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class AdsWrapper {
    
	public static final int RESULT_CODE_ADSEXTENSION = 40000;
	
    public static final int    RESULT_CODE_AdsReceived                    = 0;    //广告内容下载成功
    public static final int    RESULT_CODE_AdsShown                    = 1;    //广告内容展示成功
    public static final int    RESULT_CODE_AdsDismissed                    = 2;    //广告被关闭
    public static final int    RESULT_CODE_PointsSpendSucceed       = 3;    //积分消费成功
    public static final int    RESULT_CODE_PointsSpendFailed            = 4;    //积分消费失败    
    public static final int    RESULT_CODE_NetworkError           = 5;    //网络连接错误
    public static final int    RESULT_CODE_UnknownError                 = 6;    //未知错误
    public static final int    RESULT_CODE_OfferWallOnPointsChanged  = 7;    //积分墙积分变化
    public static final int    RESULT_CODE_RewardedVideoWithReward= 8;    //视频广告后获得奖励
    public static final int    RESULT_CODE_InAppPurchaseFinished  = 9;    //应用内购买完成
    public static final int    RESULT_CODE_AdsClicked  = 10;    //广告被点击
    
    /**
     * Only types 0 to 3 have names in getAdNameWithType; the two native types and rewarded video
     * get null there.
     */
    public static final int AD_TYPE_BANNER = 0; // Banner广告
    public static final int AD_TYPE_FULLSCREEN  = 1; // 全屏广告
    public static final int AD_TYPE_MOREAPP = 2; // 更多游戏
    public static final int AD_TYPE_OFFERWALL = 3; // 积分墙
    public static final int AD_TYPE_REWARDEDVIDEO = 4; // 奖励性视频
    public static final int AD_TYPE_NATIVEEXPRESS = 5; // Native模板广告
    public static final int AD_TYPE_NATIVEADVANCED = 6; // Native自渲染广告
	
    public static final int POS_CENTER = 0; // 广告在屏幕中央
    public static final int POS_TOP = 1; // 广告在屏幕顶部居中位置
    public static final int POS_TOP_LEFT = 2; // 广告在屏幕顶部靠左位置
    public static final int POS_TOP_RIGHT = 3; // 广告在屏幕顶部靠右位置
    public static final int POS_BOTTOM = 4; // 广告在屏幕底部居中位置
    public static final int POS_BOTTOM_LEFT = 5; // 广告在屏幕底部靠左位置
    public static final int POS_BOTTOM_RIGHT = 6; // 广告在屏幕底部靠右位置
    /**
     * Stays null until the first getAdNameWithType call with an in-range type, then is reused for
     * all later calls.
     */
    private static Map<Integer, String> mapAdsType = null;

    /**
     * Forwards the ad plugin object, result code and message to NativeInvoker unchanged.
     */
    public static void onAdsResult(InterfaceAds obj, int code, final String msg) {
        NativeInvoker.onAdsResult(obj, code, msg);
    }
    
	public static String getAdsInformation(final String key) {
		// The key is handed to NativeInvoker, and only the "adsKey" entry of the returned table is
		// used; Hashtable.get gives null when that entry is absent.
		Hashtable<String, String> param = NativeInvoker.getAdsInformation(key);
		return param.get("adsKey");
	}
    
    public static String getAdNameWithType(final int type) {
        // The range check runs before the map is built, so for example type 4 (rewarded video)
        // returns null without touching the map.
        if (type > AD_TYPE_OFFERWALL || type < AD_TYPE_BANNER) return null;
        
        if (mapAdsType == null) {
            mapAdsType = new HashMap<Integer, String>();
            mapAdsType.put(AD_TYPE_BANNER, "AD_TYPE_BANNER");
            mapAdsType.put(AD_TYPE_FULLSCREEN, "AD_TYPE_FULLSCREEN");
            mapAdsType.put(AD_TYPE_MOREAPP, "AD_TYPE_MOREAPP");
            mapAdsType.put(AD_TYPE_OFFERWALL, "AD_TYPE_OFFERWALL");
        }
        
        return mapAdsType.get(type);
    }
    
    public static void addAdView(final android.view.WindowManager m, final android.view.View v, final int position) {
        
        // Both sizes wrap the view's content, so the panel takes only the space the ad needs.
        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
        layoutParams.type = android.view.WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        // OR-ing keeps any default flags; not focusable means the ad window does not take key
        // input focus from the window behind it.
        layoutParams.flags |= android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Corner positions combine one vertical and one horizontal gravity; a position outside 0
        // to 6 matches no case and gravity stays as the freshly built params hold it.
        switch (position) {
        case POS_CENTER:
            layoutParams.gravity = android.view.Gravity.CENTER;
            break;
        case POS_TOP:
            layoutParams.gravity = android.view.Gravity.TOP;
            break;
        case POS_TOP_LEFT:
            layoutParams.gravity = android.view.Gravity.LEFT | Gravity.TOP;
            break;
        case POS_TOP_RIGHT:
            layoutParams.gravity = android.view.Gravity.TOP | Gravity.RIGHT;
            break;
        case POS_BOTTOM:
            layoutParams.gravity = android.view.Gravity.BOTTOM;
            break;
        case POS_BOTTOM_LEFT:
            layoutParams.gravity = android.view.Gravity.LEFT | Gravity.BOTTOM;
            break;
        case POS_BOTTOM_RIGHT:
            layoutParams.gravity = android.view.Gravity.RIGHT | Gravity.BOTTOM;
            break;
        }
        // The view is attached only after gravity is set, since the params are applied when the
        // view is added.
        m.addView(v, layoutParams);
    }
    
}
