/*
 * Static helper that reports whether the user has notifications enabled for this app.
 */
package com.lanrato.riversdk.core.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 应用状态检查
 */
public class AppStateChecker {

    /**
     * 是否已允许通知
     */
    public static boolean isPermissionGranted(Context context) {
        // Reads the current setting on each call through the support library's
        // NotificationManagerCompat.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
