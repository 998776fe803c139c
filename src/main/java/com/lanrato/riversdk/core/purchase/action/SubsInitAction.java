/*
 * Asks the chain's handler whether subscriptions are supported before a subscription flow
 * continues. The listener is told when init starts. Init end is reported with code 20000 on
 * failure, cancel or error, or with code 1 once the handler answers. Only an answer of 1 lets the
 * chain proceed with the incoming params; any other value fails the chain with a localized message
 * and code 20000. Handler failures, errors and cancels are forwarded to the chain callback with
 * the handler's own code.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.util.Map;

/**
 * 订阅初始化
 */
public class SubsInitAction extends PurchaseAction<Object> {
    public static final String TAG = "SubsInitAction";

    public SubsInitAction(String name) {
        super(name);
    }

    @Override
    public void run(final ActionCallback callback, final Object params) {
        LogHelper.i(TAG, "subsInit params:" + StringUtils.objectToString(params));
        final ActionChain chain = (ActionChain) callback;
        if (chain.listener != null) {
            chain.listener.initStart(chain.purchaseInfo);
        }

        try {
            chain.handler.isSubscriptionsSupported(chain.contextRef.get(), new PurchaseCallback<Integer>() {
                @Override
                public void onFailure(int code, String msg) {
                    LogHelper.e(TAG, "isSubscriptionsSupported onFailure code:" + code + " msg:" + msg);
                    if (chain.listener != null) {
                        chain.listener.initEnd(20000, msg, chain.purchaseInfo);
                    }
                    chain.callback.onFailure(code, msg);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "isSubscriptionsSupported onCancel");
                    if (chain.listener != null) {
                        chain.listener.initEnd(20000, "CANCEL", chain.purchaseInfo);
                    }
                    chain.callback.onCancel();
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> params) {
                    LogHelper.e(TAG, "isSubscriptionsSupported onError code:" + code + " msg:" + msg);
                    if (chain.listener != null) {
                        chain.listener.initEnd(20000, msg, chain.purchaseInfo);
                    }
                    chain.callback.onError(code, msg, params);
                }

                @Override
                public void onSuccess(Integer value) {
                    if (chain.listener != null) {
                        // Init end is reported with code 1 before the value is checked, so an
                        // unsupported answer shows a successful init to the listener while the
                        // chain itself fails.
                        chain.listener.initEnd(1, "SUCCESS", chain.purchaseInfo);
                    }
                    // Example: 1 proceeds; 0 or any other number fails with 20000.
                    if (value == 1) {
                        chain.proceed(params);
                    } else {
                        String msg = ResourceUtils.getString(chain.contextRef.get(), "r1_gp_subscriptions_are_not_available");
                        chain.callback.onFailure(20000, msg);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            // Exceptions while starting the check become code 20000 through the base class helper.
            exceptionCallback(chain.contextRef.get(), 20000, ex, chain.callback);
        }
    }
}
