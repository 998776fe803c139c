/*
 * Initializes the chain's handler with the platform config and, on success, passes the handler's
 * Integer result on through proceed. Each outcome calls the listener's initEnd with the chain's
 * purchase info when a listener is set, using 1 for success and 20000 for failure, error and
 * cancel, then forwards to the matching method of the chain callback; error passes the handler's
 * response map through unchanged. A null config ends the step with onFailure code 20000 before
 * initStart is sent, and an exception while starting goes to exceptionCallback with the same code.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.util.Map;

/**
 * Desc : 初始化 <br>
 */
public class InitAction extends PurchaseAction<PlatformInfo.PlatformConfig>{
    public static final String TAG = "InitAction";

    @Override
    public void run(ActionCallback actionCallback, PlatformInfo.PlatformConfig data) {
        initialize(actionCallback, data);
    }

    public InitAction(String tag) {
        super(tag);
    }

    /**
     * 初始化
     * @param actionCallback
     * @param config
     */
    public void initialize(ActionCallback actionCallback, PlatformInfo.PlatformConfig config) {
        LogHelper.i(TAG, "init config:" + StringUtils.toLogString(config));
        final ActionChain actionChain = (ActionChain) actionCallback;
        // Checked before the listener is told, so a null config produces no initStart or initEnd.
        if (config == null) {
            LogHelper.w(TAG, "can't not start purchase! the params is null!");
            actionChain.callback.onFailure(20000, "can't not start purchase! the params is null!");
            return;
        }

        if (actionChain.listener != null) {
            actionChain.listener.initStart(actionChain.purchaseInfo);
        }
        try {
            // The context is passed as it is, without the cast to Activity that the other steps
            // make.
            actionChain.handler.initialize(actionChain.contextRef.get(), config, new PurchaseCallback<Integer>() {
                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.w(TAG, "init onFailure statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if (actionChain.listener != null) {
                        actionChain.listener.initEnd(20000, errorMsg, actionChain.purchaseInfo);
                    }
                    // 初始化失败的回调
                    actionChain.callback.onFailure(statusCode, errorMsg);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> response) {
                    LogHelper.w(TAG, "init onError statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if (actionChain.listener != null) {
                        actionChain.listener.initEnd(20000, errorMsg, actionChain.purchaseInfo);
                    }
                    // 初始化失败的回调
                    actionChain.callback.onError(statusCode, errorMsg, response);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "init onCancel");
                    if (actionChain.listener != null) {
                        actionChain.listener.initEnd(20000, "CANCEL", actionChain.purchaseInfo);
                    }
                    // 初始化取消的回调
                    actionChain.callback.onCancel();
                }

                @Override
                public void onSuccess(Integer integer) {
                    LogHelper.i(TAG, "init onSuccess!!");
                    if (actionChain.listener != null) {
                        actionChain.listener.initEnd(1, "SUCCESS", actionChain.purchaseInfo);
                    }
                    // The Integer from the handler becomes the input of the next action.
                    actionChain.proceed(integer);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // exceptionCallback turns the exception into onError, with its text and first stack
            // frame under EXT_MSG.
            exceptionCallback(actionChain.contextRef.get(), 20000, e, actionChain.callback);
        }
    }
}
