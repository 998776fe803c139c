/*
 * Routes share, Facebook login and friend-list, deep-link and invite requests to per-platform
 * SocialManager and AuthProvider objects from a process-wide singleton. Each public call chooses a
 * path from which of token, url and path are non-empty, then creates a fresh manager and stores it
 * in a field. That field is what release and onActivityResult later reach. Every platform result
 * is turned into an SDKCallback call: code 1 on success, -1 on cancel, 0 for local parameter
 * errors, or the platform's own code on failure. The message is always put in the "msg" key of the
 * result map.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.provider.AuthProvider;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.app.DebugManager;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.social.model.FacebookFriend;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.social.manager.SocialManager;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Social Share Management
 */

public class SocialShareManager {
    private static final String TAG=SocialShareManager.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never exposes a half-built object to
     * another thread.
     */
    private static volatile SocialShareManager instance;
    /**
     * Each field holds only the most recent manager for its platform. A new share call replaces
     * it, so release and onActivityResult act on that latest one.
     */
    private SocialManager facebookShare,
            lineShare,
            twitterShare,
            kakaoShare;
    /**
     * Created by loginFacebook only, and used there to authorize before friends are fetched.
     */
    private AuthProvider facebookAuth;

    private SocialShareManager() {

    }

    /**
     * The lock is taken only while instance is still null, so later calls return without
     * synchronizing.
     */
    public static SocialShareManager getInstance() {
        if (instance == null) {
            synchronized (SocialShareManager.class) {
                if (instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param type          see {@link SocialType}
     * @param localFilePath local file filePath
     * @param callback      share result callback
     */
    public void share(Activity activity, SocialType type, String localFilePath, String uploadToken, String url, SDKCallback callback) {
        // Line and Kakao need PlatformInfo set up before a manager is created, so that happens
        // here. Twitter is set up inside shareTwitter, and the Facebook paths need no set-up step.
        switch (type) {
            case LINE_TYPE:
                PlatformInfo.initLine();
                shareLine(activity, localFilePath, uploadToken, url, callback);
                break;
            case FACEBOOK_TYPE:
                shareFacebook(activity, uploadToken, url, callback);
                break;
            case MESSENGER_TYPE:
                // Messenger passes uploadToken as the link, and url and localFilePath are ignored.
                shareFacebookLink(activity, uploadToken, callback);
                break;
            case TWITTER_TYPE:
                shareTwitter(activity, localFilePath, uploadToken, url, callback);
                break;
            case KAKAO_TYPE:
                PlatformInfo.initKakao();
                shareViaKakao(activity, localFilePath, uploadToken, url, callback);
                break;
            default:
                // Reached only if a new SocialType constant is added without a case here.
                throw new IllegalArgumentException("only support line,facebook,messenger,twitter and kakao.");
        }
    }

    /**
     * A non-empty token wins over a url. With only a url, the image is uploaded first and the
     * share happens in uploadKakaoImage's success callback.
     */
    private void shareViaKakao(Activity activity, String localFilePath, String uploadToken, String url, SDKCallback callback) {
        if (StringUtils.isNotEmpty(uploadToken)){
            kakaoShare = new SocialManager().create(PlatformInfo.Platform.KAKAO);
            shareKakaoContent(activity,localFilePath,uploadToken,callback);
        }else if (StringUtils.isNotEmpty(url)){
            kakaoShare = new SocialManager().create(PlatformInfo.Platform.KAKAO);
            uploadKakaoImage(activity,localFilePath, url, callback);
        } else{
            notifyResult(0,ResourceUtils.getString(activity,"r1_social_invalid_params"),callback);
        }
    }

    /**
     * If kakaoShare is null, nothing is shared and the callback is never called. The same holds
     * for the other share helpers that check their field.
     */
    private void shareKakaoContent(Activity activity, String localFilePath, String uploadToken, SDKCallback callback) {
        final Context appContext = activity.getApplicationContext();
        if (kakaoShare != null){
            ShareContent content = new ShareContent();
            content.localPath = localFilePath;
            // The token is sent as the share text, together with the local file path.
            content.text = uploadToken;
            kakaoShare.share(activity, content, new SocialCallback<Bundle>() {
                @Override
                public void onFailure(int code, String msg) {
                    notifyResult(code,msg,callback);

                }

                @Override
                public void onCancel() {
                    notifyCancel(appContext,callback);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> result) {
                    onFailure(code,msg);
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    Map<String, String> data = new HashMap<>();
                    data.put("msg", ResourceUtils.getString(appContext, "r1_social_share_success"));
                    callback.onResult(1, data);
                }
            });
        }
    }

    /**
     * The second step of the url path: picUrl is the remote address returned by the upload, not
     * the url the caller gave.
     */
    private void shareKakaoImage(final Activity activity, final String imgPath, final String picUrl, final SDKCallback callback) {
        final Context appContext = activity.getApplicationContext();
        if (kakaoShare != null){
            ShareContent shareContent = new ShareContent(imgPath,"",picUrl,"");

            kakaoShare.share(activity, shareContent, new SocialCallback<Bundle>() {
                @Override
                public void onFailure(int code, String msg) {
                    notifyResult(code,msg,callback);

                }

                @Override
                public void onCancel() {
                    notifyCancel(appContext,callback);

                }

                @Override
                public void onError(int code, String msg, Map<String, Object> result) {
                    onFailure(code,msg);
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    Map<String, String> data = new HashMap<>();
                    data.put("msg", ResourceUtils.getString(appContext, "r1_social_share_success"));
                    callback.onResult(1, data);
                }
            });
        }
    }

    /**
     * Kakao needs a hosted image, so this step uploads from the given url before anything is
     * shared.
     */
    private  void uploadKakaoImage(final Activity activity, final String imgPath, String url, final SDKCallback callback) {
        LogHelper.i(TAG,"uploadImage");
        final Context appContext = activity.getApplicationContext();
        kakaoShare.uploadImage(activity, url, new SocialCallback<Bundle>() {
            @Override
            public void onFailure(int code, String msg) {
                // Upload failures are reported with code 0 whatever code the platform gave, unlike
                // the share callbacks, which pass the code through.
                notifyResult(0,msg,callback);

            }

            @Override
            public void onCancel() {
                notifyCancel(appContext,callback);

            }

            @Override
            public void onError(int code, String msg, Map<String, Object> result) {
                onFailure(code,msg);

            }

            @Override
            public void onSuccess(Bundle bundle) {
                // The upload's remote address is read from the "RESOURCE_URL" key and passed on to
                // shareKakaoImage.
                String remoteImageUrl = bundle.getString("RESOURCE_URL");
                shareKakaoImage(activity, imgPath, remoteImageUrl, callback);
            }
        });
    }

    /**
     * An empty link fails with code 0 before any manager is created. Type 2 shares the link as an
     * Open Graph story, type 1 as a link post.
     */
    private void shareFacebookLink(Activity activity, String link, final SDKCallback callback) {
        if (StringUtils.isEmpty(link)){
            notifyResult(0,ResourceUtils.getString(activity,"r1_social_share_link_is_empty"),callback);
            return;
        }
        // Created only after the empty-link check, so a rejected call leaves any earlier manager
        // in place.
        facebookShare = new SocialManager().create(PlatformInfo.Platform.FACEBOOK);
        postFacebookStatus(activity,link,2,callback);
    }

    /**
     * A token is posted as a link of type 1; otherwise a url is shared through shareUrl; neither
     * gives code 0.
     */
    private void shareFacebook(Activity activity, String uploadToken, String url, final SDKCallback callback) {
        if (StringUtils.isNotEmpty(uploadToken)) {
            facebookShare = new SocialManager().create(PlatformInfo.Platform.FACEBOOK);
            postFacebookStatus(activity, uploadToken, 1, callback);
        } else if (StringUtils.isNotEmpty(url)) {
            facebookShare = new SocialManager().create(PlatformInfo.Platform.FACEBOOK);
            shareFacebookMessage(activity,url,callback);
        } else {
            notifyResult(0,ResourceUtils.getString(activity,"r1_social_invalid_params"),callback);
        }

    }

    /**
     * type is stored as ShareContent.shareType: 1 from shareFacebook, 2 from shareFacebookLink.
     * postText goes into contentUrl, not into a text field.
     */
    private void postFacebookStatus(Activity activity, final String postText, int type, final SDKCallback callback) {
        if (facebookShare != null) {
            final Context appContext = activity.getApplicationContext();
            ShareContent shareContent = new ShareContent();
            shareContent.contentUrl = postText;
            shareContent.shareType = type;

            facebookShare.share(activity, shareContent, new SocialCallback<Bundle>() {
                @Override
                public void onFailure(int code, String msg) {
                    notifyResult(code, msg, callback);
                }

                @Override
                public void onCancel() {
                    notifyCancel(appContext, callback);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> result) {
                    onFailure(code, msg);
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    Map<String, String> data = new HashMap<>();
                    // Facebook results carry the platform's post id and a literal "success"
                    // message instead of the localized success text the other platforms use.
                    data.put("postId", bundle.getString("postId"));
                    data.put("msg", "success");
                    callback.onResult(1, data);
                }
            });
        }
    }

    /**
     * Despite the parameter name, callers pass a url, which goes to shareUrl.
     */
    private void shareFacebookMessage(Activity activity, String localFilePath, final SDKCallback callback) {
        if (this.facebookShare!=null){
           final Context appContext = activity.getApplicationContext();
            facebookShare.shareUrl(activity, localFilePath, new SocialCallback<Bundle>() {
                @Override
                public void onFailure(int code, String msg) {
                    notifyResult(code,msg,callback);
                }

                @Override
                public void onCancel() {
                    notifyCancel(appContext,callback);

                }

                @Override
                public void onError(int code, String msg, Map<String, Object> result) {
                    onFailure(code,msg);
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    Map<String, String> data = new HashMap<>();
                    data.put("postId", bundle.getString("postId"));
                    data.put("msg", "success");
                    callback.onResult(1, data);
                }
            });

        }
    }

    /**
     * Same order of choice as Kakao: a token wins over a url. Line shares a url directly with
     * shareUrl, with no upload step.
     */
    private void shareLine(final Activity activity, final String localFilePath, String uploadToken, String url, final SDKCallback callback) {
        if (StringUtils.isNotEmpty(uploadToken)){
            lineShare = new SocialManager().create(PlatformInfo.Platform.LINE);
            shareLineContent(activity,localFilePath, uploadToken,callback);
        }else if (StringUtils.isNotEmpty(url)){
            lineShare = new SocialManager().create(PlatformInfo.Platform.LINE);
            shareLineImage(activity, url, callback);
        }else{
            notifyResult(0,ResourceUtils.getString(activity,"r1_social_invalid_params"),callback);
        }
    }

    private void shareLineContent(Activity activity, String localFilePath, String uploadToken, SDKCallback callback) {
        final Context appContext = activity.getApplicationContext();
        if (lineShare!=null) {
            ShareContent content = new ShareContent();
            content.localPath = localFilePath;
            // The token is sent as share text with the local file, the same shape the Kakao and
            // Twitter content shares use.
            content.text = uploadToken;
            lineShare.share(activity, content, new SocialCallback<Bundle>() {
                @Override
                public void onFailure(int code, String msg) {
                    notifyResult(code, msg, callback);
                }

                @Override
                public void onCancel() {
                    notifyCancel(appContext, callback);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> result) {
                    onFailure(code, msg);
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    Map<String, String> data = new HashMap<>();
                    data.put("msg", ResourceUtils.getString(appContext, "r1_social_share_success"));
                    callback.onResult(1, data);
                }
            });
        }
    }

    private void shareLineImage(Activity activity, String remoteUrl, SDKCallback callback) {
        final Context appContext = activity.getApplicationContext();
        if (lineShare != null) {
            lineShare.shareUrl(activity, remoteUrl, new SocialCallback<Bundle>() {
                @Override
                public void onFailure(int code, String msg) {
                    notifyResult(code, msg, callback);
                }

                @Override
                public void onCancel() {
                    notifyCancel(appContext, callback);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> result) {
                    onFailure(code, msg);
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    Map<String, String> data = new HashMap<>();
                    data.put("msg", ResourceUtils.getString(appContext, "r1_social_share_success"));
                    callback.onResult(1, data);
                }
            });
        }
    }


    private void shareTwitter(final Activity activity, final String localFilePath, String uploadToken, String url, final SDKCallback callback) {
        // Twitter is set up on every call with the consumer key and secret read as string
        // resources, and with the debug flag.
        PlatformInfo.initTwitter(ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_KEY"),
                ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_SECRET"), DebugManager.isDebugEnabled());

        // Example of the choices: token "t" with no url goes to a content share. Token "t" with
        // url "u" goes to shareTwitterMedia("t","u"). No token, path "p" and url "u" gives
        // shareTwitterMedia("p","u"). Only "u" gives a link share. Nothing at all gives code 0.
        if (StringUtils.isNotEmpty(uploadToken)&& StringUtils.isEmpty(url)){
            twitterShare = new SocialManager().create(PlatformInfo.Platform.TWITTER);
            shareTwitterContent(activity, localFilePath, uploadToken, callback);
        }else if (StringUtils.isNotEmpty(url)){
            twitterShare = new SocialManager().create(PlatformInfo.Platform.TWITTER);
            // When a url is present, the token takes the image-path slot of shareMedia ahead of
            // localFilePath.
            if (StringUtils.isNotEmpty(uploadToken)){
                shareTwitterMedia(activity, uploadToken, url, callback);
            } else if(StringUtils.isNotEmpty(localFilePath)){
                shareTwitterMedia(activity, localFilePath, url, callback);
            }else{
                shareTwitterLink(activity, url, callback);
            }

        } else{
            notifyResult(0,ResourceUtils.getString(activity,"r1_social_invalid_params"),callback);
        }
    }

    /**
     * Reached only when the url is empty, so the tweet is made from the token and the local file.
     */
    private void shareTwitterContent(final Activity activity, String localFilePath, String uploadToken, SDKCallback callback) {
        final Context appContext = activity.getApplicationContext();
        if (twitterShare!=null){
            ShareContent content = new ShareContent();
            content.localPath = localFilePath;
            content.text = uploadToken;
            twitterShare.share(activity, content, new SocialCallback<Bundle>() {
                @Override
                public void onFailure(int code, String msg) {
                    notifyResult(code,msg,callback);
                }

                @Override
                public void onCancel() {
                    notifyCancel(appContext,callback);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> result) {
                    onFailure(code,msg);
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    Map<String, String> data = new HashMap<>();
                    data.put("msg", ResourceUtils.getString(appContext, "r1_social_share_success"));
                    callback.onResult(1, data);
                }
            });
        }
    }

    /**
     * A link share is a media share with an empty image path.
     */
    private void shareTwitterLink(final Activity activity, String url, SDKCallback callback) {
        shareTwitterMedia(activity,"",url,callback);
    }

    private void shareTwitterMedia(final Activity activity, String imgPath, String url, final SDKCallback callback) {
        final Context  appContext = activity.getApplicationContext();
        if (twitterShare!=null){
            twitterShare.shareMedia(activity, imgPath, url, new SocialCallback<Bundle>() {
                @Override
                public void onFailure(int code, String msg) {
                    notifyResult(code,msg,callback);

                }

                @Override
                public void onCancel() {
                    notifyCancel(appContext,callback);

                }

                @Override
                public void onError(int code, String msg, Map<String, Object> result) {
                    onFailure(code,msg);

                }

                @Override
                public void onSuccess(Bundle bundle) {
                    Map<String, String> data = new HashMap<>();
                    data.put("msg", ResourceUtils.getString(appContext, "r1_social_share_success"));
                    callback.onResult(1, data);
                }
            });
        }
    }

    /**
     * Authorizes Facebook, then fetches friends on success. Only the application context is kept,
     * so the callback does not keep the activity alive.
     */
    public void loginFacebook(final Activity activity, final SDKCallback callback) {
        // The auth provider and the share manager are both replaced here. The friends request in
        // fetchFacebookFriends uses this facebookShare, so a share call made before login finishes
        // would replace it.
        facebookAuth = new AuthProvider().create(PlatformInfo.Platform.FACEBOOK);
        facebookShare = new SocialManager().create(PlatformInfo.Platform.FACEBOOK);
        final Context appContext = activity.getApplicationContext();
        facebookAuth.setCallback(new AuthCallback<Bundle>() {
            @Override
            public void onFailure(int code, String msg) {
                notifyResult(code, msg, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onError(int code, String msg, Map result) {
                onFailure(code, msg);
            }
            @Override
            public void onSuccess(Bundle bundle) {
                // Login success does not finish the call; the callback fires only after the friend
                // request completes.
                fetchFacebookFriends(appContext, bundle, callback);
            }

        }).authorize(activity, 2);
    }

    /**
     * Friends are fetched through the Facebook share platform that loginFacebook makes; after a
     * release in between no callback is made.
     */
    private void fetchFacebookFriends(final Context appContext, final Bundle basicInfo, final SDKCallback callback) {
        if (this.facebookShare!= null) {
            // The application context is passed instead of the activity, so it can be kept past
            // the activity's life.
            facebookShare.getFriends(appContext, new SocialCallback<Bundle[]>() {
                @Override
                public void onFailure(int code, String msg) {
                    notifyResult(code, msg, callback);
                }

                @Override
                public void onCancel() {
                    notifyCancel(appContext, callback);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> result) {
                    onFailure(code, msg);
                }

                @Override
                public void onSuccess(Bundle[] bundles) {
                    // basicInfo is the login bundle, carried through so its profile fields join
                    // the friend list in one result.
                    buildFriendsResult(appContext,basicInfo,bundles,callback);
                }
            });
        }
    }

    /**
     * Always reports code 1. An empty or null friend array changes only the message and leaves out
     * "friendsInfo".
     */
    private void buildFriendsResult(Context appContext,Bundle basicInfo,Bundle[] bundles,SDKCallback callback){
        final Map<String, String> data = new HashMap<>();
        data.put("fbid", basicInfo.getString("fbid"));
        data.put("accessToken", basicInfo.getString("accessToken"));
        data.put("picture", basicInfo.getString("picture"));
        data.put("fb_name", basicInfo.getString("name"));
        // Example: two friend bundles give a JSON array of two FacebookFriend objects under
        // "friendsInfo", plus the profile keys fbid, accessToken, picture and fb_name.
        if (bundles!=null&&bundles.length>0){
            List<FacebookFriend> friendInfos = new ArrayList<>();
            FacebookFriend friend;
            for (Bundle bundle : bundles) {
                friend = new FacebookFriend();
                friend.setInviteToken(bundle.getString("inviteToken"));
                friend.setName(bundle.getString("name"));
                friend.setPicture(bundle.getString("picture"));
                friend.setFbid(bundle.getString("fbid"));
                friendInfos.add(friend);
            }
            data.put("friendsInfo", GsonUtils.getGson().toJson(friendInfos));
            data.put("msg",ResourceUtils.getString(appContext,"r1_sdk_get_fb_friendinfo_success"));
            callback.onResult(1, data);
        }else{
            data.put("msg",ResourceUtils.getString(appContext,"r1_sdk_fb_friendinfo_empty"));
            callback.onResult(1, data);
        }

    }

    /**
     * Falls back to the deep link stored at create (kept as the cp order id) when the intent
     * carries no data. A null intent, or no link at all, fails with code 0.
     */
    public void getDeeplink(Activity context, Intent intent, ResultCallback<Map<String, String>> resultCallback) {
        if (intent == null) {
            resultCallback.onFailure(0, ResourceUtils.getString(context, "r1_get_deeplink_fail"));
            return;
        }
        Uri deeplink = intent.getData();
        // The intent's own data wins; the stored url is used only when the intent carries none.
        if (deeplink == null && StringUtils.isNotEmpty(UserInformation.getInstance().getDeeplinkUrl())) {
            deeplink = Uri.parse(UserInformation.getInstance().getDeeplinkUrl());
        }

        if (deeplink != null) {
            Map<String, String> data = new HashMap<>();
            data.put("msg", ResourceUtils.getString(context, "r1_get_deepklink_success"));
            // The link is returned in string form under "deeplink_url" with code 1.
            data.put("deeplink_url", deeplink.toString());
            resultCallback.onSuccess(1, data);
        } else {
            resultCallback.onFailure(0, ResourceUtils.getString(context, "r1_get_deeplink_fail"));
        }
    }

    /**
     * Always creates a new Facebook manager, replacing any held one, before the invite is sent.
     */
    public void shareFacebookWithFriends(Activity activity, String friendsId, String acc, final SDKCallback callback){
        final Context  appContext = activity.getApplicationContext();
        facebookShare = new SocialManager().create(PlatformInfo.Platform.FACEBOOK);
        // acc and friendsId are passed in the order shareWithFriends expects, with null as its
        // fourth argument.
        facebookShare.shareWithFriends(activity, acc, friendsId, null, new SocialCallback<Bundle>() {
            @Override
            public void onFailure(int code, String msg) {
                notifyResult(code, msg, callback);

            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> result) {
                onFailure(code, msg);

            }

            @Override
            public void onSuccess(Bundle bundle) {
                Map<String, String> data = new HashMap<>();
                data.put("msg", ResourceUtils.getString(appContext, "r1_social_share_success"));
                // The "friendsId" key is added only when the platform returns a non-empty list, so
                // callers must allow for its absence.
                ArrayList<String> friendsIds = bundle.getStringArrayList("friendsId");
                if (friendsIds!=null && friendsIds.size()>0) {
                    data.put("friendsId", GsonUtils.getGson().toJson(friendsIds));
                }
                callback.onResult(1, data);
            }
        });
    }

    /**
     * Cancels from any platform or from login are reported the same way: code -1 with the
     * localized cancel text.
     */
    private void notifyCancel(Context context,final SDKCallback callback){
        final String cance_tip = ResourceUtils.getString(context,"r1_user_cancel");
        final Map<String,String> data = new HashMap<>();
        data.put("msg",cance_tip);
        callback.onResult(-1,data);
    }

    /**
     * Sends the given code unchanged, wrapping only the message into the map.
     */
    private void notifyResult(int result, String msg, final SDKCallback callback){
        final Map<String,String> data = new HashMap<>();
        data.put("msg",msg);
        callback.onResult(result,data);
    }

    // Release all resources
    public void release(Context context){
        // Each field is set to null after release, so a second release, or a later
        // onActivityResult, skips that platform.
        if (facebookShare!=null){
            facebookShare.release(context);
            facebookShare = null;
        }
        if (lineShare!=null){
            lineShare.release(context);
            lineShare = null;
        }
        if (facebookAuth!=null){
            facebookAuth.release(context);
            facebookAuth = null;
        }
        if (twitterShare!=null){
            twitterShare.release(context);
            twitterShare = null;
        }
        if (kakaoShare!=null){
            kakaoShare.release(context);;
            kakaoShare = null;
        }
    }

    /**
     * The result is forwarded to every manager still held, because this class does not track which
     * one started the activity.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (facebookShare!=null){
            facebookShare.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (lineShare!=null){
            lineShare.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (facebookAuth!=null){
            facebookAuth.onActivityResult(activity,requestCode,resultCode,data);
        }
        if(twitterShare!=null){
            twitterShare.onActivityResult(activity,requestCode,resultCode,data);
        }
        if (kakaoShare!=null){
            kakaoShare.onActivityResult(activity,requestCode,resultCode,data);
        }
    }
}
