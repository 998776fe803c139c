/*
 * Implements the GM99 flavour of the SDK API as a subclass of BaseApiImpl, turning each
 * game-facing call into work for the login, purchase, web view, floating view, share and tracking
 * managers. sqSDKInit must run first: it sets the events base URL and initialises the singletons,
 * and later calls read the config map and data bundle that SdkInformation loads there. Login,
 * purchase and web view calls share state through SDKCallbackInstance. Each of them registers the
 * game's callback under a type before starting a flow; the login paths later unregister it to
 * deliver the result. sqSDKReportServerCode records the chosen server and role and triggers the
 * follow-up work that needs a role.
 */
package com.lanrato.riversdk.gm99;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.adplatform.AdChannelManager;
import com.lanrato.riversdk.core.adplatform.AdSdkManager;
import com.lanrato.riversdk.core.base.BaseApiImpl;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.constant.Constants;
import com.lanrato.riversdk.core.facebook.manager.FacebookManager;
import com.lanrato.riversdk.core.firebase.AppInstanceIdReporter;
import com.lanrato.riversdk.core.firebase.cache.FirebaseConfigCache;
import com.lanrato.riversdk.core.firebase.helper.FirebaseHelper;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.log.LogStrategy;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.net.chunks.NetTaskPoolExecutor;
import com.lanrato.riversdk.core.popup.PopupInfo;
import com.lanrato.riversdk.core.popup.PopupListener;
import com.lanrato.riversdk.core.popup.PopupManager;
import com.lanrato.riversdk.core.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.control.ResupplyPlugin;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.share.AwardShareBase;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.util.AesWrapper;
import com.lanrato.riversdk.core.util.PurchaseHelper;
import com.lanrato.riversdk.core.util.UpdateManager;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.gm99.event.GameEventManager;
import com.lanrato.riversdk.gm99.share.ShareAction2;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.login.dao.LoginDao;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManager;
import com.lanrato.riversdk.gm99.login.view.AccountWarnDialog;
import com.lanrato.riversdk.gm99.purchase.service.PaymentGatewayService;
import com.lanrato.riversdk.gm99.purchase.flow.GM99PurchaseManager;
import com.lanrato.riversdk.gm99.webparams.ApiConfigHelper;
import com.lanrato.riversdk.gm99.webparams.BusinessCallUtil;
import com.lanrato.riversdk.gm99.webparams.WebParamsBuilder;
import com.lanrato.riversdk.gm99.webparams.WebViewLauncher;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@RiverLogger
public class GM99SDKApi extends BaseApiImpl{

    /**
     * Log tag used by every LogHelper call in this class.
     */
    public static final String TAG = "GM99SDKApi";

    @Override
    public void sqSDKInit(final Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInit activity=" + activity + " callback=" + callback);
        // The application context is kept for initialisers that may hold it longer than the
        // launching activity lives.
        final Context context = activity.getApplicationContext();
        // Set before the log parameters and the other initialisers below, so anything that reads
        // Constants.baseUrl during init sees this value.
        Constants.baseUrl = "https://eventsapi.sdk.example/";
        initLogParams(context, "RiverSDK_GM99");
        // Loads the SDK configuration that initAdSdk, the silent-error flag and handleInit read
        // further down, so this must come before those steps.
        SdkInformation.getInstance().init(context, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().init(context);
        // Logout is called straight after the user state is initialised, before any login flow in
        // this class has run in this session.
        UserInformation.getInstance().logout(context);
        initSDKLocale(context);
        // Reads the config map that the SdkInformation.init call above has just loaded.
        initAdSdk(context, SdkInformation.getInstance().getConfigMap());
        facebookInit(context);
        // The three dialog texts are looked up from string resources by name, so each name must
        // exist in the app's resources.
        UpdateManager.checkUpdate(activity, "https://passport.sdk.example/startup_login_cv",
                ResourceUtils.getString(context, "a1_sdk_update_dialog_text"),
                ResourceUtils.getString(context, "a1_sdk_update_message"),
                ResourceUtils.getString(context, "a1_sdk_update_btn_text"));
        FloatViewManager.getInstance().init(context);
        AesWrapper.getInstance().init(context);
        // The resupply plugin is given the payment gateway singleton to work with.
        ResupplyPlugin.getInstance().init(context, PaymentGatewayService.getInstance());
        ApiConfigHelper.init(context);
        // Uses the application context rather than the activity, matching the other initialisers.
        PurchaseManager.checkPurchaseHistory(activity.getApplicationContext());
        // The flag comes from the config data bundle and defaults to false when the key is absent,
        // so error dialogs stay enabled unless the config turns them off.
        PurchaseHelper.setSilent(SdkInformation.getInstance().getDataBundle().getBoolData("RiverSDK.HideErrorDialog", false));

        NetTaskPoolExecutor.init(context);

        LogStrategy.init();
        RiverDataMonitor.getInstance().trackSDKInit();

        // Hands the config data bundle and the game's init callback to the base class, which
        // decides when and how the callback is answered.
        handleInit(context, SdkInformation.getInstance().getDataBundle(), callback);

        // firebase remote config
        FirebaseHelper.getInstance().fetchRemoteConfig(activity, new FirebaseHelper.RemoteConfigCallback() {
            @Override
            public void onComplete(FirebaseRemoteConfig config) {
                // Condition and popup keys are built from the context by RemoteConfigManager,
                // while the prediction key is a fixed name.
                String conditionJSON = config.getString(RemoteConfigManager.getConditionKey(context));
                String predicEvts = config.getString("predictionEvents");
                String popupJson = config.getString(RemoteConfigManager.getPopupConfigKey(context));
                // Each fetched string is passed on as read, with no local parsing here;
                // PopupManager later uses the parsed popup config in handleReportServerApi.
                RemoteConfigManager.getInstance().checkPredictionEvents(context, predicEvts);
                RemoteConfigManager.getInstance().saveConditionEvent(context, conditionJSON);
                PopupManager.getInstance().parseConfig(popupJson);
            }
        });

        // The ad SDK manager is initialised again here with the activity, after initAdSdk passed
        // it the context, config and signed install parameters.
        AdSdkManager.getInstance().init(activity);
        // Runs on a thread from ThreadHelper, so reporting the instance id does not hold up the
        // rest of init.
        reportInstanceId(context);

        // Sends tracked web operations that are already stored, as the last init step.
        WebOperationTrackManager.getInstance().reportExistedOperations();
    }

    /**
     * Wraps AppInstanceIdReporter in a Runnable posted through ThreadHelper; the context is
     * captured as final so the Runnable can use it later.
     */
    private void reportInstanceId(final Context context) {
        LogHelper.d(TAG, "reportInstanceId context=" + context);
        ThreadHelper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AppInstanceIdReporter.reportInstanceId(context);
            }
        });
    }

    /**
     * Builds the signed parameter bundle the ad SDK manager needs to report install info. The sign
     * is EncryptUtil.encrypt over gameId, gameCode, timeStamp and secretKey joined in that order:
     * with gameId "101", gameCode "abc" and timeStamp "12345", the input is "101abc12345" followed
     * by the key. The secret key goes only into the sign, never into the bundle, so the receiver
     * must rebuild the string in the same order.
     */
    private void initAdSdk(Context context, DataMap sdkConfigMap) {
        LogHelper.d(TAG, "initAdSdk context=" + context + " sdkConfigMap=" + sdkConfigMap);
        // A fresh timestamp for each call, so each init produces a different sign.
        String timeStamp = ActivityUtils.getTimeStamp();
        String secretKey = sdkConfigMap.getStringData("SECRETKEY");
        String gameId = sdkConfigMap.getStringData("PRODUCTID");
        String gameCode = sdkConfigMap.getStringData("GAMECODE");
        String encryptText = EncryptUtil.encrypt(gameId + gameCode + timeStamp + secretKey);
        Bundle param = new Bundle();
        param.putString("gameId", gameId);
        param.putString("timeStamp", timeStamp);
        param.putString("gameCode", gameCode);
        param.putString("sign", encryptText);
        param.putString("url", "https://passport.sdk.example/installInfo");

        // The raw config map is passed along with the bundle, so the ad manager can read other
        // config keys itself.
        AdSdkManager.getInstance().initAdSdk(context, sdkConfigMap, param);
    }

    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKAutoLogin activity=" + activity + " callback=" + callback);
        // The wrapper is registered before autoLogin starts, so the login manager can find it
        // through SDKCallbackInstance while the flow runs.
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.LOGIN, wrappLoginSDKCallback(activity, callback));
        GM99LoginManager.getInstance().autoLogin(activity, true, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> msg) {
                LogHelper.i(TAG, "sqSDKAutoLogin success!");
                GM99LoginManager.getInstance().showWelcomeDialog(activity);
                // Unregistering both returns the wrapper and clears the LOGIN slot, so a second
                // result for the same login has only the raw callback to fall back on.
                SDKCallback2 wrapCab = SDKCallbackInstance.getInstance().unregister(SDKCallbackInstance.SDKCallbackType.LOGIN);
                (wrapCab == null ? callback : wrapCab).onResult(code, msg);
            }

            @Override
            public void onFailure(int code, String error) {
                LogHelper.w(TAG, "autologin fail! statusCode = " + code + " errorMsg=" + error);
                SDKCallback2 wrapCab = SDKCallbackInstance.getInstance().unregister(SDKCallbackInstance.SDKCallbackType.LOGIN);
                errorCallback(code, error, wrapCab == null ? callback : wrapCab);
            }

            @Override
            public void onError(int code, String error) {
                LogHelper.w(TAG, "autologin error! statusCode = " + code + " errorMsg=" + error);
                SDKCallback2 wrapCab = SDKCallbackInstance.getInstance().unregister(SDKCallbackInstance.SDKCallbackType.LOGIN);
                errorCallback(code, error, wrapCab == null ? callback : wrapCab);
            }
        });
    }

    /**
     * Returns an SDKCallback that runs checkAccountBan on the user info and then forwards the same
     * status code and map unchanged to the game's callback. The ban dialog is therefore shown
     * before the game learns the login result.
     */
    private SDKCallback wrappLoginSDKCallback(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "wrappLoginSDKCallback activity=" + activity + " callback=" + callback);
        return new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> userInfo) {
                checkAccountBan(activity, userInfo);
                callback.onResult(statusCode, userInfo);
            }
        };
    }

    @Override
    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGuestLogin activity=" + activity + " callback=" + callback);
        // Guest login uses the anonymous user type; the shared login helper does the rest.
        login(activity, UserType.ANYNOMOUS_TYPE, callback);
    }

    @Override
    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKFacebookLogin activity=" + activity + " callback=" + callback);
        login(activity, UserType.FACEBOOK_TYPE, callback);
    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentLoginView activity=" + activity + " callback=" + callback);
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        GM99LoginManager.getInstance().startLoginView(activity);
    }

    /**
     * Shows the ban warning only when accountBan is exactly "1" and banStartDate is non-empty. For
     * example, accountBan "1" with a start date shows the dialog with that date; accountBan "0",
     * or "1" with no date, shows nothing.
     */
    private void checkAccountBan(Activity activity, Map<String, String> userInfo) {
        LogHelper.d(TAG, "checkAccountBan activity=" + activity + " params=" + userInfo);
        String banTime = userInfo.get("banStartDate");
        if ("1".equals(userInfo.get("accountBan")) && !TextUtils.isEmpty(banTime)) {
            new AccountWarnDialog(activity, banTime).show();
        }
    }

    /**
     * Shared body of the guest and Facebook logins. It follows the same register, unregister and
     * fallback pattern as sqSDKAutoLogin, but calls GM99LoginManager.login with the user type and
     * two empty strings.
     */
    private void login(final Activity activity, final UserType type, final SDKCallback callback) {
        LogHelper.d(TAG, "login activity=" + activity + " type=" + type + " callback=" + callback);
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.LOGIN, wrappLoginSDKCallback(activity, callback));
        GM99LoginManager.getInstance().login(activity, true, type, "", "", new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> userInfoMap) {
                LogHelper.i(TAG, "login success! type = " + type.name());
                GM99LoginManager.getInstance().showWelcomeDialog(activity);
                SDKCallback2 wrapCab = SDKCallbackInstance.getInstance().unregister(SDKCallbackInstance.SDKCallbackType.LOGIN);
                (wrapCab == null ? callback : wrapCab).onResult(code, userInfoMap);
                // After a successful login from inside the SDK's own login screen, that screen is
                // closed. The instanceof test is false for null, so a null activity skips finish.
                if (activity != null && activity instanceof SDKLoginActivity) {
                    activity.finish();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                LogHelper.w(TAG, "login fail! type = " + type.name() + "statusCode = " + code + " errorMsg=" + error);
                SDKCallback2 wrapCab = SDKCallbackInstance.getInstance().unregister(SDKCallbackInstance.SDKCallbackType.LOGIN);
                errorCallback(code, error, wrapCab == null ? callback : wrapCab);
            }

            @Override
            public void onError(int code, String error) {
                LogHelper.w(TAG, "login net error! type = " + type.name() + " errorMsg=" + error);
                SDKCallback2 wrapCab = SDKCallbackInstance.getInstance().unregister(SDKCallbackInstance.SDKCallbackType.LOGIN);
                errorCallback(code, error, wrapCab == null ? callback : wrapCab);
            }
        });
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        handleReportServerApi(activity, serverCode, roleId, roleName, "", "", "");
    }

    @Override
    public void sqSDKReportServerCode(final Activity activity, Bundle bundle) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " paramsBundle=" + bundle);
        // A null bundle only logs and returns; nothing is reported and the game gets no signal.
        if (bundle == null) {
            LogHelper.e("msg", "params is null!!!");
            return;
        }
        // Each missing key defaults to an empty string, so handleReportServerApi never receives
        // null from this overload.
        final String serverCode = bundle.getString("serverCode", "");
        final String roleId = bundle.getString("roleId", "");
        final String roleName = bundle.getString("roleName", "");
        final String roleLevel = bundle.getString("roleLevel", "");
        final String vipLevel = bundle.getString("vipLevel", "");
        final String diamonds = bundle.getString("diamonds", "");
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                handleReportServerApi(activity, serverCode, roleId, roleName, roleLevel, vipLevel, diamonds);
            }
        });
    }

    /**
     * Saves the chosen server and role, reports them to the backend, then drives the features that
     * depend on a role: floating view, resupply, game events, pre-register reward, review dialog
     * and level-based popups. The role data is set on the floating view manager before the refresh
     * and function-list fetch, so both work with the new role.
     */
    private void handleReportServerApi(Activity activity, String serverCode, String roleId, String roleName, String roleLevel, String vipLevel, String diamonds) {
        LogHelper.d(TAG, "handleReportServerApi activity=" + activity + " serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " vipLevel=" + vipLevel + " diamonds=" + diamonds);
        RoleData roleData = new RoleData(serverCode, roleId, roleName, roleLevel, vipLevel, diamonds);
        // Role level is stored along with server and role, but VIP level and diamonds are not
        // passed to the DAO.
        LoginDao.getInstance().saveServerRole(activity, serverCode, roleId, roleName, roleLevel);
        reportServerCodeAndRoleInfo(activity, roleData);

        FloatViewManager.getInstance().setRoleData(roleData);
        FloatViewManager.getInstance().refreshFloatView(activity);
        FloatViewManager.getInstance().fetchFunctionList(activity);
        ResupplyPlugin.getInstance().handleEnterServer(activity);

        // The three game events are raised in this order: server entered, role updated, login
        // ready.
        GameEventManager.getInstance().onServerEntered(activity);
        GameEventManager.getInstance().onRoleUpdated(activity);
        GameEventManager.getInstance().onLoginReady(activity);

        GM99PurchaseManager.requestPreRegisterReward(activity, serverCode, roleId, roleName);

        // game review.(on add server)
        GameReviewManager.getInstance().getSDKReviewConfig(activity);

        // Setting the listener replaces any earlier one, and this one captures roleId from the
        // current call, so the review page always opens with the most recently reported role.
        GameReviewManager.getInstance().setReviewDialogListener(new GameReviewManager.ReviewDialogListener() {
            @Override
            public void openBrowserWithSession(Activity activity, String url) {
                Bundle extras = new Bundle();
                extras.putString("url", url);
                extras.putString("roleId", roleId);
                // The review URL goes in the extras with the role id and is passed through
                // buildSignedWebUrl as a CUSTOM web type before it is opened.
                String buildSignedWebUrl = WebViewLauncher.buildSignedWebUrl(activity, WebViewUtil.WebType.CUSTOM, extras);
                WebViewLauncher.openUrl(activity, buildSignedWebUrl);
            }
        });

        // Popups are picked by the role level string; with the no-level overload the value is an
        // empty string.
        PopupManager.getInstance().showOnValue(activity, roleLevel, new PopupListener() {
            @Override
            public void showWindow(PopupInfo info) {
                // The popup page opens in a transparent web view with no toolbar that closes on
                // back.
                WebviewOptions options = new WebviewOptions();
                options.setTransparent(true);
                options.setBackToFinish(true);
                options.setHideToolbar(true);
                Bundle extras = new Bundle();
                extras.putParcelable("WEBVIEW_OPTIONS", options);
                
                Map<String, Object> queryParams = new HashMap<String, Object>();
                queryParams.put("pageNum", info.getPageNum());
                queryParams.put("hideWithinDays", info.getHideWidthinDays());
                // The page number and hide-within-days values are appended before buildSignedQuery
                // runs, so they are already part of the query it processes.
                String url = WebViewLauncher.appendParams(info.getShowUrl(), queryParams);
                url = WebParamsBuilder.buildSignedQuery(url);
                WebViewLauncher.openWebView(activity, url, extras);
            }
        });

    }

    /**
     * Sends the role data through BusinessCallUtil. Failures are tracked with code 10002 and
     * errors with 10001, so monitoring can tell a rejected report from one that did not complete;
     * the game is not informed either way.
     */
    private void reportServerCodeAndRoleInfo(final Activity activity, final RoleData roleData) {
        LogHelper.d(TAG, "reportServerCodeAndRoleInfo activity=" + activity + " roleData=" + roleData);
        BusinessCallUtil.reportServerCodeAndRoleInfo(activity, roleData, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                LogHelper.e(TAG, "sqSDKReportServerCode onSuccess");
            }

            @Override
            public void onFailure(int code, String error) {
                RiverDataMonitor.getInstance().trackAddServerFailed(roleData, 10002, error);
                LogHelper.e(TAG, "sqSDKReportServerCode onFailure statusCode = " + code + "errorMsg = " + error);
            }

            @Override
            public void onError(int code, String error) {
                RiverDataMonitor.getInstance().trackAddServerFailed(roleData, 10001, error);
                LogHelper.e(TAG, "sqSDKReportServerCode onError errorMsg = " + error);
            }
        });
    }

    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentUserCenterView activity=" + activity + " callback=" + callback);
        if (!UserInformation.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        WebViewLauncher.startWebView(activity, WebViewUtil.WebType.ACCOUNT, null);
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        LogHelper.d(TAG, "sqSDKPresentOnlineChatView activity=" + activity);
        if (!UserInformation.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }
        String url = WebViewLauncher.buildSignedWebUrl(activity, WebViewUtil.WebType.AUTOCHAT, null);
        WebViewLauncher.openUrl(activity, url);
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentFAQView activity=" + activity + " callback=" + callback);
        if (!UserInformation.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        String url = WebViewLauncher.buildSignedWebUrl(activity, WebViewUtil.WebType.FAQ, null);
        WebViewLauncher.openUrl(activity, url);
    }

    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentUserBindCenter activity=" + activity + " callback=" + callback);
        if (!UserInformation.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        WebViewLauncher.startWebView(activity, WebViewUtil.WebType.UPDATE, null);
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentNoticeView context=" + context + " callback=" + callback);
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        WebViewLauncher.startWebView((Activity) context, WebViewUtil.WebType.ANNOUNCEMENT, null);
    }

    @Override
    public void sqSDKOpenLink(final Activity activity, final String url, final ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + activity + " url=" + url + " callback=" + callback);
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
                WebViewLauncher.openUrl(activity, WebParamsBuilder.buildSignedQuery(url));
            }
        });
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverCode, String productId, String cpOrderId, String extrasParams, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverCode + " productId=" + productId + " cpOrderId=" + cpOrderId + " remark=" + extrasParams + " callback=" + callback);
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverCode, productId, cpOrderId, "", extrasParams, 1, callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverCode, String productId, String cpOrderId, String extrasParams, int pruchaseType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverCode + " productId=" + productId + " cpOrderId=" + cpOrderId + " remark=" + extrasParams + " purchaseType=" + pruchaseType + " callback=" + callback);
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverCode, productId, cpOrderId, "", extrasParams, pruchaseType, callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverCode, String productId, String cpOrderId, String cpProductId, String extrasParams, int purchaseType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverCode + " productId=" + productId + " cpOrderId=" + cpOrderId + " cpProductId=" + cpProductId + " remark=" + extrasParams + " pruchaseType=" + purchaseType + " callback=" + callback);
        if (ActivityUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }
        PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, roleLevel, serverCode, productId, cpOrderId, cpProductId, extrasParams, purchaseType);
        handlePurchase(activity, purchaseInfo, callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle paramsBundle, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " paramsBundle=" + paramsBundle + " callback=" + callback);
        if (ActivityUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }
        PurchaseInfo purchaseInfo = convertPurchaseInfo(paramsBundle);
        handlePurchase(activity, purchaseInfo, callback);
    }

    /**
     * Resolves the error-dialog colour, then verifies the purchase. A failed check is passed to
     * PurchaseHelper.purchase with its status code and message, and no purchase starts. A passed
     * check wraps the callback, registers it under PURCHASE and starts the GM99 purchase flow with
     * that same wrapper.
     */
    private void handlePurchase(Activity activity, PurchaseInfo info, SDKCallback callback) {
        LogHelper.d(TAG, "handlePurchase activity=" + activity + " purchaseInfo=" + info + " callback=" + callback);
        // The colour is looked up by resource name, so that resource must exist or the lookup
        // cannot produce a valid id.
        int color = activity.getResources().getColor(ResourceUtils.getColorId(activity, "a1_purchase_error_dialog_theme_color"));
        VerifyResult result = verifyPurchase(activity, info);
        if (!result.isVaild()) {
            PurchaseHelper.purchase(activity,color, info,
                    result.getStatusCode(), result.getMsg(), callback);
            return;
        }

        SDKCallback wrapCallback = PurchaseHelper.wrapCallback(activity, info, color, callback);
        // Registration happens before startInAppPurchase, so the wrapper is in SDKCallbackInstance
        // before the flow begins.
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.PURCHASE, wrapCallback);
        GM99PurchaseManager.startInAppPurchase(activity, info, wrapCallback);
    }

    @Override
    public void sqSDKLogout(final Context context, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKLogout context=" + context + " callback=" + callback);
        UserType type = UserInformation.getInstance().getUserType();
        LogHelper.i(TAG, "sqSDKLogout userType = " + type);
        GM99LoginManager.getInstance().logout(context, type, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> msg) {
                LogHelper.i(TAG, "sqSDKLogout success!");
                FloatViewManager.getInstance().release();
                LoginDao.getInstance().saveFloatViewFunInfo(context, null);
                // With the stored URL now empty, sqSDKOpenWebFloatView opens nothing until a new
                // URL is saved.
                LoginDao.getInstance().setFloatViewUrl(context, "");
                FirebaseConfigCache.getInstance().save(context, "");
                callback.onResult(code, msg);
            }

            @Override
            public void onFailure(int code, String error) {
                LogHelper.w(TAG, "sqSDKLogout fail! msg=" + error);
                errorCallback(code, error, callback);
            }

            @Override
            public void onError(int code, String error) {
                LogHelper.e(TAG, "sqSDKLogout net error! msg=" + error);
                errorCallback(code, error, callback);
            }
        });
    }
    
    @Override
    public void sqSDKTrackGameEvent(String eventName, String eventKey, String eventValue) {
        LogHelper.d(TAG, "sqSDKTrackGameEvent eventName="  + eventName + " eventKey=" + eventKey + " eventValue=" + eventValue);
        LogHelper.i(TAG, "sqSDKTrackGameEvent eventName=" + eventName + ",eventKey=" + eventKey + ",eventValue=" + eventValue);
        // Tracking happens at once on the caller's thread; only the review check below is moved to
        // the UI thread.
        RiverDataMonitor.getInstance().trackGameEvent(eventName, eventKey, eventValue);//add game events
        // On the main thread: the review check may build and show a dialog.
        ThreadHelper.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The current activity is read when the Runnable runs, not when the event was
                // tracked.
                Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
                GameReviewManager.getInstance().checkShowReviewDialog(activity, eventKey, eventValue);
            }
        });
    }

    @Override
    public void sqSDKFacebookShare(Activity activity, String activityId, String serverId, String roleId, String roleName, String iconUrl, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKFacebookShare activity=" + activity + " id=" + activityId + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName + " path=" + iconUrl + " callback=" + callback);
        Bundle extras = new Bundle();
        extras.putString("FBSOCIAL_APP_HOST", "https://fbapps.sdk.example/");
        extras.putString("SECRETKEY", "YOUR_SECRET_KEY");
        ShareAwardInfo awardInfo = new ShareAwardInfo(serverId, roleId, roleName, activityId);

        FacebookManager.getInstance().setConfig(extras);
        FacebookManager.getInstance().shareAward(activity, awardInfo, iconUrl, new AwardShareBase.OnFinishedCallback() {
            @Override
            public void onFinished(int code, String statusMsg) {
                Map<String, String> response = new HashMap<String, String>();
                response.put("msg", statusMsg);
                callback.onResult(code, response);
            }
        });
    }

    @Override
    public void sqSDKShareToSocialAPP(final Activity activity,final SocialType socialType, final String awardId, final String imagPath, final String serverId, final String roleId, final String roleName, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=" + activity + " socialType=" + socialType + " awardId=" + awardId + " imagPath="+imagPath+" serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName + " callback=" + callback);
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ShareAwardInfo info = new ShareAwardInfo(serverId, roleId, roleName, awardId);
                shareAction = new ShareAction2(activity, socialType, callback);
                shareAction.shareImageWithAward(info, imagPath);
            }
        });
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(final Activity activity, String serverCode, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKPresentFacebookSocialCenter activity=" + activity + " serverId=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        if (!UserInformation.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }

        Bundle paramsBundle = new Bundle();
        paramsBundle.putString("serverId", serverCode);
        paramsBundle.putString("roleId", roleId);
        paramsBundle.putString("roleName", roleName);

        paramsBundle.putString("appId", SdkInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID"));

        Bundle requestBundle = new Bundle();
        requestBundle.putString("FBSOCIAL_APP_HOST", "https://fbapps.sdk.example/");
        requestBundle.putString("SECRETKEY", "YOUR_SECRET_KEY");

        Intent intent = new Intent(activity, FacebookSocialActivity.class);
        intent.putExtra("PARAMS_BUNDLE", paramsBundle);
        intent.putExtra("REQUEST_BUNDLE", requestBundle);
        activity.startActivity(intent);
    }

    @Override
    public void sqSDKOpenWebFloatView(final Activity activity, String serverCode, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKOpenWebFloatView activity=" + activity + " serverId=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        if (!UserInformation.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }
        String url = LoginDao.getInstance().getFloatViewUrl(activity);
        LogHelper.i(TAG, "sqSDKOpenWebFloatView url = " + url);
        if (StringUtils.isNotEmpty(url)) {
            new FloatViewPresenter().statisticClick(activity, "1", "打开浮层", "open_window");
            Bundle params = new Bundle();
            params.putString("url", url);
            params.putString("roleId", roleId);
            params.putString("serverId", serverCode);
            params.putString("roleName", roleName);
            WebViewLauncher.startWebView(activity, WebViewUtil.WebType.FLOATVIEW_MENU, params);
        }
    }
    
    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback activity=" + activity + " callback=" + callback);
        AdChannelManager.getInstance().setCallback(new ResultCallback<Map<String, String>>() {

            @Override
            public void onSuccess(int statusCode, Map<String, String> msg) {
                callback.onResult(statusCode, msg);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                errorCallback(statusCode, error, callback);
            }

            @Override
            public void onError(int statusCode, String error) {
                errorCallback(statusCode, error, callback);
            }
        });
    }

    @Override
    public void onCreate(Activity activity) {
        LogHelper.d(TAG, "onCreate activity=" + activity);
        super.onCreate(activity);
        GameEventManager.getInstance().handleIntent(activity, activity.getIntent());
    }

    @Override
    public void onStart(Activity activity) {
        LogHelper.d(TAG, "onStart activity=" + activity);
        // Only logs and delegates; GM99 adds nothing at start.
        super.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        LogHelper.d(TAG, "onRestart activity=" + activity);
        super.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        LogHelper.d(TAG, "onResume activity=" + activity);
        // After the base class, the floating view manager gets the resumed activity.
        super.onResume(activity);
        FloatViewManager.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause activity=" + activity);
        super.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop activity=" + activity);
        super.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        LogHelper.d(TAG, "onDestroy activity=" + activity);
        super.onDestroy(activity);
        FloatViewManager.getInstance().release();
        GM99LoginManager.getInstance().release(activity.getApplicationContext());
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        LogHelper.d(TAG, "onNewIntent activity=" + activity + " intent=" + intent);
        super.onNewIntent(activity, intent);
        GameEventManager.getInstance().handleNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        super.onActivityResult(activity, requestCode, resultCode, data);
        GM99LoginManager.getInstance().handleActivityResult(activity, requestCode, resultCode, data);
    }
}
