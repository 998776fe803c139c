/*
 * Holds one shared BillingError for the generic ERROR code. It is built once when the class loads
 * and carries the default message.
 */
package com.lanrato.riversdk.functions.googleplay.billing.manager;

import com.android.billingclient.api.BillingClient;

/**
 * Shared billing errors.
 */
public class BillingErrors {

    public static final BillingError DEFAULT_ERROR =
            BillingError.fromResponseCode(BillingClient.BillingResponseCode.ERROR);
}
