/*
 * Reads facts about this installed app from the package manager, plus the locale and time zone
 * from the process defaults. Each method turns a lookup failure into an empty string instead of
 * throwing, so callers can place the results directly into report fields.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about the installed app and its locale.
 */
public class AppInfoUtils {

    /**
     * Looks up this app's own package, so NameNotFoundException is not expected; the callers still
     * turn it into "".
     */
    private static PackageInfo packageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    public static String getVersionName(Context context) {
        try {
            return packageInfo(context, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersionCode(Context context) {
        try {
            // versionCode is an int returned as text, so 42 gives "42".
            return String.valueOf(packageInfo(context, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        // loadLabel gives the manifest label resolved for the current language, and valueOf turns
        // it into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** Base64 SHA-1 of the first signing certificate (the Facebook key hash). */
    public static String getKeyHash(Context context) {
        try {
            // GET_SIGNATURES is what fills the signatures array; without the flag it stays null.
            Signature[] signatures = packageInfo(context, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // "SHA" is Java's name for SHA-1, so the digest is 20 bytes, which encode to 28 Base64
            // characters.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getLauncherActivity(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Empty when the package has no launcher entry.
        return intent == null || intent.getComponent() == null ? "" : intent.getComponent().getClassName();
    }

    public static String getTimeZone(Context context) {
        // Taken from the process default time zone, not from the context.
        return TimeZone.getDefault().getID();
    }

    public static String getCountryCode(Context context) {
        // The default locale's country code, which is "" when that locale has no country.
        return Locale.getDefault().getCountry();
    }

    /** True when the activity was opened with a link (its intent carries data). */
    public static boolean shouldHandleDeepLink(Activity activity) {
        return activity != null && activity.getIntent() != null && activity.getIntent().getData() != null;
    }
}
