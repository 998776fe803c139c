/*
 * Award share for one social type. shareImageWithAward builds a config bundle with the two share
 * hosts and the configured secret key and gives it to the chosen platform's share object. It then
 * stores that object in the inherited awardShare field and starts the share. Every outcome comes
 * through one OnFinishedCallback, which puts the message in a map under "msg" and passes the code
 * and map to the game's SDKCallback.
 */
package com.lanrato.riversdk.gm99.share;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.manager.FacebookManager;
import com.lanrato.riversdk.core.kakao.KakaoShare;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.share.AwardShareBase;
import com.lanrato.riversdk.core.share.ShareAction;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.twitter.TwitterShare;

import java.util.HashMap;
import java.util.Map;

/**
 * Award share to Facebook, Kakao or Twitter; the game gets (code, {msg}) with the codes of the
 * platform's award share. Other types get 0.
 */
public class ShareAction2 extends ShareAction {
    private final Activity activity;
    private final SocialType socialType;
    private final SDKCallback callback;

    public ShareAction2(Activity activity, SocialType socialType, SDKCallback callback) {
        this.activity = activity;
        this.socialType = socialType;
        this.callback = callback;
    }

    @Override
    public void shareImageWithAward(ShareAwardInfo info, String imagePath) {
        Bundle config = new Bundle();
        config.putString(AwardShareBase.SOCIAL_APP_HOST_KEY, "https://social.example/");
        config.putString("FBSOCIAL_APP_HOST", "https://fbapps.sdk.example/");
        // The secret key is read from the SDK config, so the config must be loaded before sharing.
        config.putString(AwardShareBase.SECRET_KEY_NAME, SdkInformation.getInstance().getConfigMap().getStringData("SECRETKEY"));
        AwardShareBase.OnFinishedCallback onFinished = new AwardShareBase.OnFinishedCallback() {
            @Override
            public void onFinished(int code, String msg) {
                Map<String, String> result = new HashMap<>();
                result.put("msg", msg);
                callback.onResult(code, result);
            }
        };
        // The social type fixed at construction picks the platform.
        switch (socialType) {
            case FACEBOOK_TYPE:
                // Facebook takes the config through setConfig and starts through its own
                // shareAward method, unlike the other two platforms.
                FacebookManager.getInstance().setConfig(config);
                // Stored in the inherited field so ShareAction keeps the platform that is active
                // during the share.
                awardShare = FacebookManager.getInstance();
                FacebookManager.getInstance().shareAward(activity, info, imagePath, onFinished);
                break;
            case KAKAO_TYPE:
                KakaoShare.getInstance().init(config);
                awardShare = KakaoShare.getInstance();
                awardShare.share(activity, info, imagePath, onFinished);
                break;
            case TWITTER_TYPE:
                // Twitter's init needs the activity as well as the config.
                TwitterShare.getInstance().init(activity, config);
                awardShare = TwitterShare.getInstance();
                awardShare.share(activity, info, imagePath, onFinished);
                break;
            default:
                // Unsupported types finish at once with code 0 and the localized invalid-params
                // text.
                onFinished.onFinished(0, ResourceUtils.getString(activity, "r1_social_invalid_params"));
                break;
        }
    }
}
