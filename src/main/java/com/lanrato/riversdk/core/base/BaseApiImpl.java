/*
 * Serves as the shared base of the SDK's public API: it implements BaseApi with working defaults
 * and leaves init, auto, Facebook and guest login, logout, role reporting and the user center to
 * subclasses. Many login, view and purchase entry points are empty here, so they do nothing and
 * never call their callback unless a subclass overrides them. Helpers turn caller Bundles into
 * RoleData and PurchaseInfo, check purchases, and map failures onto the SDKCallback
 * result-code-plus-map form. The activity lifecycle methods pass events to the ad, deep-link,
 * share and Facebook managers; onResume loads config and refreshes the user, and onDestroy
 * releases those singletons. State is held mostly in the UserInformation and SdkInformation
 * singletons and in the protected shareAction field.
 */
package com.lanrato.riversdk.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppInfoUtils;
import com.lanrato.riversdk.common.utils.JsonFormatter;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.adplatform.AdSdkManager;
import com.lanrato.riversdk.core.auth.provider.AuthProvider;
import com.lanrato.riversdk.core.app.DebugManager;
import com.lanrato.riversdk.core.app.DeepLinkHandler;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.facebook.manager.FacebookManager;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.state.LoginStateChecker;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.presenter.PurchaseInstrumentation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.ShareAction;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.social.manager.SocialManager;
import com.lanrato.riversdk.core.util.SdkUtil;
import com.lanrato.riversdk.core.view.ExitDialog;
import com.lanrato.riversdk.core.webveiew.config.CacheExtensionConfig;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.router.Router;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseApiImpl implements BaseApi {
    /**
     * Used as the tag on every LogHelper call in this class.
     */
    public static final String TAG = "RiverSDKBaseApiImpl";
    /**
     * Nothing in this class assigns it; onDestroy and onActivityResult skip it while it is null.
     */
    protected ShareAction shareAction;

    @Override
    public void sqSDKInit(Activity activity) {
        // Passes a null callback, so a subclass's two-argument init must accept null.
        sqSDKInit(activity, null);
    }

    @Override
    public abstract void sqSDKInit(Activity activity, SDKCallback callback);

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int localLanguage) {
        LogHelper.i(TAG, "sqSDKSetLocalLanguage iso = " + localLanguage);
        // The code is stored before it is applied, so initSDKLocale later reuses it instead of the
        // LANGUAGE config value.
        UserInformation.getInstance().setAppLocale(localLanguage);
        Configuration configuration = SdkUtil.configureLocale(activity.getApplicationContext(), localLanguage);
        // The full locale comes from Locale.toString, which joins with an underscore (for example
        // "en_US"), while the fallback in initSDKLocale joins language and country with a hyphen.
        SdkUtil.configAppLanguage(configuration.locale.getLanguage(), configuration.locale.toString());
    }

    @Override
    public abstract void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    @Override
    public abstract void sqSDKFacebookLogin(Activity activity, SDKCallback callback);

    /**
     * Empty default: nothing happens and the callback is never invoked unless a subclass overrides
     * this; the same holds for the other empty entry points below.
     */
    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKPresentLoginView(final Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKNaverLogin(final Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKLineLogin(Activity activity, SDKCallback callback) {
    }

    @Override
    public void sqSDKBindPlatform( Activity activity, UserType userType, SDKCallback callback) {
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
    }

    @Override
    public abstract void sqSDKGuestLogin(Activity activity, SDKCallback callback);

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
    }

    @Override
    public abstract void sqSDKLogout(Context context, SDKCallback callback);

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode) {
        // Role id and name are sent as empty strings, not null.
        sqSDKReportServerCode(activity, serverCode, "", "");
    }

    @Override
    public abstract void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName);

    /**
     * Empty here; subclasses that implement the Bundle form can use convertRoleData to read it.
     */
    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle roleBundleData) {
    }

    /**
     * A null Bundle yields a default RoleData. Each key missing from the Bundle becomes "", and so
     * does one stored as a non-String type, because Bundle.getString returns the default in that
     * case; for example a roleLevel put with putInt(5) reads as "".
     */
    public RoleData convertRoleData(Bundle roleBundleData) {
        if (roleBundleData == null) return new RoleData();
        String serverCode = roleBundleData.getString("serverCode", "");
        String roleId = roleBundleData.getString("roleId", "");
        String roleName = roleBundleData.getString("roleName", "");
        String roleLevel = roleBundleData.getString("roleLevel", "");
        String vipLevel = roleBundleData.getString("vipLevel", "");
        String diamonds = roleBundleData.getString("diamonds", "");

        return new RoleData(serverCode, roleId, roleName, roleLevel, vipLevel, diamonds);
    }

    @Override
    public abstract void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);

    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback) {

    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String money, String tagMoney, String currencyCode,
                                   String itemName, String itemId, String serverId, String orderId, SDKCallback callback) {
    }

    /**
     * Chooses the path by purchaseType: 1 goes to the nine-argument in-app purchase, 2 goes to
     * sqSDKSubscriptionPurchase, and any other value (for example 3) is only logged, so the
     * callback is never invoked.
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String money, String tagMoney, String currencyCode,
                                   String itemName, String itemId, String serverId, String orderId, int purchaseType, SDKCallback callback) {
        if (purchaseType == 1) { //内购
            sqSDKInAppPurchase(activity, money, tagMoney, currencyCode, itemName, itemId, serverId, orderId, callback);
        } else if (purchaseType == 2) { // 订阅
            sqSDKSubscriptionPurchase(activity, money, tagMoney, currencyCode, itemName, itemId, serverId, orderId, callback);
        } else {
            LogHelper.e(TAG, "sqSDKInAppPurchase purchaseType[" + purchaseType + "] error!");
        }
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String money, String tagMoney, String currencyCode,
                                   String itemName, String itemId, String serverId, String orderId,
                                   String extInfo, int purchaseType, SDKCallback callback) {
    }


    /**
     * Not part of BaseApi and empty here; it is reached only through purchaseType 2 above, so a
     * subclass must override it for subscriptions to do anything.
     */
    public void sqSDKSubscriptionPurchase(Activity activity, String money, String tagMoney, String currencyCode,
                                   String itemName, String itemId, String serverId, String orderId, SDKCallback callback) {

    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle purchaseBundleData, SDKCallback callback) {

    }

    /**
     * A null Bundle yields a default PurchaseInfo. A missing purchaseType defaults to 1 (in-app),
     * and each missing string becomes "".
     */
    public PurchaseInfo convertPurchaseInfo(Bundle purchaseBundleData) {
        if (purchaseBundleData == null) return new PurchaseInfo();

        int purchaseType = purchaseBundleData.getInt("purchaseType", 1);
        String serverId = purchaseBundleData.getString("serverId", "");
        String roleId = purchaseBundleData.getString("roleId", "");
        String roleName = purchaseBundleData.getString("roleName", "");
        String roleLevel = purchaseBundleData.getString("roleLevel", "");
        String productId = purchaseBundleData.getString("productId", "");
        // The Bundle keys differ from the field names here and below: cpOrderId becomes
        // productOrderId, productDesc becomes productName and remark becomes extra.
        String productOrderId = purchaseBundleData.getString("cpOrderId", "");
        String cpProductId = purchaseBundleData.getString("cpProductId", "");
        String tagCurrency = purchaseBundleData.getString("tagCurrency", "");
        String tagMoney = purchaseBundleData.getString("tagMoney", "");
        String productName = purchaseBundleData.getString("productDesc", "");
        String extra = purchaseBundleData.getString("remark", "");

        return new PurchaseInfo(purchaseType, roleId, roleName, roleLevel, serverId, productId, productOrderId,
                cpProductId, tagCurrency, tagMoney, productName, extra);
    }

    /**
     * Login is checked before the arguments, so a logged-out user with a bad purchase gets the
     * login message. Failures return valid=false with status 0 and a localized message; success
     * returns valid=true, status 1 and "SUCCESS".
     */
    protected VerifyResult verifyPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        // 是否已经登录
        boolean isLogin = UserInformation.getInstance().isLoggedIn();
        if (!isLogin) {
            LogHelper.w(TAG, "handlePurchase not login!");
            // Only the not-logged-in message gets the "[10002]" prefix; the invalid-argument
            // message is the bare resource string.
            String msg = "[10002]" + ResourceUtils.getString(activity, "r1_toast_login_info");
            return new VerifyResult(false, 0, msg);
        }

        //校验入参
        if (purchaseInfo == null || !purchaseInfo.isVaild()) {
            LogHelper.w(TAG, "handlePurchase params is invalid!!");
            String errorMsg = ResourceUtils.getString(activity, "r1_gp_purchase_error");
            return new VerifyResult(false, 0, errorMsg);
        }

        return new VerifyResult(true, 1, "SUCCESS");
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String eventId, String level) {
        // Sends the event to Firebase with a single "level" parameter; a null level is stored as a
        // null value.
        Map<String, Object> data = new HashMap<>();
        data.put("level", level);
        RiverDataMonitor.getInstance().withAnalytics(AnalyticsProvider.FIREBASE).trackEvent(eventId, data);
    }

    /**
     * params is a JSON object whose entries go with the event as text; other text sends none.
     */
    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventId, double valueToSum, String params) {
        Bundle parameters = new Bundle();
        try {
            // The JSON parse and the map conversion both happen before any key is put, so a
            // failure leaves the Bundle empty rather than half-filled.
            for (Map.Entry<String, String> entry : JsonFormatter.toMap(new JSONObject(params)).entrySet()) {
                parameters.putString(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "sqSDKReportFacebookEvent params=" + params);
        }
        // Runs even when the parse failed, so the event and valueToSum are still logged, with no
        // parameters.
        AppEventsLogger.newLogger(context).logEvent(eventId, valueToSum, parameters);
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
    }

    @Override
    @Deprecated
    public void sqSDKFacebookShare(Activity activity, String title, String descr, String imgUrl,
                                   String url, String quote, SDKCallback callback) {
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String title, String descr, String imgUrl) {
    }

    @Override
    @Deprecated
    public void sqSDKKakaoShare(Activity activity, String title, String descr, String imgUrl, String url, String btnTitle, SDKCallback sdkCallback) {

    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String title, String descr, String url) {
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
    }

    @RiverLogger
    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, final String sharePicPathUrl,
                                      final String picNetworkUrl, final String videoNetworkUrl, final SDKCallback callback) {
        // Final copies let the anonymous Runnable capture the arguments.
        final Activity activity_ = activity;
        final SocialType socialType_ = socialType;
        final String sharePicPathUrl_ = sharePicPathUrl;
        final String picNetworkUrl_ = picNetworkUrl;
        final String videoNetworkUrl_ = videoNetworkUrl;
        final SDKCallback callback_ = callback;
        // The share runs through ThreadHelper's executor rather than directly on the calling
        // thread, so this method can return before sharing finishes.
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SocialShareManager.getInstance().share(activity_, socialType_, sharePicPathUrl_, picNetworkUrl_, videoNetworkUrl_, callback_);
            }
        });
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, String description, String linkUrl, String mobileRollDeepLink, String rollDeepLink, SDKCallback callback) {

    }

    @RiverLogger
    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        // Delegates entirely to SocialShareManager; any result comes through the callback.
        SocialShareManager.getInstance().loginFacebook(activity, callback);
    }

    @RiverLogger
    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback) {
        SocialShareManager.getInstance().shareFacebookWithFriends(activity, title, message, callback);
    }

    @RiverLogger
    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, final SDKCallback callback) {
        // Adapts the ResultCallback to SDKCallback. A success passes its code and map through
        // unchanged, so callback must be non-null on that path; failure and error both go through
        // errorCallback, which skips a null callback and wraps the message as "msg".
        SocialShareManager.getInstance().getDeeplink(activity, intent, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int resultCode, Map<String, String> result) {
                callback.onResult(resultCode, result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                errorCallback(errorCode, errorMsg, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                errorCallback(errorCode, errorMsg, callback);
            }
        });
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {

    }

    @RiverLogger
    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        // On the first call the three Naver values are read from string resources and PlatformInfo
        // is set up before the view opens; once PlatformInfo reports Naver configured, later calls
        // go straight to opening.
        if (!PlatformInfo.configs.get(PlatformInfo.Platform.NAVER).isConfigured()) {
            String mStoreCafeId = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_cafeId");
            String mClientId = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_clientId");
            String mClientSecret = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_clientSecret");

            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView cafeId=" + mStoreCafeId);
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientId=" + mClientId);
            // Only whether the secret is present is logged, not its value.
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientSecret configured=" + StringUtils.isNotEmpty(mClientSecret));

            // If any of the three values is empty, PlatformInfo is left unconfigured, nothing
            // opens and only an error is logged, so the next call tries the resources again.
            if (StringUtils.isNotEmpty(mClientId)
                    && StringUtils.isNotEmpty(mStoreCafeId)
                    && StringUtils.isNotEmpty(mClientSecret)) {
                PlatformInfo.initNaver(mStoreCafeId, mClientId, mClientSecret, AppInfoUtils.getAppName(activity.getApplicationContext()));
                new SocialManager().create(PlatformInfo.Platform.NAVER).open(activity);
            } else {
                LogHelper.e(TAG, "sqSDKPresentNaverSDKMainView the params is empty!");
            }
        } else {
            new SocialManager().create(PlatformInfo.Platform.NAVER).open(activity);
        }

    }

    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback sdkCallback) {

    }

    @Override
    public boolean sqSDKhasLogin() {
        // Delegates to LoginStateChecker; UserInformation.isLoggedIn, used by verifyPurchase, is a
        // separate check.
        return LoginStateChecker.hasLogin();
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> productSkuList, SDKCallback callback) {
        // Defaults to purchaseType 1, matching the in-app default in convertPurchaseInfo.
        sqSDKRequestGoogleSkuDetail(activity, 1, productSkuList, callback);
    }

    @RiverLogger
    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int purchaseType, List<String> productSkuList, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        final Map<String, String> resultMap = new HashMap<>();
        // A null or empty list returns result 0 with a "msg" entry at once, and no store is
        // queried.
        if (productSkuList == null || productSkuList.size() == 0) {
            LogHelper.i(TAG, "sqSDKRequestGoogleSkuDetail the skuList is empty");
            resultMap.put("msg", "the skuList is empty!");
            callback.onResult(0, resultMap);
        } else {
            //初始化
            String storeName = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.Store");
            PlatformInfo.Platform platform_s;
            if ("oneStore".equals(storeName)) {
                String oneStoreApiKey = SdkInformation.getInstance().getConfigMap().getStringData("ONESTORE_API_KEY");
                String oneStoreAppId = SdkInformation.getInstance().getConfigMap().getStringData("ONESTORE_APPID");
                PlatformInfo.setOneStoreConfig(oneStoreAppId, oneStoreApiKey);
                platform_s = PlatformInfo.Platform.ONESTORE;
            } else {
                String mGoogleApiKey = SdkInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");
                PlatformInfo.setGoogleApiKey(mGoogleApiKey);
                platform_s = PlatformInfo.Platform.GOOGLEPLAY;
            }

            // The caller only ever sees result 1 with the JSON flattened by JsonFormatter, or
            // result 0 with a "msg" entry. Cancel becomes onFailure(-1, "cancel") and error
            // becomes onFailure, so the store's own error codes are dropped. resultMap is written
            // only on the failure path.
            PurchaseInstrumentation.getInstance().queryProductIdDetails(context, platform_s, purchaseType, productSkuList, new PurchaseCallback<JSONObject>() {
                @Override
                public void onFailure(int resultCode, String msg) {
                    resultMap.put("msg", msg);
                    callback.onResult(0, resultMap);
                }

                @Override
                public void onCancel() {
                    onFailure(-1, "cancel");
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> extrasMap) {
                    onFailure(errorCode, errorMsg);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    callback.onResult(1, JsonFormatter.toMap(result));
                }
            });
        }
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {

    }

    @Override
    public void sqSDKTrackGameEvent(String eventName, String k, String v) {
        // Logs the key/value pair, then forwards it unchanged to RiverDataMonitor.
        LogHelper.i(TAG, "sqSDKTrackGameEvent eventName=" + eventName + ",eventKey=" + k + ",eventValue=" + v);
        RiverDataMonitor.getInstance().trackGameEvent(eventName, k, v);
    }

    @Override
    public void onCreate(Activity activity) {
        // Logs the signing key hash, handles any deep link in the launching intent, then notifies
        // the ad manager.
        LogHelper.i(TAG, "the app keyhash: " + AppInfoUtils.getKeyHash(activity));
        DeepLinkHandler.handleDeepLink(activity, activity.getIntent());
        AdSdkManager.getInstance().onActivityCreated(activity);
    }

    @Override
    public void onStart(Activity activity) {
        LogHelper.i(TAG, "onStart");
        AdSdkManager.getInstance().onActivityStarted(activity);
    }

    @Override
    public void onResume(Activity activity) {
        LogHelper.i(TAG, "onResume");
        AdSdkManager.getInstance().onActivityResumed(activity);
        // The config class is named by a string literal, so renaming or moving that class means
        // updating this text. It runs on each resume together with the user refresh, after the ad
        // manager has been notified.
        SdkInformation.getInstance().initOnce(activity, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().refresh(activity);
        LogHelper.resumePrint(activity.getApplicationContext());
    }

    @Override
    public void onPause(Activity activity) {
        LogHelper.i(TAG, "onPause");
        AdSdkManager.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onStop(Activity activity) {
        LogHelper.i(TAG, "onStop");
        AdSdkManager.getInstance().onActivityStopped(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        LogHelper.i(TAG, "onDestroy");
        // Tears down shared state: the router, ad manager, SDK info and user info, then flushes
        // login data through LoginDao and releases the share, Facebook and share-action helpers. A
        // later activity rebuilds it through onResume's initOnce and refresh calls.
        Router.getInstance().clear();
        AdSdkManager.getInstance().onActivityDestroyed(activity);
        SdkInformation.getInstance().reset();
        UserInformation.getInstance().release(activity.getApplicationContext());
        LoginDao loginDao = new LoginDao();
        loginDao.flush(activity.getApplicationContext());
        SocialShareManager.getInstance().release(activity.getApplicationContext());
        FacebookManager.getInstance().release(activity.getApplicationContext());
        if(shareAction != null) shareAction.dispose(activity.getApplicationContext());
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Android's getIntent still returns the launching intent unless setIntent is called, so
        // the new intent is passed here explicitly.
        DeepLinkHandler.handleDeepLink(activity, intent);
    }

    @RiverLogger
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result goes to all three handlers whatever its requestCode, so each handler has to
        // ignore codes it did not start.
        SocialShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        FacebookManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        if(shareAction != null) shareAction.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void sqSDKSetGameVersion(String gameVersion) {
        RiverDataMonitor.getInstance().setGameVersion(gameVersion);
    }

    @Override
    public void sqSDKExitGame(Activity activity, SDKCallback callback) {
        // Exit confirmation and the callback are handled entirely by ExitDialog.
        ExitDialog.show(activity, callback);
    }

    public void facebookInit(Context context) {
        // Reads FACEBOOK_APP_ID from the config map, so SdkInformation must be loaded first;
        // PlatformInfo is set before the Facebook auth provider initializes.
        PlatformInfo.initFacebook(SdkInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID"));
        new AuthProvider().create(PlatformInfo.Platform.FACEBOOK).init(context);
    }

    protected void initSDKLocale(Context context) {
        // Priority: a nonzero stored locale code is applied as is; otherwise a LANGUAGE config
        // value is parsed, stored and applied; otherwise the device language and country are
        // joined, for example "ko" and "KR" give "ko-KR", and passed to configAppLanguage without
        // changing the Configuration.
        int localLanguageCode = UserInformation.getInstance().getAppLocale();
        if (localLanguageCode != 0) {
            Configuration configuration = SdkUtil.configureLocale(context, localLanguageCode);
            SdkUtil.configAppLanguage(configuration.locale.getLanguage(), configuration.locale.toString());
        } else {
            String language = SdkInformation.getInstance().getConfigMap().getStringData("LANGUAGE");
            if (StringUtils.isNotEmpty(language)) {
                // A LANGUAGE value that is not a number throws NumberFormatException out of this
                // method before anything is stored.
                localLanguageCode = Integer.valueOf(language);
                UserInformation.getInstance().setAppLocale(localLanguageCode);
                Configuration configuration = SdkUtil.configureLocale(context, localLanguageCode);
                SdkUtil.configAppLanguage(configuration.locale.getLanguage(), configuration.locale.toString());
            } else {
                String lang = SdkInformation.getInstance().getLanguage();
                String locale = lang + "-" + SdkInformation.getInstance().getCountry();
                SdkUtil.configAppLanguage(lang, locale); // 初始化语言
            }
        }
    }

    protected void configSDKValue(Context context, String tag, boolean isDebug) {
        // The tag is always set, but LogHelper.init runs only in debug; with isDebug false this
        // method leaves LogHelper's init state as it was.
        LogHelper.LOG_TAG = tag;
        if(isDebug) {
            LogHelper.init(context, tag, isDebug);
        }
    }

    public void initLogParams(Context context, String tag) {
        // Unlike configSDKValue, this always calls LogHelper.init; logging turns on if either the
        // user flag saved through LoginDao or DebugManager's setting is true.
        LogHelper.LOG_TAG = tag;
        LoginDao dao = new LoginDao();
        boolean isUserSetDebug = dao.isLogStatus(context);
        boolean isConfigDebug = DebugManager.isDebugEnabled();

        if (isUserSetDebug || isConfigDebug) {
            LogHelper.init(context, tag, true);
        } else {
            LogHelper.init(context, tag, false);
        }
    }

    public void handleInit(Context context, DataBundle resultData, SDKCallback callback) {
        //渠道关联信息
        String pid = resultData.getStringData("RiverSDK.Pid");
        String publishPlatform = resultData.getStringData("RiverSDK.PublishPlatform");

        //返回init result
        if (callback != null) {
            Map<String, String> resultMap = new HashMap<>();
            resultMap.put("packageName", context.getPackageName());
            resultMap.put("gid", SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
            resultMap.put("ptCode", SdkInformation.getInstance().getConfigMap().getStringData("PTCODE"));
            resultMap.put("device", SdkInformation.getInstance().getDeviceId());
            resultMap.put("pid", pid);
            resultMap.put("channelId", publishPlatform);
            LogHelper.i(TAG, "---init callback params---");
            LogHelper.i(TAG, resultMap);
            LogHelper.i(TAG, "---init callback params---");
            callback.onResult(1, resultMap);
        }
    }

    /**
     * A null callback is ignored. A null or empty message gives an empty map, so the caller
     * receives the error code with no "msg" key.
     */
    protected void errorCallback(int errorCode, String errorMsg, BaseCallback callback) {
        if (callback != null) {
            Map<String, String> map = new HashMap<>();
            if (StringUtils.isNotEmpty(errorMsg)) {
                map.put("msg", errorMsg);
            }
            callback.onResult(errorCode, map);
        }
    }

    /**
     * init WebViewCacheInterceptor
     *
     * @param context
     * @param cacheDirName
     * @param interceptorClass
     */
    public void initWebInterceptor(Context context, String cacheDirName, Class interceptorClass) {
        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        // The cache lives in a subfolder of the app cache directory, for example ".../cache" + "/"
        // + "webcache" when cacheDirName is "webcache"; static assets are read from the "static"
        // asset folder.
        String cachePath = context.getCacheDir().getAbsolutePath() + File.separator + cacheDirName;
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(context);
        builder.setAssetDir("static")
                .setCacheExtensionConfig(cacheExtensionConfig)
                .setCachePath(cachePath);

        WebViewCacheInterceptor interceptor = null;
        try {
            // interceptorClass needs a public constructor that takes a Builder, since it is built
            // by reflection. If construction throws, the stack trace is printed and interceptor
            // stays null, which is what init then receives.
            interceptor = (WebViewCacheInterceptor) interceptorClass.getConstructor(WebViewCacheInterceptor.Builder.class).newInstance(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebViewCacheInterceptorInst.getInstance().init(interceptor);

        // Fetches the static resource list; on failure or error, interception is switched off so
        // later web loads are not intercepted, while success is only logged.
        WebViewCacheInterceptorInst.getInstance().getStaticResourceList(new ResultCallback<CacheEntryData>() {
            @Override
            public void onSuccess(int resultCode, CacheEntryData result) {
                LogHelper.i(TAG, "getStaticResourceList success");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                WebViewCacheInterceptorInst.getInstance().closeIntercept();
                LogHelper.i(TAG, "getStaticResourceList onFailure msg=" + errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                WebViewCacheInterceptorInst.getInstance().closeIntercept();
                LogHelper.i(TAG, "getStaticResourceList onError msg=" + errorMsg);
            }
        });
    }

    /**
     * Result of verifyPurchase: the valid flag, status 1 for success or 0 for failure, and a
     * message for the caller. Setters make it mutable, and the accessor keeps the isVaild
     * spelling.
     */
    public static class VerifyResult {
        private boolean valid;
        private int statusCode;
        private String msg;

        public VerifyResult(boolean vaild, int statusCode, String msg) {
            super();
            this.valid = vaild;
            this.statusCode = statusCode;
            this.msg = msg;
        }

        /**
         * Leaves valid false, statusCode 0 and msg null until the setters are called.
         */
        public VerifyResult() {
            super();
        }

        public boolean isVaild() {
            return valid;
        }

        public void setVaild(boolean vaild) {
            this.valid = vaild;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

}
