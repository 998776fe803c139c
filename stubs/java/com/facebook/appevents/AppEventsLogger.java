package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK (com.facebook.appevents): the app activation is written to the
 * log instead of being sent.
 */
public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp appId=" + applicationId + " package=" + context.getPackageName());
    }
}
