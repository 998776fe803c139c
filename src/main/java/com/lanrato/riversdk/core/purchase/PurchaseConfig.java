/*
 * Both network steps answer through a PurchaseCallback rather than a return value, while the
 * builders and getResupplyUrl work synchronously. Request.send receives this config to assemble
 * resupply calls.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliverResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * Server side of a store purchase: the SDK order id before buying, the delivery after it, and the
 * request used to resupply a purchase that was not delivered.
 */
public interface PurchaseConfig {

    /**
     * The OrderInfo passed on success carries the SDK order id, which is later sent to the store
     * as the developer payload.
     */
    void fetchOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                      PurchaseCallback<OrderInfo> callback);

    void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData,
                 PurchaseCallback<DeliverResult> callback);

    /**
     * Delivery parameters; the endpoint travels under the key "url".
     */
    Map<String, String> buildParams(Context context, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData);

    /**
     * Built from a saved order and store purchase, so it works without the PurchaseInfo of the
     * original session.
     */
    Map<String, String> buildResupplyParams(OrderInfo orderInfo, StorePurchaseData purchaseData);

    /**
     * The resupply endpoint can differ per store platform.
     */
    String getResupplyUrl(PlatformInfo.Platform platform);
}
