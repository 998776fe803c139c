/*
 * Contract for the whole surface the game calls: init, logins, account binding, role reporting,
 * web views, purchases, event tracking, sharing and Activity lifecycle relays. All methods except
 * two purchase overloads are abstract, so every implementer must supply the full surface. This
 * lets the game call one type whatever channel is built in.
 */
package com.lanrato.riversdk.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

/**
 * RiverSDK的接口定义，RiverSDKApi与各渠道实现（BaseApiImpl的子类）共同实现
 */
public interface BaseApi {

    void sqSDKInit(Activity activity);

    /**
     * Overload of init that also takes a callback for its outcome.
     */
    void sqSDKInit(Activity activity, SDKCallback callback);

    /**
     * The language is a plain int; the codes it accepts are decided by the implementer.
     */
    void sqSDKSetLocalLanguage(Activity activity, int languageCode);

    /**
     * Each login method below takes the Activity and an SDKCallback for the result. The method
     * name, not a parameter, chooses the platform.
     */
    void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    void sqSDKGuestLogin(Activity activity, SDKCallback callback);

    void sqSDKFacebookLogin(Activity activity, SDKCallback callback);

    void sqSDKGoogleLogin(Activity activity, SDKCallback callback);

    void sqSDKTwitterLogin(Activity activity, SDKCallback callback);

    void sqSDKPresentLoginView(Activity activity, SDKCallback callback);

    void sqSDKHuaweiLogin(Activity activity, SDKCallback callback);

    void sqSDKNaverLogin(Activity activity, SDKCallback callback);

    void sqSDKLineLogin(Activity activity, SDKCallback callback);

    /**
     * Binding and unbinding choose the platform through UserType instead of having one method per
     * platform.
     */
    void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback);

    void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback);

    /**
     * These two take only a callback and no Activity.
     */
    void sqSDKSetSwitchAccountCallback(SDKCallback callback);

    void sqSDKSetAccountBindCallback(SDKCallback callback);

    /**
     * Logout takes a Context rather than an Activity, unlike the logins.
     */
    void sqSDKLogout(Context context, SDKCallback callback);

    /**
     * Synchronous check that returns at once, with no callback.
     */
    boolean sqSDKhasLogin();

    @Deprecated
    void sqSDKReportServerCode(Activity activity, String serverCode);

    void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName);

    void sqSDKReportServerCode(Activity activity, Bundle roleInfos);

    /**
     * The view methods report through ShowViewCallback rather than SDKCallback. The online chat
     * view, web float view, social center, game helper and Naver view take no callback.
     */
    void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);

    void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback);

    void sqSDKPresentOnlineChatView(Activity activity);

    void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);

    void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback);

    /**
     * The notice view takes a Context rather than an Activity.
     */
    void sqSDKPresentNoticeView(Context context, ShowViewCallback callback);

    void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback);

    void sqSDKOpenWebFloatView(Activity activity, String serverCode, String roleId, String roleName);

    void sqSDKPresentFacebookSocialCenter(Activity activity, String serverCode, String roleId, String roleName);

    void sqSDKOpenGameHelper(Activity activity);

    void sqSDKPresentNaverSDKMainView(Activity activity);

    /**
     * The second purchase overload adds purchaseType, and the Bundle form carries all fields in
     * one purchaseInfo.
     */
    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                            String productId, String cpOrderId, String remark, SDKCallback callback);

    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                            String productId, String cpOrderId, String remark, int purchaseType, SDKCallback callback);

    /**
     * Only the channel implementations carry this overload and only RiverSDKApi carries the next
     * one, so both have empty defaults here.
     */
    default void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                                    String productId, String cpOrderId, String cpProductId, String remark,
                                    int purchaseType, SDKCallback callback) {
    }

    default void sqSDKInAppPurchase(Activity activity, String productId, String productName, String productDesc,
                                    String productPrice, String currencyCode, String callbackInfo, String serverId,
                                    String roleId, String roleName, int productQuantity, SDKCallback callback) {
    }

    /**
     * Abstract Bundle form of purchase that every implementer must provide.
     */
    void sqSDKInAppPurchase(Activity activity, Bundle purchaseInfo, SDKCallback callback);

    @Deprecated
    void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> productIds, SDKCallback callback);

    void sqSDKRequestGoogleSkuDetail(Activity activity, int skuType, List<String> productIds, SDKCallback callback);

    /**
     * isSuccessEvent is passed as a String, not a boolean.
     */
    void sqSDKReportGoogleEvent(Context context, String eventName, String isSuccessEvent);

    /**
     * The extra event params arrive as one JSON string next to a double value.
     */
    void sqSDKReportFacebookEvent(Context context, String eventName, double value, String paramsJsonString);

    /**
     * Game event tracking and the game version take no Context.
     */
    void sqSDKTrackGameEvent(String eventName, String eventKey, String eventValue);

    void sqSDKSetGameVersion(String version);

    void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback);

    @Deprecated
    void sqSDKFacebookShare(Activity activity, String activityId, String serverId, String roleId, String roleName,
                            String iconUrl, SDKCallback callback);

    @Deprecated
    void sqSDKKakaoShare(Activity activity, String title, String descr, String imgUrl, String url, String btnTitle,
                         SDKCallback callback);

    /**
     * One share overload sends media by local path or network url. The other sends an award share
     * with awardId, image path and role info.
     */
    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String sharePicPathUrl, String picNetworkUrl,
                               String videoNetworkUrl, SDKCallback callback);

    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId, String imagePath,
                               String serverId, String roleId, String roleName, SDKCallback callback);

    void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback);

    void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback);

    void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback);

    /**
     * Exit reports through a callback rather than by a return value.
     */
    void sqSDKExitGame(Activity activity, SDKCallback callback);

    /**
     * Lifecycle relays mirroring Activity's own callbacks, each taking that Activity.
     */
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    /**
     * Carries requestCode and resultCode so that implementers can route results of activities they
     * started.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
