/*
 * getAppInstanceId returns the stored id, making and saving one on first use, in an already
 * finished Task, where Firebase's task may finish later.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Analytics (com.google.firebase.analytics): events are written to the log
 * instead of being sent; the app instance id is made once and kept in SharedPreferences.
 */
public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final Context context;
    private String userId;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + (userId == null ? "" : " userId=" + userId) + " " + params);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public Task<String> getAppInstanceId() {
        SharedPreferences sp = context.getSharedPreferences("firebase-analytics", Context.MODE_PRIVATE);
        String id = sp.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("app_instance_id", id).apply();
        }
        return Tasks.forResult(id);
    }
}
