/*
 * Sends prepared resupply records to ResupplyManager and reports the result to the chain callback.
 * With one record it starts a resupply: a response with "result" 1, or a null response, gives
 * onSuccess with an empty Bundle, while any other result, a cancel or a contact-service request
 * goes through onResupplyFailure, which reports a failure event and calls onFailure with code
 * 10001. With more than one record each is only saved, and after the last save the step fails with
 * code 10001 and the network error text.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseAnalyzeHandlerImpl;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.control.ResupplyManager;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Desc : 作为补单模块的入口使用 <br>
 */
@Deprecated
public class ResupplyAction extends PurchaseAction<List<ResupplyPurchaseInfo>> {
    public static final String TAG = "NewResupplyAction";
    /**
     * May be null; onContactService then only reports the failure.
     */
    private ContactServiceListener listener;

    @Override
    public void run(ActionCallback actionCallback, List<ResupplyPurchaseInfo> data) {
        resupply(actionCallback, data);
    }

    public ResupplyAction(String tag, ContactServiceListener listener) {
        super(tag);
        this.listener = listener;
    }

    /**
     * 上报补单
     * @param actionCallback
     * @param resupplyPurchaseInfos
     */
    public void resupply(final ActionCallback actionCallback, List<ResupplyPurchaseInfo> resupplyPurchaseInfos) {
            final ActionChain actionChain = (ActionChain) actionCallback;
            // A null or empty list ends the step through netErrorCallback.
            if (resupplyPurchaseInfos == null || resupplyPurchaseInfos.size() == 0) {
                LogHelper.w(TAG, "the resupplyPurchaseInfos is empty!");
                netErrorCallback(actionChain.contextRef.get().getApplicationContext(), actionChain.callback);
                return;
            }
            LogHelper.w(TAG, "resupplyPurchaseInfos size = " + resupplyPurchaseInfos.size());
            // 多笔记录只保存到补单队列，最后一笔之后回调失败
            if (resupplyPurchaseInfos.size() > 1) {
                for (int i = 0; i < resupplyPurchaseInfos.size(); i++) {
                    ResupplyPurchaseInfo purchaseInfo = resupplyPurchaseInfos.get(i);
                    ResupplyManager.getInstance().savePurchase(actionChain.contextRef.get().getApplicationContext(), purchaseInfo);
                    if (i == (resupplyPurchaseInfos.size() - 1)) {
                        String failureTitle = ResourceUtils.getString(actionChain.contextRef.get(), "r1_network_error");
                        actionChain.callback.onFailure(10001, failureTitle);
                    }
                }
                return;
            }

            // 单笔记录直接补单
            resupplySingle(actionChain, resupplyPurchaseInfos.get(0));
    }

    /**
     * 单笔补单
     * @param actionChain
     * @param resupplyPurchaseInfo
     */
    public void resupplySingle(final ActionChain actionChain, final ResupplyPurchaseInfo resupplyPurchaseInfo) {
        // The resupply is started with the context cast to Activity, which also supplies the
        // application context for strings and reports.
        final Activity activity = (Activity) actionChain.contextRef.get();
        ResupplyManager.getInstance().startPurchaseResupply(activity, resupplyPurchaseInfo, new ResupplyCallback<JSONObject>() {

            @Override
            public void onResupplyFailure(String failureTitle) {
                // An empty title is replaced by the network error string, then the failure event
                // is reported with the chain's platform and the record's request entity before
                // onFailure.
                if (StringUtils.isEmpty(failureTitle)) {
                    failureTitle = ResourceUtils.getString(activity.getApplicationContext(), "r1_network_error");
                }
                // 补单失败记录，数据上报
                reportResupplyFailure(activity.getApplicationContext(), failureTitle, actionChain.params.getPlatform(), resupplyPurchaseInfo.getPurchaseRequestEntity());
                // 上层补单失败的回调
                actionChain.callback.onFailure(10001, failureTitle);
            }

            @Override
            public void onResupplySuccess(JSONObject resupplyPurchaseData) {
                Bundle purchase = new Bundle();
                // 补单成功的回调
                if (resupplyPurchaseData != null) {
                    // optInt gives 0 when "result" is missing, so such a response fails; its
                    // "msg", empty when missing, becomes the title, which then falls back to the
                    // network error string.
                    int status = resupplyPurchaseData.optInt("result");
                    String msg = resupplyPurchaseData.optString("msg");
                    if (status == 1) {
                        actionChain.callback.onSuccess(purchase);

                    } else {
                        onResupplyFailure(msg);
                    }
                    return;
                }
                // A null response is treated as success.
                actionChain.callback.onSuccess(purchase);
            }

            @Override
            public void onContactService() {
                // The listener is told first, and the resupply is still reported as failed with
                // the default title.
                if (listener != null) {
                    listener.contactCS(activity);
                }
                onResupplyFailure(null);
            }

            @Override
            public void onResupplyCancel() {
                // A cancel is treated as failure with the default title.
                onResupplyFailure(null);
            }
        });
    }

    /**
     * 上报补单失败的统计
     * @param context
     * @param msg
     * @param platform
     * @param Info
     */
    private void reportResupplyFailure(Context context, String msg,
                                       PlatformInfo.Platform platform, Map<String, String> Info) {
        // Each call creates a new PurchaseAnalyzeHandlerImpl and passes 20060 for both codes.
        new PurchaseAnalyzeHandlerImpl().reportPurchaseEvent(context, 20060, 20060, msg, platform, Info);
    }

    /**
     * Implemented by callers that want the Activity when a resupply asks to contact service.
     */
    public interface ContactServiceListener {
        void contactCS(Activity activity);

    }



}
