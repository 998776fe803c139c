/*
 * Pairs a Play purchase with the item type it was found or bought under. Only this package can
 * build one, and toString shows the type followed by the purchase's original JSON.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

/**
 * An owned purchase of the given item type ("inapp" or "subs").
 */
public class Purchase {
    final String itemType;
    final com.android.billingclient.api.Purchase purchase;

    Purchase(String itemType, com.android.billingclient.api.Purchase purchase) {
        this.itemType = itemType;
        this.purchase = purchase;
    }

    public String getItemType() { return itemType; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + itemType + "):" + purchase.getOriginalJson(); }
}
