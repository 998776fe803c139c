/*
 * Sends web-cache debug messages to LogHelper under the tag WebCache.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import com.lanrato.riversdk.common.log.LogHelper;

public class CacheLogger {
    private static final String TAG = "WebCache";

    public static void log(String msg) {
        LogHelper.d(TAG, msg);
    }
}
