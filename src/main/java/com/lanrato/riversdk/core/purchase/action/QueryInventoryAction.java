/*
 * Resolves the details of the chain's current product before the chain moves on, first from an
 * in-memory cache, then from the store handler, with one retry and a file-cache fallback on
 * failure. run reports queryProductStart to the listener, then either proceeds at once with cached
 * details or calls queryInventory. The handler's callback sends failures and errors into
 * handleQueryFailure and results into handleQuerySuccess. The retryCount field is shared by these
 * steps on one instance and decides whether a failure triggers a second request or the fallback.
 * Network results are saved through PurchaseProductDao before the chain proceeds.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.utils.PurchaseProductDao;

import java.util.Map;

/**
 * 查询商品详情
 */
public class QueryInventoryAction extends PurchaseAction<Object> {
    public static final String TAG = "QueryAction";

    /**
     * Retries already made by this instance. handleQueryFailure retries only while it is 0, so at
     * most one extra request is sent, and its value is appended to failure messages.
     */
    protected int retryCount = 0;

    public QueryInventoryAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionCallback callback, Object params) {
        LogHelper.i(TAG, "queryInventory params:" + StringUtils.objectToString(params));
        // The callback handed to each action here is an ActionChain; the cast gives access to its
        // listener, handler, context and purchase info.
        final ActionChain chain = (ActionChain) callback;
        if (chain.listener != null) {
            chain.listener.queryProductStart(chain.purchaseInfo);
        }
        // A hit in the in-memory cache skips the store query entirely and reports success with
        // code 1, just as the network path does.
        final PurchaseProductDetails productDetails = PurchaseProductDao.getCachedDetails(chain.purchaseInfo.getProductId());
        if (productDetails != null) {
            if (chain.listener != null) {
                chain.listener.queryProductEnd(1, "SUCCESS", productDetails);
            }
            LogHelper.i(TAG, "querySuccess get form memory productDetails=" + productDetails.toString());
            // Returning here keeps the query below from also starting after the chain has already
            // moved on.
            chain.proceed(productDetails);
            return;
        }

        queryInventory(chain);
    }

    private void queryInventory(final ActionChain chain) {
        try {
            // Any exception thrown while starting the query lands in the catch below rather than
            // in these callbacks.
            chain.handler.queryProductDetails(chain.contextRef.get(), chain.purchaseInfo.getProductId(), new PurchaseCallback<PurchaseProductDetails>() {
                @Override
                public void onFailure(int code, String msg) {
                    String errorMsg = msg + " retryTimes=" + retryCount;
                    LogHelper.w(TAG, "queryInventory onFailure[" + chain.purchaseInfo.getProductId() + "] statusCode = " + code + " errorMsg = " + errorMsg);
                    handleQueryFailure(chain, code, msg);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> params) {
                    String errorMsg = msg + " retryTimes=" + retryCount;
                    LogHelper.w(TAG, "queryInventory onError[" + chain.purchaseInfo.getProductId() + "] statusCode = " + code + " errorMsg = " + errorMsg);
                    handleQueryFailure(chain, code, msg);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "queryInventory onCancel[" + chain.purchaseInfo.getProductId() + "]");
                    if (chain.listener != null) {
                        // A cancel is reported to the listener as a purchase end with code 20010,
                        // not through queryProductEnd.
                        chain.listener.inAppPurchaseEnd(20010, "CANCEL", null);
                    }
                    chain.callback.onCancel();
                }

                @Override
                public void onSuccess(PurchaseProductDetails productDetails) {
                    LogHelper.w(TAG, "queryInventory onSuccess " + StringUtils.objectToString(productDetails));
                    handleQuerySuccess(chain, productDetails);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions at startup become a failure with code 20010 through the base class
            // helper, with no retry.
            exceptionCallback(chain.contextRef.get(), 20010, e, chain.callback);
        }
    }

    protected void handleQueryFailure(ActionChain chain, int code, String msg) {
        // Example: the first failure sees retryCount 0, raises it to 1 and calls queryInventory
        // again; a second failure sees 1 and falls through to the file-cache branch.
        if (retryCount == 0) {
            // 再请求一次
            retryCount = retryCount + 1;
            LogHelper.i(TAG, "queryFailure retry again!!");
            queryInventory(chain);
        } else {
            // The file cache, read with the application context, is the last resort; details found
            // there are treated as a full success.
            PurchaseProductDetails productDetails = PurchaseProductDao.loadDetails(
                    chain.contextRef.get().getApplicationContext(),
                    chain.purchaseInfo.getProductId());
            if (productDetails != null) {
                LogHelper.i(TAG, "queryFailure use file cache productDetails=" + productDetails.toString());
                if (chain.listener != null) {
                    chain.listener.queryProductEnd(1, "SUCCESS", productDetails);
                }
                chain.proceed(productDetails);
            } else {
                String errorMsg = "[ code = " + code + " ] " + msg;
                LogHelper.w(TAG, "queryInventory onError msg = " + errorMsg);
                if (chain.listener != null) {
                    chain.listener.queryProductEnd(20010, msg, null);
                }
                // The listener gets the bare message, while the chain callback gets the retry
                // count appended, e.g. "timeout" becomes "timeout(1)" after one retry.
                msg = msg + "(" + retryCount + ")";
                chain.callback.onFailure(code, msg);
            }
        }
    }

    protected void handleQuerySuccess(ActionChain chain, PurchaseProductDetails productDetails) {
        // A null result fails with 20010 directly, without the retry or file-cache fallback used
        // for handler failures.
        if (productDetails == null) {
            LogHelper.w(TAG, "query inventory error! productDetails is null");
            if (chain.listener != null) {
                chain.listener.queryProductEnd(20010, "query inventory error! productDetails is null", null);
            }
            String msg = "query inventory error! productDetails is null(" + retryCount + ")";
            chain.callback.onFailure(20010, msg);
        } else {
            if (chain.listener != null) {
                chain.listener.queryProductEnd(1, "SUCCESS", productDetails);
            }
            LogHelper.i(TAG, "querySuccess retryTimes=" + retryCount + " productDetails=" + productDetails.toString());

            // Only details fetched from the handler are written to the file cache, which later
            // failed queries can fall back to.
            PurchaseProductDao.saveDetails(chain.contextRef.get().getApplicationContext(), chain.purchaseInfo.getProductId(), productDetails);
            chain.proceed(productDetails);
        }
    }
}
