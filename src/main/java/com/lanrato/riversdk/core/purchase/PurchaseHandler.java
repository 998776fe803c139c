/*
 * Base type for a store-specific payment backend, also a ComponentHandler, with results returned
 * through PurchaseCallback and the STATUS constants coding cancel as 0, success as 1 and failure
 * as -1. Subclasses must implement initialization, one-off and subscription purchases, product
 * lookups, stock queries, consumption, destroy and activity-result handling. queryProductList,
 * checkSpecificPurchase and checkPurchases have empty default bodies, so unless overridden they
 * return without ever calling the listener.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

public abstract class PurchaseHandler implements ComponentHandler {
    /**
     * 支付结果：取消
     */
    public static final int STATUS_CANCEL = 0;
    /**
     * 支付结果：支付成功
     */
    public static final int STATUS_SUCCESS = 1;
    /**
     * 支付结果：支付失败
     */
    public static final int STATUS_FAILED = -1;

    /**
     * Connects to the store with the platform's config; success carries 1.
     */
    public abstract void initialize(Context context, PlatformInfo.PlatformConfig platformConfig, PurchaseCallback<Integer> listener);

    /**
     * Success carries 1 when the store supports subscriptions.
     */
    public abstract void isSubscriptionsSupported(Context context, PurchaseCallback<Integer> listener);

    /**
     * Declared to throw Exception, so a store failure may surface as an exception as well as
     * through the listener.
     */
    public abstract void purchase(Activity activity, OrderInfo orderInfo,
                                  PurchaseCallback<StorePurchaseData> listener) throws Exception;

    /**
     * 查询商品列表
     */
    public void queryProductList(Context context, int productType, List<String> identifiers, PurchaseCallback<List<PurchaseProductDetails>> listener) {}

    /**
     * Older overload without a product type; its default body also does nothing.
     */
    @Deprecated
    public void queryProductList(Context context, List<String> identifiers, PurchaseCallback<List<PurchaseProductDetails>> listener) {}

    /**
     * One-product lookup; queryProductDetail below, differing by a single letter, is the
     * subscription variant, and both deliver one PurchaseProductDetails.
     */
    public abstract void queryProductDetails(Context context, String productId, PurchaseCallback<PurchaseProductDetails> listener) throws Exception;

    /**
     * 使用subscription支付接口进行订阅商品购买
     */
    public abstract void purchaseSubscription(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> listener) throws Exception;

    /**
     * 使用subscription接口查询订阅商品
     */
    public abstract void queryProductDetail(Context context, String productId, PurchaseCallback<PurchaseProductDetails> listener) throws Exception;

    /**
     * 查询库存商品
     */
    public abstract void queryPurchases(Context activity, String type, PurchaseCallback<List<StorePurchaseData>> listener) throws Exception;

    /**
     * 自动恢复库存商品
     */
    public void checkSpecificPurchase(Context activity, PlatformInfo.PlatformConfig platformConfig, PurchaseCallback<Integer> listener) throws Exception {}

    /**
     * Variant of checkSpecificPurchase without a platform config; empty by default.
     */
    public void checkPurchases(Context activity, PurchaseCallback<Integer> listener) throws Exception {}

    /**
     * 通知消耗商品
     */
    public abstract void consumePurchase(Context activity, StorePurchaseData purchaseInfo, PurchaseCallback<StorePurchaseData> listener) throws Exception;

    /**
     * Batch form of consumePurchase whose result is a Map<String, Object> whose keys are defined
     * by each subclass.
     */
    public abstract void consumePurchases(Context activity, List<StorePurchaseData> unconsumedList, PurchaseCallback<Map<String, Object>> listener) throws Exception;

    public abstract void destroy(Context context);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
