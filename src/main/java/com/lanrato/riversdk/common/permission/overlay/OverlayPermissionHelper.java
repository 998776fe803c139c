/*
 * Checks, through the system settings, whether the app may draw over other apps, and opens the
 * page where the user grants that.
 */
package com.lanrato.riversdk.common.permission.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The "draw over other apps" permission.
 */
public class OverlayPermissionHelper {

    public static boolean hasPermission(Context context, String packageName) {
        // Answers for the calling app at this moment; after the user returns from settings, call
        // it again to see the new state.
        return Settings.canDrawOverlays(context);
    }

    /** Opens the system page where the user grants the permission to this package. */
    public static void openPermissionSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
