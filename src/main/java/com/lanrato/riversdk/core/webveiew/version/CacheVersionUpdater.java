/*
 * Stores the version number of the cached static web resources as an int in the app's shared
 * preferences, under the key PREF_CACHE_VERSION.
 */
package com.lanrato.riversdk.core.webveiew.version;

import android.content.Context;

import com.lanrato.riversdk.common.utils.SharedPrefUtils;

/**
 * 保存已缓存静态资源的版本号
 */
public class CacheVersionUpdater {
    private static final String SP_STORAGE_NAME = "RIVERSDK_WEB_CACHE_SP_STORAGE";

    public void saveVersion(Context context, int version) {
        SharedPrefUtils.putInt(context, SP_STORAGE_NAME, "PREF_CACHE_VERSION", version);
    }
}
