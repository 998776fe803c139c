/*
 * Checks the store for existing purchases of the current product before the chain continues, and
 * schedules a ConsumeAction for each matching one. Handler failures and errors do not stop the
 * chain: they are reported to the listener with code 20009 and the chain proceeds with the
 * parameters it received. Only a cancel or a startup exception ends the chain here. On success,
 * matching purchases cause consume actions to be inserted at the chain's current index, and the
 * chain proceeds with the whole purchase list; with no purchases it proceeds with the original
 * parameters.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * 查询所有的消耗项
 */
public class QueryPurchasesAction extends PurchaseAction<Object> {
    public static final String TAG = "QueryPurchasesAction";

    public QueryPurchasesAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionCallback callback, Object params) {
        final ActionChain chain = (ActionChain) callback;
        if (chain.listener != null) {
            chain.listener.queryPurchaseStart(chain.purchaseInfo);
        }
        try {
            chain.handler.queryPurchases(chain.contextRef.get(), chain.purchaseInfo.getProductId(), new PurchaseCallback<List<StorePurchaseData>>() {
                @Override
                public void onFailure(int statusCode, String message) {
                    LogHelper.e(TAG, "queryPurchase error = " + message);
                    if (chain.listener != null) {
                        chain.listener.queryProductEnd(20009, message, null);
                    }
                    // Proceeding with the incoming params lets the next action run as if no
                    // purchases had been found.
                    chain.proceed(params);
                }

                @Override
                public void onError(int statusCode, String message, Map<String, Object> otherParams) {
                    LogHelper.e(TAG, "queryPurchase error = " + message);
                    if (chain.listener != null) {
                        chain.listener.queryProductEnd(20009, message, null);
                    }
                    chain.proceed(params);
                }

                @Override
                public void onCancel() {
                    if (chain.listener != null) {
                        chain.listener.queryProductEnd(20009, "CANCEL", null);
                    }
                    chain.callback.onCancel();
                }

                @Override
                public void onSuccess(List<StorePurchaseData> purchaseDatas) {
                    handlePurchaseResult(chain, purchaseDatas, params);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions while starting the query become code 20009 through the base class helper.
            exceptionCallback(chain.contextRef.get(), 20009, e, chain.callback);
        }
    }

    private void handlePurchaseResult(ActionChain chain, List<StorePurchaseData> params, Object lastParams) {
        if (chain.listener != null) {
            chain.listener.queryPurchaseEnd(1, "SUCCESS", params);
        }
        // A null or empty list leaves the chain unchanged and forwards the earlier params, so the
        // next action sees the input it would have had without this step.
        if (params != null && params.size() > 0) {
            reConsumeOwned(chain, params);
        } else {
            chain.proceed(lastParams);
        }
    }

    /**
     * 对与当前商品id相同的购买项插入ReConsumeAction,并把params传递下去
     */
    private void reConsumeOwned(ActionChain chain, List<StorePurchaseData> params) {
        for (StorePurchaseData purchaseData : params) {
            if (purchaseData.getProductId().equals(chain.purchaseInfo.getProductId())) {
                ConsumeAction reConsumeAction = new ConsumeAction("ReConsumeAction");
                // One ConsumeAction is inserted at chain.index for each matching purchase.
                // Example: two matches insert two ConsumeAction entries, and proceed below still
                // passes the full list, including purchases of other products.
                chain.insertAction(chain.index, reConsumeAction);
            }
        }
        chain.proceed(params);
    }
}
