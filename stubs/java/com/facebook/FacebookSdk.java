/*
 * Stand-in for the Facebook SDK (com.facebook): keeps the application context that the local
 * sign-in needs; nothing goes to the network.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        // Null before sdkInitialize() has run here, where the SDK throws instead.
        return applicationContext;
    }
}
