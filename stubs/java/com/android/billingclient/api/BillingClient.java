// Stand-in for the Google Play Billing Library (com.android.billingclient.api): a local store in
// this process. It sells nothing on its own: a billing flow ends as canceled by the user and no
// purchase is owned. Only a test may record a paid or owned purchase (recordPurchase) and offer
// products (addSkuDetails). Callbacks run at once on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<SkuDetails> PRODUCTS = new ArrayList<>();
    private static final List<Purchase> PAID = new ArrayList<>();
    private static final List<Purchase> OWNED = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Test use only: offers a product, given as Play SkuDetails JSON.
     */
    public static synchronized void addSkuDetails(String skuDetailsJson) throws org.json.JSONException {
        PRODUCTS.add(new SkuDetails(skuDetailsJson));
    }

    /**
     * Test use only: records a paid purchase (Play purchase JSON and its signature). An owned one is
     * held already; otherwise the next billing flow for its product returns it.
     */
    public static synchronized void recordPurchase(String purchaseJson, String signature, boolean owned)
            throws org.json.JSONException {
        (owned ? OWNED : PAID).add(new Purchase(purchaseJson, signature));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported as supported, unlike the real library, which can answer
        // FEATURE_NOT_SUPPORTED.
        return result(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            android.util.Log.i("BillingClient", "queryPurchases " + skuType + ": " + OWNED.size() + " owned");
            // All owned purchases are returned whatever skuType asks for, where the real library
            // returns only purchases of that type.
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<>(OWNED));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails details : PRODUCTS) {
                if (params.skus.contains(details.getSku()) && details.getType().equals(params.type)) {
                    found.add(details);
                }
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.skuDetails == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "SkuDetails is missing.");
        }
        Purchase paid = null;
        synchronized (BillingClient.class) {
            for (Iterator<Purchase> it = PAID.iterator(); it.hasNext(); ) {
                Purchase purchase = it.next();
                if (purchase.getSku().equals(params.skuDetails.getSku())) {
                    it.remove();
                    OWNED.add(purchase);
                    paid = purchase;
                    break;
                }
            }
        }
        if (paid == null) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "No payment was made."), null);
        } else {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(paid);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
        }
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean consumed = false;
        synchronized (BillingClient.class) {
            for (Iterator<Purchase> it = OWNED.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                    it.remove();
                    consumed = true;
                    break;
                }
            }
        }
        responseListener.onConsumeResponse(consumed ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "The item is not owned."), params.purchaseToken);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            // This does nothing here, while in the real library build() throws if this was never
            // called.
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // This builds even with no listener set, which the real library refuses with an
            // exception; here a null listener fails only later, when launchBillingFlow calls it.
            return new BillingClient(listener);
        }
    }
}
