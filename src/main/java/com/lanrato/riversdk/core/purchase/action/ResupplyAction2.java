/*
 * Resupplies purchases left unfinished by earlier steps, either right away through a dialog or by
 * queuing them with ResupplyPlugin. run expects a List<StorePurchaseData> from the previous
 * action. Three cases end the chain at once with netErrorCallback code 20060: an empty list,
 * several purchases, or a single purchase with autoResupply off; the last two queue tasks first.
 * Only a single purchase with autoResupply on shows the resupply dialog, whose callbacks choose
 * between success, error and failure. Cancel and the contact-service choice are both treated as
 * failure.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseAnalyzeHandlerImpl;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.control.ResupplyPlugin;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 补单
 */
public class ResupplyAction2 extends PurchaseAction {
    public static final String TAG = "ResupplyAction";

    /**
     * Optional; invoked only when the dialog's contact-service option is chosen.
     */
    private ContactCallback contactCallback;
    /**
     * Defaults to true with the two-argument constructor; when false, a lone purchase is queued
     * instead of being resupplied now.
     */
    private boolean autoResupply = true;

    public ResupplyAction2(String name, ContactCallback contactCallback) {
        super(name);
        this.contactCallback = contactCallback;
    }

    public ResupplyAction2(String name, ContactCallback contactCallback, boolean autoResupply) {
        super(name);
        this.contactCallback = contactCallback;
        this.autoResupply = autoResupply;
    }

    @Override
    public void run(ActionCallback callback, Object params) {
        // The previous action must pass a List of StorePurchaseData; a value that is not a List
        // makes this cast throw.
        List<StorePurchaseData> storePurchaseData = (List<StorePurchaseData>) params;
        resupply(callback, storePurchaseData);
    }

    public void resupply(ActionCallback callback, List<StorePurchaseData> storePurchaseDatas) {
        final ActionChain chain = (ActionChain) callback;
        if (storePurchaseDatas == null || storePurchaseDatas.size() == 0) {
            LogHelper.w(TAG, "the storePurchaseDatas is empty!");
            // An empty message is passed, with the same code 20060 used by the other exits that
            // skip the dialog.
            netErrorCallback(chain.contextRef.get().getApplicationContext(), 20060, "", chain.callback);
        } else {
            LogHelper.w(TAG, "storePurchaseDatas = " + StringUtils.objectToString((Object) storePurchaseDatas));
            // Example: two owned purchases are both handed to ResupplyPlugin, and the chain still
            // reports code 20060 at once, without a dialog.
            if (storePurchaseDatas.size() > 1) {
                // 存在多个未消耗的项处理
                ResupplyPlugin.getInstance().addTasks(storePurchaseDatas);
                netErrorCallback(chain.contextRef.get().getApplicationContext(), 20060, "", chain.callback);
            } else {
                final StorePurchaseData purchaseData = storePurchaseDatas.get(0);
                if (autoResupply) {
                    resupplyPurchase(chain, purchaseData);
                } else {
                    ResupplyPlugin.getInstance().addTask(purchaseData);
                    netErrorCallback(chain.contextRef.get().getApplicationContext(), 20060, "", chain.callback);
                }
            }
        }
    }

    /**
     * 执行补单
     */
    public void resupplyPurchase(final ActionChain chain, final StorePurchaseData purchaseData) {
        if (chain.listener != null) {
            chain.listener.resupplyStart(purchaseData);
        }
        // The chain's context must be an Activity for the dialog; any other context type makes
        // this cast throw.
        final Activity activity = (Activity) chain.contextRef.get();
        ResupplyPlugin.getInstance().showResupplyDialog(activity, purchaseData, chain.config, new ResupplyCallback<JSONObject>() {
            @Override
            public void onResupplySuccess(JSONObject params) {
                if (params != null) {
                    // "result" equal to 1 means success. Any other value, including a missing key
                    // that optInt reads as 0, becomes an error carrying "msg".
                    int code = params.optInt("result");
                    String message = params.optString("msg");
                    if (code == 1) {
                        if (chain.listener != null) {
                            chain.listener.resupplyEnd(1, "SUCCESS", purchaseData);
                        }
                        // Success ends the chain through the callback rather than through proceed.
                        chain.callback.onSuccess(toPurchaseBundle(purchaseData));
                    } else {
                        if (chain.listener != null) {
                            chain.listener.resupplyEnd(20060, message, purchaseData);
                        }
                        chain.callback.onError(20060, message, toPurchaseParams(purchaseData));
                    }
                } else {
                    // A null result is treated as a failure with the default message.
                    onResupplyFailure(null);
                }
            }

            @Override
            public void onResupplyFailure(String result) {
                // With no text, the localized "r1_network_error" string is used, so cancel and
                // contact-service also report that message.
                if (TextUtils.isEmpty(result)) {
                    result = ResourceUtils.getString(chain.contextRef.get(), "r1_network_error");
                }
                if (chain.listener != null) {
                    chain.listener.resupplyEnd(20060, result, purchaseData);
                }
                netErrorCallback(chain.contextRef.get(), 20060, result, toPurchaseParams(purchaseData), chain.callback);
            }

            @Override
            public void onResupplyCancel() {
                onResupplyFailure(null);
            }

            @Override
            public void onContactService() {
                if (contactCallback != null) {
                    contactCallback.contactCS(activity);
                }
                // Contacting support still ends the resupply as a failure, after the callback has
                // run.
                onResupplyFailure(null);
            }
        });
    }

    private void reportResupplyAnalytics(Context context, String status, PlatformInfo.Platform platform, Map<String, String> params) {
        PurchaseAnalyzeHandlerImpl analyzeHandler = new PurchaseAnalyzeHandlerImpl();
        analyzeHandler.reportPurchaseEvent(context,
                20060,
                20060,
                status, platform, params);
    }

    /**
     * Lets the caller open its customer-service flow from the dialog's Activity.
     */
    public interface ContactCallback {
        void contactCS(Activity activity);
    }
}
