/*
 * Describes the AppsFlyer platform to the tracking layer: it is enabled only while its key is
 * configured, does no setup of its own, and supplies its default analytics and a fresh data
 * processor per call.
 */
package com.lanrato.riversdk.core.monitor.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dataprocess.AppsFlyerDataProcessor;
import com.lanrato.riversdk.core.monitor.dataprocess.IDataProcessor;

/**
 * Enabled when an AppsFlyer key is configured; the SDK itself is started by AdSdkManager.
 */
class AppsFlyerTracker implements Tracker {

    @Override
    public boolean isEnable() {
        // A null or empty APPFLYER_KEY disables it, and config is read anew on each call.
        return !TextUtils.isEmpty(SdkInformation.getInstance().getConfigMap().getStringData("APPFLYER_KEY"));
    }

    @Override
    public String getName() {
        return "AppsFlyer";
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public IRiverDataAnalytics provideDefaultAnalytics() {
        return AnalyticsProvider.APPSFLYER;
    }

    /**
     * The needPublicData flag passes straight to the new processor.
     */
    @Override
    public IDataProcessor getDataProcessor(boolean needPublicData) {
        return new AppsFlyerDataProcessor(needPublicData);
    }
}
