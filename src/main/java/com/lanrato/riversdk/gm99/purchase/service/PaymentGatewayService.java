/*
 * Adapts the inherited PurchasePresenter flow to GM99PurchaseManager's static requests. The order
 * id fetch and delivery wrap the manager's ResultCallback into a PurchaseCallback, turning errors
 * into three-argument calls with null extra data. Delivery and resupply parameters are both built
 * by buildDeliverRequest. One lazily created instance is shared by every caller, and contacting
 * customer service opens the signed AUTOCHAT web page.
 */
package com.lanrato.riversdk.gm99.purchase.service;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliverResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.purchase.flow.GM99PurchaseManager;
import com.lanrato.riversdk.gm99.webparams.WebViewLauncher;

import java.util.Map;

/**
 * The GM99 pay server behind Google Play purchases: order ids, delivery and resupply go through
 * GM99PurchaseManager's requests; contacting customer service opens the online chat page.
 */
public class PaymentGatewayService extends PurchasePresenter {

    /**
     * Resupply always posts here, whatever platform is passed to getResupplyUrl.
     */
    private static final String DELIVER_URL = "https://pay.store.example/google_play/callback";

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile PaymentGatewayService instance;

    /**
     * The constructor is private, so getInstance is the only way to get an instance.
     */
    private PaymentGatewayService() {
    }

    public static PaymentGatewayService getInstance() {
        if (instance == null) {
            synchronized (PaymentGatewayService.class) {
                if (instance == null) {
                    instance = new PaymentGatewayService();
                }
            }
        }
        return instance;
    }

    @Override
    public void fetchOrderId(Activity activity, final PurchaseInfo purchaseInfo, final PurchaseProductDetails productDetails,
                             final PurchaseCallback<OrderInfo> callback) {
        GM99PurchaseManager.requestGoogleOrderId(activity, purchaseInfo, productDetails, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String orderId) {
                // createOrderModel builds the OrderInfo from the server order id together with the
                // purchase info and product details passed in.
                callback.onSuccess(createOrderModel(orderId, purchaseInfo, productDetails));
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                // The manager's errors carry no extra data, so null is passed as the third
                // argument.
                callback.onError(code, msg, null);
            }
        });
    }

    @Override
    public void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData,
                        final PurchaseCallback<DeliverResult> callback) {
        GM99PurchaseManager.deliverPurchase(activity, purchaseInfo, purchaseData, new ResultCallback<StorePurchaseData>() {
            @Override
            public void onSuccess(int code, StorePurchaseData data) {
                // The purchase data returned by the server is not passed on; success yields an
                // empty DeliverResult.
                callback.onSuccess(new DeliverResult());
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg, null);
            }
        });
    }

    @Override
    public Map<String, String> buildParams(Context context, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData) {
        // Same parameters that deliverPurchase sends.
        return GM99PurchaseManager.buildDeliverRequest(purchaseInfo, purchaseData);
    }

    @Override
    public Map<String, String> buildResupplyParams(OrderInfo orderInfo, StorePurchaseData purchaseData) {
        // Resupply rebuilds the delivery parameters from the stored order via toPurchaseInfo, then
        // drops the "url" entry; the target address comes separately from getResupplyUrl.
        Map<String, String> params = GM99PurchaseManager.buildDeliverRequest(toPurchaseInfo(orderInfo), purchaseData);
        params.remove("url");
        return params;
    }

    @Override
    public String getResupplyUrl(PlatformInfo.Platform platform) {
        return DELIVER_URL;
    }

    @Override
    public void contactCS(Activity activity) {
        // The chat page URL is built with signing parameters and no extra bundle.
        WebViewLauncher.openUrl(activity, WebViewLauncher.buildSignedWebUrl(activity, WebViewUtil.WebType.AUTOCHAT, null));
    }
}
