/*
 * Pairs Play product details with their item type. Instances are built only inside this package,
 * from successful product details queries.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

/**
 * A product of the given item type ("inapp" or "subs").
 */
public class SkuDetails {
    final String itemType;
    final com.android.billingclient.api.SkuDetails details;

    SkuDetails(String itemType, com.android.billingclient.api.SkuDetails details) {
        this.itemType = itemType;
        this.details = details;
    }
}
