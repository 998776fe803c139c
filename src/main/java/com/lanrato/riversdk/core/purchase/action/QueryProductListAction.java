/*
 * Fetches details for a fixed list of product ids through the chain's handler and completes the
 * chain with a JSON object keyed by product id, instead of proceeding to another action. The query
 * type and ids are set at construction. A queryType of 1 selects error code 20010 for exceptions
 * and empty results; any other value selects 20011. Non-empty results are also stored with
 * PurchaseProductDao.cacheAll before conversion.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.utils.PurchaseProductDao;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查询指定商品列表的详情
 */
public class QueryProductListAction extends PurchaseAction<Object> {
    public static final String TAG = "QueryProductListAction";

    /**
     * Passed unchanged to the handler, and also picks the error code: 1 gives 20010, anything else
     * 20011.
     */
    private int queryType;
    private List<String> productIds;

    public QueryProductListAction(String name, int queryType, List<String> productIds) {
        super(name);
        this.queryType = queryType;
        this.productIds = productIds;
    }

    @Override
    public void run(ActionCallback callback, Object params) {
        final ActionChain chain = (ActionChain) callback;
        try {
            chain.handler.queryProductList(chain.contextRef.get(), queryType, productIds, new PurchaseCallback<List<PurchaseProductDetails>>() {
                @Override
                public void onFailure(int statusCode, String message) {
                    LogHelper.w(TAG, "getSkuDetails onFailure statusCode = " + statusCode + " errorMsg = " + message);
                    handleSkuFailure(chain, statusCode, message);
                }

                @Override
                public void onError(int statusCode, String message, Map<String, Object> otherParams) {
                    LogHelper.w(TAG, "getSkuDetails onError statusCode = " + statusCode + " errorMsg = " + message);
                    handleSkuFailure(chain, statusCode, message);
                }

                @Override
                public void onCancel() {
                    chain.callback.onCancel();
                }

                @Override
                public void onSuccess(List<PurchaseProductDetails> params) {
                    handleSkuList(chain, params);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            int code = queryType == 1 ? 20010 : 20011;
            exceptionCallback(chain.contextRef.get(), code, e, chain.callback);
        }
    }

    protected void handleSkuFailure(ActionChain chain, int statusCode, String msg) {
        String errorMsg = "[ code = " + statusCode + " ] " + msg;
        LogHelper.w(TAG, "getSkuDetails onError msg = " + errorMsg);
        // The formatted errorMsg is only logged; the callback receives the handler's own status
        // code and message.
        chain.callback.onFailure(statusCode, msg);
    }

    protected void handleSkuList(ActionChain chain, List<PurchaseProductDetails> skuList) {
        // Null and empty lists are both treated as failure, so this path never delivers an empty
        // JSON object.
        if (skuList != null && skuList.size() != 0) {
            // Results are cached before conversion, so the cache is filled even if some entries
            // fail to convert.
            PurchaseProductDao.cacheAll(skuList);
            convertToJson(skuList, chain.callback);
        } else {
            LogHelper.w(TAG, "getSkuDetails error! JSONObject is null");
            int code = queryType == 1 ? 20010 : 20011;
            chain.callback.onFailure(code, "getSkuDetails error! JSONObject is null");
        }
    }

    /**
     * key:商品id,value:商品详情的json
     */
    private void convertToJson(List<PurchaseProductDetails> skuList, PurchaseCallback<JSONObject> callback) {
        // Example: details with ids "a" and "b" give an object with keys "a" and "b", each value
        // being a Gson JSON string rather than a nested object.
        JSONObject productDetailsJson = new JSONObject();
        Gson gson = GsonUtils.getGson();
        for (PurchaseProductDetails productDetails : skuList) {
            // An entry that fails here is only printed and skipped, so the result may hold fewer
            // keys than the list; a repeated product id overwrites the earlier entry.
            try {
                productDetailsJson.put(productDetails.getProductId(), gson.toJson(productDetails));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Success goes straight to the chain's callback, ending the chain here rather than calling
        // proceed.
        callback.onSuccess(productDetailsJson);
    }
}
