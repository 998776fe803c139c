/*
 * Holds one shared sender per analytics platform, so callers pick a constant instead of building
 * senders; the two Adjust constants differ in how they send events.
 */
package com.lanrato.riversdk.core.monitor.analytics;

/**
 * 统一数据分析引入平台方获取各个具体sdk服务
 * Adjust
 * Firebase
 * AppsFlyer
 */
public final class AnalyticsProvider {

    public static final IRiverDataAnalytics APPSFLYER = new AppsFlyerDataAnalytics();

    public static final IRiverDataAnalytics FIREBASE = new FirebaseDataAnalytics();

    public static final IRiverDataAnalytics ADJUST = new AdjustDataAnalytics();

    public static final IRiverDataAnalytics ADJUST_FOR_GAME = new AdjustForGameDataAnalytics();

}
