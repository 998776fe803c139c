package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Adjust SDK (com.adjust.sdk): works on the device only. The device id (adid) and
 * the push token are kept in SharedPreferences; sessions and events are written to the log
 * instead of being sent.
 */
public class Adjust {

    private static final String TAG = "Adjust";

    private static AdjustConfig config;
    private static String adid;
    private static final Map<String, String> sessionParameters = new LinkedHashMap<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        if (adjustConfig.appToken == null || adjustConfig.appToken.isEmpty()) {
            Log.w(TAG, "onCreate: app token is not set");
            return;
        }
        config = adjustConfig;
        SharedPreferences sp = prefs(config.context);
        adid = sp.getString("adid", null);
        if (adid == null) {
            // The adid is made here on the device as a random id and stored, unlike the real
            // Adjust SDK, where the Adjust backend assigns it and getAdid returns null until then.
            adid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("adid", adid).apply();
        }
        Log.i(TAG, "onCreate environment=" + config.environment);
    }

    public static boolean isEnabled() {
        return config != null;
    }

    public static void onResume() {
        Log.i(TAG, "session resumed");
    }

    public static void onPause() {
        Log.i(TAG, "session paused");
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.w(TAG, "trackEvent " + event.eventToken + ": SDK not started");
            return;
        }
        Map<String, String> params = new LinkedHashMap<>(sessionParameters);
        params.putAll(event.callbackParameters);
        Log.i(TAG, "trackEvent " + event.eventToken + " " + params);
    }

    public static String getAdid() {
        return adid;
    }

    public static void setPushToken(String token, Context context) {
        prefs(context).edit().putString("pushToken", token).apply();
        Log.i(TAG, "push token updated");
    }

    public static void addSessionCallbackParameter(String key, String value) {
        sessionParameters.put(key, value);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("adjust-data", Context.MODE_PRIVATE);
    }
}
