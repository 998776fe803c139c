package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for the Adjust SDK (com.adjust.sdk): start settings of the app.
 */
public class AdjustConfig {

    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context.getApplicationContext();
        this.appToken = appToken;
        this.environment = environment;
    }
}
