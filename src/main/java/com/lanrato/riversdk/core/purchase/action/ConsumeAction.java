/*
 * Consumes the purchases handed over by the previous step, then passes the same list on to the
 * next step. Failures and errors are only reported to the listener with code 20040, and the flow
 * still moves on. Only a cancellation stops the flow, and an exception from the handler call also
 * ends it through exceptionCallback. On success, the success list and the failure map returned by
 * the handler go to the listener, and every failed entry is logged.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.ConsumeResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConsumeAction extends PurchaseAction {

    public static final String NAME = "ConsumeAction";
    public static final String RE_CONSUME_NAME = "ReConsumeAction";

    public ConsumeAction(String tag) {
        super(tag);
    }

    @Override
    public void run(final ActionCallback callback, Object params) {
        // The input is cast to a raw List and is expected to hold the StorePurchaseData from the
        // previous step.
        comsumeAsyn(callback, (List) params);
    }

    public void comsumeAsyn(final ActionCallback callback, final List<StorePurchaseData> purchases) {
        LogHelper.i(NAME, "comsumeAsyn purchases=" + StringUtils.objectToString(purchases));
        final ActionChain chain = (ActionChain) callback;
        // A null or empty list skips the handler and listener and is passed straight on, so the
        // later steps still run.
        if (purchases == null || purchases.size() == 0) {
            LogHelper.w(NAME, tag + " comsumeAsyn error! the purchases is empty!");
            chain.proceed(purchases);
        } else {
            if (chain.listener != null) {
                chain.listener.consumeStart(purchases);
            }
            try {
                chain.handler.consumePurchases(chain.contextRef.get(), purchases,
                        new PurchaseCallback<Map<String, Object>>() {
                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                LogHelper.w(NAME, tag + " comsumeAsyn error! code=" + errorCode + " errorMsg=" + errorMsg);
                                if (chain.listener != null) {
                                    chain.listener.consumeEnd(20040,
                                            errorMsg, null, null);
                                }
                                //消耗失败1次数据默认不做处理，不影响其它数据的消耗
                                chain.proceed(purchases);
                            }

                            @Override
                            public void onSuccess(Map<String, Object> data) {
                                LogHelper.i(NAME, "consume success!!");
                                LogHelper.i(NAME, data);
                                if (data != null) {
                                    // The handler's result map is read under the keys
                                    // "CONSUME_SUCCESS_LIST" and "CONSUME_FAIL_MAP". Either entry
                                    // may be absent and come back as null.
                                    List<StorePurchaseData> successList = (List<StorePurchaseData>)
                                            data.get("CONSUME_SUCCESS_LIST");
                                    Map<StorePurchaseData, ConsumeResult> failMap =
                                            (Map<StorePurchaseData, ConsumeResult>) data.get("CONSUME_FAIL_MAP");
                                    if (chain.listener != null) {
                                        chain.listener.consumeEnd(1,
                                                "SUCCESS", successList, failMap);
                                    }
                                    reportConsumeFailures(failMap);
                                }
                                // The original list is passed on, not the success list. For
                                // example, if 3 purchases are given and 1 fails to consume, the
                                // next step still receives all 3.
                                chain.proceed(purchases);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg,
                                    Map<String, Object> bundle) {
                                LogHelper.w(NAME, tag + " comsumeAsyn error! code=" + errorCode + " errorMsg=" + errorMsg);
                                if (chain.listener != null) {
                                    chain.listener.consumeEnd(20040,
                                            errorMsg, null, null);
                                }
                                //消耗失败1次数据默认不做处理，不影响其它数据的消耗
                                chain.proceed(purchases);
                            }

                            @Override
                            public void onCancel() {
                                LogHelper.w(NAME, tag + " comsumeAsyn cancel!");
                                if (chain.listener != null) {
                                    chain.listener.consumeEnd(20040,
                                            "CANCEL", null, null);
                                }
                                // Cancellation is the only outcome here that stops the flow,
                                // through the chain's callback, without proceeding.
                                chain.callback.onCancel();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                // An exception thrown synchronously by consumePurchases is reported with code
                // 20040 and stops the flow.
                exceptionCallback(chain.contextRef.get(),
                        20040, e, chain.callback);
            }
        }
    }

    /**
     * 打印消耗失败的数据
     */
    private void reportConsumeFailures(Map<StorePurchaseData, ConsumeResult> failMap) {
        LogHelper.i(NAME, "consumeFailed failMap:" + StringUtils.objectToString(failMap));
        // A null or empty map logs only the summary line above. Otherwise each failed purchase is
        // logged together with its ConsumeResult.
        if (failMap != null) {
            if (failMap.size() > 0) {
                Iterator localIterator = failMap.entrySet().iterator();
                LogHelper.w(NAME, tag + " consume Faild data start!");
                while (localIterator.hasNext()) {
                    Map.Entry<StorePurchaseData, ConsumeResult> entry =
                            (Map.Entry<StorePurchaseData, ConsumeResult>) localIterator.next();
                    StorePurchaseData purchaseData = entry.getKey();
                    ConsumeResult result = entry.getValue();
                    LogHelper.w(NAME, "----------");
                    LogHelper.w(NAME, "StorePurchaseData = " + StringUtils.objectToString(purchaseData));
                    LogHelper.w(NAME, "purchaseResult = " + StringUtils.objectToString(result));
                }
                LogHelper.w(NAME, tag + " consume Faild data end!");
            }
        }
    }

}
