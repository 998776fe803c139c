/*
 * Callback-chain stage that turns a purchase error into user-facing text, shows it in an error tip
 * dialog unless silent, then passes the message on. finish reads the "msg" param, and
 * adjustMessage swaps in resource texts for known status codes parsed out of it. A
 * platform-specific formatter then edits the dialog config and params. The final "msg" becomes the
 * dialog text and is written back to the payload with its original status code. The formatter is
 * created once per stage, from the platform of the first payload handled.
 */
package com.lanrato.riversdk.core.purchase.flow.stage;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.chain.CallbackHandler;
import com.lanrato.riversdk.core.callback.chain.CallbackMessage;
import com.lanrato.riversdk.core.purchase.errortip.google.ErrorMessageFormatter;
import com.lanrato.riversdk.core.purchase.errortip.google.GooglePlayErrorFormatter;
import com.lanrato.riversdk.core.purchase.errortip.google.NoOpErrorFormatter;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.core.util.PurchaseHelper;

import java.util.List;
import java.util.Map;

/**
 * @des 错误提示文案优化
 */
public class OptimizeMsgStage extends CallbackHandler {

    private static final String LOG_TAG = "OptimizeMsgStage";
    private boolean silent;
    /**
     * Used as the dialog's background color.
     */
    private int tipStyle;
    /**
     * Created on first use and kept; later payloads with another platform still get this
     * formatter.
     */
    private ErrorMessageFormatter processor;

    public OptimizeMsgStage(Activity context, int tipStyle, boolean silent, CallbackHandler next) {
        super(context, next);
        this.tipStyle = tipStyle;
        this.silent = silent;
    }


    @Override
    protected int resolveResult(CallbackMessage msg) {
        // The rewrite runs before the next handler, so later stages see the adjusted "msg" in
        // params.
        finish(msg);
        return super.resolveResult(msg);
    }

    private void finish(CallbackMessage msg) {
        PurchaseErrorTipDialog.DialogConfig config = new PurchaseErrorTipDialog.DialogConfig();
        config.backgroundColor = tipStyle;
        config.type = PurchaseErrorTipDialog.Type.GENGERAL;
        CallbackMessage.Payload payload = msg.getPayload();
        // applyStatus writes this captured code back, so the status code leaves this stage as it
        // arrived.
        int originalCode = payload.getStatusCode();
        Map<String, String> params = payload.getParams();
        String originalMsg = params.get("msg");
        LogHelper.w(LOG_TAG, "onProcess originalCode:" + originalCode +" originalMsg:" + originalMsg);
        adjustMessage(config, params);
        // config.text is read from params after the formatter runs, so any change it makes to
        // "msg" reaches the dialog.
        getProcessor(context.getApplicationContext(), payload.getPlatform()).formatErrorMessage(config, originalCode, params);
        config.text = params.get("msg");
        dispatch(config);
        applyStatus(originalCode, params, payload);
    }


    /**
     * 将原始提示进行调整
     */
    private void adjustMessage(PurchaseErrorTipDialog.DialogConfig config, Map<String, String> params) {
        // Element 0 is read as the error code and element 1 as the status code; null means the
        // message is left alone.
        List<String> arr = PurchaseHelper.parseMessageParts(params.get("msg"));
        if (arr == null) {
            return;
        }
        String errorCodeStr = arr.get(0);
        String statusCodeStr = arr.get(1);
        try {
            int statusCode = Integer.parseInt(statusCodeStr);
            int errorCode = Integer.parseInt(errorCodeStr);
            String msg = null;
            // Example: parts "20011" and "10001" make msg "[20011][10001]" plus the network error
            // text; status 10003 is shown as user-canceled and rewritten to 10000, also in
            // "errorMsg"; status 10000 shows the generic purchase error unless the error code is
            // 20070 or -1.
            if (statusCode == 10001) {
                msg = ResourceUtils.getString(context, "r1_network_error");
            } else if (statusCode == 10000 && shouldShowTip(errorCode)) {
                msg = ResourceUtils.getString(context, "r1_gp_purchase_error");
            } else if (10003 == statusCode) {
                msg = ResourceUtils.getString(context, "r1_gp_user_canceled");
                params.put("errorMsg", "[10000]" + msg);
                statusCode = 10000;
            }

            // If no branch matched or the resource text is empty, "msg" stays as it was.
            if (StringUtils.isNotEmpty(msg)) {
                params.put("msg", "[" + errorCode + "][" + statusCode + "]" + msg);
            }
            // Error code 20070 gets a tips title whatever its status code.
            if(errorCode == 20070){
                config.title = ResourceUtils.getString(context, "r1_purchase_tips");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 特定错误不需要提示
     */
    private boolean shouldShowTip(int errorCode) {
        return errorCode != 20070 && errorCode != -1;
    }

    private void dispatch(PurchaseErrorTipDialog.DialogConfig config) {
        // Silent mode skips only the dialog; the message is still adjusted and written back.
        if (silent) return;
        //避免context不是Activity，导致弹框不展示
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = RiverSDKApplicationProxy.getCurrentActivity();
        }
        // If the chosen activity is not alive, the current activity is used instead.
        PurchaseErrorTipDialog.showDialog(ActivityUtils.isActivityAlive(activity) ? activity : RiverSDKApplicationProxy.getCurrentActivity(), config);
    }


    private void applyStatus(int originalCode, Map<String, String> params, CallbackMessage.Payload payload) {
        payload.setStatusCode(originalCode);
        payload.setParams(params);
    }

    public ErrorMessageFormatter getProcessor(Context context, String platform) {
        if (processor == null) {
            processor = new ProcessorFactory().getProcesser(context, platform);
        }
        return processor;
    }

    /**
     * 按平台创建错误提示处理器
     */
    private static class ProcessorFactory {
        public ErrorMessageFormatter getProcesser(Context context, String platform) {
            // Only the exact string "oneStore" selects the no-op formatter; any other value,
            // including null, gets the Google Play one.
            if ("oneStore".equals(platform)) {
                return new NoOpErrorFormatter(context);
            } else {
                return new GooglePlayErrorFormatter(context);
            }
        }
    }

}
