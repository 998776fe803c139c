/*
 * Drives Play Billing for the SDK. startSetup builds and connects the client; after that,
 * inventory queries, purchase flows and consumes each claim one async-operation slot in flagStart.
 * They release it in flagEnd just before their listener is called, so a listener may start the
 * next operation itself. A purchase flow holds the slot from its product query until
 * onPurchasesUpdated, which checks the first returned purchase against the public key with
 * PurchaseVerifier. Billing responses become IabResult, and owned purchases and product details
 * are gathered into an Inventory.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.functions.googleplay.billing.manager.PurchaseVerifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-app billing helper over the Play Billing client: setup, inventory, purchase flow and consume,
 * one asynchronous operation at a time, each reported as an IabResult. Bought purchases must carry
 * a valid signature for the app's public key. Results come through the client's listener, so no
 * Activity result is needed.
 */
public class IabHelper implements PurchasesUpdatedListener {
    private static final String TAG = "IabHelper";

    private final Context context;
    private final String signatureBase64;
    private boolean debugLog;
    private BillingClient client;
    /**
     * Name of the running async operation, or null when none runs. It is read and written only
     * under the object lock in flagStart and flagEnd.
     */
    private String asyncOperation;
    /**
     * Item type of the flow in progress, kept so onPurchasesUpdated can tag the resulting Purchase
     * as in-app or subscription.
     */
    private String flowItemType;
    /**
     * Listener of the flow in progress. It is set only after the product query succeeds, and
     * cleared by onPurchasesUpdated or disposeWhenFinished.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Keeps the application context so the helper holds on to no Activity.
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Registering this object as the purchases listener is what routes purchase results to
        // onPurchasesUpdated. All other calls use client, so this must run first.
        client = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // The setup result passes through unchanged, so the listener should check
                // isFailure before querying or buying.
                listener.onIabSetupFinished(toResult(result));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged here.
                logDebug("billing service disconnected");
            }
        });
    }

    public boolean subscriptionsSupported() {
        // Returns false before startSetup, while client is still null.
        return client != null && client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                .getResponseCode() == BillingResponseCode.OK;
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> itemSkus, final List<String> subsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws at once if another operation holds the slot, before any query runs.
        flagStart("queryInventory");
        final Inventory inventory = new Inventory();
        // Owned purchases come from a synchronous query. Subscriptions are added only when
        // subsSkus is non-null, even if it is empty.
        IabResult result = addPurchases(inventory, BillingClient.SkuType.INAPP);
        if (!result.isFailure() && subsSkus != null) {
            result = addPurchases(inventory, BillingClient.SkuType.SUBS);
        }
        // The method ends here after a failing purchase query, or right after the purchases when
        // details are not wanted. The listener then gets the result of the last purchase query.
        if (result.isFailure() || !querySkuDetails) {
            flagEnd();
            listener.onQueryInventoryFinished(result, inventory);
            return;
        }
        // Product details are fetched for in-app items first, then for subscriptions, and each
        // step runs the next only on success. For example, an empty itemSkus with subsSkus ["a"]
        // skips the in-app step at once and sends one subscription query.
        querySkus(inventory, BillingClient.SkuType.INAPP, itemSkus, listener,
                () -> querySkus(inventory, BillingClient.SkuType.SUBS, subsSkus, listener, () -> {
                    flagEnd();
                    listener.onQueryInventoryFinished(new IabResult(BillingResponseCode.OK, "Inventory refresh successful."), inventory);
                }));
    }

    private IabResult addPurchases(Inventory inventory, String itemType) {
        com.android.billingclient.api.Purchase.PurchasesResult owned = client.queryPurchases(itemType);
        if (owned.getBillingResult().getResponseCode() == BillingResponseCode.OK && owned.getPurchasesList() != null) {
            for (com.android.billingclient.api.Purchase purchase : owned.getPurchasesList()) {
                inventory.purchases.add(new Purchase(itemType, purchase));
            }
        }
        return toResult(owned.getBillingResult());
    }

    private void querySkus(final Inventory inventory, final String itemType, List<String> skus,
                           final QueryInventoryFinishedListener listener, final Runnable next) {
        // A null or empty list skips the request, so the chain still reaches its final step.
        if (skus == null || skus.isEmpty()) {
            next.run();
            return;
        }
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(itemType).build(),
                (result, list) -> {
                    // A failing query ends the chain. The slot is freed and the listener gets this
                    // result with whatever the inventory holds so far; next never runs.
                    if (result.getResponseCode() != BillingResponseCode.OK) {
                        flagEnd();
                        listener.onQueryInventoryFinished(toResult(result), inventory);
                        return;
                    }
                    if (list != null) {
                        for (com.android.billingclient.api.SkuDetails details : list) {
                            // Details are keyed by product id, so a later entry with the same id
                            // replaces the earlier one.
                            inventory.skuMap.put(details.getSku(), new SkuDetails(itemType, details));
                        }
                    }
                    next.run();
                });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        launchFlow(activity, sku, BillingClient.SkuType.INAPP, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        launchFlow(activity, sku, BillingClient.SkuType.SUBS, listener, extraData);
    }

    private void launchFlow(final Activity activity, final String sku, final String itemType,
                            final OnIabPurchaseFinishedListener listener, final String extraData) throws IabAsyncInProgressException {
        flagStart("launchPurchaseFlow");
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku))
                .setType(itemType).build(), (result, list) -> {
            // A non-OK code is reported as is. An OK answer with no details becomes
            // ITEM_UNAVAILABLE naming the sku. The slot is freed in both cases.
            if (result.getResponseCode() != BillingResponseCode.OK || list == null || list.isEmpty()) {
                flagEnd();
                listener.onIabPurchaseFinished(result.getResponseCode() != BillingResponseCode.OK ? toResult(result)
                        : new IabResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item is unavailable: " + sku), null);
                return;
            }
            // The type and listener are stored only once the flow is about to launch, and the slot
            // stays held until onPurchasesUpdated.
            flowItemType = itemType;
            purchaseListener = listener;
            // The first (only) product detail returned is bought, with extraData passed as the
            // flow's developer id.
            client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(list.get(0))
                    .setDeveloperId(extraData).build());
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
        // The listener is taken and cleared and the slot freed before anything else, so a repeated
        // update finds no listener and stops.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEnd();
        // An update with no flow waiting, for example after disposeWhenFinished, is dropped.
        if (listener == null) {
            return;
        }
        // A non-OK code such as USER_CANCELED, or an empty purchase list, is reported with the
        // billing result and no purchase.
        if (result.getResponseCode() != BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
            listener.onIabPurchaseFinished(toResult(result), null);
            return;
        }
        // Only the first purchase of the update is checked and reported.
        com.android.billingclient.api.Purchase purchase = purchases.get(0);
        boolean verified;
        try {
            verified = PurchaseVerifier.verifyPurchase(signatureBase64, purchase.getOriginalJson(), purchase.getSignature());
        } catch (IOException e) {
            verified = false;
        }
        if (verified) {
            listener.onIabPurchaseFinished(new IabResult(BillingResponseCode.OK, "Success"), new Purchase(flowItemType, purchase));
        } else {
            // A purchase that fails the check is reported as ERROR with a null Purchase, so the
            // listener does not receive it.
            listener.onIabPurchaseFinished(new IabResult(BillingResponseCode.ERROR, "Signature verification failed for sku " + purchase.getSku()), null);
        }
    }

    public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        // The single form wraps the purchase in a one-element list, then unwraps the first
        // purchase and result for its listener.
        consumeAll(Collections.singletonList(purchase), (purchases, results) -> listener.onConsumeFinished(purchases.get(0), results.get(0)));
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        consumeAll(purchases, listener);
    }

    private void consumeAll(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        // One slot covers all the consumes and is freed only when the last answer arrives.
        flagStart("consume");
        final List<IabResult> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // Each consume is sent with the purchase token of the wrapped Play purchase.
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchase.getPurchaseToken()).build(),
                    (result, token) -> {
                        results.add(toResult(result));
                        // Completion is found by counting answers against the list size. For
                        // example, three purchases finish on the third callback, whichever token
                        // it carries.
                        if (results.size() == purchases.size()) {
                            flagEnd();
                            listener.onConsumeMultiFinished(purchases, results);
                        }
                    });
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, because purchase results come through the client listener rather than
        // activity results.
        return false;
    }

    public void disposeWhenFinished() {
        // Ends the connection and drops the client and any waiting purchase listener. startSetup
        // must run again before further billing calls.
        if (client != null) {
            client.endConnection();
        }
        client = null;
        purchaseListener = null;
    }

    /**
     * Being synchronized makes the check and the claim one step, so two threads cannot both start
     * an operation. For example, a consume started while queryInventory runs throws, naming both.
     */
    private synchronized void flagStart(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEnd() {
        // Frees the slot for the next operation.
        asyncOperation = null;
    }

    private static IabResult toResult(BillingResult result) {
        // Keeps the client's response code and debug text, so an OK billing answer becomes a
        // successful IabResult.
        return new IabResult(result.getResponseCode(), result.getDebugMessage());
    }

    private void logDebug(String msg) {
        if (debugLog) {
            LogHelper.d(TAG, msg);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
