/*
 * Reports whether the Adjust platform is configured and wires it into the tracking layer.
 * Enablement is read from config on every call, init hands the context to AnalyticsDispatcher, and
 * each getDataProcessor call builds a new processor.
 */
package com.lanrato.riversdk.core.monitor.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.core.adplatform.AnalyticsDispatcher;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dataprocess.AdjustDataProcessor;
import com.lanrato.riversdk.core.monitor.dataprocess.IDataProcessor;

/**
 * Enabled when an Adjust app token is configured; its events go through AnalyticsDispatcher.
 */
class AdjustTracker implements Tracker {

    @Override
    public boolean isEnable() {
        // A missing or empty ADJUST_APP_TOKEN keeps this tracker disabled, and the value is read
        // again on each call.
        return !TextUtils.isEmpty(SdkInformation.getInstance().getConfigMap().getStringData("ADJUST_APP_TOKEN"));
    }

    @Override
    public String getName() {
        return "Adjust";
    }

    @Override
    public void init(Context context) {
        AnalyticsDispatcher.getInstance().init(context);
    }

    @Override
    public IRiverDataAnalytics provideDefaultAnalytics() {
        return AnalyticsProvider.ADJUST;
    }

    @Override
    public IDataProcessor getDataProcessor(boolean needPublicData) {
        return new AdjustDataProcessor(needPublicData);
    }
}
