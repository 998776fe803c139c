/*
 * Drives the Adjust library through the AdSdk calls. init creates Adjust with the config's token,
 * and onResume and onPause mark the session. Each event is built from its name, which must be an
 * Adjust event token. Shared data becomes session callback parameters, which Adjust adds to every
 * later report.
 */
package com.lanrato.riversdk.ad.adjust;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.ad.AdPlatformConfig;
import com.lanrato.riversdk.ad.AdSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Adjust 广告平台SDK，事件名即Adjust的event token
 */
public class AdjustSdk implements AdSdk {

    @Override
    public void init(Context context, AdPlatformConfig config) {
        // Always registers in the production environment, so every report counts as live traffic.
        Adjust.onCreate(new AdjustConfig(context, config.getToken(), AdjustConfig.ENVIRONMENT_PRODUCTION));
    }

    @Override
    public void addPublicData(String key, String value) {
        Adjust.addSessionCallbackParameter(key, value);
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        Adjust.onResume();
    }

    @Override
    public void onPause(Activity activity) {
        Adjust.onPause();
    }

    @Override
    public String getUniqueId(Context context) {
        return Adjust.getAdid();
    }

    @Override
    public void updateServerUninstallToken(Context context, String token) {
        Adjust.setPushToken(token, context);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data, AdCallback callback) {
        AdjustEvent event = new AdjustEvent(eventName);
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // Every value is turned into text, so a null value is sent as the text "null".
                event.addCallbackParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Adjust.trackEvent(event);
        // The callback runs right after the event is queued. Success only means Adjust is enabled,
        // not that the event reached the server; eventToken is set in both outcomes.
        if (callback != null) {
            Map<String, String> result = new HashMap<>();
            result.put("eventToken", eventName);
            if (Adjust.isEnabled()) {
                callback.onEventTrackSuccess(result);
            } else {
                result.put("msg", "adjust not started");
                callback.onEventTrackFailure(result);
            }
        }
    }
}
