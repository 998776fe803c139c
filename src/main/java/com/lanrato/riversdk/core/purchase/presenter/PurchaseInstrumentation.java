/*
 * Singleton entry point that starts store operations by configuring a PurchaseAction and
 * submitting it as a PurchaseTask to the shared PurchaseTaskPool. Only purchase() keeps its action
 * in the flow field, and every other operation builds a fresh action per call. cancel,
 * handleActivityResult and destroy act on that stored flow, so they reach only the latest
 * purchase. During a purchase, CPActionListener gets every stage callback and sends a tracking
 * event per stage. It sends failures through UnitedStatusCodeStage and keeps ResupplyPlugin's
 * saved order info and resupply tasks in step with each outcome.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.chain.CallbackMessage.Payload;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseConfig;
import com.lanrato.riversdk.core.purchase.action.ActionChain;
import com.lanrato.riversdk.core.purchase.action.PurchaseAction.ActionCallback;
import com.lanrato.riversdk.core.purchase.action.PreRegisterEndAction;
import com.lanrato.riversdk.core.purchase.action.ResupplyAction2;
import com.lanrato.riversdk.core.purchase.action.ResupplyAction2.ContactCallback;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseListener;
import com.lanrato.riversdk.core.purchase.flow.stage.UnitedStatusCodeStage;
import com.lanrato.riversdk.core.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.core.purchase.manager.PurchaseTask;
import com.lanrato.riversdk.core.purchase.manager.PurchaseTaskPool;
import com.lanrato.riversdk.core.purchase.model.ConsumeResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.control.ResupplyPlugin;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@RiverLogger
public class PurchaseInstrumentation {
    private static final String TAG = "PInstrumentation";
    /**
     * volatile is what makes the double-checked locking in getInstance sound: no thread can
     * observe a partly constructed instance through this field.
     */
    private static volatile PurchaseInstrumentation instance;
    /**
     * Created lazily by the first purchase() and reused afterwards, so each purchase() call
     * overwrites the previous configuration on the same object. destroy() sets it back to null,
     * and the next purchase() creates a new one.
     */
    private PurchaseAction flow;

    private PurchaseInstrumentation() {
    }

    /**
     * The unlocked null check keeps later calls cheap. The second check inside the lock stops two
     * threads that both saw null from creating two instances.
     */
    public static PurchaseInstrumentation getInstance() {
        if (instance == null) {
            synchronized (PurchaseInstrumentation.class) {
                if (instance == null) {
                    instance = new PurchaseInstrumentation();
                }
            }
        }
        return instance;
    }

    /**
     * activity must be non-null, since its application context is read right away. Of the
     * operations here, only this one also gets a timeout scheduled in the pool.
     */
    public void purchase(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, PurchaseConfig serverAction, ContactCallback contactServiceAction, PurchaseCallback<Bundle> listener) {
        LogHelper.d("PurchaseInstrumentation", "purchase activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction + " purchaseListener=" + listener);
        if (this.flow == null) {
            this.flow = new PurchaseAction();
        }
        // A new CPActionListener is built on every call, so its order and purchase state starts
        // empty for each purchase. It gets the application context, so the listener does not hold
        // on to the activity.
        this.flow.setPlatform(platform).setPurchaseInfo(purchaseInfo).setCallback(listener).setListener(serverAction).setStoreConfig(new CPActionListener(activity.getApplicationContext(), platform, purchaseInfo)).setPostActions(new ResupplyAction2("ResupplyAction", contactServiceAction));
        // Run through the shared pool under the name "purchase", which destroy() later disposes.
        // The task runs its own action: a queued task may start after destroy() cleared the field.
        PurchaseTask purchaseTask = new PurchaseTask("purchase", this.flow, false) { // from class: com.lanrato.riversdk.core.purchase.presenter.PurchaseInstrumentation.1
            @Override // com.lanrato.riversdk.core.purchase.manager.PurchaseTask
            public void run() {
                getAction().startPurchase(activity);
            }
        };
        PurchaseTaskPool.getInstance().submit(purchaseTask);
        // Submitting first and then scheduling the timeout ties the timeout to the task that is
        // already queued.
        PurchaseTaskPool.getInstance().scheduleTimeout(purchaseTask);
    }

    /**
     * Runs on its own PurchaseAction with only platform and callback set, so cancel() and
     * destroy() do not affect it. No store listener is set, so it produces no stage tracking.
     */
    public void queryProductIdDetails(Context context, PlatformInfo.Platform platform, int type, List<String> productIds, PurchaseCallback<JSONObject> listener) {
        LogHelper.d("PurchaseInstrumentation", "queryProductIdDetails context=" + context + " platform=" + platform + " type=" + type + " productIds=" + productIds + " listener=" + listener);
        final PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPlatform(platform).setCallback(listener);
        PurchaseTask task = new PurchaseTask("queryProductIdDetails", purchaseAction) { // from class: com.lanrato.riversdk.core.purchase.presenter.PurchaseInstrumentation.2
            @Override // com.lanrato.riversdk.core.purchase.manager.PurchaseTask
            public void run() {
                purchaseAction.queryProducts(context, type, productIds);
            }
        };
        PurchaseTaskPool.getInstance().submit(task);
    }

    /**
     * Uses buyProduct with store data the caller already holds instead of startPurchase. The post
     * actions run PreRegisterEndAction before ResupplyAction2, which here gets a false flag unlike
     * in purchase(). No CPActionListener is attached, so these stages are not tracked or reported.
     */
    public void getPreRegisterReward(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, PurchaseConfig serverAction, StorePurchaseData prePurchaseData, ContactCallback contactServiceAction, PurchaseCallback<Bundle> listener) {
        LogHelper.d("PurchaseInstrumentation", "getPreRegisterReward activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo + " serverAction=" + serverAction + " prePurchaseData=" + prePurchaseData + " contactServiceAction=" + contactServiceAction + " listener=" + listener);
        final PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPlatform(platform).setPurchaseInfo(purchaseInfo).setListener(serverAction).setCallback(listener).setPostActions(new PreRegisterEndAction("PreRegisterEndAction"), new ResupplyAction2("ResupplyAction", contactServiceAction, false));
        PurchaseTask task = new PurchaseTask("getPreRegisterReward", purchaseAction) { // from class: com.lanrato.riversdk.core.purchase.presenter.PurchaseInstrumentation.3
            @Override // com.lanrato.riversdk.core.purchase.manager.PurchaseTask
            public void run() {
                purchaseAction.buyProduct(activity, prePurchaseData);
            }
        };
        PurchaseTaskPool.getInstance().submit(task);
    }

    /**
     * Only queries the store's purchases for the given purchaseInfo on a fresh action; results go
     * to the listener.
     */
    @Deprecated
    public void checkUserFromPreRegister(Context context, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, PurchaseCallback<Bundle> listener) {
        LogHelper.d("PurchaseInstrumentation", "checkUserFromPreRegister context=" + context + " platform=" + platform + " purchaseInfo=" + purchaseInfo + " listener=" + listener);
        final PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPlatform(platform).setPurchaseInfo(purchaseInfo).setCallback(listener);
        PurchaseTask task = new PurchaseTask("checkUserFromPreRegister", purchaseAction) { // from class: com.lanrato.riversdk.core.purchase.presenter.PurchaseInstrumentation.4
            @Override // com.lanrato.riversdk.core.purchase.manager.PurchaseTask
            public void run() {
                purchaseAction.queryPurchases(context);
            }
        };
        PurchaseTaskPool.getInstance().submit(task);
    }

    /**
     * The caller's PurchaseListener becomes the store config, so stage callbacks go to the caller
     * instead of CPActionListener. The final post action hands the synced list to the chain's
     * callback as success.
     */
    public void checkPurchaseHistory(Context context, PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, PurchaseListener actionListener, PurchaseCallback<List<StorePurchaseData>> listener) {
        LogHelper.d("PurchaseInstrumentation", "checkPurchaseHistory context=" + context + " purchaseInfo=" + purchaseInfo + " platform=" + platform + " actionListener=" + actionListener + " listener=" + listener);
        final PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction.setPurchaseInfo(purchaseInfo);
        purchaseAction.setPlatform(platform).setCallback(listener);
        purchaseAction.setStoreConfig(actionListener);
        purchaseAction.setPostActions(new com.lanrato.riversdk.core.purchase.action.PurchaseAction<List<StorePurchaseData>>("CheckPurchasesLastAction") { // from class: com.lanrato.riversdk.core.purchase.presenter.PurchaseInstrumentation.5
            // The cast assumes the chain passes itself as the ActionCallback; any other
            // implementation would throw ClassCastException here.
            public void run(ActionCallback actionCallback, List<StorePurchaseData> list) {
                ActionChain actionChain = (ActionChain) actionCallback;
                actionChain.callback.onSuccess(list);
            }
        });
        PurchaseTask task = new PurchaseTask("checkPurchaseHistory", purchaseAction) { // from class: com.lanrato.riversdk.core.purchase.presenter.PurchaseInstrumentation.6
            @Override // com.lanrato.riversdk.core.purchase.manager.PurchaseTask
            public void run() {
                purchaseAction.syncPurchases(context);
            }
        };
        PurchaseTaskPool.getInstance().submit(task);
    }

    /**
     * Only marks the stored purchase flow silent; the queued or running task is not removed. It
     * does nothing before the first purchase or after destroy().
     */
    public void cancel() {
        LogHelper.d("PurchaseInstrumentation", "cancel");
        PurchaseAction purchaseAction = this.flow;
        if (purchaseAction != null) {
            purchaseAction.setSilent(true);
        }
    }

    /**
     * Store results that return through the host activity reach only the stored purchase flow.
     * Other operations use their own actions and never see them.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        LogHelper.d("PurchaseInstrumentation", "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + intent);
        PurchaseAction purchaseAction = this.flow;
        if (purchaseAction != null) {
            purchaseAction.onActivityResult(activity, requestCode, resultCode, intent);
        }
    }

    /**
     * confirmPurchase must run before flow is nulled, since it needs that action. Disposing
     * "purchase" then drops the purchase tasks that are still in the pool.
     */
    public void destroy(Context context) {
        LogHelper.d("PurchaseInstrumentation", "destory context=" + context);
        PurchaseAction purchaseAction = this.flow;
        if (purchaseAction != null) {
            purchaseAction.confirmPurchase(context);
        }
        this.flow = null;
        PurchaseTaskPool.getInstance().dispose("purchase");
    }

    /**
     * State is per purchase: the start callbacks refresh purchaseInfo, getOrderIdEnd sets
     * orderInfo, and inAppPurchaseEnd sets lastPurchase. trackStage and trackFailure read these
     * fields, so each event carries whatever ids are known at that stage.
     */
    private static class CPActionListener extends PurchaseListener {
        private static final String TAG = "CPActionListener";
        private Context context;
        private StorePurchaseData lastPurchase;
        private OrderInfo orderInfo;
        private PurchaseInfo purchaseInfo;
        private PlatformInfo.Platform platform = null;
        private UnitedStatusCodeStage resultReporter = null;

        public CPActionListener(Context context, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo) {
            this.context = context;
            this.platform = platform;
            this.purchaseInfo = purchaseInfo;
            this.resultReporter = new UnitedStatusCodeStage(context, null);
        }

        @Override // com.lanrato.riversdk.core.purchase.flow.PurchaseListener
        public void initStart(PurchaseInfo purchaseInfo) {
            this.purchaseInfo = purchaseInfo;
            trackStage("init_start");
        }

        @Override // com.lanrato.riversdk.core.purchase.flow.PurchaseListener
        public void initEnd(int code, String msg, PurchaseInfo purchaseInfo) {
            this.purchaseInfo = purchaseInfo;
            // Failed init is neither tracked nor reported; only success emits init_end.
            if (code == 1) {
                trackStage("init_end");
            }
        }

        @Override // com.lanrato.riversdk.core.purchase.flow.PurchaseListener
        public void queryPurchaseStart(PurchaseInfo purchaseInfo) {
            this.purchaseInfo = purchaseInfo;
            trackStage("query_purchase_start");
        }

        @Override // com.lanrato.riversdk.core.purchase.flow.PurchaseListener
        public void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> storePurchaseDatas) {
            LogHelper.i(TAG, "CustomPurchaseActionListener queryPurchaseEnd code:" + code + " storePurchaseDatas:" + StringUtils.toJson((Object) storePurchaseDatas));
            trackStage("query_purchase_end");
            // The end stage is tracked whatever the code is, a failure is also reported, and a
            // non-empty list is still processed after a failure.
            if (code != 1) {
                reportFailure(code, msg, "query_purchase_end");
            }
            if (storePurchaseDatas != null && storePurchaseDatas.size() > 0) {
                // The list is copied so that removing entries leaves the caller's list intact.
                // Example: purchases [A, P], where P has the pre-register product id, become [A],
                // and only A is queued in ResupplyPlugin. If the pre-register id is null, equals
                // never matches and nothing is removed.
                List<StorePurchaseData> tempList = new ArrayList<>(storePurchaseDatas);
                String preRegisterId = PurchaseManager.getPreRegisterProductId(this.context);
                Iterator<StorePurchaseData> iterator = tempList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getProductId().equals(preRegisterId)) {
                        iterator.remove();
                    }
                }
                if (tempList.size() > 0) {
                    ResupplyPlugin.getInstance().addTasks(tempList);
                }
            }
        }

        @Override // com.lanrato.riversdk.core.purchase.flow.PurchaseListener
        public void queryProductStart(PurchaseInfo purchaseInfo) {
            this.purchaseInfo = purchaseInfo;
            trackStage("query_product_start");
        }

        @Override // com.lanrato.riversdk.core.purchase.flow.PurchaseListener
        public void queryProductEnd(int code, String msg, PurchaseProductDetails purchaseProductDetails) {
            if (code == 1) {
                trackStage("query_product_end");
            }
        }

        @Override // com.lanrato.riversdk.core.purchase.flow.PurchaseListener
        public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails) {
            trackStage("get_orderid_start");
        }

        @Override // com.lanrato.riversdk.core.purchase.flow.PurchaseListener
        public void getOrderIdEnd(int code, String msg, OrderInfo orderInfo) {
            LogHelper.i(TAG, "CustomPurchaseActionListener getOrderIdEnd code:" + code + " orderInfo:" + StringUtils.toJson(orderInfo));
            // Stored whatever the code is, replacing any earlier value even with null. A non-null
            // order is saved to ResupplyPlugin before the store purchase starts.
            this.orderInfo = orderInfo;
            if (code == 1) {
                trackStage("get_orderid_end");
            }
            if (orderInfo != null) {
                ResupplyPlugin.getInstance().saveOrderInfo(orderInfo);
            }
        }

        @Override // com.lanrato.riversdk.core.purchase.flow.PurchaseListener
        public void inAppPurchaseStart(OrderInfo orderInfo) {
            trackStage("inapp_purchase_start");
        }

        @Override // com.lanrato.riversdk.core.purchase.flow.PurchaseListener
        public void inAppPurchaseEnd(int code, String msg, StorePurchaseData storePurchaseData) {
            LogHelper.i(TAG, "CustomPurchaseActionListener inAppPurchaseEnd code:" + code + " storePurchaseData:" + StringUtils.toJson(storePurchaseData));
            // On failure the order saved in getOrderIdEnd is removed again, keyed by its SDK order
            // id, so a failed store purchase does not stay in ResupplyPlugin.
            this.lastPurchase = storePurchaseData;
            if (code == 1) {
                trackStage("inapp_purchase_end");
            }
            OrderInfo orderInfo = this.orderInfo;
            if (orderInfo != null && code != 1) {
                ResupplyPlugin.getInstance().removeOrderInfo(orderInfo.getSdkOrderId());
            }
        }

        @Override // com.lanrato.riversdk.core.purchase.flow.PurchaseListener
        public void consumeStart(List<StorePurchaseData> list) {
            trackStage("consume_start");
        }

        @Override // com.lanrato.riversdk.core.purchase.flow.PurchaseListener
        public void consumeEnd(int code, String msg, List<StorePurchaseData> list, Map<StorePurchaseData, ConsumeResult> consumeResult) {
            // consume_end is tracked on every result; only non-success codes are also reported.
            trackStage("consume_end");
            if (code != 1) {
                reportFailure(code, msg, "consume_end");
            }
        }

        @Override // com.lanrato.riversdk.core.purchase.flow.PurchaseListener
        public void deliverStart(List<StorePurchaseData> originalPurchases) {
            LogHelper.i(TAG, "CustomPurchaseActionListener deliverStart originalPurchases:" + StringUtils.toJson((Object) originalPurchases));
            trackStage("deliver_start");
            StorePurchaseData storePurchaseData = this.lastPurchase;
            // Only the purchase made in this flow is touched, and only when it has no developer
            // payload yet. It takes the SDK order id from getOrderIdEnd when one exists; otherwise
            // ResupplyPlugin fills the payload in.
            if (storePurchaseData != null && originalPurchases.contains(storePurchaseData) && StringUtils.isEmpty(this.lastPurchase.getDeveloperPayload())) {
                if (this.orderInfo != null && StringUtils.isNotEmpty(this.orderInfo.getSdkOrderId())) {
                    this.lastPurchase.setDeveloperPayload(this.orderInfo.getSdkOrderId());
                } else {
                    ResupplyPlugin.getInstance().setDeveloperPayload(this.lastPurchase);
                }
            }
        }

        @Override // com.lanrato.riversdk.core.purchase.flow.PurchaseListener
        public void deliverEnd(int code, String msg, List<StorePurchaseData> successPurchases, List<StorePurchaseData> failedPurchases) {
            LogHelper.i(TAG, "CustomPurchaseActionListener deliverEnd code:" + code + " successPurchases:" + StringUtils.toJson((Object) successPurchases));
            LogHelper.i(TAG, "CustomPurchaseActionListener deliverEnd code:" + code + " failedPurchases:" + StringUtils.toJson((Object) failedPurchases));
            // Code 1 and code 20050 both emit deliver_end, and 20050 is also reported as a
            // failure. Any other code is neither tracked nor reported here.
            if (code == 1 || code == 20050) {
                trackStage("deliver_end");
            }
            if (code == 20050) {
                reportFailure(code, msg, "deliver_end");
            }
            StorePurchaseData storePurchaseData = this.lastPurchase;
            // The developer payload holds the SDK order id set in deliverStart, the same key
            // inAppPurchaseEnd removes by, so a successful delivery clears the saved order.
            if (storePurchaseData != null && successPurchases.contains(storePurchaseData)) {
                ResupplyPlugin.getInstance().removeOrderInfo(this.lastPurchase.getDeveloperPayload());
            }
        }

        @Override // com.lanrato.riversdk.core.purchase.flow.PurchaseListener
        public void resupplyStart(StorePurchaseData purchaseData) {
            trackStage("resupply_start");
        }

        @Override // com.lanrato.riversdk.core.purchase.flow.PurchaseListener
        public void resupplyEnd(int code, String msg, StorePurchaseData storePurchaseData) {
            if (code == 1) {
                trackStage("resupply_end");
            }
        }

        /**
         * Adds the purchase fields from TrackEventHandler, then the stage, type "google",
         * sdkOrderId from the order and coOrderId from the store purchase's order id. Ids not yet
         * known are sent as "". The event is tracked as "custom_sdk_func" in "store".
         */
        private void trackStage(String stage) {
            Map<String, Object> eventParams = new HashMap<>();
            TrackEventHandler.addPurchaseParams(this.purchaseInfo, eventParams);
            eventParams.put("type", "google");
            eventParams.put("stage", stage);
            eventParams.put("sdkOrderId", this.orderInfo == null ? "" : this.orderInfo.getSdkOrderId());
            eventParams.put("coOrderId", this.lastPurchase == null ? "" : this.lastPurchase.getOrderId());
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "store", eventParams);
        }

        /**
         * The payload's platform comes from the SDK data bundle entry "RiverSDK.Store", not from
         * the platform field. processStatus can rewrite the status code and fill errorCode and
         * errorMsg, so those are read back only after it runs. The casts assume string values.
         */
        private void reportFailure(int statusCode, String msg, String phase) {
            Map<String, String> eParams = new HashMap<>(8);
            eParams.put("msg", msg);
            Payload payload = new Payload();
            payload.setPlatform(SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.Store"));
            payload.setPurchaseInfo(this.purchaseInfo);
            payload.setStatusCode(statusCode);
            payload.setParams(eParams);
            this.resultReporter.processStatus(payload);
            int statusCode2 = payload.getStatusCode();
            String errorCode = (String) payload.getParams().get("errorCode");
            String errorMsg = (String) payload.getParams().get("errorMsg");
            trackFailure(String.valueOf(statusCode2), errorCode, errorMsg, phase);
        }

        /**
         * statusCode is already a String, so String.valueOf leaves it unchanged. The msg key
         * carries the processed errorMsg, not the raw message, and this event uses the platform
         * passed to the constructor.
         */
        private void trackFailure(String statusCode, String errorCode, String errorMsg, String phase) {
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("statusCode", String.valueOf(statusCode));
            eventParams.put("errorCode", errorCode);
            eventParams.put("msg", errorMsg);
            eventParams.put("stage", phase);
            eventParams.put("sdkOrderId", this.orderInfo == null ? "" : this.orderInfo.getSdkOrderId());
            eventParams.put("coOrderId", this.lastPurchase == null ? "" : this.lastPurchase.getOrderId());
            RiverDataMonitor.getInstance().trackPurchaseFailed(this.purchaseInfo, this.platform, eventParams);
        }
    }
}
