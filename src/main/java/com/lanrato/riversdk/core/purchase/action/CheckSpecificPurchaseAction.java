/*
 * Checks whether one product, the one in the chain's purchase info, is among the purchases the
 * store returns, and ends the flow with a Bundle either way. If the product is found, its
 * StorePurchaseData is put under "STORE_PURCHASE_DATA". If it is not found, the Bundle is empty.
 * The step never proceeds to another step and makes no listener calls.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

@Deprecated
public class CheckSpecificPurchaseAction extends PurchaseAction<Object> {

    public static final String NAME = "CheckSpectificPurchaseAction";

    /**
     * Set in run and read later in the asynchronous success path. A later run on the same instance
     * overwrites it.
     */
    private String productId;

    public CheckSpecificPurchaseAction(String tag) {
        super(tag);
    }

    @Override
    public void run(final ActionCallback callback, final Object params) {
        LogHelper.i(NAME, "querySpectificPurchase object=" + StringUtils.objectToString(params));

        final ActionChain chain = (ActionChain) callback;
        productId = chain.purchaseInfo.getProductId();

        try {
            chain.handler.queryPurchases(chain.contextRef.get(), chain.purchaseInfo.getProductId(),
                    new PurchaseCallback<List<StorePurchaseData>>() {
                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            LogHelper.e(NAME, "querySpectificPurchase error = " + errorMsg);
                            chain.callback.onFailure(errorCode, errorMsg);
                        }

                        @Override
                        public void onCancel() {
                            LogHelper.w(NAME, "querySpectificPurchase onCancel!!!");
                            chain.callback.onCancel();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg, Map<String, Object> bundle) {
                            LogHelper.e(NAME, "querySpectificPurchase error = " + errorMsg);
                            chain.callback.onError(errorCode, errorMsg, bundle);
                        }

                        @Override
                        public void onSuccess(List<StorePurchaseData> storePurchaseDataList) {
                            LogHelper.i(NAME, "querySpectificPurchase onSuccess!!! storePurchaseDataList=" + StringUtils.objectToString(storePurchaseDataList));
                            onSpecificPurchaseQueried(chain, storePurchaseDataList, params);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            exceptionCallback(chain.contextRef.get(),
                    20009, e, chain.callback);
        }
    }

    /**
     * 查询历史购买成功后的处理逻辑
     */
    private void onSpecificPurchaseQueried(final ActionChain chain, List<StorePurchaseData> storePurchaseDatas,
            final Object params) {
        LogHelper.i(NAME, "querySpectificPurchase success!!!"
                + "storePurchaseDatas=" + StringUtils.objectToString(storePurchaseDatas));

        Bundle bundle = new Bundle();
        if (storePurchaseDatas == null || storePurchaseDatas.size() == 0) {
            LogHelper.w(NAME, "you have not purchased the product. id=" + productId);
            // An empty Bundle tells the caller the product is not owned.
            chain.callback.onSuccess(bundle);
        } else {
            // Matching is by exact product id. If several entries match, each one overwrites the
            // same key and the last one wins. For example, with entries for ids A, B and B, the
            // second B is returned. With no match, the Bundle stays empty.
            for (StorePurchaseData data : storePurchaseDatas) {
                if (data.getProductId().equals(productId)) {
                    bundle.putSerializable("STORE_PURCHASE_DATA", data);
                }
            }
            chain.callback.onSuccess(bundle);
        }
    }
}
