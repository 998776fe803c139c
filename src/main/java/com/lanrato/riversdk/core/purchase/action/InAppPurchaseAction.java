/*
 * Launches the store purchase for an order through the chain's handler and turns a successful
 * purchase into a one-item list for the next action. Failure and error both go to the chain
 * callback's onError with the order's product and SDK order ids, cancel goes to onCancel, and an
 * exception while launching goes to exceptionCallback with code 20030; in each case the listener's
 * inAppPurchaseEnd is called first when a listener is set. A null order ends the step with
 * onFailure before inAppPurchaseStart is sent.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Desc : 支付 <br>
 */
public class InAppPurchaseAction extends PurchaseAction<OrderInfo>{
    public static final String TAG = "InAppPurchaseAction";
    public InAppPurchaseAction(String tag) {
        super(tag);
    }

    @Override
    public void run(ActionCallback actionCallback, OrderInfo data) {
        launchPurchaseFlow(actionCallback, data);
    }

    /**
     * 发起支付流程
     * @param actionCallback
     * @param orderInfo
     */
    public void launchPurchaseFlow(ActionCallback actionCallback, final OrderInfo orderInfo) {
        LogHelper.i(TAG, "launchPurchaseFlow orderInfo:" + StringUtils.toLogString(orderInfo));
        final ActionChain actionChain = (ActionChain) actionCallback;
        // Null is checked before the listener is told, so a missing order produces no start or end
        // event.
        if (orderInfo == null) {
            LogHelper.e(TAG, "launchPurchaseFlow error! orderId is null!");
            actionChain.callback.onFailure(20030, "launchPurchaseFlow error! orderId is null!");
            return;
        }
        if (actionChain.listener != null) {
            actionChain.listener.inAppPurchaseStart(orderInfo);
        }
        Activity activity = null;
        try {
            // The purchase flow needs an Activity; a context of another type throws here and is
            // reported through exceptionCallback.
            activity = (Activity) actionChain.contextRef.get();
            actionChain.handler.purchase(activity, orderInfo, new PurchaseCallback<StorePurchaseData>() {
                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.w(TAG, "purchase onFailure[" + actionChain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if (actionChain.listener != null) {
                        actionChain.listener.inAppPurchaseEnd(20030, errorMsg, null);
                    }
                    // 支付执行失败
                    actionChain.callback.onError(statusCode, errorMsg, toOrderParams(orderInfo));
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "purchase onCancel!!");
                    if (actionChain.listener != null) {
                        actionChain.listener.inAppPurchaseEnd(20030, "CANCEL", null);
                    }
                    // 支付时用户取消
                    actionChain.callback.onCancel();
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> response) {
                    LogHelper.w(TAG, "purchase onError[" + actionChain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if (actionChain.listener != null) {
                        actionChain.listener.inAppPurchaseEnd(20030, errorMsg, null);
                    }
                    // 支付执行异常
                    actionChain.callback.onError(statusCode, errorMsg, toOrderParams(orderInfo));
                }

                @Override
                public void onSuccess(StorePurchaseData purchaseData) {
                    LogHelper.i(TAG, "purchase onSuccess purchase=" + StringUtils.toLogString(purchaseData));
                    // Stamps the purchase with the current time in milliseconds as a string before
                    // it moves on.
                    purchaseData.setTimestamp(String.valueOf(System.currentTimeMillis()));
                    // A new list is built because the next step takes a List of purchases, the
                    // type that DeliverAction and PreRegisterEndAction accept.
                    List<StorePurchaseData> newPurchases = new ArrayList<StorePurchaseData>();
                    // When the store returns no developer payload, the SDK order id is written
                    // into it, so toPurchaseParams, which reports the payload as SDK_ORDER_ID,
                    // still finds it; for example an empty payload with SDK order id "A1" becomes
                    // "A1", while a non-empty payload is kept.
                    if (StringUtils.isEmpty(purchaseData.getDeveloperPayload())) {
                        purchaseData.setDeveloperPayload(orderInfo.getSdkOrderId());
                    }

                    if (actionChain.listener != null) {
                        actionChain.listener.inAppPurchaseEnd(1, "SUCCESS", purchaseData);
                    }
                    newPurchases.add(purchaseData);
                    actionChain.proceed(newPurchases);
                }
            });
        } catch (Exception e) {
            // Any exception while launching is reported with the order's ids in the response map.
            e.printStackTrace();
            // 支付失败
            exceptionCallback(actionChain.contextRef.get(), 20030, e, toOrderParams(orderInfo), actionChain.callback);
        }

    }

}
