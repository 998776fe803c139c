package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase (com.google.firebase): the default app of the process, made on the device.
 */
public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Reads no google-services options, so it never returns null, unlike Firebase, which does when
     * none are configured.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // A new Application is a new process (Robolectric starts one per test in the same JVM).
        if (defaultApp == null || defaultApp.applicationContext != context.getApplicationContext()) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
