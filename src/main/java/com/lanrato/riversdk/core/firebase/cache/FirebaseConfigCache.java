/*
 * Lazily created singleton that reads and writes values in one named SharedPreferences file
 * through SharedPrefUtils. It keeps no state of its own, so every get goes back to storage. When
 * nothing is stored, the getters return defaults: empty strings, a count of 0 and a time of 0.
 */
package com.lanrato.riversdk.core.firebase.cache;

import android.content.Context;

import com.lanrato.riversdk.common.utils.SharedPrefUtils;
import com.lanrato.riversdk.core.model.PreferenceKeys;

/**
 * Firebase相关的本地缓存：远程配置的条件事件、推送消息数据、通知权限提示的时间和次数
 */
public class FirebaseConfigCache {

    /**
     * Every key here lives in this one preferences file.
     */
    private static final String SP_NAME = "RIVERSDK_FIREBASE_SP_STORAGE";

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile FirebaseConfigCache instance;

    private FirebaseConfigCache() {
    }

    public static FirebaseConfigCache getInstance() {
        if (instance == null) {
            synchronized (FirebaseConfigCache.class) {
                if (instance == null) {
                    instance = new FirebaseConfigCache();
                }
            }
        }
        return instance;
    }

    /**
     * Saves the remote config cached here, i.e. the condition event ("" clears it).
     */
    public void save(Context context, String conditionEvent) {
        // Writes only the condition-event key; saveConditionEvent simply delegates here.
        SharedPrefUtils.putString(context, SP_NAME, PreferenceKeys.PREF_CONDITION_EVENT, conditionEvent);
    }

    public void saveConditionEvent(Context context, String conditionEvent) {
        save(context, conditionEvent);
    }

    public String getConditionEvent(Context context) {
        // Returns an empty string when nothing was saved, the same value an empty save leaves, so
        // the two cases can't be told apart.
        return SharedPrefUtils.getString(context, SP_NAME, PreferenceKeys.PREF_CONDITION_EVENT, "");
    }

    public void saveNotificationData(Context context, String data) {
        SharedPrefUtils.putString(context, SP_NAME, PreferenceKeys.PREF_NOTIFICATION_DATA, data);
    }

    public String getNotificationData(Context context) {
        return SharedPrefUtils.getString(context, SP_NAME, PreferenceKeys.PREF_NOTIFICATION_DATA, "");
    }

    public int getPromptCount(Context context) {
        // The prompt count and the last prompt time are separate keys; nothing here updates them
        // together.
        return SharedPrefUtils.getInt(context, SP_NAME, PreferenceKeys.PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT, 0);
    }

    public void setPromptCount(Context context, int count) {
        SharedPrefUtils.putInt(context, SP_NAME, PreferenceKeys.PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT, count);
    }

    public long getLastPromptTime(Context context) {
        // Returns 0L until setLastPromptTime stores a value; the unit is whatever the caller
        // stores.
        return SharedPrefUtils.getLong(context, SP_NAME, PreferenceKeys.PREF_LAST_SHOW_PERMISSION_DIALOG_TIME, 0L);
    }

    public void setLastPromptTime(Context context, long time) {
        SharedPrefUtils.putLong(context, SP_NAME, PreferenceKeys.PREF_LAST_SHOW_PERMISSION_DIALOG_TIME, time);
    }
}
