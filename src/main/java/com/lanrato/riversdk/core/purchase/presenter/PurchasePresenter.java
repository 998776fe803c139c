/*
 * Abstract base for running a store purchase. handleResult unpacks the PurchaseInfo and platform
 * from a Bundle, and startPurchase hands them to the PurchaseInstrumentation singleton along with
 * a callback. That callback reports success or error to the SDK caller and closes the
 * GooglePlayV3Activity. Pre-registration rewards and purchase history are delegated to the same
 * singleton. Activity result, destroy and cancel first run the base class version and then reach
 * the singleton. The class also converts between PurchaseInfo and OrderInfo and extracts text from
 * bracketed store messages.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.PurchaseConfig;
import com.lanrato.riversdk.core.purchase.action.ResupplyAction2;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResultCode;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PurchasePresenter extends BasePurchasePresenter implements ResupplyAction2.ContactCallback, PurchaseConfig {

    public static final String TAG2 = "PurchasePresenter";

    @Override
    public void handleResult(Activity activity, Bundle purchaseBundle, SDKCallback purchaseCallback) {
        // The keys must match what the sender put in the Bundle. A missing entry gives null, and a
        // wrong-type entry throws ClassCastException before the purchase starts.
        PurchaseInfo purchaseInfo = (PurchaseInfo) purchaseBundle.getSerializable("PURCHASEINFO");
        PlatformInfo.Platform platform = (PlatformInfo.Platform) purchaseBundle.getSerializable("PURCHASE_PLATFORM");
        startPurchase(activity, purchaseInfo, platform, purchaseCallback);
    }

    @RiverLogger
    private void startPurchase(final Activity activity, final PurchaseInfo purchaseInfo, final PlatformInfo.Platform platform,
                               final SDKCallback purchaseCallback) {
        LogHelper.d(TAG2, "startPurchase activity=" + activity + " purchaseInfo=" + purchaseInfo + " platform=" + platform + " purchaseCallback=" + purchaseCallback);

        // Callbacks can arrive after the activity is gone, so only a weak reference is kept. Each
        // use calls get(), which may return null.
        final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
        PurchaseCallback<Bundle> purchaseResultListener = new PurchaseCallback<Bundle>() {
            @Override
            public void onFailure(int resultCode, String msg) {
                onError(resultCode, msg, null);
            }

            @Override
            public void onCancel() {
                // Cancellation is routed through onError, so the caller hears of it through
                // notifyError and the activity is finished on the same path. The message is the
                // localized r1_gp_user_canceled string.
                onError(PurchaseResultCode.CODE_FAILURE, ResourceUtils.getString(activityRef.get(), "r1_gp_user_canceled"), null);
            }

            @Override
            public void onError(int resultCode, String msg, Map<String, Object> extMessages) {
                String errMsg = "[ code = " + resultCode + " ] " + msg;
                LogHelper.w(TAG2, "purchase onError msg = " + errMsg);

                // Notify the caller before finishing the activity; extMessages may be null, as it
                // is when coming from onFailure and onCancel.
                BasePurchasePresenter.notifyError(purchaseInfo, resultCode, msg, extMessages, purchaseCallback);
                finishGooglePlayActivity(activityRef.get());
            }

            @Override
            public void onSuccess(Bundle result) {
                LogHelper.i(TAG2, "purchaseSuccess result:" + StringUtils.bundleToString(result));

                BasePurchasePresenter.notifySuccess(purchaseInfo, null, result, purchaseCallback);

                // Tracked once: after the first_purchase event has been reported, later successes
                // skip it.
                if (!RiverDataMonitor.getInstance().hasReportedEvent("first_purchase")) {
                    RiverDataMonitor.getInstance().trackFirstPurchase(purchaseInfo);
                }

                finishGooglePlayActivity(activityRef.get());
            }
        };

        // The presenter itself is passed twice, in two parameter roles, so the instrumentation can
        // call back into it.
        PurchaseInstrumentation.getInstance().purchase(activity, platform, purchaseInfo, this, this, purchaseResultListener);
    }

    @RiverLogger
    @Override
    public void getPreRegisterReward(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo,
                                     StorePurchaseData preStorePurchaseData,
                                     PurchaseCallback<Bundle> listener) {
        LogHelper.d(TAG2, "getPreRegisterReward activity=" + activity + " platform=" + platform + " purchaseInfo="
            + purchaseInfo + " preStorePurchaseData=" + preStorePurchaseData + " listener=" + listener);

        PurchaseInstrumentation.getInstance().getPreRegisterReward(activity, platform, purchaseInfo, this, preStorePurchaseData, this, listener);
    }

    @Deprecated
    @RiverLogger
    @Override
    public void checkPreRegister(Context context, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, PurchaseCallback<Bundle> listener) {
        LogHelper.d(TAG2, "checkUserFromPreRegister context=" + context + " platform=" + platform + " purchaseInfo=" + purchaseInfo + " listener=" + listener);
        PurchaseInstrumentation.getInstance().checkUserFromPreRegister(context, platform, purchaseInfo, listener);
    }

    /**
     * Static, so callers can query history without a presenter instance; all the work is done in
     * PurchaseInstrumentation.
     */
    @RiverLogger
    public static void checkPurchaseHistory(Context context, PurchaseInfo purchaseInfo, PlatformInfo.Platform platform,
                                            PurchaseListener actionListener,
                                            PurchaseCallback<List<StorePurchaseData>> listener) {
        LogHelper.d(TAG2, "checkPurchaseHistory context=" + context + " purchaseInfo=" + purchaseInfo + " platform="
                + platform + " actionListener=" + actionListener + " listener=" + listener);

        PurchaseInstrumentation.getInstance().checkPurchaseHistory(context, purchaseInfo, platform, actionListener, listener);
    }

    private void finishGooglePlayActivity(Activity activity) {
        // Only the SDK's own GooglePlayV3Activity is finished; any other activity passed in, such
        // as the game's, is left open.
        if (ActivityUtils.isActivityAlive(activity) && (activity instanceof GooglePlayV3Activity)) {
            activity.finish();
        }
    }

    @Override
    public String formatMessage(String s) {
        String resultMsg = "";
        // Returns the text between '[' and the first following ":]", or "" if there is none. For
        // example, "x [Item owned:] y" gives "Item owned". The lazy group stops at the first ":]",
        // and only the first match is used.
        Pattern p = Pattern.compile("\\[(.*?)\\:]");
        Matcher matcher = p.matcher(s);
        if (matcher.find()) {
            resultMsg = matcher.group(1);
        }
        return resultMsg;
    }

    public boolean isPurchaseBlocked(Activity purchaseActivity) {
        return !isPurchaseAllowed(purchaseActivity);
    }

    private boolean isPurchaseAllowed(Context context) {
        return true;
    }

    /**
     * Copies the role, server, order and account fields from purchaseInfo. sessionId comes from
     * the current SdkInformation session, not from purchaseInfo. cpProductId, channelSource and
     * the tag and desc fields are not copied.
     */
    protected OrderInfo createOrderModel(String sdkOrderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setSdkOrderId(sdkOrderId);
        orderInfo.setProductDetails(productDetails);
        orderInfo.setProductId(purchaseInfo.getProductId());
        orderInfo.setCpOrderId(purchaseInfo.getCpOrderId());
        orderInfo.setRemark(purchaseInfo.getRemark());
        orderInfo.setRoleId(purchaseInfo.getRoleId());
        orderInfo.setRoleLevel(purchaseInfo.getRoleLevel());
        orderInfo.setRoleName(purchaseInfo.getRoleName());
        orderInfo.setServerId(purchaseInfo.getServerId());
        orderInfo.setPurchaseType(purchaseInfo.getPurchaseType());
        orderInfo.setSessionId(SdkInformation.getInstance().getSessionId());
        orderInfo.setLoginAccount(purchaseInfo.getLoginAccount());
        orderInfo.setUserId(purchaseInfo.getUserId());
        return orderInfo;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode,
                                 Intent data) {
        // The base class handles the result first, then the instrumentation gets it for the store
        // flow; onDestroy and cancel follow the same order.
        super.onActivityResult(activity, requestCode, resultCode, data);
        PurchaseInstrumentation.getInstance().handleActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        PurchaseInstrumentation.getInstance().destroy(activity);
    }

    @Override
    public void cancel() {
        super.cancel();
        PurchaseInstrumentation.getInstance().cancel();
    }

    /**
     * Reverse of createOrderModel for the fields OrderInfo holds; a null input gives null. Fields
     * it does not set, such as cpProductId, channelSource and the tag fields, keep their
     * PurchaseInfo defaults.
     */
    protected PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        if (orderInfo == null) {
            return null;
        }
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setUserId(orderInfo.getUserId());
        purchaseInfo.setLoginAccount(orderInfo.getLoginAccount());
        purchaseInfo.setRoleId(orderInfo.getRoleId());
        purchaseInfo.setRoleName(orderInfo.getRoleName());
        purchaseInfo.setRoleLevel(orderInfo.getRoleLevel());
        purchaseInfo.setServerId(orderInfo.getServerId());
        purchaseInfo.setRemark(orderInfo.getRemark());
        purchaseInfo.setCpOrderId(orderInfo.getCpOrderId());
        purchaseInfo.setProductId(orderInfo.getProductId());
        purchaseInfo.setPurchaseType(orderInfo.getPurchaseType());
        purchaseInfo.setReward(orderInfo.getReward());
        return purchaseInfo;
    }
}
