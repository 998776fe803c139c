package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the AppsFlyer SDK (com.appsflyer): works on the device only. The install id, the
 * launch count and the uninstall token are kept in SharedPreferences; events are written to the
 * log instead of being sent, and fail without a network; the attribution of every install is
 * organic, unless a test reports other conversion data.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        if (devKey == null || devKey.isEmpty()) {
            Log.w(TAG, "start: dev key is not set");
            return;
        }
        if (started) {
            return;
        }
        started = true;
        SharedPreferences sp = prefs(context);
        int launches = sp.getInt("launchCount", 0);
        if (launches == 0) {
            sp.edit().putLong("installTime", System.currentTimeMillis()).apply();
        }
        sp.edit().putInt("launchCount", launches + 1).apply();
        Log.i(TAG, "start launch=" + (launches + 1));
        if (conversionListener != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", String.valueOf(launches == 0));
            data.put("install_time", String.valueOf(sp.getLong("installTime", 0L)));
            // Called synchronously inside start(), on the caller's thread, whereas the SDK
            // delivers conversion data later, after its server answers.
            conversionListener.onConversionDataSuccess(data);
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        if (!started) {
            Log.w(TAG, "logEvent " + eventName + ": SDK not started");
            if (listener != null) {
                listener.onError(10, "SDK not started");
            }
            return;
        }
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            Log.w(TAG, "logEvent " + eventName + ": no network");
            if (listener != null) {
                listener.onError(40, "no network");
            }
            return;
        }
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Test use only: conversion data for this install, as AppsFlyer's server would send it.
     */
    public void reportConversionData(Map<String, Object> data) {
        conversionListener.onConversionDataSuccess(data);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences sp = prefs(context);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void updateServerUninstallToken(Context context, String token) {
        prefs(context).edit().putString("uninstallToken", token).apply();
        Log.i(TAG, "uninstall token updated");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
    }
}
