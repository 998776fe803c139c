/*
 * Shared helpers for UI code: lifecycle checks before showing UI, one global double-tap guard,
 * timestamps and random ids for requests, the device's Android id, and named cache folders. The
 * alias checks forward to isActivityAlive. getAppKey reads its value through ClassLoaderUtils, and
 * bundleToString forwards to StringUtils.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Activity state checks and small id/time helpers. The callers use several names for the one
 * "activity can still show UI" check; they all forward to isActivityAlive.
 */
public class ActivityUtils {
    /**
     * The window in milliseconds within which a repeat call counts as fast.
     */
    private static final long FAST_CLICK_INTERVAL = 1000L;
    /**
     * Shared by every caller, so a tap anywhere resets the window for all of them. It starts at 0,
     * so the first call is never fast.
     */
    private static long lastClickTime;

    public static boolean isActivityAlive(Activity activity) {
        // Null, finishing and destroyed activities all give false, the states in which no UI
        // should be shown.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityValid(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isAvailable(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isValid(Activity activity) {
        return isActivityAlive(activity);
    }

    public static void dismissDialog(Dialog dialog) {
        // The null and isShowing checks make repeated calls harmless on a missing or already
        // closed dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** True when called again within one second of the previous call. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Example: calls at 5000 and 5600 ms differ by 600, so the second is fast. The time is
        // stored even then, so taps every 600 ms all stay fast.
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /** Unix time in seconds, as sent in signed requests. */
    public static String getTimeStamp() {
        // Integer division drops the milliseconds: 12345678 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getTimeString() {
        // 17 digits of local time down to milliseconds; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static String getUniqueId() {
        return UUID.randomUUID().toString();
    }

    /** The device's Android id. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A new random id for this install (the role of the advertising id); the caller stores it,
     * so it is made once.
     */
    public static String getSessionId(Context context) {
        return UUID.randomUUID().toString();
    }

    /** The game's secret key from SDKConfig. */
    public static String getAppKey() {
        // Null when SDKConfig or its SECRETKEY field cannot be read.
        return ClassLoaderUtils.getConfigValue("com.lanrato.riversdk.core.config.SDKConfig", "SECRETKEY");
    }

    public static File getCacheDir(Context context, String name) {
        // Creates the folder under the app cache on first use; the system may clear the cache when
        // storage runs low.
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String mapToString(Map<String, String> map) {
        // A null map gives "null"; otherwise the result is the map's own toString form.
        return String.valueOf(map);
    }

    public static String bundleToString(Bundle bundle) {
        return StringUtils.bundleToString(bundle);
    }
}
