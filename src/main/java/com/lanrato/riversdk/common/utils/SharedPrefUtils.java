/*
 * Opens the named preference file on every call and reads one value or applies a single-key edit;
 * putBundle instead batches all of a Bundle's entries into one edit. All writes use apply, so the
 * in-memory values change at once and the disk write happens later without a result.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * SharedPreferences access by file name and key.
 */
public class SharedPrefUtils {

    private static SharedPreferences sp(Context context, String spName) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /** Writes to the app's default preference file. */
    public static void putString(Context context, String key, String value) {
        // packageName + "_preferences" is the file name Android uses for default preferences, so
        // values written here are read there too.
        putString(context, context.getPackageName() + "_preferences", key, value);
    }

    public static void putString(Context context, String spName, String key, String value) {
        sp(context, spName).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String spName, String key, String defValue) {
        return sp(context, spName).getString(key, defValue);
    }

    public static void putBoolean(Context context, String spName, String key, boolean value) {
        sp(context, spName).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String spName, String key, boolean defValue) {
        return sp(context, spName).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String spName, String key, int value) {
        sp(context, spName).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String spName, String key, int defValue) {
        return sp(context, spName).getInt(key, defValue);
    }

    public static void putLong(Context context, String spName, String key, long value) {
        sp(context, spName).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String spName, String key, long defValue) {
        return sp(context, spName).getLong(key, defValue);
    }

    public static boolean contains(Context context, String spName, String key) {
        return sp(context, spName).contains(key);
    }

    public static void remove(Context context, String spName, String key) {
        sp(context, spName).edit().remove(key).apply();
    }

    /**
     * Removes every key in that one file; other preference files are untouched.
     */
    public static void clear(Context context, String spName) {
        sp(context, spName).edit().clear().apply();
    }

    /** Stores every entry with its own type; other types are stored as text. */
    public static void putBundle(Context context, String spName, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        SharedPreferences.Editor editor = sp(context, spName).edit();
        for (String key : bundle.keySet()) {
            // Values are read untyped, so each is routed by its runtime class to the matching
            // editor method.
            Object value = bundle.get(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                editor.putString(key, value == null ? null : value.toString());
            }
        }
        editor.apply();
    }
}
