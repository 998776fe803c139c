/*
 * Runs a rewarded share on the KAKAO platform as a chain of asynchronous steps: fetch the server
 * time, upload a local image if one is given, ask the server for share content, post it through
 * the social platform, then ask the server for the reward. Each step starts the next from its
 * success callback, and a failure ends the chain by reporting a code and message to the caller's
 * OnFinishedCallback. One params Bundle built from the award info travels through every step,
 * gaining the time difference and later the server token. init must run first, because it sets
 * serverHost, secretKey and platform.
 */
package com.lanrato.riversdk.core.kakao;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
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

import java.util.Map;

import org.json.JSONObject;

public class KakaoShare extends AwardShareBase {

    public static final String TAG = "KakaoShare";

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile KakaoShare instance = null;

    private String serverHost = null;
    private String secretKey = null;
    /**
     * Set by each share call, null when no image is given, and read only later inside the server
     * time callback to decide whether to upload first.
     */
    private String imagePath = null;

    private KakaoShare() {
    }

    public static KakaoShare getInstance() {
        if (instance == null) {
            synchronized (KakaoShare.class) {
                if (instance == null) {
                    instance = new KakaoShare();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Bundle sdkConfig) {
        // Both keys are required. URLs are built by appending paths such as "common/time" directly
        // to serverHost, so its value must already end with the separator those paths expect.
        serverHost = sdkConfig.getString("SOCIAL_APP_HOST");
        secretKey = sdkConfig.getString("SECRETKEY");
        PlatformInfo.init();
        // platform is created before the check below, so it is set even when init throws.
        platform = new SocialManager().create(PlatformInfo.Platform.KAKAO);
        if (StringUtils.isEmpty(serverHost)
                || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    @Override
    public void share(final Activity context, ShareAwardInfo shareAwardInfo, final String shareImageFilePath,
                      final OnFinishedCallback callback) {
        // Without an image the share uses the thumbnail URL that the server returns with the
        // content.
        if (TextUtils.isEmpty(shareImageFilePath)) {
            imagePath = null;
            Bundle params = buildAwardBundle(shareAwardInfo);//for request kakao content api
            requestServerTime(context, params, callback);

        } else {
            // On false the method returns with no further call here, so any report to the callback
            // is left to validateShareFile.
            boolean isFileExists = validateShareFile(context, shareImageFilePath, callback);
            if (!isFileExists) {
                return;
            }

            checkAwardInfo(shareAwardInfo);

            // Stored before the time request so that its callback knows to upload this file.
            imagePath = shareImageFilePath;
            Bundle params = buildAwardBundle(shareAwardInfo);//for request kakao content api
            requestServerTime(context, params, callback);
        }
    }

    // record the difference between local time and server time, used for the signed requests
    private void requestServerTime(final Activity context, final Bundle params,
                                   final OnFinishedCallback callback) {
        String url = serverHost + "common/time";
        requestServerTime(context, url, secretKey, params, new ResultCallback<Long>() {
            @Override
            public void onSuccess(int errorCode, Long serverTimestamp) {
                // Both clocks are in seconds. Example: server 1000 and local 990 give a difference
                // of 10, which the later requests add to their local seconds.
                long userTimeStamp = System.currentTimeMillis() / 1000;
                long difference = serverTimestamp - userTimeStamp;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimestamp + " difference:" + difference);
                // Both signed requests read this back with getLong, and a Bundle returns 0 when
                // the key is absent.
                params.putLong("difference", difference);

                if (!TextUtils.isEmpty(imagePath)) {
                    uploadImage(context, imagePath, params, callback);
                } else {
                    requestKakaoContent(context, null, params, callback);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // The time request's own error code and message go to the caller unchanged.
                callback.onFinished(errorCode, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFinished(errorCode, errorMsg);
            }
        });
    }

    //upload image and get picUrl
    private void uploadImage(final Activity context, String imagePath,
                             final Bundle params, final OnFinishedCallback callback) {
        LogHelper.i(TAG, "uploadImage");
        platform.uploadImage(context, imagePath, new SocialCallback<Bundle>() {

            @Override
            public void onSuccess(Bundle bundle) {
                // The uploaded image's URL replaces the server thumbnail when the content is
                // built.
                String resourceUrl = bundle.getString("RESOURCE_URL");
                requestKakaoContent(context, resourceUrl, params, callback);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // The platform's error code is dropped, and the caller sees 0 with the message.
                notifyFinished(0, message, callback);
            }

            @Override
            public void onError(int errorCode, String message, Map<String, Object> info) {
                // Errors are treated as failures, and the extra info map is ignored.
                onFailure(errorCode, message);
            }

            @Override
            public void onCancel() {
                notifyFinished(-1, "user cancel!", callback);
            }
        });
    }

    private void requestKakaoContent(final Activity context, final String resourceUrl,
                                     final Bundle params, final OnFinishedCallback callback) {
        RequestEntity entity = new RequestEntity(params);
        String url = serverHost + "ingame/get_kakao_content";
        // sign the request with the server-adjusted timestamp
        long userTimeStamp = System.currentTimeMillis() / 1000;
        // Example: local 990 plus a difference of 10 gives "1000", which matches the server's
        // clock.
        String timestamp = String.valueOf(userTimeStamp + params.getLong("difference"));
        entity.put("timestamp", timestamp);
        // The sign is computed after timestamp is added and before sign itself is, so it covers
        // the timestamp. Reordering these lines changes what is signed.
        String _sign = generateSign(entity, secretKey);
        entity.put("sign", _sign);
        HttpRequestManager.getInstance().postAsync(context, url, entity, true, new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleContentResponse(context, resourceUrl, params, result, callback);
            }

            @Override
            public void callbackError(String msg) {
                // Any transport error is reported as 10001 with the localized "r1_network_error"
                // string.
                notifyFinished(10001,
                        ResourceUtils.getString(context, "r1_network_error"), callback);
            }
        });
    }

    private void handleContentResponse(Activity context, String resourceUrl, Bundle params,
                                       JSONObject result, OnFinishedCallback callback) {
        if (result == null) {
            notifyFinished(0, "server error!", callback);
            return;
        }

        int resultCode = result.optInt("result");
        String message = result.optString("msg");
        // Only result 1 counts as success; otherwise the server's msg goes to the caller with 0.
        if (1 == resultCode) {
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                String title = data.optString("TITLE");
                String url = data.optString("LINK");
                String imageUrl = data.optString("THUMB");
                String description = data.optString("DESCRIPTION");
                String token = data.optString("TOKEN");

                // Stored in params so that the reward request, built from the same Bundle, sends
                // this token back.
                params.putString("token", token);

                ShareContent shareContent = new ShareContent();
                shareContent.title = title;
                // A non-null uploaded URL wins over the THUMB value.
                if (resourceUrl != null) {
                    shareContent.imageUrl = resourceUrl;
                } else {
                    shareContent.imageUrl = imageUrl;
                }
                shareContent.contentUrl = url;
                shareContent.description = description;
                shareContent(context, shareContent, params, callback);
            } else {
                notifyFinished(0, "server error!", callback);
            }
        } else {
            notifyFinished(0, message, callback);
        }
    }

    private void shareContent(final Activity context, ShareContent shareContent, final Bundle params,
                              final OnFinishedCallback callback) {
        // When platform is null, nothing is posted and the callback is not called.
        if (platform != null) {
            platform.share(context, shareContent, new SocialCallback<Bundle>() {

                @Override
                public void onSuccess(Bundle bundle) {
                    // The reward is requested only after the platform reports a successful share.
                    requestKakaoReward(context, params, callback);
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    notifyFinished(0, message, callback);
                }

                @Override
                public void onError(int errorCode, String message, Map<String, Object> info) {
                    onFailure(errorCode, message);
                }

                @Override
                public void onCancel() {
                    OnFinishedCallback callback2 = callback;
                    String message = "user cancel!";

                    notifyFinished(-1, message, callback2);
                }
            });
        }
    }

    private void requestKakaoReward(Activity context, Bundle params, final OnFinishedCallback callback) {
        RequestEntity entity = new RequestEntity(params);
        String url = serverHost + "ingame/get_kakao_reward";
        // sign the request with the server-adjusted timestamp
        long userTimeStamp = System.currentTimeMillis() / 1000;
        // Recomputed from the current clock plus the stored difference, so time spent in the share
        // step is reflected.
        String timestamp = String.valueOf(userTimeStamp + params.getLong("difference"));
        entity.put("timestamp", timestamp);
        String _sign = generateSign(entity, secretKey);
        entity.put("sign", _sign);
        HttpRequestManager.getInstance().postAsync(context, url, entity, true, new ResponseCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                handleRewardResponse(jsonObject, callback);
            }

            @Override
            public void callbackError(String msg) {
                notifyFinished(10001,
                        ResourceUtils.getString(context, "r1_network_error"), callback);
            }
        });
    }

    private void handleRewardResponse(JSONObject result, OnFinishedCallback callback) {
        if (result == null) {
            notifyFinished(0, "server error!", callback);
            return;
        }

        String message = result.optString("msg");
        int resultCode = result.optInt("result");
        // The final code is 1 only when the server returns result 1.
        if (1 == resultCode) {
            notifyFinished(1, message, callback);
        } else {
            notifyFinished(0, message, callback);
        }
    }

    /**
     * Codes passed through here are 1 for reward granted, 0 for failure, -1 for a user cancel and
     * 10001 for a network error. A null callback makes every outcome silent.
     */
    private void notifyFinished(int resultCode, String msg, OnFinishedCallback callback) {
        if (null != callback) {
            callback.onFinished(resultCode, msg);
        }
    }
}
