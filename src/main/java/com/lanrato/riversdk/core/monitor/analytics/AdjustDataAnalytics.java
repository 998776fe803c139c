/*
 * Sends analytics events to Adjust by passing the event name and parameters to AnalyticsDispatcher
 * as SDK events, with or without a result callback; the Context argument is not used.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.core.adplatform.AnalyticsDispatcher;

import java.util.Map;

/**
 * Adjust 上报。
 */
class AdjustDataAnalytics implements IRiverDataAnalytics {

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> params) {
        AnalyticsDispatcher.getInstance().trackSdkEvent(eventName, params);
    }

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> params, AdCallback callback) {
        AnalyticsDispatcher.getInstance().trackSdkEvent(eventName, params, callback);
    }
}
