/*
 * Describes Firebase to the tracking layer. Unlike the other trackers it needs no config key, so
 * it is always enabled, and init starts Firebase through FirebaseHelper.
 */
package com.lanrato.riversdk.core.monitor.tracker;

import android.content.Context;

import com.lanrato.riversdk.core.firebase.helper.FirebaseHelper;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dataprocess.FirebaseDataProcessor;
import com.lanrato.riversdk.core.monitor.dataprocess.IDataProcessor;

class FirebaseTracker implements Tracker {

    @Override
    public boolean isEnable() {
        // There is no config check, so this tracker reports itself enabled in every build.
        return true;
    }

    @Override
    public String getName() {
        return "Firebase";
    }

    @Override
    public void init(Context context) {
        FirebaseHelper.getInstance().initializeFirebase(context);
    }

    @Override
    public IRiverDataAnalytics provideDefaultAnalytics() {
        return AnalyticsProvider.FIREBASE;
    }

    @Override
    public IDataProcessor getDataProcessor(boolean needPublicData) {
        // Each call returns a new processor carrying the given needPublicData flag.
        return new FirebaseDataProcessor(needPublicData);
    }
}
