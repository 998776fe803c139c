/*
 * Contract each platform sender implements: send a named event with parameters, optionally with a
 * callback for the send result.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;

import com.lanrato.riversdk.ad.AdCallback;

import java.util.Map;

/**
 * 各个分析平台统一接口
 */
public interface IRiverDataAnalytics {
    void trackEvent(Context context, String eventName, Map<String, Object> params);

    void trackEvent(Context context, String eventName, Map<String, Object> params, AdCallback callback);

}
