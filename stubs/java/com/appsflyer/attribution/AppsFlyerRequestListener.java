package com.appsflyer.attribution;

/**
 * Stand-in for the AppsFlyer SDK (com.appsflyer): result of one event report.
 */
public interface AppsFlyerRequestListener {

    void onSuccess();

    void onError(int code, String message);
}
