/*
 * Chains asynchronous requests, each started from the callback of the one before, so the caller
 * never blocks and the order is fixed. The Bundle built from the award info travels the whole
 * chain and gains the clock difference and the server token on the way. setConfig must run before
 * shareAward, because every url and signature uses serverHost and secretKey, and the singleton
 * keeps them for later shares.
 */
package com.lanrato.riversdk.core.facebook.manager;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.share.AwardShareBase;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.manager.SocialManager;
import com.lanrato.riversdk.core.social.model.ShareContent;

import org.json.JSONObject;

import java.util.Map;

/**
 * Facebook award share: server time, share content from the social app server, the Facebook
 * share, then the award claim with the post id. Every path ends in one onFinished call:
 * 1 ok, 0 server or share failure, -1 user cancel, 10001 network error.
 */
public class FacebookManager extends AwardShareBase {
    public static final String TAG = "FacebookManager";
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile FacebookManager instance;
    /**
     * serverHost and secretKey are set only by setConfig and shared by every later share through
     * the singleton; they are null until then.
     */
    private String serverHost;
    private String secretKey;

    private FacebookManager() {
    }

    public static FacebookManager getInstance() {
        if (instance == null) {
            synchronized (FacebookManager.class) {
                if (instance == null) {
                    instance = new FacebookManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param config FBSOCIAL_APP_HOST (ends with "/") and SECRETKEY
     */
    public void setConfig(Bundle config) {
        // Replaces any config from an earlier call. The key name for the secret comes from the
        // inherited SECRET_KEY_NAME.
        serverHost = config.getString("FBSOCIAL_APP_HOST");
        secretKey = config.getString(SECRET_KEY_NAME);
    }

    /**
     * @param imageUrl picture of the post; empty takes the one the server gives
     */
    public void shareAward(final Activity activity, ShareAwardInfo awardInfo, final String imageUrl, final OnFinishedCallback callback) {
        // Later steps change this same Bundle: difference and token are put into it rather than
        // into a copy.
        final Bundle params = buildAwardBundle(awardInfo);
        // Stored in the inherited platform field, which shareContent reads later; each call
        // replaces it.
        platform = new SocialManager().create(PlatformInfo.Platform.FACEBOOK);
        // The time request is signed over the bare award params, before any timestamp exists.
        requestServerTime(activity, serverHost + "common/time", secretKey, params, new ResultCallback<Long>() {
            @Override
            public void onSuccess(int code, Long serverTime) {
                // Offset in seconds between server and device clock: a server time of 1000 and a
                // device time of 990 give 10. signedEntity adds it back to the device time.
                params.putLong("difference", serverTime - System.currentTimeMillis() / 1000);
                requestContent(activity, imageUrl, params, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFinished(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFinished(code, msg);
            }
        });
    }

    /**
     * The params with the server-adjusted timestamp, signed.
     */
    private RequestEntity signedEntity(Bundle params) {
        RequestEntity entity = new RequestEntity(params);
        // Device seconds plus the stored offset give server time: device 995 and difference 10
        // give 1005. getLong gives 0 if no difference was stored. The timestamp goes in before
        // signing, so the sign covers it.
        entity.put(RequestEntity.FB_TIMESTAMP, String.valueOf(System.currentTimeMillis() / 1000 + params.getLong("difference")));
        // The sign is computed last so that it covers every other key.
        entity.put(RequestEntity.SIGN, generateSign(entity, secretKey));
        return entity;
    }

    private void requestContent(final Activity activity, final String imageUrl, final Bundle params, final OnFinishedCallback callback) {
        post(activity, "ingame/get_facebook_content", signedEntity(params), callback, new ServerResult() {
            @Override
            public void onResult(JSONObject result) {
                // optJSONObject gives null when data is missing or is not an object, and the share
                // then ends with code 0.
                JSONObject data = result.optJSONObject("data");
                if (data == null) {
                    callback.onFinished(0, "server error!");
                    return;
                }
                // The token is kept in params so that the reward request, built later from the
                // same Bundle, carries it.
                params.putString("token", data.optString("TOKEN"));
                ShareContent content = new ShareContent();
                content.title = data.optString("TITLE");
                content.description = data.optString("DESCRIPTION");
                content.contentUrl = data.optString("LINK");
                // The caller's image wins when it is not empty; FacebookSocialActivity passes "",
                // so the server's THUMB is used there.
                content.imageUrl = StringUtils.isNotEmpty(imageUrl) ? imageUrl : data.optString("THUMB");
                shareContent(activity, content, params, callback);
            }
        });
    }

    private void shareContent(final Activity activity, ShareContent content, final Bundle params, final OnFinishedCallback callback) {
        platform.share(activity, content, new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                // postId is added after signing, as in the Twitter award share.
                RequestEntity entity = signedEntity(params);
                // The entity above was freshly signed with a current timestamp and the token.
                // getString gives null when the share result has no postId.
                entity.put(RequestEntity.POST_ID, bundle.getString("postId"));
                post(activity, "ingame/get_facebook_reward", entity, callback, new ServerResult() {
                    @Override
                    public void onResult(JSONObject result) {
                        // Reached only after checkResult saw result 1; the server's msg becomes
                        // the success message.
                        callback.onFinished(1, result.optString("msg"));
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                // The platform's failure code is not passed on, so the caller always sees 0.
                callback.onFinished(0, msg);
            }

            @Override
            public void onCancel() {
                callback.onFinished(-1, "user cancel!");
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> info) {
                // Errors fall into the failure path, so the info map is dropped and the code
                // becomes 0.
                onFailure(code, msg);
            }
        });
    }

    /**
     * Lets each step supply only its success handling while post deals with every other outcome.
     */
    private interface ServerResult {
        void onResult(JSONObject result);
    }

    /**
     * Posts to the social app server; onResult gets only answers with result 1, the rest
     * finishes the share here.
     */
    private void post(final Activity activity, String path, RequestEntity entity, final OnFinishedCallback callback,
                      final ServerResult onResult) {
        HttpRequestManager.getInstance().postAsync(activity, serverHost + path, entity, true, new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // When checkResult returns false it has already finished the share with code 0, so
                // nothing more runs.
                if (checkResult(result, callback)) {
                    onResult.onResult(result);
                }
            }

            @Override
            public void callbackError(String msg) {
                // The transport message is replaced by a localized network-error string from
                // resources.
                callback.onFinished(10001, ResourceUtils.getString(activity, "r1_network_error"));
            }
        });
    }
}
