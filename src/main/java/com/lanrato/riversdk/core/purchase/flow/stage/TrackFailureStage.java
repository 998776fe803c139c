/*
 * Callback-chain stage that reports failed purchases to RiverDataMonitor and then passes the
 * message on. Status 1 goes through untouched. For other codes it builds a tracked error code and
 * message from the "errorCode", "errorMsg" and "ext" params, and adds the two order ids. It
 * removes "ext" from the shared params, so later handlers no longer see it.
 */
package com.lanrato.riversdk.core.purchase.flow.stage;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrato.riversdk.core.callback.chain.CallbackHandler;
import com.lanrato.riversdk.core.callback.chain.CallbackMessage;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.manager.PurchaseManager;

import java.util.HashMap;
import java.util.Map;

/**
 * @des 上报内购失败
 */
public class TrackFailureStage extends CallbackHandler {

    public TrackFailureStage(Activity context, CallbackHandler next) {
        super(context, next);
    }

    @Override
    protected int resolveResult(CallbackMessage msg) {
        CallbackMessage.Payload payload = msg.getPayload();
        int originalCode = payload.getStatusCode();
        // Status 1 is success and is not reported.
        if (originalCode == 1) {
            //成功不在此处理
            return super.resolveResult(msg);
        }
        Map<String, String> params = payload.getParams();
        String trackErrorCode = params.get("errorCode"); //底层error
        String originalErrorMessage = params.get("errorMsg"); //底层error msg
        // For status -1, a non-empty "ext" replaces the tracked error code; the key is removed
        // either way, so composeErrorMessage will not append it.
        if (originalCode == -1) {
            if (params.containsKey("ext")) {
                String ext = params.remove("ext");
                if (!TextUtils.isEmpty(ext)) {
                    trackErrorCode = ext;
                }
            }
        }
        String trackErrorMsg = composeErrorMessage(originalCode, originalErrorMessage, params);
        Map<String, Object> trackParams = new HashMap<String, Object>();
        trackParams.put("statusCode", String.valueOf(originalCode));
        trackParams.put("errorCode", trackErrorCode);
        trackParams.put("msg", trackErrorMsg);

        trackParams.put("sdkOrderId", params.get("sdkOrderId"));
        trackParams.put("coOrderId", params.get("coOrderId"));
        // The platform comes from PurchaseManager, not from the payload.
        RiverDataMonitor.getInstance().trackPurchaseFailed(payload.getPurchaseInfo(), PurchaseManager.getPurchasePlatform(),trackParams);

        return super.resolveResult(msg);
    }

    private String composeErrorMessage(int ret, String originalErrorMessage, Map<String, String> params) {
        String trackErrorMsg = originalErrorMessage;
        // For -1 the message is kept as it is; "ext" was already used as the error code above.
        if (ret == -1) {
            trackErrorMsg = originalErrorMessage;
        } else if (params.containsKey("ext")) {
            String postfix = params.remove("ext");
            // Example: errorMsg "[10000]fail" with ext "E5" gives "[10000]fail-E5"; an empty ext,
            // or one equal to the message, adds nothing.
            if (!TextUtils.isEmpty(postfix) && !postfix.equals(originalErrorMessage)) {
                trackErrorMsg += "-" + postfix;
            }
        }

        return trackErrorMsg;
    }
}
