/*
 * Sends analytics events to AppsFlyer through AdChannelManager, which is given the
 * AppsFlyerChannel class to pick the channel; the callback overload passes its callback on, and
 * the Context is not used.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.core.adplatform.AppsFlyerChannel;
import com.lanrato.riversdk.core.adplatform.AdChannelManager;

import java.util.Map;

/**
 * AppsFlyer 上报。
 */
class AppsFlyerDataAnalytics implements IRiverDataAnalytics {

    @Override
    public void trackEvent(Context context, String eventKey, Map<String, Object> params) {
        AdChannelManager.getInstance().trackEvent(AppsFlyerChannel.class, eventKey, params);
    }

    @Override
    public void trackEvent(Context context, String eventKey, Map<String, Object> params, AdCallback callback) {
        AdChannelManager.getInstance().trackEvent(AppsFlyerChannel.class, eventKey, params, callback);
    }
}
