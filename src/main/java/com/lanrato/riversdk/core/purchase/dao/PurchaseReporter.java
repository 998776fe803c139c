/*
 * Nothing is sent from here: one warning line is logged with the type and the raw JSON, and a null
 * JSON prints as null.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Writes a purchase failure report to the SDK log, which the log strategy uploads.
 */
public class PurchaseReporter {
    private static final String TAG = "PurchaseReporter";

    public static void report(Context context, String type, String json) {
        LogHelper.w(TAG, "report type=" + type + " data=" + json);
    }
}
