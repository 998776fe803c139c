/*
 * Asks the chain's config to fetch an order id for the chosen product details and, on success,
 * stamps the returned order with the current time and passes it on through proceed. Each outcome
 * first calls the listener's getOrderIdEnd when a listener is set, then the chain callback:
 * failure goes to onFailure, cancel to onCancel, error through netErrorCallback with code 20020,
 * and an exception thrown while starting the request through exceptionCallback with code 20021.
 * Null product details end the step at once with onFailure.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

import java.util.Map;

/**
 * Desc : 获取orderid <br>
 */
public class GetOrderIdAction extends PurchaseAction<PurchaseProductDetails>{
    public static final String TAG = "GetOrderIdAction";
    public GetOrderIdAction(String tag) {
        super(tag);
    }

    @Override
    public void run(ActionCallback actionCallback, PurchaseProductDetails data) {
        requestOrderId(actionCallback, data);
    }

    /**
     * 从服务器获取orderid
     * @param actionCallback
     * @param productDetails 商品详情
     */
    public void requestOrderId(final ActionCallback actionCallback, final PurchaseProductDetails productDetails) {
        LogHelper.i(TAG, "getSDKOrderId productDetails:" + StringUtils.toLogString(productDetails));
        final ActionChain actionChain = (ActionChain) actionCallback;
        // Null details fail with code 20021 before getOrderIdStart is sent, so the listener sees
        // neither start nor end.
        if (productDetails == null) {
            LogHelper.w(TAG, "getSDKOrderId request store server error！the productDetails is null!");
            actionChain.callback.onFailure(20021, "request store server error！the productDetails is null!");
            return;
        }
        if (actionChain.listener != null) {
            actionChain.listener.getOrderIdStart(actionChain.purchaseInfo, productDetails);
        }
        Activity activity = null;
        try {
            // The context must be an Activity; a failed cast is caught below and reported as an
            // exception.
            activity = (Activity) actionChain.contextRef.get();
            actionChain.config.fetchOrderId(activity, actionChain.purchaseInfo, productDetails, new PurchaseCallback<OrderInfo>() {
                @Override
                public void onFailure(int statusCode, String msg) {
                    LogHelper.w(TAG, "getSDKOrderId onFailure[" + productDetails.toString() + "] statusCode = " + statusCode + " errorMsg = " + msg);
                    if (actionChain.listener != null) {
                        actionChain.listener.getOrderIdEnd(20021, msg, null);
                    }
                    // 请求订单号执行失败
                    actionChain.callback.onFailure(statusCode, msg);
                }

                @Override
                public void onCancel() {
                    LogHelper.i(TAG, "getSDKOrderId onCancel");
                    if (actionChain.listener != null) {
                        actionChain.listener.getOrderIdEnd(20021, "CANCEL", null);
                    }
                    // 请求订单号时用户取消
                    actionChain.callback.onCancel();
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> response) {
                    if (actionChain.listener != null) {
                        actionChain.listener.getOrderIdEnd(20020, errorMsg, null);
                    }
                    // 获取订单号异常
                    netErrorCallback(actionChain.contextRef.get(), 20020, errorMsg, actionChain.callback);
                }

                @Override
                public void onSuccess(OrderInfo orderInfo) {
                    LogHelper.i(TAG, "getSDKOrderId onSuccess orderInfo=" + StringUtils.toLogString(orderInfo));
                    // The timestamp is the current time in milliseconds since the epoch, written
                    // as a decimal string.
                    orderInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
                    if (actionChain.listener != null) {
                        actionChain.listener.getOrderIdEnd(1, "SUCCESS", orderInfo);
                    }
                    // The OrderInfo becomes the input of the next action.
                    actionChain.proceed(orderInfo);
                }
            });
        } catch (Exception e) {
            // Covers a failed cast of the context to Activity or an exception thrown out of
            // fetchOrderId.
            e.printStackTrace();
            // 获取订单号异常
            exceptionCallback(actionChain.contextRef.get(), 20021, e, actionChain.callback);
        }
    }

}
