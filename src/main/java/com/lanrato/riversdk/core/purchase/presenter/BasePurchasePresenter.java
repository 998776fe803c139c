/*
 * Abstract base for store-purchase presenters. Subclasses supply the pre-registration check,
 * result handling and pre-registration reward lookup, and the base supplies a PurchaseDao, a
 * cancellation flag and static helpers. Those helpers flatten a purchase's identifiers into string
 * maps for an SDKCallback2. notifyError and notifySuccess build their map with buildErrorParams or
 * buildSuccessParams, and they call the callback only when it is non-null. The
 * ActivityLifecycleListener methods are empty defaults.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.activity.ActivityLifecycleListener;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePurchasePresenter implements ActivityLifecycleListener {
    public static final String TAG = "BasePurchasePresenter";
    /**
     * Created in the constructor for every presenter and left protected so subclasses can reach
     * storage through it; nothing in this class reads it.
     */
    protected PurchaseDao dao = null;
    /**
     * Starts false and changes only through setCancelled or cancel; AtomicBoolean lets one thread
     * cancel while another polls. The field is protected and not final, so the accessors treat a
     * null value as not cancelled and drop writes.
     */
    protected AtomicBoolean cancelled = new AtomicBoolean(false);

    public abstract void checkPreRegister(Context context, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, PurchaseCallback<Bundle> purchaseCallback);

    public abstract void handleResult(Activity activity, Bundle bundle, SDKCallback callback);

    public abstract void getPreRegisterReward(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, PurchaseCallback<Bundle> purchaseCallback);

    public BasePurchasePresenter() {
        this.dao = new PurchaseDao();
    }

    /**
     * Passes statusCode through unchanged, with the map from buildErrorParams as payload; with a
     * null callback nothing is built or logged. Example: statusCode 3 and ext {SDK_ORDER_ID: 42L}
     * reach the callback as onResult(3, {sdkOrderId: "42", coOrderId: "", ext: "", ...}).
     */
    public static void notifyError(PurchaseInfo purchaseInfo, int statusCode, String errorMsg, Map<String, Object> ext, SDKCallback2 callback) {
        if (callback != null) {
            callback.onResult(statusCode, buildErrorParams(purchaseInfo, errorMsg, ext));
        }
    }

    /**
     * Always reports status 1, the same value CPActionListener treats as success.
     */
    public static void notifySuccess(PurchaseInfo purchaseInfo, String msg, Bundle bundle, SDKCallback2 callback) {
        if (callback != null) {
            callback.onResult(1, buildSuccessParams(purchaseInfo, msg, bundle));
        }
    }

    /**
     * The result always holds sdkOrderId, coOrderId, cpOrderId, productId and ext, and holds msg
     * only when msg is non-empty. A missing or null ext entry becomes "". Present values go
     * through toString, so numeric ids are accepted.
     */
    @RiverLogger
    public static Map<String, String> buildErrorParams(PurchaseInfo purchaseInfo, String msg, Map<String, Object> ext) {
        String stringValue;
        LogHelper.d(TAG, "getErrorCallbackParams purchaseInfo=" + purchaseInfo + " msg=" + msg + " ext=" + ext);
        Map<String, String> result = new HashMap<>();
        if (StringUtils.isNotEmpty(msg)) {
            result.put("msg", msg);
        }
        String sdkOrderId = "";
        String coOrderId = "";
        String productId = "";
        String cpOrderId = "";
        String extMsg = "";
        if (ext != null && ext.size() > 0) {
            if (ext.get("SDK_ORDER_ID") == null) {
                stringValue = "";
            } else {
                stringValue = ext.get("SDK_ORDER_ID").toString();
            }
            sdkOrderId = stringValue;
            coOrderId = ext.get("CO_ORDER_ID") == null ? "" : ext.get("CO_ORDER_ID").toString();
            extMsg = ext.get("EXT_MSG") == null ? "" : ext.get("EXT_MSG").toString();
        }
        // Without purchaseInfo, productId and cpOrderId stay ""; otherwise they take whatever the
        // getters return.
        if (purchaseInfo != null) {
            productId = purchaseInfo.getProductId();
            cpOrderId = purchaseInfo.getCpOrderId();
        }
        result.put("sdkOrderId", sdkOrderId);
        result.put("coOrderId", coOrderId);
        result.put("cpOrderId", cpOrderId);
        result.put("productId", productId);
        result.put("ext", extMsg);
        return result;
    }

    @RiverLogger
    public static Map<String, String> buildSuccessParams(PurchaseInfo purchaseInfo, String msg, Bundle bundle) {
        LogHelper.d(TAG, "getSuccCallbackParams purchaseInfo=" + purchaseInfo + " msg=" + msg + " ext=" + bundle);
        Map<String, String> result = new HashMap<>();
        if (StringUtils.isNotEmpty(msg)) {
            result.put("msg", msg);
        }
        String sdkOrderId = "";
        String coOrderId = "";
        String productId = "";
        String cpOrderId = "";
        if (bundle != null && bundle.size() > 0) {
            sdkOrderId = bundle.getString("SDK_ORDER_ID", "");
            coOrderId = bundle.getString("CO_ORDER_ID", "");
        }
        if (purchaseInfo != null) {
            productId = purchaseInfo.getProductId();
            cpOrderId = purchaseInfo.getCpOrderId();
        }
        result.put("sdkOrderId", sdkOrderId);
        result.put("coOrderId", coOrderId);
        result.put("cpOrderId", cpOrderId);
        result.put("productId", productId);
        return result;
    }

    /**
     * Returns the text unchanged; subclasses can override it to reword status messages.
     */
    public String formatMessage(String statusMessage) {
        return statusMessage;
    }

    public boolean isCancelled() {
        AtomicBoolean atomicBoolean = this.cancelled;
        if (atomicBoolean != null) {
            return atomicBoolean.get();
        }
        return false;
    }

    public void setCancelled(boolean cancelled) {
        AtomicBoolean atomicBoolean = this.cancelled;
        if (atomicBoolean != null) {
            atomicBoolean.set(cancelled);
        }
    }

    /**
     * Only raises the flag; nothing in this class reacts to it, so running work stops only where a
     * subclass checks isCancelled.
     */
    public void cancel() {
        setCancelled(true);
    }

    /**
     * All lifecycle hooks do nothing, so a subclass overrides only the events it needs.
     */
    @Override // com.lanrato.riversdk.core.activity.ActivityLifecycleListener
    public void onCreate(Activity act) {
    }

    @Override // com.lanrato.riversdk.core.activity.ActivityLifecycleListener
    public void onStart(Activity act) {
    }

    @Override // com.lanrato.riversdk.core.activity.ActivityLifecycleListener
    public void onResume(Activity act) {
    }

    @Override // com.lanrato.riversdk.core.activity.ActivityLifecycleListener
    public void onPause(Activity act) {
    }

    @Override // com.lanrato.riversdk.core.activity.ActivityLifecycleListener
    public void onStop(Activity act) {
    }

    @Override // com.lanrato.riversdk.core.activity.ActivityLifecycleListener
    public void onDestroy(Activity act) {
    }

    @Override // com.lanrato.riversdk.core.activity.ActivityLifecycleListener
    public void onRestart(Activity act) {
    }

    @Override // com.lanrato.riversdk.core.activity.ActivityLifecycleListener
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Splits results into three outcomes: onError with a code, message and extra map, onSuccess
     * with a result map, and onFailure with a return code and message.
     */
    public interface PurchaseResultCallback {
        void onError(int i, String str, Map<String, Object> map);

        void onSuccess(Map<String, Object> map);

        void onFailure(int retCode, String msg);
    }
}
