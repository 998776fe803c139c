/*
 * Exposes the SDK's public entry points through a lazily created singleton that forwards every
 * call to one BaseApi built by ApiFactory from the game key. Each forwarding method first checks
 * that the delegate exists, so if the factory yields null, every call does nothing and
 * sqSDKhasLogin reports false. Login, bind, server report, purchase, share and invite calls also
 * record an event with RiverDataMonitor before delegating. Login, bind, share and invite calls
 * replace the caller's callback with a wrapper that records a second event when the result
 * arrives. Only the login and bind wrappers also pass through getSDKCallbackProxy.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.core.base.BaseApi;
import com.lanrato.riversdk.core.base.BaseApiImpl;
import com.lanrato.riversdk.core.app.DebugManager;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackProxy;
import com.lanrato.riversdk.core.factory.ApiFactory;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;
import java.util.Map;

/**
 * RiverSDK的接口类
 */
public class RiverSDKApi implements BaseApi {

    /**
     * Marked volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile RiverSDKApi instance;

    /**
     * Static, and written only by the private constructor, which getInstance runs at most once, so
     * it holds the delegate built for the first game key.
     */
    private static BaseApi mBaseApiImpl;

    private RiverSDKApi(final String gameKey) {
        mBaseApiImpl = ApiFactory.createApi(gameKey);
    }

    /**
     * Only the first call's gameKey reaches ApiFactory; later calls return the existing instance
     * and ignore their argument. For example, getInstance("a") followed by getInstance("b") both
     * act on the delegate built for "a". The outer null check skips the lock once the instance
     * exists, and the inner check stops two threads that both saw null from building two
     * instances.
     */
    public static RiverSDKApi getInstance(final String gameKey) {
        if (instance == null) {
            synchronized (RiverSDKApi.class) {
                if (instance == null) {
                    instance = new RiverSDKApi(gameKey);
                }
            }
        }
        return instance;
    }

    /**
     * The debug tip is shown on the activity before the delegate initializes; nothing is shown
     * when the delegate is null.
     */
    @Override
    public void sqSDKInit(final Activity activity) {
        if (mBaseApiImpl != null) {
            DebugManager.showDebugTip(activity);
            mBaseApiImpl.sqSDKInit(activity);
        }
    }

    /**
     * Same order as the one-argument init, with the caller's callback handed to the delegate as
     * given rather than wrapped.
     */
    @Override
    public void sqSDKInit(final Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            DebugManager.showDebugTip(activity);
            mBaseApiImpl.sqSDKInit(activity, callback);
        }
    }

    @Override
    public void sqSDKSetLocalLanguage(final Activity activity, final int languageCode) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKSetLocalLanguage(activity, languageCode);
        }
    }

    /**
     * The login type string is recorded twice: once here when the call is made, and once inside
     * the wrapped callback when the delegate reports a result. Every login method below follows
     * this pattern, each with its own type string.
     */
    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackCallLogin("auto_login");
            mBaseApiImpl.sqSDKAutoLogin(activity, wrapLoginSDKCallback(activity, "auto_login", callback));
        }
    }

    @Override
    public void sqSDKGuestLogin(final Activity activity, final SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackCallLogin("guest");
            mBaseApiImpl.sqSDKGuestLogin(activity, wrapLoginSDKCallback(activity, "guest", callback));
        }
    }

    @Override
    public void sqSDKFacebookLogin(final Activity activity, final SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackCallLogin("facebook");
            mBaseApiImpl.sqSDKFacebookLogin(activity, wrapLoginSDKCallback(activity, "facebook", callback));
        }
    }

    @Override
    public void sqSDKGoogleLogin(final Activity activity, final SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackCallLogin("google");
            mBaseApiImpl.sqSDKGoogleLogin(activity, wrapLoginSDKCallback(activity, "google", callback));
        }
    }

    @Override
    public void sqSDKTwitterLogin(final Activity activity, final SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackCallLogin("twitter");
            mBaseApiImpl.sqSDKTwitterLogin(activity, wrapLoginSDKCallback(activity, "twitter", callback));
        }
    }

    @Override
    public void sqSDKPresentLoginView(final Activity activity, final SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackCallLogin("login_view");
            mBaseApiImpl.sqSDKPresentLoginView(activity, wrapLoginSDKCallback(activity, "login_view", callback));
        }
    }

    /**
     * CallLoginType.get maps the UserType to the string used for both the call event and the
     * callback event, so the two bind records for one request carry the same type.
     */
    @Override
    public void sqSDKBindPlatform(final Activity activity, final UserType userType, final SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackCallBind(CallLoginType.get(userType));
            mBaseApiImpl.sqSDKBindPlatform(activity, userType, wrapBindSDKCallback(activity, CallLoginType.get(userType), callback));
        }
    }

    /**
     * Unlike binding, unbinding records no event and passes the caller's callback through
     * unwrapped.
     */
    @Override
    public void sqSDKUnbindPlatform(final Activity activity, final UserType userType, final SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKUnbindPlatform(activity, userType, callback);
        }
    }

    /**
     * Registered callbacks such as this one and the account bind callback go to the delegate
     * without any tracking wrapper or debug proxy.
     */
    @Override
    public void sqSDKSetSwitchAccountCallback(final SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKSetSwitchAccountCallback(callback);
        }
    }

    @Override
    public void sqSDKSetAccountBindCallback(final SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKSetAccountBindCallback(callback);
        }
    }

    @Deprecated
    @Override
    public void sqSDKReportServerCode(final Activity activity, final String serverCode) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKReportServerCode(activity, serverCode);
        }
    }

    /**
     * The RoleData is built only for the server event; the delegate still receives the three
     * separate strings.
     */
    @Deprecated
    @Override
    public void sqSDKReportServerCode(final Activity activity, String serverId, String roleId, String roleName) {
        if (mBaseApiImpl != null) {
            RoleData roleData = new RoleData(serverId, roleId, roleName);
            RiverDataMonitor.getInstance().trackAddServer(roleData);
            mBaseApiImpl.sqSDKReportServerCode(activity, serverId, roleId, roleName);
        }
    }

    /**
     * The cast requires the factory's delegate to be a BaseApiImpl; otherwise a ClassCastException
     * is thrown before anything is tracked or reported. The Bundle is converted once for the event
     * and then passed to the delegate unchanged.
     */
    @Override
    public void sqSDKReportServerCode(final Activity activity, Bundle roleInfos) {
        if(mBaseApiImpl != null) {
            RoleData roleData = ((BaseApiImpl)mBaseApiImpl).convertRoleData(roleInfos);
            RiverDataMonitor.getInstance().trackAddServer(roleData);
            mBaseApiImpl.sqSDKReportServerCode(activity, roleInfos);
        }
    }

    /**
     * View-presenting methods pass their ShowViewCallback straight through and record no monitor
     * event.
     */
    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentUserCenterView(activity, callback);
        }
    }

    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentUserBindCenter(activity, callback);
        }
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentOnlineChatView(activity);
        }
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentFAQView(activity, callback);
        }
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentLocalFAQView(activity, callback);
        }
    }

    @Deprecated
    @Override
    public void sqSDKInAppPurchase(final Activity activity,
                                   final String productName,final String productDesc,
                                   final String productUnitPrice, final String currencyCode,
                                   final String callbackInfo,
                                   final String server,final String roleId,
                                   final SDKCallback callback) {
        // Purchase calls record the request before delegating, but the caller's callback is not
        // wrapped, so no purchase result event is recorded here.
        if (mBaseApiImpl != null) {
            PurchaseInfo purchaseInfo = new PurchaseInfo(productName, productDesc, productUnitPrice, currencyCode, callbackInfo, server, roleId);
            RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
            mBaseApiImpl.sqSDKInAppPurchase(activity, productName, productDesc, productUnitPrice, currencyCode, callbackInfo, server, roleId, callback);
        }
    }

    @Deprecated
    @Override
    public void sqSDKInAppPurchase(final Activity activity,
                                   final String productName,final String productDesc,
                                   final String productUnitPrice, final String currencyCode,
                                   final String callbackInfo,
                                   final String server,final String roleId, int quantity,
                                   final SDKCallback callback) {
        if (mBaseApiImpl != null) {
            // The quantity is carried both in the tracked PurchaseInfo and in the delegate call.
            PurchaseInfo purchaseInfo = new PurchaseInfo(productName, productDesc, productUnitPrice, currencyCode, callbackInfo, server, roleId, quantity);
            RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
            mBaseApiImpl.sqSDKInAppPurchase(activity, productName, productDesc, productUnitPrice, currencyCode, callbackInfo, server, roleId, quantity, callback);
        }
    }

    @Deprecated
    @Override
    public void sqSDKInAppPurchase(final Activity activity,
                                   final String productId, final String productName,final String productDesc,
                                   final String productPrice, final String currencyCode,
                                   final String callbackInfo,
                                   final String serverId,final String roleId, final String roleName, int productQuantity,
                                   final SDKCallback callback) {
        if (mBaseApiImpl != null) {
            // This PurchaseInfo constructor takes its values in a different order from the
            // delegate call, with the quantity first and empty strings filling the positions that
            // have no matching parameter.
            PurchaseInfo purchaseInfo = new PurchaseInfo(productQuantity, roleId, roleName, "", serverId, productId, callbackInfo, "", currencyCode, productPrice, productDesc, "");
            RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
            mBaseApiImpl.sqSDKInAppPurchase(activity, productId, productName, productDesc, productPrice, currencyCode, callbackInfo, serverId, roleId, roleName, productQuantity, callback);
        }
    }

    @Override
    public void sqSDKInAppPurchase(final Activity activity,
                                   Bundle purchaseInfo, SDKCallback callback) {

        if(mBaseApiImpl != null) {
            // Same cast rule as the Bundle server report: a delegate that is not a BaseApiImpl
            // throws a ClassCastException here, before tracking.
            PurchaseInfo info = ((BaseApiImpl)mBaseApiImpl).convertPurchaseInfo(purchaseInfo);
            RiverDataMonitor.getInstance().trackCallPurchase(info);
            mBaseApiImpl.sqSDKInAppPurchase(activity, purchaseInfo, callback);
        }
    }


    /**
     * Event reports to the Google and Facebook channels go only to the delegate and are not
     * mirrored to RiverDataMonitor.
     */
    @Override
    public void sqSDKReportGoogleEvent(Context context, String eventName, String isSuccessEvent) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKReportGoogleEvent(context, eventName, isSuccessEvent);
        }
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double value, String paramsJsonString) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKReportFacebookEvent(context, eventName, value, paramsJsonString);
        }
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentNoticeView(context, callback);
        }
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String event, String param, String eventParams) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentFacebookSocialCenter(activity, event, param, eventParams);
        }
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String url, String param, String eventParams) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKOpenWebFloatView(activity, url, param, eventParams);
        }
    }

    @Deprecated
    @Override
    public void sqSDKFacebookShare(Activity activity, String callbackInfo, String uri, String title, String content, String appId, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKFacebookShare(activity, callbackInfo, uri, title, content, appId, callback);
        }
    }

    @Deprecated
    @Override
    public void sqSDKKakaoShare(Activity activity, String params, String event, String msg, String eventParams, String callbackInfo, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKKakaoShare(activity, params, event, msg, eventParams, callbackInfo, callback);
        }
    }

    /**
     * Logout records no event and passes the callback unwrapped, so no monitor record here pairs
     * with the login events above.
     */
    @Override
    public void sqSDKLogout(Context context, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKLogout(context, callback);
        }
    }

    @Override
    public boolean sqSDKhasLogin() {
        // Defaults to false so that a missing delegate reads as not logged in.
        boolean isHasLogin = false;
        if (mBaseApiImpl != null) {
            isHasLogin = mBaseApiImpl.sqSDKhasLogin();
        }
        return isHasLogin;
    }

    @Deprecated
    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> productIds, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKRequestGoogleSkuDetail(activity, productIds, callback);
        }
    }

    /**
     * The skuType is forwarded as given; the deprecated overload above has no skuType parameter
     * and leaves that choice to the delegate.
     */
    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int skuType, List<String> productIds , SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKRequestGoogleSkuDetail(activity, skuType, productIds, callback);
        }
    }

    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackCallLogin("huawei");
            mBaseApiImpl.sqSDKHuaweiLogin(activity, wrapLoginSDKCallback(activity, "huawei", callback));
        }
    }

    @Override
    public void sqSDKNaverLogin(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackCallLogin("naver");
            mBaseApiImpl.sqSDKNaverLogin(activity, wrapLoginSDKCallback(activity, "naver", callback));
        }
    }

    @Override
    public void sqSDKLineLogin(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackCallLogin("line");
            mBaseApiImpl.sqSDKLineLogin(activity, wrapLoginSDKCallback(activity, "line", callback));
        }
    }

    /**
     * Records the share with "0" when called. The wrapped callback adds a "1" record only when
     * resultCode is 1, so one request can produce one or two share events.
     */
    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType platformType, String message, String shareImageUrl, String shareDesc, SDKCallback callback) {
        if(mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackShare(platformType, "0");
            mBaseApiImpl.sqSDKShareToSocialAPP(activity, platformType, message, shareImageUrl, shareDesc, wrapShareSDKCallback(platformType, callback));
        }
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String shareMessage, String shareImageUrl, String shareVideoUrl, String title, String description, SDKCallback callback) {
        if(mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackShare(socialType, "0");
            mBaseApiImpl.sqSDKShareToSocialAPP(activity, socialType, shareMessage, shareImageUrl, shareVideoUrl, title, description, wrapShareSDKCallback(socialType, callback));
        }
    }

    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        if(mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKFBInGameFriendInfo(activity, callback);
        }
    }

    /**
     * Invite events always use the Facebook type and follow the share pattern: "0" on the call,
     * and "1" only when the callback's resultCode is 1.
     */
    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            RiverDataMonitor.getInstance().trackInvite(SocialType.FACEBOOK_TYPE, "0");
            mBaseApiImpl.sqSDKInviteFBFriends(activity, title, message, wrapInviteSDKCallback(SocialType.FACEBOOK_TYPE, callback));
        }
    }

    /**
     * Deep link, link opening and ad channel callbacks are forwarded unwrapped and record no
     * event.
     */
    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKGetDeepLinkData(activity, intent, callback);
        }
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String linkContent, ShowViewCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKOpenLink(activity, linkContent, callback);
        }
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKSetAdChannelDataCallback(activity, callback);
        }
    }

    /**
     * Game events go only to the delegate; this class adds no RiverDataMonitor record for them.
     */
    @Override
    public void sqSDKTrackGameEvent(String eventTag, String eventName, String params) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKTrackGameEvent(eventTag, eventName, params);
        }
    }

    @Override
    public void sqSDKSetGameVersion(String version) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKSetGameVersion(version);
        }
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKOpenGameHelper(activity);
        }
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentNaverSDKMainView(activity);
        }
    }

    @Override
    public void sqSDKExitGame(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKExitGame(activity, callback);
        }
    }

    /**
     * The lifecycle methods from here down only relay the host activity's callbacks to the
     * delegate, so the delegate sees a lifecycle step only if the game calls the matching method.
     */
    @Override
    public void onCreate(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onCreate(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onDestroy(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onRestart(activity);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onNewIntent(activity, intent);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 封装Debug模式下处理SDK接口回调方法
     */
    public SDKCallback getSDKCallbackProxy(Activity activity, SDKCallback callback) {
        // The debug check runs each time a callback is wrapped, so a change in debug mode affects
        // only callbacks wrapped afterwards. Outside debug mode, the argument is returned as is,
        // including null.
        if (DebugManager.isDebugEnabled()) {
            return new SDKCallbackProxy(callback, activity);
        } else {
            return callback;
        }
    }

    /**
     * 对登录方法的接口回调进行一层封装
     */
    private SDKCallback wrapLoginSDKCallback(final Activity activity, final String loginType,
                                             final SDKCallback callback) {
        // The wrapper records the login callback event before forwarding, so the record is made
        // even if the caller's onResult throws. The caller's callback is invoked without a null
        // check, so it must be non-null.
        return getSDKCallbackProxy(activity, new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> resultMap) {
                RiverDataMonitor.getInstance().trackLoginCallback(loginType);
                callback.onResult(resultCode, resultMap);
            }
        });
    }

    /**
     * 对绑定方法的接口回调进行一层封装
     */
    private SDKCallback wrapBindSDKCallback(final Activity activity, final String loginType,
                                            final SDKCallback callback) {
        // Same ordering as the login wrapper: the bind type from CallLoginType is recorded before
        // the caller is notified.
        return getSDKCallbackProxy(activity, new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> resultMap) {
                RiverDataMonitor.getInstance().trackBindCallback(loginType);
                callback.onResult(resultCode, resultMap);
            }
        });
    }

    /**
     * Not routed through getSDKCallbackProxy, so debug mode adds no proxy to share results. The
     * caller is notified first and the extra event is recorded afterwards, so an exception from
     * the caller's onResult skips that record.
     */
    private SDKCallback wrapShareSDKCallback(final SocialType socialType, final SDKCallback callback) {
        return new SDKCallback() {

            @Override
            public void onResult(int resultCode, Map<String, String> resultMap) {
                callback.onResult(resultCode, resultMap);
                if (resultCode == 1) {
                    RiverDataMonitor.getInstance().
                            trackShare(socialType, "1");
                }
            }
        };
    }

    /**
     * Mirrors the share wrapper for invites, also without the debug proxy and with the caller
     * notified before the event is recorded.
     */
    private SDKCallback wrapInviteSDKCallback(final SocialType socialType, final SDKCallback callback) {
        return new SDKCallback() {

            @Override
            public void onResult(int resultCode, Map<String, String> resultMap) {
                callback.onResult(resultCode, resultMap);
                if (resultCode == 1) {
                    RiverDataMonitor.getInstance().
                            trackInvite(socialType, "1");
                }
            }
        };
    }

}
