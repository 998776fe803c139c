// Stand-in for the Google Play Billing Library: a purchase, read from its Play JSON and signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String json;
    private final String signature;
    private final JSONObject data;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.data = new JSONObject(json);
    }

    public String getSku() { return data.optString("productId"); }

    public String getOriginalJson() { return json; }

    public String getSignature() { return signature; }

    public String getPurchaseToken() { return data.optString("purchaseToken"); }

    public String getDeveloperPayload() { return data.optString("developerPayload"); }

    public String getOrderId() { return data.optString("orderId"); }

    public String getPackageName() { return data.optString("packageName"); }

    public long getPurchaseTime() { return data.optLong("purchaseTime"); }

    /**
     * Gives the raw purchaseState number from the JSON (0 when absent), whereas the library maps
     * it to its PurchaseState constants, with a raw 4 as PENDING and anything else as PURCHASED.
     */
    public int getPurchaseState() { return data.optInt("purchaseState"); }

    @Override
    public String toString() { return "Purchase. Json: " + json; }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public BillingResult getBillingResult() { return billingResult; }

        public List<Purchase> getPurchasesList() { return purchases; }
    }
}
