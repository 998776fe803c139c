/*
 * Callback-chain stage that maps a purchase result onto a small set of status codes before the
 * next handler runs. processStatus first makes sure "msg" has text. Code 1 stays success and marks
 * the message resultCode 10000. Codes -1, 20070 and 10003 become status -1 with bracketed
 * "errorMsg" and "msg" texts. Any other code goes to a platform ResultHandler; if it declines, the
 * status becomes 0. Handler choice is fixed by the platform of the first payload handled.
 */
package com.lanrato.riversdk.core.purchase.flow.stage;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.chain.CallbackHandler;
import com.lanrato.riversdk.core.callback.chain.CallbackMessage;
import com.lanrato.riversdk.core.purchase.flow.PurchaseListener;
import com.lanrato.riversdk.core.purchase.flow.stage.result.OneStoreResultHandler;
import com.lanrato.riversdk.core.purchase.result.google.DefaultGoogleUnitedHandler;
import com.lanrato.riversdk.core.purchase.result.google.ResultHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * @des 内购状态码处理阶段
 */
public class UnitedStatusCodeStage extends CallbackHandler {

    private static final String LOG_TAG = "UnitedStatusCodeStage";
    /**
     * Created on first use and kept, so later payloads with another platform reuse it.
     */
    private ResultHandler handler;

    public UnitedStatusCodeStage(Context context, CallbackHandler next) {
        super(context, next);
    }

    @Override
    protected int resolveResult(CallbackMessage message) {
        // Only a success sets resultCode; for other outcomes it is left as it came in.
        if (processStatus(message.getPayload())) {
            message.resultCode = 10000;
        }
        return super.resolveResult(message);
    }

    /**
     * 统一处理状态码
     *
     * @param payload
     * @return 成功返回true，否则返回false
     */
    public boolean processStatus(CallbackMessage.Payload payload) {
        int originalCode = payload.getStatusCode();
        Map<String, String> params = payload.getParams();
        if (params == null) {
            params = new HashMap<>(8);
        }
        String originalMsg = resolveMessage(originalCode, params);
        LogHelper.w(LOG_TAG, "onProcess originalCode:" + originalCode +" originalMsg:" + originalMsg);
        // Success keeps status 1, and "msg" defaults to STATUS_SUCCESS when it was empty.
        if (originalCode == 1) {
            applyStatus(1, params, payload);
            return true;
        }
        if (isFailureCode(originalCode)) {
            int newStatusCode = 10000;
            String resultMsg = originalMsg;
            // Examples: -1 gives errorCode "-1", errorMsg "[10000]" plus the cancel text and msg
            // "[-1][10000]" plus it; 10003 keeps 10003 as the bracketed status and reports
            // errorCode "-1"; 20070 gives msg "[20070][10000]" plus the original text.
            if (originalCode == -1) {
                resultMsg = ResourceUtils.getString(context, "r1_gp_user_canceled");
            } else if (originalCode == 10003) {
                newStatusCode = originalCode;
                originalCode = -1;
            }
            resultMsg = "[" + newStatusCode + "]" + resultMsg;
            params.put("errorCode", String.valueOf(originalCode));
            params.put("errorMsg", resultMsg);
            prefixCodeToMessage(originalCode, resultMsg, params);
            applyStatus(-1, params, payload);
            return false;
        }

        // Raw code and message are stored before the platform handler runs.
        params.put("errorCode", String.valueOf(originalCode));
        params.put("errorMsg", originalMsg);
        ResultHandler resultHandler = getResultHandler(payload.getPlatform());
        // When the handler accepts the payload, status and params are left to it; when it
        // declines, the status becomes 0 and msg becomes "[code][10000]" plus the text.
        if(!resultHandler.handle(payload)){
            String resultMsg = "[10000]" + originalMsg;
            params.put("errorMsg",resultMsg);
            prefixCodeToMessage(originalCode, resultMsg, params);
            applyStatus(0,params,payload);
        }

        // Every path other than status 1 returns false, including one the handler accepted.
        return false;
    }

    /**
     * 判断code 是否为失败code
     */
    private boolean isFailureCode(int originalCode) {
        return originalCode == -1 || originalCode == 20070 || originalCode == 10003;
    }


    private String resolveMessage(int originalCode, Map<String, String> params) {
        String originalMsg = params.get("msg");
        // Empty "msg" gets a default: the cancel text for -1, STATUS_SUCCESS for 1, or the generic
        // purchase error; it is stored back so later steps read the same text.
        if (StringUtils.isEmpty(originalMsg)) {
            if (originalCode == -1) {
                originalMsg = ResourceUtils.getString(context, "r1_gp_user_canceled");
            } else if (originalCode == 1) {
                originalMsg = PurchaseListener.STATUS_SUCCESS;
            } else {
                originalMsg = ResourceUtils.getString(context, "r1_gp_purchase_error");
            }
            params.put("msg", originalMsg);
        }
        return originalMsg;
    }

    public ResultHandler getResultHandler(String platform) {
        if (handler == null) {
            handler = new HandlerFactory().getHandler(platform);
        }
        return handler;
    }

    private static class HandlerFactory {

        public ResultHandler getHandler(String platform) {
            // Only the exact string "oneStore" picks the OneStore handler; any other value,
            // including null, gets the Google handler.
            if ("oneStore".equals(platform)) {
                return new OneStoreResultHandler();
            } else {
                return new DefaultGoogleUnitedHandler();
            }
        }
    }

    /**
     * 为提示信息添加编码
     */
    private void prefixCodeToMessage(int code, String originalMsg, Map<String, String> params) {
        // resultMsg already begins with a bracketed status, so "msg" ends up as "[code][status]"
        // plus the text.
        originalMsg = "[" + code + "]" + originalMsg;
        params.put("msg", originalMsg);
    }

    private void applyStatus(int statusCode, Map<String, String> params, CallbackMessage.Payload payload) {
        payload.setStatusCode(statusCode);
        payload.setParams(params);
    }
}
