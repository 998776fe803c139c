/*
 * Runs a Twitter share followed by a reward request against the backend at socialAppHost. init
 * stores the host and secret key that every request uses. share then takes a path from a server
 * time request, through a content request (a plain post for text, a file upload for a picture),
 * through the Twitter share itself, to a reward request. The server time offset rides in the
 * extras Bundle under "difference" and timestamps each later request. Outcomes reach
 * OnFinishedCallback.onFinished as 1 for a granted reward, 0 for a server or network failure, -1
 * for a cancel, or the code passed back by the time request or the Twitter platform.
 */
package com.lanrato.riversdk.core.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ImageUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.app.DebugManager;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.share.AwardShareBase;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.social.manager.SocialManager;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.Map;

import org.json.JSONObject;

/**
 * 推特分享，和后台交互获取分享的内容
 */
public class TwitterShare extends AwardShareBase{
    public static final String TAG = "TwitterShare";

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully built object.
     */
    private static volatile TwitterShare instance;
    private String socialAppHost;
    private String secretKey;
    /**
     * Picture path of the share in progress, where null means a text share; share sets it and
     * syncTimeAndShare reads it once at its start.
     */
    private String picturePath;

    private TwitterShare(){

    }

    public static TwitterShare getInstance() {
        if(instance == null){
            synchronized (TwitterShare.class){
                if (instance == null){
                    instance = new TwitterShare();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity, Bundle params){
        // Both values are read from the Bundle before any check, so a null params throws
        // NullPointerException here.
        socialAppHost = params.getString("SOCIAL_APP_HOST");
        secretKey = params.getString("SECRETKEY");
        // The Twitter consumer key and secret come from string resources with these names, and the
        // platform is set up before the check below, so that setup has already run when the method
        // throws.
        PlatformInfo.initTwitter(ResourceUtils.getString(activity,
                "com.twitter.sdk.android.CONSUMER_KEY"),
                ResourceUtils.getString(activity,
                        "com.twitter.sdk.android.CONSUMER_SECRET"),
                DebugManager.isDebugEnabled());

        // Both the host and the key are used in every request, so an empty one stops init with
        // IllegalArgumentException.
        if(StringUtils.isEmpty(socialAppHost) || StringUtils.isEmpty(secretKey)){
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * 实现推特的分享的主逻辑。首先对传入的fileUrl进行访问，如果fileUri为空，则执行文本分享，否则执行图片分享
     * @param activity 当前的activity
     * @param awardShareInfo 分享的目标platform信息
     * @param filePath 图片压缩文件的路径
     * @param callback 最终的结果回调监听
     */
    public void share(Activity activity, ShareAwardInfo awardShareInfo, String filePath, OnFinishedCallback callback){
        // An empty or null filePath selects the text share and clears any picture path left from a
        // previous share.
        if (TextUtils.isEmpty(filePath)){  //判断是否是图片分享，如果图片路径为空，执行文本分享
            picturePath = null;
            syncTimeAndShare(activity,buildAwardBundle(awardShareInfo), callback);
        }else {
            // When the file fails validation the method returns without sending any request.
            if (!validateShareFile(activity, filePath, callback)){
                return;
            }
            checkAwardInfo(awardShareInfo);
            picturePath = filePath;
            syncTimeAndShare(activity, buildAwardBundle(awardShareInfo),  callback);
        }
    }

    /**
     * 同步时间戳，然后根据filePath的情况进行文本分享或者图片分享
     * @param activity  当前activity
     * @param extras    需要传给后台的参数
     * @param callback  用户交互结果的回调
     */
    private void syncTimeAndShare(final Activity activity, final Bundle extras, final OnFinishedCallback callback){
        final String sharePicturePath = picturePath;
        // The endpoint path is appended directly to socialAppHost with no separator added, so the
        // host must already end in one.
        requestServerTime(activity, socialAppHost + "common/time", secretKey, extras,
                new ResultCallback<Long>() {
                    @Override
                    public void onSuccess(int act, Long serverTimeMillis) {

                        // The offset is in seconds: with a server value of 1700 and a local clock
                        // of 1690 seconds, difference is 10, and later requests send local seconds
                        // plus 10.
                        long localTimeMillis = System.currentTimeMillis() / 1000;   //计算于client的时间差
                        long serTimeMillis = serverTimeMillis;
                        long difference = serTimeMillis - localTimeMillis;

                        LogHelper.i(TAG, "requestServerTimestamp callbackSuccess "
                                + "serverTimeMillis:" + serTimeMillis + " difference:" + difference);

                        // Storing the offset in extras carries it to the content and reward
                        // requests, which each rebuild a timestamp from it when they are sent
                        // rather than reusing the server value.
                        extras.putLong("difference", difference);
                        // picturePath is captured when this share starts, so a share
                        // started in between does not change which branch runs.
                        if (!TextUtils.isEmpty(sharePicturePath)) { //图片分享
                            requestPicContent(activity, sharePicturePath, extras, callback);
                        } else { //文本分享
                            requestTextContent(activity, extras, callback);
                        }
                    }

                    @Override
                    public void onFailure(int act, String msg) {
                        // A failed time request ends the share with the code and message that
                        // request reported, and no content is fetched.
                        callback.onFinished(act, msg);
                    }

                    @Override
                    public void onError(int act, String msg) {
                        callback.onFinished(act, msg);

                    }
                });
    }

    private void requestTextContent(Activity activity, Bundle extras, OnFinishedCallback callback){
        RequestEntity textEntity = new RequestEntity(extras);
        String url = socialAppHost + "ingame/get_twitter_content";

        // Local seconds plus the stored offset approximate the server clock at the moment this
        // request is built.
        long localTime = System.currentTimeMillis() / 1000;
        long difference = extras.getLong("difference");
        String timestamp = String.valueOf(localTime + difference);
        textEntity.put("timestamp", timestamp);

        // The timestamp is put before generateSign is called, so it is part of the entity that
        // gets signed.
        textEntity.put("sign", generateSign(textEntity, secretKey)); //签名
        HttpRequestManager.getInstance().postAsync(activity, url, textEntity, true,new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject object) {
                handleShareContent(activity, object, extras, callback);
            }

            @Override
            public void callbackError(String message) {
                // Transport errors are reported as 0 with the request's message.
                callback.onFinished(0, message);
            }
        });
    }

    private void requestPicContent(Activity activity, String fileUrl, Bundle extras, OnFinishedCallback callback) {
        RequestEntity entity = new RequestEntity(extras);
        String url = socialAppHost + "ingame/get_twitter_content";

        long localTime = System.currentTimeMillis() / 1000;
        long difference = extras.getLong("difference");
        String timestamp = String.valueOf(localTime + difference);
        entity.put("timestamp", timestamp);

        entity.put("sign", generateSign(entity, secretKey)); //签名

        // The file at fileUrl is compressed just before it is uploaded as the pic field; the sign
        // was already made from the other fields.
        ImageUtils.compressImage(fileUrl);
        // Text and picture shares post to the same endpoint; the picture request differs only in
        // sending the file.
        HttpRequestManager.getInstance().uploadFile(activity, url, "pic", fileUrl, entity, true, new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject object) {
                handleShareContent(activity, object, extras, callback);
            }

            @Override
            public void callbackError(String message) {
                callback.onFinished(0, message);
            }
        });
    }

    private void handleShareContent(final Activity activity, JSONObject object, final Bundle extras, final OnFinishedCallback callback){
        // A failed result check reports 0 with the server message; missing data reports 0 as well.
        boolean isOk = this.checkResult(object, callback);
        final JSONObject shareContent = object.optJSONObject("data");
        // Each optString returns an empty string when its key is absent, so a data object missing
        // fields still reaches Twitter with empty values.
        if (isOk && shareContent != null){
            LogHelper.i(TAG, "requestServerForShareContent onSocialSuccess object=" + shareContent.toString());
            String title = shareContent.optString("TITLE");
            String linkUrl = shareContent.optString("LINK");
            String imageUrl = shareContent.optString("THUMB");
            String content = shareContent.optString("DESCRIPTION");
            // The token goes into extras so the reward request, built from the same Bundle, sends
            // it back.
            extras.putString("token", shareContent.optString("TOKEN"));

            shareToTwitter(activity, title, content, imageUrl, linkUrl, extras, callback);

        } else if (isOk) {
            callback.onFinished(0, "server error!");
        }
    }

    private void  shareToTwitter(final Activity activity, String title, String content, String imageUrl, String srcLink, final Bundle extras, final OnFinishedCallback callback){
        final ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        shareContent.description = content;
        shareContent.imageUrl = imageUrl;
        shareContent.contentUrl = srcLink;

        // A new SocialManager is stored in the inherited platform field on each share.
        platform = new SocialManager();   //得到选择的分享平台
        platform.create(PlatformInfo.Platform.TWITTER).share(activity, shareContent, new SocialCallback<Bundle>() {
            @Override
            public void onFailure(int failureCode, String msg) {
                LogHelper.w(TAG, "requestTwitterShare onFailed code = " + failureCode + " msg = " + msg);
                callback.onFinished(failureCode, msg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestTwitterShare onCancel");
                // A user cancel on Twitter is reported as -1 with the text cancel.
                callback.onFinished(-1, "cancel");
            }

            @Override
            public void onError(int errorCode, String msg, Map<String, Object> map) {
                LogHelper.w(TAG, "requestTwitterShare onError code = " + errorCode + " msg = " + msg);
                callback.onFinished(errorCode, msg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                // The post id from Twitter becomes transId; if the key is missing it is null and
                // the reward request is still sent, only without postId.
                String transId = bundle.getString("postId");
                requestReward(activity, transId, extras, callback);
            }
        });
    }

    private void requestReward(Activity activity, String transId, Bundle extras, final OnFinishedCallback callback){
        String url = socialAppHost + "ingame/get_twitter_reward";
        RequestEntity entity = new RequestEntity(extras);

        long localTime = System.currentTimeMillis() / 1000;
        long difference = extras.getLong("difference");
        String timestamp = String.valueOf(localTime + difference);
        entity.put("timestamp", timestamp);

        // The sign is computed before postId is added, so postId is not in the entity when
        // generateSign runs.
        entity.put("sign", generateSign(entity, secretKey));
        if (!StringUtils.isEmpty(transId)) {
            entity.put("postId", transId);
        }

        HttpRequestManager.getInstance().postAsync(activity, url, entity, true, new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject object) {
                String msg = object.optString("msg");
                // Only result == 1 counts as a granted reward; any other value, including a
                // missing result that optInt reads as 0, reports 0 with the server's msg.
                if (object.optInt("result") == 1){//返回1则分享成功,否则失败
                    callback.onFinished(1, msg);
                } else {
                    callback.onFinished(0, msg);
                }
            }

            @Override
            public void callbackError(String message) {
                callback.onFinished(0, message);
            }
        });
    }

}
