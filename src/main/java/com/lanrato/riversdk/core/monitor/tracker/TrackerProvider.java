/*
 * Gives one shared instance per tracker; the implementing classes are package-private, so outside
 * code reaches them only here.
 */
package com.lanrato.riversdk.core.monitor.tracker;

/**
 * 各数据分析平台的Tracker
 */
public final class TrackerProvider {

    public static final Tracker APPSFLYER = new AppsFlyerTracker();

    public static final Tracker FIREBASE = new FirebaseTracker();

    public static final Tracker ADJUST = new AdjustTracker();
}
