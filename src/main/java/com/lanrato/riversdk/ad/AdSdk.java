/*
 * Common contract for each ad platform: initialise from a config, attach shared report data,
 * receive activity lifecycle calls, read the platform's device id, register the push token and
 * report events.
 */
package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * 广告平台SDK统一接口
 */
public interface AdSdk {

    void init(Context context, AdPlatformConfig config);

    /**
     * Data sent along with every later report of this platform.
     */
    void addPublicData(String key, String value);

    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    String getUniqueId(Context context);

    void updateServerUninstallToken(Context context, String token);

    /**
     * callback may be null.
     */
    void trackEvent(String eventName, Map<String, Object> data, AdCallback callback);
}
