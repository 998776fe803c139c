/*
 * Wraps an in-app billing helper (IabHelper) in a callback-based API for Google Play setup,
 * inventory queries, purchase and subscription flows, and consumption. init must run first. It
 * builds the helper from the application context and key and reports setup through a
 * PurchaseCallback; most other public methods return without calling their callback while the
 * helper is null. Each async call passes its listener result to a handler that turns an IabResult
 * into onSuccess, or into onFailure with a numeric code and either a "[response]:message" text or
 * a localized string from ResourceUtils. Purchase results only arrive once the host activity
 * forwards them through handleActivityResult. The helper reference and the setup flag are state
 * shared by every method.
 */
package com.lanrato.riversdk.functions.googleplay.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabHelper;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabResult;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Inventory;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GooglePlayBillingApi {

    public static final String TAG = "GooglePlayBillingApi";

    /**
     * Request code given to both purchase flows, so results for either flow come back to the host
     * activity with this value and should be passed on through handleActivityResult.
     */
    public static final int REQUEST_CODE = 1888;

    /**
     * Becomes true only when setup reports success and is never reset; dispose reads it so the
     * helper is torn down only after a successful setup.
     */
    private AtomicBoolean setupSucceeded = new AtomicBoolean(false);

    /**
     * Null until init runs. Most public methods return without a callback while it is null, so a
     * caller that skips init gets no response at all.
     */
    private IabHelper iabHelper;

    public GooglePlayBillingApi() {

        this.iabHelper = null;
    }

    /**
     * Throws IllegalArgumentException for an empty key or a null callback before the helper is
     * created. Otherwise a new helper replaces any earlier one and setup finishes asynchronously:
     * a null result or a failure reports code 10003, and success reports onSuccess(1).
     */
    public void init(Context context, String google_api_key, final PurchaseCallback<Integer> callback) {

        LogHelper.d(TAG, "init google_api_key = " + google_api_key);
        if (StringUtils.isEmpty(google_api_key) || null == callback) {
            throw new IllegalArgumentException("google api key or callback is null!");
        }
        // The application context is kept instead of the passed one, so neither the helper nor the
        // listener holds on to an Activity.
        final Context appContext = context.getApplicationContext();
        iabHelper = new IabHelper(appContext, google_api_key);

        iabHelper.enableDebugLogging(true);

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {

                if (result == null) {
                    callback.onFailure(10003, ResourceUtils.getString(appContext, "r1_gp_init_exception"));
                    return;
                }

                if (result.isFailure()) {
                    LogHelper.d(TAG, "onIabSetupFinished code = " + result.getResponse() + " msg = " + result.getMessage());
                    // Failure text has the form "[response]:message"; for example, response 3 with
                    // message "Unavailable" becomes "[3]:Unavailable".
                    String error = "[" + result.getResponse() + "]:" + result.getMessage();
                    callback.onFailure(10003, error);
                    return;
                }

                // compareAndSet only moves the flag from false to true, so later successful setups
                // leave it unchanged.
                setupSucceeded.compareAndSet(false, true);
                callback.onSuccess(1);
            }
        });
    }

    /**
     * Looks up one in-app product and the purchases the user owns. Throws IllegalArgumentException
     * for an empty productId or a null callback. If the helper refuses to start because another
     * async operation is running, the caller gets onFailure(10004) with the exception message.
     */
    public void queryInventory(Context context, final String productId, final PurchaseCallback<Map<String, Object>> callback) {

        if (null == iabHelper) {
            return;
        }

        LogHelper.d(TAG, "queryInventory productId = " + productId);
        if (StringUtils.isEmpty(productId) || null == callback) {
            throw new IllegalArgumentException("product id or callback is null!");
        }

        // The helper's query takes a list of SKUs, so the single id is wrapped; the subscription
        // list is passed as null.
        final List<String> skuList = new ArrayList<String>();
        skuList.add(productId);

        try {
            final Context appContext = context.getApplicationContext();
            // The true flag asks for product details along with owned purchases; the handler needs
            // those details for the "skuDetail" entry.
            iabHelper.queryInventoryAsync(true, skuList, null, new IabHelper.QueryInventoryFinishedListener() {

                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {

                    handleQueryInventoryResult(appContext, productId, result, inv, callback);
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "queryInventory IabAsyncInProgressException e:" + e.getMessage());
            callback.onFailure(10004, e.getMessage());
        }
    }

    /**
     * Checks run in this order: a null result, then a failure or null inventory, then an unknown
     * product. Each of these reports 10004. On success the map holds "hasConsume" and either
     * "purchase_list" with the owned in-app purchases or "skuDetail" with the product details,
     * never both.
     */
    private void handleQueryInventoryResult(Context context, String productId, IabResult result, Inventory inv, PurchaseCallback<Map<String, Object>> callback) {

        if (result == null) {
            LogHelper.e(TAG, "onQueryInventoryFinished result is null!");
            callback.onFailure(10004,
                    ResourceUtils.getString(context, "r1_gp_query_exception"));
            return;
        }

        // The result is known to be non-null here, so reading its response and message cannot
        // throw.
        if (result.isFailure() || inv == null) {
            LogHelper.d(TAG, "onQueryInventoryFinished result response = " + result.getResponse() + " msg = " + result.getMessage());
            callback.onFailure(10004,
                    "[" + result.getResponse() + "]:" + result.getMessage());
            return;
        }


        SkuDetails skuDetails = inv.getSkuDetails(productId);

        if (null == skuDetails) {
            callback.onFailure(10004,
                    ResourceUtils.getString(context, "r1_gp_product_id_not_exists"));
            return;
        }

        // getAllPurchases returns every purchase in the inventory, not only those for productId,
        // so any owned in-app item ends up in the list.
        List<Purchase> purchaseList = inv.getAllPurchases();


        List<Purchase> consumeList = new ArrayList<Purchase>();


        Map<String, Object> resultMap = new HashMap<String, Object>();

        if (null != purchaseList && purchaseList.size() > 0) {

            LogHelper.d(TAG, "onQueryInventoryFinished purchasedList size = " + purchaseList.size());
            for (int i = 0; i < purchaseList.size(); i++) {
                Purchase purchase = purchaseList.get(i);

                // Only items of type "inapp" are collected; subscription purchases in the
                // inventory are left out.
                String itemType = purchase.getItemType();
                if ("inapp".equals(itemType)) {
                    consumeList.add(purchase);
                }
            }
        }

        // For example, an inventory with two owned "inapp" purchases gives hasConsume=true with
        // both in purchase_list and no skuDetail key. With none, it gives hasConsume=false and
        // skuDetail set to the product's details.
        if (consumeList.size() > 0) {
            resultMap.put("hasConsume", true);
            resultMap.put("purchase_list", consumeList);
        } else {
            resultMap.put("hasConsume", false);
            resultMap.put("skuDetail", inv.getSkuDetails(productId));
        }

        callback.onSuccess(resultMap);
    }

    /**
     * Starts the purchase UI for purchaseSku and passes orderId to the helper after the listener.
     * An empty sku, a null callback or an empty orderId only logs a warning and returns without
     * any callback. The outcome arrives later through handleActivityResult and then
     * handlePurchaseResult.
     */
    public void launchPurchaseFlow(Activity activity, String purchaseSku, String orderId, final PurchaseCallback<Purchase> callback) {

        if (null == iabHelper) {
            return;
        }

        LogHelper.d(TAG, "launchPurchaseFlow purchaseSku = " + purchaseSku + " orderId = " + orderId);
        if (StringUtils.isEmpty(purchaseSku) || null == callback) {
            LogHelper.w(TAG, "launchPurchaseFlow purchaseSku or callback is null!");
            return;
        }

        if (StringUtils.isEmpty(orderId)) {
            LogHelper.w(TAG, "launchPurchaseFlow orderId is null!");
            return;
        }


        try {
            // Taken before launching so that the listener, which runs after the activity result,
            // can load localized strings without keeping the Activity.
            final Context appContext = activity.getApplicationContext();
            iabHelper.launchPurchaseFlow(activity, purchaseSku, REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {

                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {

                    handlePurchaseResult(appContext, result, info, callback);
                }
            }, orderId);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "launchPurchaseFlow IabAsyncInProgressException e : " + e.getMessage());
            callback.onFailure(10005, e.getMessage());
        }
    }

    /**
     * Shared by the in-app and subscription flows. A null result reports 10005 with a localized
     * message. A cancellation reports 10000 with the helper's message. Any other failure reports
     * 10005 with "[response]:message", and success passes the Purchase through.
     */
    private void handlePurchaseResult(Context context, IabResult result, Purchase info, PurchaseCallback<Purchase> callback) {

        if (result == null) {
            callback.onFailure(10005,
                    ResourceUtils.getString(context, "r1_gp_billing_exception"));
            return;
        }

        if (result.isFailure()) {

            // 1 and -1005 are the user-cancel responses
            if (result.getResponse() == -1005 || result.getResponse() == 1) {

                // Cancellation gets its own code so callers can tell it apart from the 10005
                // billing error.
                callback.onFailure(10000, result.getMessage());
                return;
            }
            String error = "[" + result.getResponse() + "]:" + result.getMessage();
            callback.onFailure(10005, error);
            return;
        }

        callback.onSuccess(info);
    }

    /**
     * Consumes several purchases in one async call. It returns without a callback when the helper,
     * the list or the callback is missing, or when the list is empty. Partial failure still ends
     * in onSuccess, so callers must inspect the map to see which purchases failed.
     */
    public void consumePurchases(Context context, List<Purchase> purchaseList, final PurchaseCallback<Map<String, Object>> callback) {

        if (null == iabHelper) {
            return;
        }

        LogHelper.d(TAG, "consumeAsync purchaseList size = " + StringUtils.sizeOf((Object) purchaseList));
        if (null == purchaseList || purchaseList.size() == 0 || null == callback) {
            LogHelper.d(TAG, "consumeAsync purchaseList or callback is null!");
            return;
        }

        try {
            final Context appContext = context.getApplicationContext();
            iabHelper.consumeAsync(purchaseList, new IabHelper.OnConsumeMultiFinishedListener() {

                @Override
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {

                    // Without any results nothing can be paired with a purchase, so the whole
                    // batch is reported as failed with 10006.
                    if (results == null || results.size() == 0) {
                        callback.onFailure(10006,
                                ResourceUtils.getString(appContext, "r1_gp_consume_exception"));
                        return;
                    }
                    Map<Purchase, IabResult> consumeFailMap = new HashMap<Purchase, IabResult>();
                    List<Purchase> consumeSuccList = new ArrayList<Purchase>();
                    int size = results.size();

                    // Results are matched to purchases by index: results.get(i) is treated as the
                    // outcome of purchases.get(i). For example, three purchases with results [ok,
                    // fail, ok] put the first and third in consume_succ_list and map the second to
                    // its result in consume_fail_map.
                    for (int i = 0; i < size; i++) {

                        IabResult result = results.get(i);
                        Purchase purchase = purchases.get(i);
                        if (result.isFailure()) {

                            LogHelper.w(TAG, "consumeAsync onConsumeMultiFinished fail purchase = " + purchase.toString());
                            LogHelper.w(TAG, "consumeAsync onConsumeMultiFinished fail code = " + result.getResponse() + " msg = " + result.getMessage());
                            consumeFailMap.put(purchase, result);
                        } else {
                            consumeSuccList.add(purchase);
                        }
                    }
                    // Both keys are always present, even when one of the collections is empty.
                    Map<String, Object> resultMap = new HashMap<String, Object>();
                    resultMap.put("consume_fail_map", consumeFailMap);
                    resultMap.put("consume_succ_list", consumeSuccList);
                    callback.onSuccess(resultMap);
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "consumeAsync IabAsyncInProgressException e:" + e.getMessage());
            callback.onFailure(10006, e.getMessage());

        }
    }

    /**
     * Single-purchase form of consumption. Unlike the batch form, a failed consume reports
     * onFailure(10006, "[response]:message") and a successful one returns the consumed Purchase. A
     * null purchase or callback just logs and returns.
     */
    public void consumePurchase(Context context, Purchase purchase, final PurchaseCallback<Purchase> callback) {

        if (null == iabHelper) {
            return;
        }

        if (null == purchase || null == callback) {
            LogHelper.d(TAG, "consumeAsync purchase or callback is null!");
            return;
        }

        try {

            final Context appContext = context.getApplicationContext();
            iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {

                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    // The purchase checked here is the one the listener received, which shadows
                    // the method parameter of the same name.
                    if (result == null || purchase == null) {
                        callback.onFailure(10006,
                                ResourceUtils.getString(appContext, "r1_gp_consume_exception"));
                        return;
                    }

                    Map<String, Object> resultMap = new HashMap<String, Object>();

                    if (result.isFailure()) {

                        LogHelper.w(TAG, "consumeAsync onConsumeFinished code = " + result.getResponse() + " msg = " + result.getMessage());
                        String error = "[" + result.getResponse() + "]:" + result.getMessage();
                        callback.onFailure(10006, error);
                    } else {
                        callback.onSuccess(purchase);
                    }
                }
            });

        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "consumeAsync IabAsyncInProgressException e:" + e.getMessage());
            callback.onFailure(10006, e.getMessage());
        }
    }

    /**
     * Forwards every activity result to the helper whatever requestCode it carries. The listeners
     * given to both launch methods are only reached through this call, so the host Activity's
     * onActivityResult must call it.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        if (null != iabHelper) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing if init never ran or setup never succeeded, so calling it early or twice is
     * harmless here.
     */
    public void dispose() {

        if (null != iabHelper && setupSucceeded.get()) {
            iabHelper.disposeWhenFinished();
        }
    }


    /**
     * Runs init with the given key and, only once setup succeeds, queries details for skuIds.
     * Init's failure, cancel and error callbacks are passed straight through to the caller's
     * callback. Because init is called, the current helper is replaced, and an empty key throws
     * IllegalArgumentException.
     */
    public void querySkuDetails(final Context context, String google_api_key, final List<String> skuIds, final PurchaseCallback<List<SkuDetails>> callback) {

        final Context appContext = context.getApplicationContext();

        //初始化query
        init(appContext, google_api_key, new PurchaseCallback<Integer>() {

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int code, String errorMsg, Map<String, Object> ext) {

                callback.onError(code, errorMsg, ext);
            }

            @Override
            public void onSuccess(Integer data) {

                queryInventoryForSkus(appContext, skuIds, callback);
            }
        });
    }

    /**
     * Queries in-app product details for a list of SKUs through the helper created by init. A null
     * result or inventory reports 10004 with a localized message. A failed query reports 10004
     * with only the helper's message, without the "[response]:" prefix used elsewhere.
     */
    public void queryInventoryForSkus(final Context context, final List<String> skuIds, final PurchaseCallback<List<SkuDetails>> callback) {

        try {

            final Context applicationContext = context.getApplicationContext();
            iabHelper.queryInventoryAsync(true, skuIds,
                    null, new IabHelper.QueryInventoryFinishedListener() {

                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                            if (result != null && inventory != null) {

                                if (result.isFailure()) {
                                    LogHelper.d(TAG, "---onQueryInventoryFinished---result:" + result.getMessage());
                                    callback.onFailure(10004, result.getMessage());
                                    return;
                                }

                                List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
                                // Unknown SKUs are logged and skipped, so the list keeps the order
                                // of skuIds but can be shorter. For example, [a, b, c] with b
                                // unknown returns the details of a and c.
                                for (int i = 0; i < skuIds.size(); i++) {

                                    String skuId = skuIds.get(i);
                                    SkuDetails skuDetails = inventory.getSkuDetails(skuId);

                                    if (skuDetails == null) {
                                        LogHelper.e(TAG, "---onQueryInventoryFinished---sku=" + skuId + " skuDetails is null!!!!\uff0ccheck your skuid");
                                        continue;
                                    }

                                    skuDetailsList.add(skuDetails);
                                }

                                callback.onSuccess(skuDetailsList);
                                return;
                            }

                            String errorMsg = ResourceUtils.getString(applicationContext, "r1_gp_query_exception");
                            callback.onFailure(10004, errorMsg);
                        }
                    });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            // A query refused because another operation is in progress is reported with the same
            // 10004 code as a failed query.
            callback.onFailure(10004, e.getMessage());
            return;
        }
    }

    /**
     * 检测是否支持谷歌订阅功能
     */
    public void checkSubscriptionsSupported(Context context, PurchaseCallback<Integer> callback) {

        // Support is reported as onSuccess(1) or onSuccess(0), not as a failure; only a missing
        // helper gives onFailure(10003) with the localized init message.
        if (null != iabHelper) {

            if (iabHelper.subscriptionsSupported()) {
                callback.onSuccess(1);
            } else {
                callback.onSuccess(0);
            }
        } else {
            LogHelper.e(TAG, "isSubscriptionsSupported iabHelper is null!!!");
            callback.onFailure(10003, ResourceUtils.getString(context, "r1_gp_init_exception"));
        }

    }

    /***
     * 查询订阅商品信息
     */
    public void querySubscriptionInventory(Context context, final String productId, final PurchaseCallback<Map<String, Object>> callback) {

        if (null == iabHelper) {
            return;
        }

        LogHelper.d(TAG, "querySubscriptionInventory productId = " + productId);
        if (StringUtils.isEmpty(productId) || null == callback) {
            throw new IllegalArgumentException("product id or callback is null!");
        }

        // The product goes into the subscription list (third argument) and the in-app list is
        // null, so only subscription details are requested.
        final List<String> skuList = new ArrayList<String>();
        skuList.add(productId);

        try {
            final Context appContext = context.getApplicationContext();
            iabHelper.queryInventoryAsync(true, null, skuList, new IabHelper.QueryInventoryFinishedListener() {

                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {

                    handleSubscriptionInventoryResult(appContext, productId, result, inv, callback);
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "querySubscriptionInventory IabAsyncInProgressException e:" + e.getMessage());
            callback.onFailure(10004, e.getMessage());
        }
    }

    /**
     * Applies the same checks and 10004 codes as the in-app handler. On success it always sets
     * hasConsume=false with skuDetail and never collects owned purchases.
     */
    private void handleSubscriptionInventoryResult(Context context, String productId, IabResult result, Inventory inv, PurchaseCallback<Map<String, Object>> callback) {

        final Context appContext = context.getApplicationContext();
        if (result == null) {
            LogHelper.e(TAG, "onQuerySubscriptionInventoryFinished result is null!");
            callback.onFailure(10004,
                    ResourceUtils.getString(appContext, "r1_gp_query_exception"));
            return;
        }

        if (result.isFailure() || inv == null) {
            LogHelper.d(TAG, "onQuerySubscriptionInventoryFinished result response = " + result.getResponse() + " msg = " + result.getMessage());
            callback.onFailure(10004,
                    "[" + result.getResponse() + "]:" + result.getMessage());
            return;
        }


        SkuDetails skuDetails = inv.getSkuDetails(productId);

        if (null == skuDetails) {
            callback.onFailure(10004,
                    ResourceUtils.getString(appContext, "r1_gp_product_id_not_exists"));
            return;
        }

        Map<String, Object> resultMap = new HashMap<String, Object>();
        //订阅暂不处理消耗的问题
        resultMap.put("hasConsume", false);
        resultMap.put("skuDetail", inv.getSkuDetails(productId));

        callback.onSuccess(resultMap);
    }

    /**
     * 调起订阅流程
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, String purchaseSku, String orderId, final PurchaseCallback<Purchase> callback) {

        // Uses the same guards as launchPurchaseFlow: without a helper, sku, callback or orderId
        // it returns without calling the callback.
        if (null == iabHelper) {
            return;
        }

        LogHelper.d(TAG, "launchSubscriptionPurchaseFlow purchaseSku = " + purchaseSku + " orderId = " + orderId);
        if (StringUtils.isEmpty(purchaseSku) || null == callback) {
            LogHelper.w(TAG, "launchSubscriptionPurchaseFlow purchaseSku or callback is null!");
            return;
        }

        if (StringUtils.isEmpty(orderId)) {
            LogHelper.w(TAG, "launchSubscriptionPurchaseFlow orderId is null!");
            return;
        }

        if (null == callback) {
            LogHelper.w(TAG, "launchSubscriptionPurchaseFlow listener is null!");
            return;
        }

        try {
            final Context appContext = activity.getApplicationContext();
            // Shares REQUEST_CODE and handlePurchaseResult with the in-app flow, so callers see
            // the same result codes for subscriptions and one-time purchases.
            iabHelper.launchSubscriptionPurchaseFlow(activity, purchaseSku, REQUEST_CODE,
                    new IabHelper.OnIabPurchaseFinishedListener() {

                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {

                            handlePurchaseResult(appContext, result, info, callback);
                        }
                    }, orderId);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "launchSubscriptionPurchaseFlow IabAsyncInProgressException e : " + e.getMessage());
            callback.onFailure(10005, e.getMessage());
        }
    }


}
