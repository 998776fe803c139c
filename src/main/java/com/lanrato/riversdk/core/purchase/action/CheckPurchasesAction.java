/*
 * Queries the store for purchases the user already owns, using the product id in the chain's
 * purchase info. The result decides whether the flow goes on to the next step. If nothing is
 * owned, the flow ends at once with a success. If purchases are found, that list becomes the input
 * of the next step. Failures, cancellation and errors are reported to the listener with code 20009
 * and then to the chain's callback, which stops the flow.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

public class CheckPurchasesAction extends PurchaseAction<Object> {

    public static final String NAME = "CheckPurchasesAction";

    public CheckPurchasesAction(String tag) {
        super(tag);
    }

    @Override
    public void run(final ActionCallback callback, final Object params) {
        LogHelper.i(NAME, NAME + " params:" + StringUtils.objectToString(params));
        // The callback passed to run is the chain built for the following step, so this cast
        // depends on ActionChain being the caller. Calling proceed on it runs the following step.
        final ActionChain chain = (ActionChain) callback;
        if (chain.listener != null) {
            chain.listener.queryPurchaseStart(chain.purchaseInfo);
        }
        try {
            chain.handler.queryPurchases(chain.contextRef.get(), chain.purchaseInfo.getProductId(),
                    new PurchaseCallback<List<StorePurchaseData>>() {
                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            LogHelper.e(NAME, NAME + " error = " + errorMsg);
                            if (chain.listener != null) {
                                // The listener is given code 20009 with null data. The flow then
                                // stops through the chain's callback and does not proceed.
                                chain.listener.queryProductEnd(20009,
                                        errorMsg, null);
                            }
                            chain.callback.onFailure(errorCode, errorMsg);
                        }

                        @Override
                        public void onCancel() {
                            LogHelper.w(NAME, NAME + " onCancel!!!!");
                            if (chain.listener != null) {
                                chain.listener.queryProductEnd(20009,
                                        "CANCEL", null);
                            }
                            chain.callback.onCancel();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg, Map<String, Object> bundle) {
                            LogHelper.e(NAME, NAME + " error = " + errorMsg);
                            if (chain.listener != null) {
                                chain.listener.queryProductEnd(20009,
                                        errorMsg, null);
                            }
                            chain.callback.onError(errorCode, errorMsg, bundle);
                        }

                        @Override
                        public void onSuccess(List<StorePurchaseData> storePurchaseDatas) {
                            onPurchasesQueried(chain, storePurchaseDatas, params);
                        }
                    });
        } catch (Exception e) {
            // An exception thrown synchronously by the handler call is reported with code 20009
            // through exceptionCallback.
            e.printStackTrace();
            exceptionCallback(chain.contextRef.get(),
                    20009, e, chain.callback);
        }
    }

    /**
     * 查询历史购买成功后的处理逻辑
     */
    private void onPurchasesQueried(final ActionChain chain, List<StorePurchaseData> storePurchaseDatas,
            final Object params) {
        if (chain.listener != null) {
            chain.listener.queryPurchaseEnd(1, "SUCCESS", storePurchaseDatas);
        }
        LogHelper.i(NAME, NAME + " success" + " storePurchaseDatas:" + StringUtils.objectToString(storePurchaseDatas));
        // A null or empty result ends the flow with onSuccess right away, so the following consume
        // step and any post-actions do not run.
        if (storePurchaseDatas == null || storePurchaseDatas.size() == 0) {
            LogHelper.w(NAME, "you don't own any product. ");
            chain.callback.onSuccess(storePurchaseDatas);
        } else {
            //对于checkPuchases刚成功的数据进行consume操作
            chain.proceed(storePurchaseDatas);
        }
    }
}
