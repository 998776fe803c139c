/*
 * Logs events to Firebase Analytics under the event key with an empty Bundle, so the params map
 * never reaches Firebase; the callback overload warns and delegates to the plain overload without
 * calling the callback.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Firebase 上报
 */
class FirebaseDataAnalytics implements IRiverDataAnalytics {

    @Override
    public void trackEvent(Context context, String eventKey, Map<String, Object> params) {
        // params 不随事件传递
        FirebaseAnalytics.getInstance(context).logEvent(eventKey, new Bundle());
    }

    @Override
    public void trackEvent(Context context, String eventKey, Map<String, Object> params, AdCallback callback) {
        //Firebase 打点不支持上报结果回调
        LogHelper.w("FirebaseDataAnalytics", "Firebase 打点不支持上报结果回调！");
        trackEvent(context, eventKey, params);
    }
}
