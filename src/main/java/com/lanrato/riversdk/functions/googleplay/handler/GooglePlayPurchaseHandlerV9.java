/*
 * Adapts the SDK's store-neutral purchase interface to a BillingManager built on Google Play
 * Billing types, so callers deal only in StorePurchaseData and PurchaseProductDetails. Each
 * asynchronous operation wraps the caller's callback in an inner one that forwards onFailure,
 * onError and onCancel unchanged and converts the billing result only on success. One
 * BillingManager field is shared by every operation; initialize hands it the config's key and the
 * caller's callback, and destroy releases it. The conversion helpers at the end round-trip data
 * through the billing objects' original JSON: products keep the SkuDetails JSON in jsonData, and
 * purchases keep the purchase JSON and signature, which toSkuDetails and toPurchase later parse
 * back.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.ConsumeResult;
import com.lanrato.riversdk.functions.googleplay.billing.manager.BillingManager;
import com.lanrato.riversdk.functions.googleplay.billing.manager.ConsumeResponse;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

@RiverRoute(path = "/googleplay/purchasev9")
public class GooglePlayPurchaseHandlerV9 extends PurchaseHandler {

    private static final String TAG = "GooglePlayPurchaseHandlerV9";
    /**
     * Shared by every billing call in this handler; it is set at construction, and
     * getBillingManager recreates it if the field is ever null, so methods that go through the
     * getter never see null.
     */
    private BillingManager billingManager = new BillingManager();

    private BillingManager getBillingManager() {
        if (billingManager == null) {
            billingManager = new BillingManager();
        }
        return billingManager;
    }

    @Override
    public String getName() {
        // Fixed literal identifier for this handler; nothing here is read from the billing
        // library.
        return "GooglePlayPurchase2.0.3";
    }

    /**
     * Does nothing; setup happens in initialize, which receives the platform config and the
     * callback.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void initialize(Context context, PlatformInfo.PlatformConfig platformConfig,
            PurchaseCallback<Integer> callback) {
        LogHelper.i(TAG, "PlatformConfig : " + StringUtils.toJsonString(platformConfig));
        // With a null config nothing is initialized and the callback is never called, so a caller
        // waiting on it gets no answer.
        if (platformConfig != null) {
            // The config's API key is what BillingManager.init receives as its public key.
            String publicKey = platformConfig.getApiKey();
            getBillingManager().init(context, publicKey, callback);
        }
    }

    /**
     * The productId argument is not used: every in-app purchase that BillingManager returns is
     * converted and reported.
     */
    @Override
    public void queryPurchases(Context context, String productId,
            final PurchaseCallback<List<StorePurchaseData>> callback) {

        getBillingManager().queryInAppPurchases(context,
                new PurchaseCallback<List<Purchase>>() {
                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onFailure(errCode, errMsg);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, Map<String, Object> map) {
                        callback.onError(errorCode, errorMsg, map);
                    }

                    @Override
                    public void onSuccess(List<Purchase> data) {
                        List<StorePurchaseData> purchaseList = new ArrayList<>();
                        // A null or empty result still reports success, so "no purchases" arrives
                        // as onSuccess with an empty list rather than as a failure.
                        if (data != null && data.size() > 0) {
                            for (Purchase purchase : data) {
                                LogHelper.e(TAG, "queryPurchases :" + purchase.toString());
                                purchaseList.add(toStorePurchaseData(purchase));
                            }
                        }
                        callback.onSuccess(purchaseList);
                    }
                });
    }

    @Override
    public void queryProductDetails(Context context, String productId,
            final PurchaseCallback<PurchaseProductDetails> callback) {

        // The single id is wrapped in a list because the billing query takes a list, and the reply
        // is still searched by sku below rather than trusting its first element.
        ArrayList<String> productIds = new ArrayList<>();
        productIds.add(productId);
        getBillingManager().queryInAppSkuDetails(context, productIds, new PurchaseCallback<List<SkuDetails>>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> map) {
                callback.onError(errorCode, errorMsg, map);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onSuccess(List<SkuDetails> data) {
                SkuDetails skuDetail = null;
                // Takes the first detail whose sku equals productId. For example, asking for
                // "gem_small" when the reply holds only "gem_large" leaves skuDetail null.
                for(SkuDetails detail : data) {
                    if (productId.equals(detail.getSku())) {
                        skuDetail = detail;
                        break;
                    }
                }
                // A miss is still reported as success, with an empty GOOGLEPLAY details object, so
                // callers must inspect the returned fields rather than rely on onFailure.
                if (skuDetail != null) {
                    callback.onSuccess(toProductDetails(skuDetail));
                } else {
                    callback.onSuccess(new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY));
                }

            }
        });
    }

    @Override
    public void purchase(Activity activity, OrderInfo orderInfo,
            final PurchaseCallback<StorePurchaseData> callback) {

        // The SkuDetails is rebuilt from the product details' jsonData. If that JSON does not
        // parse, toSkuDetails returns null, and null is what launchPurchaseFlow receives;
        // accountId and developerPayload are passed through untouched.
        getBillingManager().launchPurchaseFlow(activity,
                toSkuDetails(orderInfo.getProductDetails()),
                orderInfo.getAccountId(),
                orderInfo.getDeveloperPayload(),
                new PurchaseCallback<Purchase>() {

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onFailure(errCode, errMsg);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, Map<String, Object> map) {
                        callback.onError(errorCode, errorMsg, map);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onSuccess(Purchase data) {
                        // The converted result keeps the Purchase's original JSON and signature,
                        // so it can later be handed to consumePurchase, which rebuilds the
                        // Purchase from them.
                        callback.onSuccess(toStorePurchaseData(data));
                    }
                });
    }

    @Override
    public void consumePurchases(Context context, List<StorePurchaseData> purchaseDatas,
            final PurchaseCallback<Map<String, Object>> callback) {
        // Conversion to billing Purchases happens before the call; see toPurchaseList for how
        // entries that fail to parse are carried.
        getBillingManager().consumePurchases(context, toPurchaseList(purchaseDatas), new PurchaseCallback<Map<String, Object>>() {
            @Override
            public void onFailure(int i, String s) {
                callback.onFailure(i, s);
            }

            @Override
            public void onError(int errCode, String errMsg, Map<String, Object> map) {
                callback.onError(errCode, errMsg, map);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                // Success data is reshaped rather than passed through; buildConsumeResult reads
                // specific keys from it.
                buildConsumeResult(data, callback);
            }
        });
    }

    // Converts the billing-level consume result into store purchase data for the caller
    private void buildConsumeResult(Map<String, Object> data, PurchaseCallback<Map<String, Object>> callback) {
        Map<String, Object> resultMap = new HashMap<>();

        // Expects the manager's map under "consume_fail_map", keyed by Purchase. Each entry
        // becomes a StorePurchaseData key with a ConsumeResult value holding the response's code,
        // message and data.
        Map<Purchase, ConsumeResponse> consumeFailMap = (Map<Purchase, ConsumeResponse>) data.get("consume_fail_map");
        Map<StorePurchaseData, ConsumeResult> consumeFailResult = new HashMap<>();
        consumeFailResult.putAll(toPurchaseDataMap(consumeFailMap));
        // The keys the caller sees differ from the manager's: "consume_fail_map" becomes
        // "CONSUME_FAIL_MAP" and "consume_succ_list" becomes "CONSUME_SUCCESS_LIST", so a caller
        // reading the lower-case names gets null.
        resultMap.put("CONSUME_FAIL_MAP", consumeFailResult);

        List<Purchase> purchaseList = (List<Purchase>) data.get("consume_succ_list");
        List<StorePurchaseData> consumeSuccList = new ArrayList<>();
        // A null success list becomes an empty list, because toStorePurchaseList checks for null.
        consumeSuccList.addAll(toStorePurchaseList(purchaseList));
        resultMap.put("CONSUME_SUCCESS_LIST", consumeSuccList);

        callback.onSuccess(resultMap);
    }

    @Override
    public void consumePurchase(Context context, StorePurchaseData purchaseData,
            final PurchaseCallback<StorePurchaseData> callback) {

        // As in the bulk version, the Purchase is rebuilt from the stored JSON and signature. A
        // parse failure makes toPurchase return null, and that null is handed to the manager.
        getBillingManager().consumePurchase(context, toPurchase(purchaseData),
                new PurchaseCallback<Purchase>() {
                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onFailure(errCode, errMsg);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, Map<String, Object> map) {
                        callback.onError(errorCode, errorMsg, map);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onSuccess(Purchase data) {
                        callback.onSuccess(toStorePurchaseData(data));
                    }
                });
    }

    @Override
    public void queryProductList(Context context, List<String> list,
            PurchaseCallback<List<PurchaseProductDetails>> callback) {
        // Defaults to type 1, which the overload below maps to "inapp"; any value other than 2
        // gives the same result.
        this.queryProductList(context, 1, list, callback);
    }

    @Override
    public void queryProductList(Context context, int type, List<String> list,
            final PurchaseCallback<List<PurchaseProductDetails>> callback) {
        context.getApplicationContext();
        // type 2 queries subscriptions, anything else in-app products
        String billingType = "inapp";
        if (type == 2) {
            billingType = "subs";
        }
        // The id list is passed as given, and every returned SkuDetails is converted, with no
        // per-id filtering and no empty placeholders as in the single-product queries.
        getBillingManager().queryProductList(context, billingType, list, new PurchaseCallback<List<SkuDetails>>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int errCode, String errMsg, Map<String, Object> map) {
                callback.onError(errCode, errMsg, map);
            }

            @Override
            public void onSuccess(List<SkuDetails> data) {
                callback.onSuccess(toProductDetailsList(data));
            }
        });
    }

    @Override
    public void isSubscriptionsSupported(Context context,
            PurchaseCallback<Integer> callback) {
        // Goes through the getter so a null field is replaced before use. The support result
        // reaches the caller's callback directly, without conversion.
        this.billingManager = getBillingManager();
        if (this.billingManager != null) {
            this.billingManager.isSubscriptionsSupported(context, callback);
        }
    }

    @Override
    public void queryProductDetail(Context context, final String productId,
            final PurchaseCallback<PurchaseProductDetails> callback) {
        this.billingManager = getBillingManager();
        if (this.billingManager != null) {
            List<String> productIds = new ArrayList<>();
            productIds.add(productId);
            // Unlike queryProductDetails, this path queries subscription products, but it applies
            // the same match-by-sku rule and the same empty-details fallback.
            this.billingManager.querySubsSkuDetails(context, productIds, new PurchaseCallback<List<SkuDetails>>() {
                @Override
                public void onFailure(int errCode, String errMsg) {
                    callback.onFailure(errCode, errMsg);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> map) {
                    callback.onError(errorCode, errorMsg, map);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onSuccess(List<SkuDetails> data) {
                    SkuDetails skuDetail = null;
                    for(SkuDetails detail : data) {
                        if (productId.equals(detail.getSku())) {
                            skuDetail = detail;
                            break;
                        }
                    }
                    if (skuDetail != null) {
                        callback.onSuccess(toProductDetails(skuDetail));
                    } else {
                        callback.onSuccess(new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY));
                    }
                }
            });
        }
    }

    @Override
    public void purchaseSubscription(Activity activity, OrderInfo orderInfo,
            PurchaseCallback<StorePurchaseData> callback) {
        // There is no separate subscription path here. The only product information passed on is
        // the SkuDetails rebuilt from the product details' JSON, so that data is what
        // distinguishes a subscription.
        this.purchase(activity, orderInfo, callback);
    }

    /**
     * Left empty; in this handler, purchase results are delivered through the callbacks passed to
     * BillingManager rather than through this method.
     */
    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void destroy(Context context) {
        // Uses the field directly rather than the getter, so destroying never creates a manager
        // just to release it.
        if (this.billingManager != null) {
            this.billingManager.destroy();
        }
    }


    /**
     * Converts each failed consume entry: the Purchase key goes through toStorePurchaseData and
     * the ConsumeResponse value goes through toPurchaseInfo, into a new map.
     */
    public Map<StorePurchaseData, ConsumeResult> toPurchaseDataMap(Map<Purchase, ConsumeResponse> purchaseMap){
        Map<StorePurchaseData, ConsumeResult> result = new HashMap<>();
        Iterator iterator = purchaseMap.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<Purchase, ConsumeResponse> entry = (Map.Entry)iterator.next();
            Purchase purchase = entry.getKey();
            ConsumeResponse response = entry.getValue();
            result.put(toStorePurchaseData(purchase), toPurchaseInfo(response));
        }
        return result;
    }

    /**
     * A null response yields an empty ConsumeResult rather than null, so each failed purchase
     * still maps to a non-null value.
     */
    public ConsumeResult toPurchaseInfo(ConsumeResponse response) {
        ConsumeResult result = new ConsumeResult();
        if (response != null) {
            result.setCode(response.getCode());
            result.setMessage(response.getMessage());
            result.setData(response.getData());
        }
        return result;
    }

    /**
     * Produces one output element per input element; entries whose JSON fails to parse come back
     * as null rather than being dropped. Null or empty input gives an empty list.
     */
    public List<Purchase> toPurchaseList(List<StorePurchaseData> purchaseDatas) {
        List<Purchase> result = new ArrayList<>();
        if (purchaseDatas != null && purchaseDatas.size() > 0) {
            for (StorePurchaseData data : purchaseDatas) {
                result.add(toPurchase(data));
            }
        }
        return result;
    }

    /**
     * Null or empty input yields an empty list, never null.
     */
    public List<StorePurchaseData> toStorePurchaseList(List<Purchase> purchaseList) {
        List<StorePurchaseData> result = new ArrayList<>();
        if (purchaseList != null && purchaseList.size() > 0) {
            for (Purchase purchase : purchaseList) {
                result.add(toStorePurchaseData(purchase));
            }
        }
        return result;
    }

    /**
     * Each element is parsed from its jsonData, and unparsable ones become null elements in the
     * result.
     */
    public List<SkuDetails> toSkuDetailsList(List<PurchaseProductDetails> products) {
        List<SkuDetails> result = new ArrayList<>();
        if (products != null && products.size() > 0) {
            for (PurchaseProductDetails data : products) {
                result.add(toSkuDetails(data));
            }
        }
        return result;
    }

    /**
     * Maps one to one through toProductDetails; null or empty input yields an empty list.
     */
    public List<PurchaseProductDetails> toProductDetailsList(List<SkuDetails> skuDetailsList) {
        List<PurchaseProductDetails> result = new ArrayList<>();
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            for (SkuDetails skuDetails : skuDetailsList) {
                result.add(toProductDetails(skuDetails));
            }
        }
        return result;
    }

    public PurchaseProductDetails toProductDetails(SkuDetails skuDetails) {
        // Always returns a GOOGLEPLAY object, which stays empty when skuDetails is null.
        PurchaseProductDetails result = new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY);
        if (skuDetails != null) {
            // itemType and type both receive the sku type, so the two fields always match for
            // details built here.
            result.setItemType(skuDetails.getType());
            result.setProductId(skuDetails.getSku());
            result.setType(skuDetails.getType());
            result.setPrice(skuDetails.getPrice());
            result.setTitle(skuDetails.getTitle());
            result.setDescription(skuDetails.getDescription());
            // The original JSON is kept so that toSkuDetails can rebuild an equivalent SkuDetails
            // at purchase time.
            result.setJsonData(skuDetails.getOriginalJson());
            result.setCurrencyCode(skuDetails.getPriceCurrencyCode());
            // Micros are stored as a decimal string. For example, a price amount of 990000 micros
            // becomes "990000", which is 0.99 in the currency code set above.
            result.setPriceMicros(String.valueOf(skuDetails.getPriceAmountMicros()));
        }
        return result;
    }

    public SkuDetails toSkuDetails(PurchaseProductDetails data) {

        // Returns null for null input or when the JSON fails to parse; the parse error is only
        // printed and never reaches a callback.
        SkuDetails result = null;
        if (data != null) {
            try {
                result = new SkuDetails(data.getJsonData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public StorePurchaseData toStorePurchaseData(Purchase data) {
        StorePurchaseData result = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
        if (data != null) {
            result.setOrderId(data.getOrderId());
            result.setPackageName(data.getPackageName());
            result.setProductId(data.getSku());
            // The purchase time, a long, is stored as its decimal string.
            result.setPurchaseTime(String.valueOf(data.getPurchaseTime()));
            result.setPurchaseState(data.getPurchaseState());
            result.setDeveloperPayload(data.getDeveloperPayload());
            result.setPurchaseToken(data.getPurchaseToken());
            result.setSignature(data.getSignature());
            // toPurchase reads back both the original JSON and the signature stored here, so
            // clearing either field leaves the record unusable for consumption.
            result.setOriginPurchaseData(data.getOriginalJson());
        }
        return result;
    }

    public Purchase toPurchase(StorePurchaseData data) {
        Purchase result = null;
        if (data != null) {
            try {
                // Rebuilds the billing object from the stored JSON and signature, the two values
                // captured by toStorePurchaseData.
                result = new Purchase(data.getOriginPurchaseData(), data.getSignature());
            } catch (JSONException e) {
                // On a parse error the whole record is logged and null is returned, so callers
                // receive null rather than an exception.
                LogHelper.e(TAG, "toPlatPurchase storePurchaseData:" + StringUtils
                        .toJsonString(data));
                e.printStackTrace();
            }
        }
        return result;
    }

}
