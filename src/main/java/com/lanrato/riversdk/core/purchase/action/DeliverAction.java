/*
 * Delivers each store purchase in a list by handing it to the chain's config, one deliver call per
 * item, and reports one outcome for the whole step. A single instance holds two lists that the
 * per-item callbacks fill. Only the callback of the item at the last index passes both lists to
 * the listener's deliverEnd and then ends the step: onSuccess reports that purchase as a Bundle,
 * onFailure reports an error, onCancel reports a cancel, and onError passes the failed list on
 * through proceed. Deliver steps are marked not cancelable when built.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliverResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Desc : 发货 <br>
 */
public class DeliverAction extends PurchaseAction<List<StorePurchaseData>>{
    public static final String TAG = "DeliverAction";
    /**
     * Purchases whose deliver call ended in onError; when the last item errors, this list is what
     * proceed hands to the next action.
     */
    private final List<StorePurchaseData> failedPurchases = new ArrayList<StorePurchaseData>();
    /**
     * Purchases added by the onSuccess and onFailure callbacks; it is sent to deliverEnd together
     * with the failed list.
     */
    private final List<StorePurchaseData> succeededPurchases = new ArrayList<StorePurchaseData>();
    public DeliverAction(String tag) {
        super(tag);
        // Marks this step as not cancelable; isCancelable reads this flag.
        setActionCancelable(false);
    }

    @Override
    public void run(ActionCallback actionCallback, List<StorePurchaseData> data) {
        deliverPurchases(actionCallback, data);
    }

    /**
     * 发货
     * @param actionCallback
     * @param originalPurchases
     */
    public void deliverPurchases(final ActionCallback actionCallback, List<StorePurchaseData> originalPurchases) {
        LogHelper.i(TAG, "deliver run purchases:" + StringUtils.toLogString(originalPurchases));
        // The callback is cast to ActionChain to reach its context, config, listener and result
        // callback, so any other ActionCallback throws ClassCastException here.
        final ActionChain actionChain = (ActionChain) actionCallback;
        // A null or empty list ends the step through unKnownErrorCallback with code 20030, which
        // calls onFailure, and neither deliverStart nor deliverEnd is sent.
        if (originalPurchases == null || originalPurchases.size() == 0) {
            LogHelper.e(TAG, "deliver error! the originalPurchase is empty!");
            unKnownErrorCallback(20030, actionChain.callback);
            return;
        }

        if (actionChain.listener != null) {
            actionChain.listener.deliverStart(originalPurchases);
        }

        int size = originalPurchases.size();
        // For a list of three, items 0 and 1 are delivered with lastOne false and item 2 with
        // lastOne true, so only item 2's callback ends the step.
        for (int i = 0; i < size; i++) {
            try {
                StorePurchaseData purchaseData = originalPurchases.get(i);
                boolean lastOne = false;
                if (i == originalPurchases.size() - 1) {
                    lastOne = true;
                }
                deliverPurchase(actionChain, purchaseData, lastOne);
            } catch (Exception e) {
                e.printStackTrace();
                exceptionCallback(actionChain.contextRef.get(), 20051, e, toPurchaseParams(originalPurchases.get(i)), actionChain.callback);
            }
        }
    }

    /**
     * Starts delivery of one purchase; when lastOne is false, the callbacks only add the purchase
     * to a list (or do nothing on cancel) and return.
     */
    private void deliverPurchase(final ActionChain params, final StorePurchaseData purchase, final boolean lastOne) {
        LogHelper.i(TAG, "deliver purchase:" + StringUtils.toLogString(purchase) + " lastone:" + lastOne);
        Activity activity = (Activity) params.contextRef.get();
        params.config.deliver(activity, params.purchaseInfo, purchase, new PurchaseCallback<DeliverResult>() {
            @Override
            public void onFailure(int statusCode, String msg) {
                LogHelper.w(TAG, "devliver onFailure[" + purchase.toString() + "] statusCode = " + statusCode + " errorMsg = " + msg);
                succeededPurchases.add(purchase);
                if (!lastOne) {
                    return;
                }
                if (params.listener != null) {
                    params.listener.deliverEnd(20051, msg, succeededPurchases, failedPurchases);
                }
                // 给CP发货执行失败的回调
                params.callback.onError(statusCode, msg, toPurchaseParams(purchase));
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "devliver onFailure[" + purchase.toString() + "] onCancel!!");
                if (!lastOne) {
                    return;
                }
                if (params.listener != null) {
                    params.listener.deliverEnd(20051, "CANCEL", succeededPurchases, failedPurchases);
                }
                params.callback.onCancel();
            }

            @Override
            public void onError(int statusCode, String message, Map<String, Object> response) {
                LogHelper.e(TAG, "devliver onError[" + purchase.toString() + "] statusCode = " + statusCode + " errorMsg = " + message);
                failedPurchases.add(purchase);
                if (!lastOne) {
                    return;
                }
                if (params.listener != null) {
                    params.listener.deliverEnd(20050, message, succeededPurchases, failedPurchases);
                }
                // On error the failed purchases go to the next action instead of to the result
                // callback.
                params.proceed(failedPurchases);
            }

            @Override
            public void onSuccess(DeliverResult result) {
                LogHelper.i(TAG, "devliver onSuccess!! devliver=" + StringUtils.toLogString(result));
                succeededPurchases.add(purchase);
                if (!lastOne) {
                    return;
                }
                if (params.listener != null) {
                    params.listener.deliverEnd(1, "SUCCESS", succeededPurchases, failedPurchases);
                }
                // Only the last purchase's identifiers go into the success Bundle.
                params.callback.onSuccess(toPurchaseBundle(purchase));
            }
        });

    }
}
