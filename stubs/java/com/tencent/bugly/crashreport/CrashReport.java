/*
 * Stand-in for the Bugly crash-report service (com.tencent.bugly.crashreport): nothing is sent;
 * the init and each posted exception are written to the log under the tag "CrashReport".
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class CrashReport {

    private static final String TAG = "CrashReport";

    /**
     * Installs no crash handler; Bugly's init starts catching uncaught and native crashes.
     */
    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i(TAG, "init " + context.getPackageName() + " appId=" + appId + " debug=" + debug);
    }

    public static void postException(int category, String errorType, String errorMsg, String stack,
                                     Map<String, String> extraInfo) {
        Log.i(TAG, "exception category=" + category + " type=" + errorType + " msg=" + errorMsg
                + " stack=" + stack + " extra=" + extraInfo);
    }
}
