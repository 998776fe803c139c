/*
 * Collects the purchases of the chain's current product and passes them on as a list. If a
 * StorePurchaseData was given at construction, it is used alone and the store is not queried;
 * otherwise the handler's queryPurchases result is used. Either way, handleOwnedPurchases keeps
 * only entries whose product id equals the chain's, proceeding with them or cancelling when none
 * match. Handler failures and errors are passed through to the chain callback unchanged.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查询所有的消耗项
 */
public class QueryPurchases2Action extends PurchaseAction<Object> {
    public static final String TAG = "QueryPurchases2Action";

    /**
     * Optional preset purchase; when non-null it replaces the store query.
     */
    private StorePurchaseData purchaseData;

    public QueryPurchases2Action(String name, StorePurchaseData purchaseData) {
        super(name);
        this.purchaseData = purchaseData;
    }

    @Override
    public void run(ActionCallback callback, Object params) {
        LogHelper.i(TAG, "queryInventory2 params:" + StringUtils.objectToString(params));
        final ActionChain chain = (ActionChain) callback;
        if (purchaseData != null) {
            // Wrapping the single purchase sends it through the same filter as a store result, so
            // a preset purchase for another product also ends in cancel.
            List<StorePurchaseData> datas = new ArrayList<>();
            datas.add(purchaseData);
            handleOwnedPurchases(chain, datas, params);
        } else {
            try {
                chain.handler.queryPurchases(chain.contextRef.get(), chain.purchaseInfo.getProductId(), new PurchaseCallback<List<StorePurchaseData>>() {
                    @Override
                    public void onFailure(int statusCode, String message) {
                        LogHelper.e(TAG, "queryPurchase2 error = " + message);
                        chain.callback.onFailure(statusCode, message);
                    }

                    @Override
                    public void onError(int statusCode, String message, Map<String, Object> otherParams) {
                        LogHelper.e(TAG, "queryPurchase2 error = " + message);
                        chain.callback.onError(statusCode, message, otherParams);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG, "queryPurchase2 onCancel!!!!");
                        chain.callback.onCancel();
                    }

                    @Override
                    public void onSuccess(List<StorePurchaseData> purchaseDatas) {
                        handleOwnedPurchases(chain, purchaseDatas, params);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions while starting the query become code 20009 through the base class
                // helper.
                exceptionCallback(chain.contextRef.get(), 20009, e, chain.callback);
            }
        }
    }

    private void handleOwnedPurchases(ActionChain chain, List<StorePurchaseData> params, Object lastParams) {
        LogHelper.i(TAG, "queryPurchase2 success storePurchaseDatas:" + StringUtils.objectToString((Object) params));
        if (params != null && params.size() != 0) {
            List<StorePurchaseData> storePurchaseDatas = new ArrayList<>();
            String productId = chain.purchaseInfo.getProductId();
            for (StorePurchaseData purchaseData : params) {
                // Example: purchases for ids x, y, x with current id x leave a list of the two x
                // entries.
                if (purchaseData.getProductId().equals(productId)) {
                    storePurchaseDatas.add(purchaseData);
                }
            }

            if (storePurchaseDatas.size() == 0) {
                LogHelper.w(TAG, "未消耗的商品项中未找到预注册的商品id!!!");
                // Finding no matching purchase and owning nothing at all are both reported through
                // onCancel rather than onFailure.
                chain.callback.onCancel(); // 以取消回调
            } else {
                chain.proceed(storePurchaseDatas);
            }
        } else {
            LogHelper.w(TAG, "you don't own any product. ");
            chain.callback.onCancel();
        }
    }
}
