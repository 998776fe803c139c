/*
 * Wraps a game's purchase callback so each purchase result passes through a chain of handler
 * stages before reaching it, and splits bracketed error texts. PurchaseCallback keeps the activity
 * weakly along with the purchase, request code and target callback. On each result it dispatches a
 * payload to UnitedStatusCodeStage, built around TrackFailureStage, which is built around
 * OptimizeMsgStage. The deprecated path instead maps bracketed codes to string resources through
 * ERROR_MESSAGES and shows its own dialogs.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.chain.CallbackHandler;
import com.lanrato.riversdk.core.callback.chain.CallbackMessage;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.purchase.flow.stage.OptimizeMsgStage;
import com.lanrato.riversdk.core.purchase.flow.stage.TrackFailureStage;
import com.lanrato.riversdk.core.purchase.flow.stage.UnitedStatusCodeStage;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchaseHelper {
    /**
     * Static and read at result time by every PurchaseCallback, so setting it also affects
     * callbacks already created; true suppresses the deprecated path's dialogs and is passed on to
     * OptimizeMsgStage.
     */
    private static boolean silent;

    @Deprecated
    public static SparseArray<String> ERROR_MESSAGES;

    public PurchaseHelper() {
    }

    public static void setSilent(boolean silent) {
        PurchaseHelper.silent = silent;
    }

    /**
     * A null callback yields null rather than a wrapper, so callers must handle a null result.
     */
    public static SDKCallback wrapCallback(Activity activity, PurchaseInfo purchaseInfo, int requestCode, SDKCallback callback) {
        return callback == null ? null : new PurchaseCallback(activity, purchaseInfo, requestCode, callback);
    }

    /**
     * Hands the given error to BasePurchasePresenter.notifyError with a PurchaseCallback around
     * callback, so the result goes through the same handler chain; nothing happens when callback
     * is null.
     */
    public static void purchase(Activity activity, int requestCode, PurchaseInfo purchaseInfo, int errorCode, String errorMsg, SDKCallback2 callback) {
        if (callback == null) {
            return;
        }
        BasePurchasePresenter.notifyError(purchaseInfo, errorCode, errorMsg, null, new PurchaseCallback(activity, purchaseInfo, requestCode, callback));
    }

    /**
     * Splits "[code]message" into (code, message), or returns null if there is no bracketed part
     * or matching throws. The first group is greedy, so "[6]data is null" gives ("6", "data is
     * null") but "[6][x]msg" gives ("6][x", "msg").
     */
    public static Pair<String, String> parseCodeAndMessage(String errorMsg) {
        try {
            Pattern pattern = Pattern.compile("\\[(.*)\\](.*)");
            Matcher matcher = pattern.matcher(errorMsg);
            if (matcher.find()) {
                return new Pair<String, String>(matcher.group(1), matcher.group(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits "[a][b]rest" into the list [a, b, rest], or returns null when the text lacks two
     * bracketed parts or matching throws. Greedy groups put extra brackets into the first part:
     * "[a][b][c]d" gives ["a][b", "c", "d"].
     */
    public static List<String> parseMessageParts(String errorMsg) {
        try {
            Pattern pattern = Pattern.compile("\\[(.*)\\]\\[(.*)\\](.*)");
            Matcher matcher = pattern.matcher(errorMsg);
            if (matcher.find()) {
                List<String> result = new ArrayList<String>();
                result.add(matcher.group(1));
                result.add(matcher.group(2));
                result.add(matcher.group(3));
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class PurchaseCallback extends SDKCallback {
        /**
         * Held weakly so a pending purchase does not keep the activity alive; each get() may
         * return null once it is collected, and that null is passed on to the stages and dialogs.
         */
        private WeakReference<Activity> activityRef;
        private PurchaseInfo purchaseInfo;
        private int requestCode;
        private SDKCallback2 callback;

        public PurchaseCallback(Activity activity, PurchaseInfo purchaseInfo, int requestCode, SDKCallback2 callback) {
            this.activityRef = new WeakReference<>(activity);
            this.purchaseInfo = purchaseInfo;
            this.requestCode = requestCode;
            this.callback = callback;
        }

        @Override
        public void onResult(int statusCode, Map<String, String> result) {

            // A new chain is built for each result with the activity current at that moment;
            // dispatch is called on the outermost stage, and each stage is constructed around the
            // next.
            CallbackHandler callbackHandler = new UnitedStatusCodeStage(activityRef.get(), new TrackFailureStage(activityRef.get(), new OptimizeMsgStage(activityRef.get(), requestCode, silent, null)));
            CallbackMessage.Payload payload = new CallbackMessage.Payload();
            payload.setPlatform(SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.Store"));
            payload.setPurchaseInfo(purchaseInfo);
            payload.setStatusCode(statusCode);
            payload.setParams(result);
            payload.setCallback(callback);
            CallbackMessage message = new CallbackMessage(payload);
            callbackHandler.dispatch(message);
        }

        @Deprecated
        public void onResult_Old(int statusCode, Map<String, String> result) {
            if (result == null) {
                result = new HashMap<>(8);
            }
            if (statusCode == 1) {
                notifyCallback(statusCode, result, callback);
                return;
            }
            // Also writes a fallback text into result under "msg" when none is present, so later
            // steps see it.
            String errorMsg = getErrorMessage(statusCode, result);
            result.put("errorCode", String.valueOf(statusCode));
            result.put("errorMsg", errorMsg);
            Pair<String, String> pair = parseCodeAndMessage(errorMsg);
            if (pair == null) {
                showErrorTip(errorMsg);
                notifyCallback(statusCode, result, callback);
                return;
            }
            String errMsg = pair.second;
            int errCode;
            try {
                errCode = Integer.parseInt(pair.first);
            } catch (Exception e) {
                e.printStackTrace();
                // -127 marks a code that is not an integer; a text that literally carries -127
                // takes the same plain-dialog path.
                errCode = -127;
            }
            if (errCode == -127) {
                showErrorTip(errorMsg);
                notifyCallback(statusCode, result, callback);
                return;
            }
            // Code 6 with exactly "data is null" gets the permission dialog instead of the generic
            // text mapped for 6.
            if (errCode == 6 && "data is null".equals(errMsg)) {
                showLackPermissionTip(errCode, result);
                notifyCallback(statusCode, result, callback);
                return;
            }
            // Codes missing from the map give null here and fall back to showing the full original
            // text.
            String tipResKey = PurchaseHelper.ERROR_MESSAGES.get(errCode);
            if (StringUtils.isEmpty(tipResKey)) {
                showErrorTip(errorMsg);
                notifyCallback(statusCode, result, callback);
                return;
            }
            String tip = ResourceUtils.getString(activityRef.get(), tipResKey);
            // Rebuilds the text with the resource tip, or with the parsed message if the tip is
            // empty; e.g. "[4]timeout" becomes "[4]" followed by the text of
            // r1_gp_item_unavailable.
            String msg = "[" + errCode + "]" + (TextUtils.isEmpty(tip) ? errMsg : tip);
            result.put("msg", msg);
            showErrorTip(msg);
            notifyCallback(statusCode, result, callback);
        }

        @Deprecated
        private String getErrorMessage(int statusCode, Map<String, String> result) {
            String errorMsg = result.get("msg");
            if (StringUtils.isEmpty(errorMsg)) {
                // -1 is treated as a user cancel; any other status without a message gets the
                // generic purchase error text.
                if (statusCode == -1) {
                    errorMsg = ResourceUtils.getString(activityRef.get(), "r1_user_cancel");
                } else {
                    errorMsg = ResourceUtils.getString(activityRef.get(), "r1_gp_purchase_error");
                }
                result.put("msg", errorMsg);
            }
            return errorMsg;
        }

        @Deprecated
        private void showLackPermissionTip(int errCode, Map<String, String> result) {
            String tip = ResourceUtils.getString(activityRef.get(), "r1_gp_store_lack_of_perm");
            String buttonText = ResourceUtils.getString(activityRef.get(), "r1_goto_activate");
            String msg = "[" + errCode + "]" + tip;
            result.put("msg", msg);
            if (!silent) {
                new PurchaseErrorTipDialog(this.activityRef.get(), this.requestCode, PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM).setText(msg).setButtonText(buttonText).show();
            }
        }

        @Deprecated
        private void showErrorTip(String msg) {
            if (silent) {
                return;
            }
            new PurchaseErrorTipDialog(this.activityRef.get(), this.requestCode).setText(msg).show();
        }

        @Deprecated
        private void notifyCallback(int statusCode, Map<String, String> result, SDKCallback2 callback) {
            callback.onResult(statusCode, result);
        }
    }

    static {
        ERROR_MESSAGES = new SparseArray<>(16);
        ERROR_MESSAGES.put(-3, "r1_gp_service_disconnect");
        ERROR_MESSAGES.put(-2, "r1_gp_purchase_error");
        ERROR_MESSAGES.put(-1, "r1_gp_service_disconnect");
        ERROR_MESSAGES.put(1, "r1_gp_user_canceled");
        ERROR_MESSAGES.put(2, "r1_gp_service_disconnect");
        ERROR_MESSAGES.put(3, "r1_gp_service_unavailable");
        ERROR_MESSAGES.put(4, "r1_gp_item_unavailable");
        ERROR_MESSAGES.put(5, "r1_gp_purchase_error");
        ERROR_MESSAGES.put(6, "r1_gp_purchase_error");
        ERROR_MESSAGES.put(7, "r1_gp_item_already_owned");
        ERROR_MESSAGES.put(8, "r1_gp_item_not_owned");
    }
}
