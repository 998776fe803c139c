/*
 * Runs the GM99 in-app purchase flow and the pre-register reward flow on top of the shared
 * PurchaseManager helpers, using only static methods. startInAppPurchase saves the order and
 * starts an async third-party payment status query. It then sends unbound anonymous users through
 * a bind/upgrade detour that calls it again, and otherwise opens the Google Play purchase view
 * directly or through a payment-mode dialog. requestGoogleOrderId and deliverPurchase each sign
 * their request fields with the configured secret key and a fresh timestamp and post them
 * asynchronously. State is shared through the UserInformation singleton and the
 * PurchaseStateManager flags, so checkPreRegisterUser has to run before requestPreRegisterReward
 * for the reward data to exist.
 */
package com.lanrato.riversdk.gm99.purchase.flow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.UpdateDialog;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.flow.PaymentModeListener;
import com.lanrato.riversdk.core.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.gm99.purchase.service.PaymentGatewayService;
import com.lanrato.riversdk.gm99.purchase.manager.PurchaseStateManager;
import com.lanrato.riversdk.gm99.purchase.view.GM99ThirdPaymentDialog;
import com.lanrato.riversdk.gm99.webparams.BusinessCallUtil;
import com.lanrato.riversdk.gm99.webparams.WebViewLauncher;

import java.util.Map;

import org.json.JSONObject;

/**
 * Unqualified calls such as persistPurchaseInfo, fillUserInfo, openPurchase, notifyPurchaseResult
 * and showErrorThenNotify have no static import here, so they resolve to static members of
 * PurchaseManager or its ancestors.
 */
public class GM99PurchaseManager extends PurchaseManager {
    /**
     * Tag passed to every LogHelper call in this class.
     */
    public static final String TAG3 = "GM99PurchaseManagerImpl";

    /**
     * Entry point for a purchase: record the order, start the status query, then choose between
     * the bind detour, direct Google Play, or the mode dialog.
     */
    @RiverLogger
    public static void startInAppPurchase(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        // Runs before any branch, so the order is persisted even when the flow ends in the bind
        // detour or a cancel; it also runs again on the re-entry after a successful bind.
        persistPurchaseInfo(activity, purchaseInfo);

        // Query purchase status
        queryPurchaseStatus(activity, purchaseInfo);
        // Held as the PurchaseDao interface; the upgrade-bill flag written and read below lives in
        // this shared instance.
        PurchaseDao stateManager = PurchaseStateManager.getInstance();

        // Anonymous users that are not bound have to bind before paying.
        if (UserType.ANYNOMOUS_TYPE == UserInformation.getInstance().getUserType() &&
                !UserInformation.getInstance().isAuthFlag()) {

            LogHelper.i(TAG3, "sqSDKInAppPurchase userType:" + UserInformation.getInstance().getUserType()
                    + " isBind:" + UserInformation.getInstance().isAuthFlag());

            // Set before binding so that on the re-entry from bindUserAndPurchase, hasPending
            // reads this flag. While it stays set, the user gets the mode dialog even on the
            // googlePlay platform.
            stateManager.setUpgradeBill(activity, true);
            // Returns immediately; the purchase resumes only from the bind success callback, which
            // calls startInAppPurchase again.
            bindUserAndPurchase(activity, purchaseInfo, callback);
            return;
        }
        // Any value other than exactly "googlePlay", including null since equals is called on the
        // literal, routes to the mode dialog below.
        String publishPlatform = SdkInformation.getInstance().getDataBundle().getStringData(
                "RiverSDK.PublishPlatform");
        boolean hasPending = stateManager.isUpgradeBill(activity);
        // 原生渠道：Google Play
        if ("googlePlay".equals(publishPlatform) && !hasPending) {
            startGooglePlayPurchase(activity, purchaseInfo);
        } else {
            LogHelper.i(TAG3, "sqSDKInAppPurchase googlePlay:" + publishPlatform);
            showChooseRechargeModeDialog(activity, purchaseInfo, callback);
        }
    }

    /**
     * Check and grant the pre-register reward.
     * 提前判断是否需要给予奖励
     */
    @RiverLogger
    public static void requestPreRegisterReward(final Activity activity, String serverId, String roleId, String roleLevel) {
        final Context context = activity.getApplicationContext();
        if (!isPreRegisterSupported(context)) {
            LogHelper.d(TAG3, "checkUserFromGooglePreRegister invalid pre register!!");
            return;
        }
        // Returns only when both flags are false. Either isPurchaseAllowed or isFirstPurchase
        // being true lets the user through, and checkPreRegisterUser sets the latter when a
        // pre-register record is found.
        if (!UserInformation.getInstance().isPurchaseAllowed() && !UserInformation.getInstance().isFirstPurchase()) {
            LogHelper.d(TAG3, "用户不是来自于预注册！");
            return;
        }

        String productId = getPreRegisterProductId(context);
        LogHelper.i(TAG3, "getGooglePreRegisterRewardIfNeed productId=" + productId);

        //Check if had get the reward
        if (PurchaseStateManager.getInstance().isPreRegisterRewardClaimed(activity)) {
            LogHelper.i(TAG3, "you had get the pre-register reward. id=" + productId);
            return;
        }

        String productNumber = "1";
        // Builds an order with quantity "1" for the pre-register product, leaving the remaining
        // string fields empty except the last one.
        final PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleLevel, productNumber, serverId, productId, "", "", "1");
        purchaseInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());
        purchaseInfo.setUserId(UserInformation.getInstance().getUserId());
        // Called after the explicit account and user id setters, so whatever fillUserInfo fills is
        // applied on top of them.
        fillUserInfo(purchaseInfo);
        // Copies the Google API key from config into the static PlatformInfo before the gateway
        // call; checkPreRegisterUser does the same, so either path works first.
        String googleApi = SdkInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");
        PlatformInfo.setGoogleApiKey(googleApi);
        // 请求google pay SDK
        PaymentGatewayService.getInstance().getPreRegisterReward(activity, PlatformInfo.Platform.GOOGLEPLAY,
                purchaseInfo, UserInformation.getInstance().getPurchaseData(),
                new PurchaseCallback<Bundle>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        String errorMsg = "[ code = " + code + " ] " + msg;
                        LogHelper.w(TAG3, "getPreRegisterReward onFailure msg = " + errorMsg);
                        //清理本地预注册相关信息
                        if (code == 20051) {
                            clearPurchaseState(context);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG3, "getPreRegisterReward onCancel");
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> map) {
                        String errorMsg = "[ code = " + code + " ] " + msg;
                        LogHelper.w(TAG3, "getPreRegisterReward onError msg = " + errorMsg);
                        //清理本地预注册相关信息
                        if (code == 20051) {
                            // Same rule as onFailure: only code 20051 marks the reward claimed and
                            // drops the stored data.
                            clearPurchaseState(context);
                        }
                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        LogHelper.w(TAG3, "getPreRegisterReward onSuccess");
                        //获奖成功后，清理本地预注册相关信息
                        clearPurchaseState(context);
                    }
                });
    }

    /**
     * Marks the reward claimed, which makes requestPreRegisterReward stop at its claimed check,
     * and clears the purchase data the request would send.
     */
    private static void clearPurchaseState(Context context) {
        PurchaseStateManager.getInstance().markPreRegisterRewardClaimed(context);
        UserInformation.getInstance().clearPurchaseData();
    }

    @Deprecated
    public static void checkPreRegisterUser(final Activity activity) {
        Context context = activity.getApplicationContext();
        if (!isPreRegisterSupported(context)) {
            LogHelper.d(TAG3, "checkUserFromGooglePreRegister invalid pre register!!");
            return;
        }
        String productId = getPreRegisterProductId(context);
        LogHelper.i(TAG3, "checkUserFromGooglePreRegister productId=" + productId);

        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setProductId(productId);
        String googleApi = SdkInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");
        PlatformInfo.setGoogleApiKey(googleApi);
        PaymentGatewayService.getInstance().checkPreRegister(activity, PlatformInfo.Platform.GOOGLEPLAY, purchaseInfo, new PurchaseCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                LogHelper.i(TAG3, "checkUserFromGooglePreRegister onSuccess");
                // A null or empty bundle counts as "not pre-registered": firstPurchase is cleared,
                // so the reward request then depends only on isPurchaseAllowed.
                if (bundle == null || bundle.size() == 0) {
                    LogHelper.i(TAG3, "checkUserFromGooglePreRegister success, but not found preRegisterId!!!");
                    UserInformation.getInstance().setFirstPurchase(false);
                    return;
                }
                //found pre register reward
                RiverDataMonitor.getInstance().trackEvent("custom_pre_register_reward", "from_pre_register", "");
                // Purchase data is stored only when the bundle carries it, but firstPurchase is
                // set to true either way once the bundle is non-empty.
                if (bundle.containsKey("STORE_PURCHASE_DATA")) {
                    StorePurchaseData purchaseData = (StorePurchaseData) bundle.getSerializable("STORE_PURCHASE_DATA");
                    UserInformation.getInstance().setPurchaseData(purchaseData);
                }
                UserInformation.getInstance().setFirstPurchase(true);
            }

            @Override
            public void onFailure(int code, String msg) {
                String errorMsg = "[ code = " + code + " ] " + msg;
                LogHelper.w(TAG3, "checkUserFromGooglePreRegister onFailure msg = " + errorMsg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG3, "checkUserFromGooglePreRegister onCancel");
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> map) {
                String errorMsg = "[ code = " + code + " ] " + msg;
                LogHelper.w(TAG3, "checkUserFromGooglePreRegister onFailure msg = " + errorMsg);
            }
        });
    }

    /**
     * Lets the user pick Google Play, web recharge or cancel, and reports the outcome to the
     * caller's callback.
     */
    private static void showChooseRechargeModeDialog(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        LogHelper.i(TAG3, "showChooseRechargeModeDialog");
        new GM99ThirdPaymentDialog(activity, new PaymentModeListener() {
            @Override
            public void onGooglePlayPayment() {
                // Tags the order as coming from this dialog; requestGoogleOrderId later sends this
                // value as channelSource, while the direct path leaves it unchanged.
                purchaseInfo.setChannelSource("thirdPage");
                startGooglePlayPurchase(activity, purchaseInfo);
            }

            @Override
            public void onThridPayment() {
                String msg = activity.getString(ResourceUtils.getStringId(activity, "r1_thrid_payment_close"));
                // The caller is told 20070 before the web page opens, so the game treats the
                // in-app purchase as ended while the user carries on in the browser view.
                showErrorThenNotify(purchaseInfo, 20070, msg, callback);
                RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part");
                Bundle bundle = new Bundle();
                // The whole order is serialized under "purchase_info" so the signed recharge URL
                // can be built from its fields.
                bundle.putSerializable("purchase_info", purchaseInfo);
                String url = WebViewLauncher.buildSignedWebUrl(activity, WebViewUtil.WebType.RECHARGE, bundle);
                WebViewLauncher.openUrl(activity, url);
            }

            @Override
            public void onCancel() {
                String msg = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_cancel_text"));
                // A dismissed dialog is reported with code -1 and the localized cancel text.
                notifyPurchaseResult(purchaseInfo, -1, msg, callback);
            }
        }).show();
    }

    /**
     * Records whether the third-party payment status query succeeded; it runs async and does not
     * block startInAppPurchase.
     */
    public static void queryPurchaseStatus(final Activity activity, final PurchaseInfo purchaseInfo) {
        BusinessCallUtil.doGetThirdPaymentStatus(activity, purchaseInfo, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                // 查询成功后，更新已绑定状态
                PurchaseStateManager.getInstance().setThirdPaymentStatus(activity, true);
            }

            @Override
            public void onFailure(int code, String msg) {
                // 查询失败后，更新未绑定状态
                PurchaseStateManager.getInstance().setThirdPaymentStatus(activity, false);
            }

            @Override
            public void onError(int code, String msg) {
                // 查询失败后，更新未绑定状态
                PurchaseStateManager.getInstance().setThirdPaymentStatus(activity, false);
                // Only transport-level errors are also tracked as purchase failures; onFailure
                // just sets the flag.
                trackPurchaseFailure(purchaseInfo, code, msg);
            }
        });
    }

    /**
     * Checks the bind status on the server. On success it resumes the purchase; code 90001 leads
     * to the upgrade dialog, and every other failure ends the purchase with code 0.
     */
    private static void bindUserAndPurchase(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        BusinessCallUtil.getUserBindStatus(activity, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                LogHelper.i(TAG3, "sqSDKInAppPurchase bind success!");
                UserInformation.getInstance().setAuthFlag(true);
                // Stores the bound account name from BINDING_USER; optString gives an empty string
                // when the key is missing.
                UserInformation.getInstance().setAccountName(data.optString("BINDING_USER"));
                // Re-entry: authFlag is now true, so the anonymous check in startInAppPurchase no
                // longer matches and the flow continues to platform selection.
                startInAppPurchase(activity, purchaseInfo, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG3, "sqSDKInAppPurchase bind failed!");
                if (90001 == code) {// unbound user: ask to upgrade the account
                    UserInformation.getInstance().setAuthFlag(false);
                    showUpdateAccountDialog(activity, purchaseInfo, callback);
                } else {
                    notifyPurchaseResult(purchaseInfo, 0, msg, callback);
                }
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG3, "sqSDKInAppPurchase request user bind info fail! net error=" + msg);
                // Prefixes the network error, for example "timeout" becomes "[10001]timeout"
                // before it is reported with code 0.
                msg = "[10001]" + msg;
                notifyPurchaseResult(purchaseInfo, 0, msg, callback);
            }
        });
    }

    /**
     * Offers an account upgrade; either button ends the current purchase with code -1, so the user
     * must start a new purchase after upgrading.
     */
    private static void showUpdateAccountDialog(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        final String cancelText = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_cancel_text"));
        String confirmText = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_confirm"));
        String content = activity.getString(ResourceUtils.getStringId(activity, "a1_dialog_upgrade_account"));
        // The dialog body shown is the a1_dialog_upgrade_info string.
        content = activity.getString(ResourceUtils.getStringId(activity, "a1_dialog_upgrade_info"));

        DialogCallback dialogCallback = new DialogCallback() {
            @Override
            public void onConfirm() {
                // Confirm still reports a cancel-coded result to the caller before opening the
                // upgrade web view, because payment does not continue in this flow.
                showErrorThenNotify(purchaseInfo, -1, cancelText, callback);
                WebViewLauncher.startWebView(activity, WebViewUtil.WebType.UPDATE, null);
            }

            @Override
            public void onCancel() {
                notifyPurchaseResult(purchaseInfo, -1, cancelText, callback);
            }
        };

        UpdateDialog dialog = new UpdateDialog.Builder()
                .setCancelText(cancelText)
                .setComfirmText(confirmText)
                .setContent(content)
                .setOnBtnClickListener(dialogCallback)
                .build(activity);

        dialog.show();
    }

    /**
     * The purchase view is opened by its fully qualified class name string, so moving or renaming
     * that class breaks this path without a compile error.
     */
    private static void startGooglePlayPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google");
        openPurchase(activity, "com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView", purchaseInfo);
    }

    /**
     * Asks the server for an order id for a Google Play product and passes it to
     * callback.onSuccess with code 1.
     */
    public static void requestGoogleOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails, final ResultCallback<String> callback) {
        LogHelper.d(TAG3, "getOrderId purchaseProductDetails:" + purchaseProductDetails);
        fillUserInfo(purchaseInfo);
        String localCurrency = purchaseProductDetails.getCurrencyCode();
        // The price in micros is sent as localMoney and is also part of the signature.
        String local = purchaseProductDetails.getPriceMicros();
        String timeStamp = ActivityUtils.getTimeStamp();
        String userId = UserInformation.getInstance().getUserId();
        String secretKey = SdkInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        // The concatenation order must match the server. For example, key "k", game "g", server
        // "s1", account "a", product "p", cpOrder "c", micros "990000", currency "USD" and
        // timestamp "t" give "kgs1apc990000USDt" before encryption.
        String source = secretKey + gameId + purchaseInfo.getServerId()
                + loginAccount + purchaseInfo.getProductId()
                + purchaseInfo.getCpOrderId() + local + localCurrency
                + timeStamp;
        String sign = EncryptUtil.encrypt(source);
        Bundle bundle = new Bundle();
        bundle.putString("productId", purchaseInfo.getProductId());
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("roleName", purchaseInfo.getRoleName());
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        bundle.putString("remark", purchaseInfo.getRemark());
        bundle.putString("channelSource", purchaseInfo.getChannelSource());
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("userId", userId);
        bundle.putString("localMoney", local);
        bundle.putString("localCurrency", localCurrency);
        bundle.putString("sign", sign);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("serverId", purchaseInfo.getServerId());

        RequestEntity entity = new RequestEntity(bundle);
        HttpRequestManager.getInstance()
                .postAsync(activity, "https://pay.store.example/google_play/submit", entity, false, new ResponseCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject data) {
                        if (data != null) {
                            int result = data.optInt("result");
                            String msg = data.optString("msg");
                            // Only result 1 counts as success, and the order id is read from the
                            // nested data object; any other result is passed on as onFailure(0,
                            // msg).
                            if (result == 1) {
                                JSONObject jsonObject = data.optJSONObject("data");
                                callback.onSuccess(1, jsonObject.optString("orderId"));
                            } else {
                                callback.onFailure(0, msg);
                            }
                        }
                    }

                    @Override
                    public void callbackError(String error) {
                        // Transport errors are mapped to code 10001, the same code
                        // bindUserAndPurchase puts in front of its network errors.
                        callback.onError(10001, error);
                    }
                });

    }

    /**
     * Posts the store receipt for delivery and returns the same StorePurchaseData object on
     * success.
     */
    public static void deliverPurchase(Activity activity, PurchaseInfo purchaseInfo, final StorePurchaseData storePurchaseData, final ResultCallback<StorePurchaseData> callback) {
        LogHelper.d(TAG3, "requestServerDeliver storePurchaseData:" + storePurchaseData);
        RequestEntity entity = buildDeliverRequest(purchaseInfo, storePurchaseData);
        // Added after the build so buildDeliverRequest stays reusable; this call marks the request
        // with retry "0".
        entity.put("retry", "0");
        // The target URL travels inside the entity from buildDeliverRequest and is removed here,
        // so it is not posted as a form field.
        String url = entity.remove("url");
        HttpRequestManager.getInstance()
                .postAsync(activity, url, entity, false, new ResponseCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject data) {
                        if (data != null) {
                            int result = data.optInt("result");
                            String msg = data.optString("msg");
                            if (result == 1) {
                                callback.onSuccess(1, storePurchaseData);
                                //支付成功，收集美元金额
                                trackPurchaseDollars(data.optJSONObject("data"));
                            } else {
                                callback.onFailure(0, msg);
                            }
                        }
                    }

                    @Override
                    public void callbackError(String error) {
                        if (callback != null) {
                            callback.onError(10001, error);
                        }
                    }
                });
    }

    /**
     * Reads "money" from the delivery response and reports it as a float. For example, "4.99"
     * becomes 4.99f; missing or empty values are skipped, and values that fail to parse are caught
     * and only printed.
     */
    private static void trackPurchaseDollars(JSONObject data) {
        if (data != null) {
            String money = data.optString("money");
            LogHelper.i(TAG3, "purchase dollars=" + money);
            if (!TextUtils.isEmpty(money)) {
                try {
                    RiverDataMonitor.getInstance().trackNDollars(Float.valueOf(money));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the signed delivery request. The signature covers the secret key, the raw purchase
     * data, the store signature, the developer payload and the timestamp, in that order.
     */
    public static RequestEntity buildDeliverRequest(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData) {
        fillUserInfo(purchaseInfo);
        String timeStamp = ActivityUtils.getTimeStamp();
        String secretKey = SdkInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String source = secretKey +
                storePurchaseData.getOriginPurchaseData() +
                storePurchaseData.getSignature() +
                storePurchaseData.getDeveloperPayload() + timeStamp;
        String sign = EncryptUtil.encrypt(source);
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("productId", storePurchaseData.getProductId());
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        bundle.putString("purchaseData", storePurchaseData.getOriginPurchaseData());
        bundle.putString("dataSignature", storePurchaseData.getSignature());
        // The developer payload from the store purchase is sent to the server under the name
        // orderId.
        bundle.putString("orderId", storePurchaseData.getDeveloperPayload());
        bundle.putString("gameCode", gameCode);
        // Carried as a field only so deliverPurchase can pull it out as the POST target.
        bundle.putString("url", "https://pay.store.example/google_play/callback");

        // User and role fields are added only when purchaseInfo is non-null; the signed receipt
        // fields above are always present.
        if (purchaseInfo != null) {
            bundle.putString("loginAccount", purchaseInfo.getLoginAccount());
            bundle.putString("isReward", purchaseInfo.isReward());
            bundle.putString("userId", purchaseInfo.getUserId());
            bundle.putString("serverId", purchaseInfo.getServerId());
            bundle.putString("roleName", purchaseInfo.getRoleName());
            bundle.putString("roleId", purchaseInfo.getRoleId());
        }
        RequestEntity entity = new RequestEntity(bundle);
        return entity;
    }
}
