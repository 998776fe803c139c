/*
 * Finds the store details for the chain's subscription product, then hands them to the next
 * action. run first tries cached details; a hit reports success to the listener and proceeds at
 * once. A miss calls queryInventory, which asks the chain's handler asynchronously. A failure
 * retries once through the instance field retryCount. A second failure falls back to details from
 * loadDetails, and only if none exist does it report failure to chain.callback. Fresh successful
 * results are saved with saveDetails before the chain proceeds.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.utils.PurchaseProductDao;

import java.util.Map;

/**
 * des:订阅产品详情查询 Action
 */
public class SubsQueryAction extends PurchaseAction<Object> {

    public static final String LOG_TAG = "SubsQueryAction";
    /**
     * Starts at 0 and becomes 1 on the first failure, so each instance retries at most once;
     * nothing in this class resets it.
     */
    protected int retryCount;

    public SubsQueryAction(String tag) {
        super(tag);
    }

    @Override
    public void run(ActionCallback callback, Object params) {
        LogHelper.i(LOG_TAG, "querySubsInventory params:" + StringUtils.toLogString(params));

        // The callback must be an ActionChain or this cast throws; the chain supplies the
        // listener, purchaseInfo, handler, contextRef and the downstream callback.
        final ActionChain chain = (ActionChain) callback;

        if (chain.listener != null) {
            chain.listener.queryProductStart(chain.purchaseInfo);
        }

        final PurchaseProductDetails details = PurchaseProductDao.getCachedDetails(chain.purchaseInfo.getProductId());
        // A cache hit skips the store query entirely and reports code 1 with STATUS_SUCCESS, the
        // same signal as a live success.
        if (details != null) {
            if (chain.listener != null) {
                chain.listener.queryProductEnd(1, PurchaseListener.STATUS_SUCCESS, details);
            }
            LogHelper.i(LOG_TAG, "querySuccess get form memory productDetails=" + details.toString());
            chain.proceed(details);
            return;
        }

        queryInventory(chain);
    }

    private void queryInventory(final ActionChain chain) {
        try {
            // Exceptions thrown while starting the query are caught below and reported with code
            // 20011; failures delivered later through onFailure or onError both go to
            // onQueryFailure.
            chain.handler.queryProductDetail(chain.contextRef.get(), chain.purchaseInfo.getProductId(), new PurchaseCallback<PurchaseProductDetails>() {

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    String logMsg = errorMsg + " retryTimes=" + retryCount;
                    LogHelper.w(LOG_TAG, "querySubsInventory onFailure[" + chain.purchaseInfo.getProductId() + "]" + " statusCode = "
                            + statusCode + " errorMsg = " + logMsg);
                    onQueryFailure(chain, statusCode, errorMsg);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> ext) {
                    String logMsg = errorMsg + " retryTimes=" + retryCount;
                    LogHelper.w(LOG_TAG, "querySubsInventory onError[" + chain.purchaseInfo.getProductId() + "]" + " statusCode = "
                            + statusCode + " errorMsg = " + logMsg);
                    // The ext map from onError is not used; it takes the same path as onFailure.
                    onQueryFailure(chain, statusCode, errorMsg);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(LOG_TAG, "subsQuery onCancel!!");
                    if (chain.listener != null) {
                        // A cancel is reported with code 20011 and STATUS_CANCEL, with no retry or
                        // cache fallback, and the chain is cancelled.
                        chain.listener.queryProductEnd(20011, PurchaseListener.STATUS_CANCEL,
                                null);
                    }
                    chain.callback.onCancel();
                }

                @Override
                public void onSuccess(PurchaseProductDetails data) {
                    LogHelper.w(LOG_TAG, "subsQuery onSuccess!!productDetails=" + StringUtils.toLogString(data));
                    onQuerySuccess(chain, data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            exceptionCallback(chain.contextRef.get(), 20011, e, chain.callback);
        }

    }

    protected void onQueryFailure(ActionChain chain, int statusCode, String errorMsg) {
        // Example: the first failure sees retryCount 0, raises it to 1 and reissues the query; a
        // second failure sees 1 and falls through to the fallback below.
        if (retryCount == 0) {
            ++retryCount;
            LogHelper.i(LOG_TAG, "subsQueryFailure retry again!!");
            queryInventory(chain);
            return;
        }

        // Fallback after the retry: any non-null details stored under this product id count as a
        // success.
        PurchaseProductDetails details = PurchaseProductDao.loadDetails(
                    chain.contextRef.get().getApplicationContext(), chain.purchaseInfo.getProductId());
        if (details != null) {
            LogHelper.i(LOG_TAG, "subsQueryFailure use cache productDetails=" + details.toString());
            if (chain.listener != null) {
                chain.listener.queryProductEnd(1, PurchaseListener.STATUS_SUCCESS,
                        details);
            }
            chain.proceed(details);
            return;
        }

        String logMsg = "[ code = " + statusCode + " ] " + errorMsg;
        LogHelper.w(LOG_TAG, "querySubsInventory onError msg = " + logMsg);
        if (chain.listener != null) {
            // The listener gets 20011 and the raw message, while the chain callback gets the
            // store's own status code and the message with the retry count appended, e.g.
            // "timeout(1)".
            chain.listener.queryProductEnd(20011, errorMsg, null);
        }
        String failureMsg = errorMsg + "(" + retryCount + ")";
        chain.callback.onFailure(statusCode, failureMsg);

    }

    private void onQuerySuccess(ActionChain chain, PurchaseProductDetails data) {
        // A success callback without data counts as a failure with code 20011; it is not retried
        // and no fallback is tried.
        if (data == null){
            String msg = "query subs inventory error! productDetails is null";
            if (chain.listener != null) {
                chain.listener.queryProductEnd(20011, msg, null);
            }
            LogHelper.w(LOG_TAG, msg);
            msg += "(" + retryCount + ")";
            chain.callback.onFailure(20011, msg);
            return;

        }

        if (chain.listener != null) {
            chain.listener.queryProductEnd(1, PurchaseListener.STATUS_SUCCESS,
                    data);
        }
        LogHelper.i(LOG_TAG, "subsQuerySuccess retryTimes=" + retryCount + " productDetails=" + data.toString());
        // Only a live query result is saved here; cached or fallback details are passed on without
        // being saved again.
        PurchaseProductDao.saveDetails(chain.contextRef.get().getApplicationContext(),
                chain.purchaseInfo.getProductId(), data);
        chain.proceed(data);

    }

}
