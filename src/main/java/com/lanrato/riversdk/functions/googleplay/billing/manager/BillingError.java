/*
 * Turns a Play billing response code into a ConsumeResponse that carries the code and a fixed
 * English message, with data left null. BillingErrors builds its shared error this way.
 */
package com.lanrato.riversdk.functions.googleplay.billing.manager;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

/**
 * A billing response code with its meaning.
 */
public class BillingError extends ConsumeResponse {

    /**
     * Package-private, so code outside this package gets instances only through fromResponseCode.
     */
    BillingError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static BillingError fromResponseCode(int responseCode) {
        return new BillingError(responseCode, messageOf(responseCode));
    }

    /**
     * Codes not listed fall to the default text. For example, BillingResponseCode.ERROR has no
     * case, so it maps to "Error during purchase".
     */
    public static String messageOf(int responseCode) {
        switch (responseCode) {
            case BillingResponseCode.SERVICE_TIMEOUT: return "Google Play did not answer in time.";
            case BillingResponseCode.FEATURE_NOT_SUPPORTED: return "The feature is not supported on this device.";
            case BillingResponseCode.SERVICE_DISCONNECTED: return "Not connected to Google Play.";
            // OK also has a text, so a success code can be carried in the same type.
            case BillingResponseCode.OK: return "Success.";
            case BillingResponseCode.USER_CANCELED: return "The user canceled.";
            case BillingResponseCode.SERVICE_UNAVAILABLE: return "The network is down.";
            case BillingResponseCode.BILLING_UNAVAILABLE: return "Billing is not available.";
            case BillingResponseCode.ITEM_UNAVAILABLE: return "The product is not available for purchase.";
            case BillingResponseCode.DEVELOPER_ERROR: return "Invalid arguments.";
            case BillingResponseCode.ITEM_ALREADY_OWNED: return "The item is already owned.";
            case BillingResponseCode.ITEM_NOT_OWNED: return "The item is not owned.";
            default: return "Error during purchase";
        }
    }
}
