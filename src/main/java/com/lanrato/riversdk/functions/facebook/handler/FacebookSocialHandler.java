/*
 * Serves Facebook social actions, reached through a router path, by forwarding image and link
 * sharing, friend lists, invites and gifts to its own FacebookManager. Each manager callback maps
 * one to one onto SocialCallback success, failure or cancel. Each share, friend, invite and gift
 * method logs its input and does nothing when the callback is null. Share results that carry a
 * post id are wrapped in a Bundle under "postId". Activity results are passed to the manager.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo.PlatformConfig;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.functions.facebook.FacebookManager;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.Arrays;

@RiverRoute(path = "/facebook/social")
public class FacebookSocialHandler extends SocialHandler {

    /**
     * These values are matched against ShareContent.shareType. Dispatch compares only against
     * SHARE_OPEN_GRAPH.
     */
    public static final int SHARE_LINK = 0x01;
    public static final int SHARE_OPEN_GRAPH = 0x02;

    private static final String TAG = "FacebookSocialHandler";
    private FacebookManager facebookManager;

    public FacebookSocialHandler() {
        facebookManager = new FacebookManager();
    }

    /**
     * No setup happens here; the manager is created in the constructor.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public String getName() {
        return "FacebookSocial";
    }
    /*************************** Facebook social *******************************/
    @Override
    public void shareImage(final Activity activity, PlatformConfig config, String imgPath, final SocialCallback<Bundle> callback) {
        LogHelper.i(TAG, "share config = " + StringUtils.objectToString(config));
        LogHelper.i(TAG, "share imgPath = " + imgPath);
        // A null callback drops the request, and nothing is reported back.
        if (facebookManager != null && callback != null) {
            facebookManager.shareImage(activity, imgPath, new FacebookManager.FacebookCallback<Bundle>() {

                @Override
                public void onSuccess(Bundle bundle) {
                    // The manager's result Bundle is handed on unchanged.
                    callback.onSuccess(bundle);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    callback.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            });
        }
    }

    @Override
    public void shareContent(Activity activity, PlatformConfig config, final ShareContent content, final SocialCallback<Bundle> callback) {
        LogHelper.i(TAG, "share config = " + StringUtils.objectToString(config));
        LogHelper.i(TAG, "share content = " + StringUtils.objectToString(content));
        // A null content also drops the request silently.
        if (facebookManager != null && callback != null && content != null) {
            // 分享的类型 （1：分享链接 2：分享openGraph）
            if (content.shareType != SHARE_OPEN_GRAPH) {
                // Every type other than SHARE_OPEN_GRAPH goes to link sharing. So 1 shares a link,
                // and so do 0 or 3.
                shareLinkContent(activity, content, callback);
            } else {
                shareOpenGraphStory(activity, content, callback);
            }
        }
    }


    @Override
    public boolean isShareSupported() {
        // This always returns true, whatever the platform config is.
        return true;
    }

    private void shareLinkContent(Activity activity, ShareContent content, final SocialCallback<Bundle> callback) {
        // Title, description, image URL and content URL go to the manager in that order.
        facebookManager.shareLink(activity, content.title, content.description, content.imageUrl, content.contentUrl, new FacebookManager.FacebookCallback<String>() {
            @Override
            public void onSuccess(String postId) {
                // The post id is wrapped for the caller. For example, postId "123" becomes a
                // Bundle holding "postId" = "123".
                Bundle result = new Bundle();
                result.putString("postId", postId);
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    private void shareOpenGraphStory(Activity activity, ShareContent content, final SocialCallback<Bundle> callback) {
        // Only contentUrl is used on this path; title, description and imageUrl are ignored.
        facebookManager.shareOpenGraph(activity, content.contentUrl, new FacebookManager.FacebookCallback<String>() {
            @Override
            public void onSuccess(String postId) {
                Bundle result = new Bundle();
                result.putString("postId", postId);
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    @Override
    public void getInvitableFriends(Context context, PlatformConfig config, final SocialCallback<Bundle[]> callback) {
        LogHelper.i(TAG, "getInvitableFriendsInfo");
        if (facebookManager != null && callback != null) {
            // Context and config are not used here. The array of friend Bundles is passed through
            // as the manager returns it.
            facebookManager.getInvitableFriends(new FacebookManager.FacebookCallback<Bundle[]>() {

                @Override
                public void onSuccess(Bundle[] bundles) {
                    callback.onSuccess(bundles);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    callback.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            });
        }

    }

    @Override
    public void getInGameFriends(Context context, PlatformConfig config, final SocialCallback<Bundle[]> callback) {
        LogHelper.i(TAG, "getInGameFriendsInfo");
        if (facebookManager != null && callback != null) {
            // As with invitable friends, context and config are unused and the friend array is
            // handed on unchanged.
            facebookManager.getInGameFriends(new FacebookManager.FacebookCallback<Bundle[]>() {
                @Override
                public void onSuccess(Bundle[] bundles) {
                    callback.onSuccess(bundles);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    callback.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            });
        }
    }

    @Override
    public void inviteFriends(Activity activity, PlatformConfig config, String message, String title, String[] inviteIds, final SocialCallback<Bundle> callback) {
        LogHelper.i(TAG, "inviteFriends message = " + message + " title = " + title);
        // Arrays.toString prints "null" for a null array, so logging never fails on missing ids.
        LogHelper.i(TAG, "inviteFriends friendsInviteToken = " + Arrays.toString(inviteIds));
        if (facebookManager != null && callback != null) {
            // Message, title and invite ids go to the manager unchanged, and its Bundle result is
            // passed through.
            facebookManager.inviteFriends(activity, message, title, inviteIds, new FacebookManager.FacebookCallback<Bundle>() {

                @Override
                public void onSuccess(Bundle bundle) {
                    callback.onSuccess(bundle);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    callback.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            });
        }
    }

    @Override
    public void sendGift(Activity activity, PlatformConfig config, String message, String title, String objectId, String[] recipient, final SocialCallback<Bundle> callback) {
        LogHelper.i(TAG, "sendGift message = " + message + " title = " + title + " objectId = " + objectId);
        // The recipient ids are logged through Arrays.toString, which prints "null" when the array
        // is null.
        LogHelper.i(TAG, "sendGift friendsId = " + Arrays.toString(recipient));
        if (facebookManager != null && callback != null) {
            // Message, title, objectId and recipients are passed through as given, with no check
            // here for null or an empty recipient list.
            facebookManager.sendGift(activity, message, title, objectId, recipient, new FacebookManager.FacebookCallback<Bundle>() {

                @Override
                public void onSuccess(Bundle bundle) {
                    callback.onSuccess(bundle);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    callback.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            });
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (facebookManager != null) {
            // Every result is forwarded to the manager; request codes are not checked here.
            facebookManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
