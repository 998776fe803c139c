/*
 * Typed key-value persistence. Every getter takes a default value, every call passes a Context so
 * an implementation can reach its storage, and setBundle stores a whole Bundle in one call.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

/**
 * 键值数据存储接口
 */
public interface PreferenceStorage {
    long getLong(Context context, String key, long defaultValue);

    void setLong(Context context, String key, long value);

    void setBool(Context context, String key, boolean value);

    boolean getBool(Context context, String key, boolean defaultValue);

    void setString(Context context, String key, String value);

    String getString(Context context, String key, String defaultValue);

    int getInt(Context context, String key, int defaultValue);

    void setInt(Context context, String key, int value);

    void setBundle(Context context, Bundle bundle);
}
