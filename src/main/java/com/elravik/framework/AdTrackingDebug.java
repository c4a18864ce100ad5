/*
 * Implements the tracking interface by logging alone: each tracking, login, register, pay, role,
 * payment-start and level-up callback writes its call and arguments to the debug log under TAG,
 * and nothing else is done with the data.
 */
package com.elravik.framework;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 
 * 事件统计SDK的debug信息类
 * 
 */
public class AdTrackingDebug implements InterfaceAdTracking {

    protected static String TAG = "AnalyticsDebug";
    
    /**
     * If PluginHelper.logD throws, the same message is logged again through logE together with the
     * caught exception.
     */
    protected static void LogD(String msg) {
        try {
            PluginHelper.logD(TAG, msg);
        } catch (Exception e) {
            PluginHelper.logE(TAG, msg, e);
        }
    }
    
    /**
     * Retries logE with the second exception; if that call also throws, the exception propagates
     * to the caller.
     */
    protected static void LogE(String msg, Exception e) {
        try {
            PluginHelper.logE(TAG, msg, e);
        } catch (Exception e2) {
            PluginHelper.logE(TAG, msg, e2);
        }
    }

    /**
     * The context is ignored; the object holds no state.
     */
    public AdTrackingDebug(Context context) {
    }

    @Override
    public void trackEvent(String eventId) {
        LogD("trackEvent(" + eventId + ")invoked!");
    }

    @Override
    public void trackEvent(String eventId, Hashtable<String, String> eventData) {
        // eventData must be non-null, since toString is called on it to build the message.
        LogD("trackEvent(" + eventId + "," + eventData.toString() +")invoked!");
    }

    @Override
    public boolean isFunctionSupported(String functionName) {
        LogD("isFunctionSupported(" + functionName + ")" + "invoked!");
        boolean bRet = false;
        // getMethods covers every public method of the runtime class and its superclasses,
        // including Object's, and only names are compared, so "trackEvent" and also "wait" both
        // yield true.
        Method[] methods = this.getClass().getMethods();
        for (Method method : methods) {
            if (method.getName().equals(functionName)) {
                bRet = true;
                break;
            }
        }
        return bRet;
    }

    @Override
    public String getPluginVersion() {
        LogD("getSDKVersion()" + "invoked!");
        // Returns a fixed version string.
        return "2.2.5";
    }

    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion()" + "invoked!");
        return "2.2.5";
    }

    @Override
    public void onLogin(Hashtable<String, String> userData) {
        LogD("onLogin(" + userData.toString() + ")invoked!");
    }

    @Override
    public void onRegister(String channelName) {
        LogD("onRegister(" + channelName.toString() + ")invoked!");
    }

    @Override
    public void onPay(Hashtable<String, String> payData) {
        LogD("onPay(" + payData.toString() + ")invoked!");
    }

    public void onCreateRole(JSONObject roledata) {
        LogD("onCreateRole(" + roledata.toString() + ")invoked!");
    }

    public void onStartToPay(JSONObject userData) {
        LogD("onStartToPay(" + userData.toString() + ")invoked!");
    }


    public void onLevelUp(JSONObject userLevel) {
        LogD("onLevelUp(" + userLevel.toString() + ")invoked!");
    }

}
