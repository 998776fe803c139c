/*
 * Launches the store's subscription purchase for the OrderInfo handed on by the previous action,
 * and passes the resulting purchase on as a one-item list. run casts its parameter to OrderInfo;
 * launchPurchase checks it, reports inAppPurchaseStart, then calls the handler's
 * purchaseSubscription with the chain's context as an Activity. Failure and error are both
 * reported to the listener with code 20031 and to the chain as onError carrying the order
 * parameters. Cancel ends the chain as a cancel, and success reports code 1 and proceeds.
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
 * 订阅商品购买
 */
public class SubsPurchaseAction extends PurchaseAction {
    public static final String TAG = "SubsPurchaseAction";

    public SubsPurchaseAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionCallback callback, Object orderInfo) {
        // The previous action must hand on an OrderInfo; any other non-null type makes this cast
        // throw.
        launchPurchase(callback, (OrderInfo) orderInfo);
    }

    public void launchPurchase(ActionCallback callback, final OrderInfo orderInfo) {
        LogHelper.i(TAG, "launchSubscriptionPurchaseFlow orderInfo:" + StringUtils.objectToString(orderInfo));
        final ActionChain chain = (ActionChain) callback;
        // A null order fails the chain with 20031 before the listener or handler are touched.
        if (orderInfo == null) {
            LogHelper.e(TAG, "launchSubscriptionPurchaseFlow error! orderId is null!");
            chain.callback.onFailure(20031, "launchSubscriptionPurchaseFlow error! orderId is null!");
            return;
        }

        if (chain.listener != null) {
            chain.listener.inAppPurchaseStart(orderInfo);
        }
        // The context must be an Activity to launch the store flow; this cast sits outside the
        // try, so a wrong type is not caught below.
        final Activity activity = (Activity) chain.contextRef.get();
        try {
            chain.handler.purchaseSubscription(activity, orderInfo, new PurchaseCallback<StorePurchaseData>() {
                @Override
                public void onFailure(int code, String msg) {
                    LogHelper.w(TAG, "subsPurchase onFailure[" + chain.purchaseInfo.getProductId() + "] statusCode = " + code + " errorMsg = " + msg);
                    if (chain.listener != null) {
                        chain.listener.inAppPurchaseEnd(20031, msg, null);
                    }
                    // onFailure is turned into onError, so the chain callback also receives the
                    // order parameters from toOrderParams along with the handler's code and
                    // message.
                    chain.callback.onError(code, msg, toOrderParams(orderInfo));
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "subsPurchase onCancel!!");
                    if (chain.listener != null) {
                        chain.listener.inAppPurchaseEnd(20031, "CANCEL", null);
                    }
                    chain.callback.onCancel();
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> params) {
                    LogHelper.w(TAG, "subsPurchase onError[" + chain.purchaseInfo.getProductId() + "] statusCode = " + code + " errorMsg = " + msg);
                    if (chain.listener != null) {
                        chain.listener.inAppPurchaseEnd(20031, msg, null);
                    }
                    chain.callback.onError(code, msg, toOrderParams(orderInfo));
                }

                @Override
                public void onSuccess(StorePurchaseData params) {
                    LogHelper.w(TAG, "subsPurchase onSuccess!!!! purchase=" + StringUtils.objectToString(params));
                    if (chain.listener != null) {
                        chain.listener.inAppPurchaseEnd(1, "SUCCESS", params);
                    }
                    // Wrapping the single purchase gives the next action the same
                    // List<StorePurchaseData> shape that the query actions here pass on.
                    List<StorePurchaseData> purchasesList = new ArrayList<>();
                    purchasesList.add(params);
                    chain.proceed(purchasesList);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Startup exceptions use the helper overload that also carries the order parameters,
            // with code 20031.
            exceptionCallback(chain.contextRef.get(), 20031,
                    e, toOrderParams(orderInfo), chain.callback);
        }
    }
}
