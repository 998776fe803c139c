/*
 * Wraps Facebook login, sharing, game requests and friend lists, and turns each SDK or Graph API
 * result into a FacebookCallback call that carries Bundles of plain strings. The login manager and
 * every dialog register on one shared CallbackManager, so nothing is reported until the host
 * Activity forwards its activity results. A login chains into a Graph request for the user's
 * profile. The friend lists use the same private request helper, whose errors go straight to the
 * caller's onFailed. init must run before the other calls.
 */
package com.lanrato.riversdk.functions.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Facebook SDK calls behind plain callbacks: login, link and photo share, game requests, friends.
 * SDK errors are reported with code 0, graph errors with their error code.
 */
public class FacebookManager {
    private static final String TAG = "FacebookManager";
    /**
     * One manager for all logins, share dialogs and game request dialogs. It only delivers results
     * that reach it through onActivityResult.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * T is a Bundle for login, image share and game requests, a String post id for link shares,
     * and a Bundle array for friend lists.
     */
    public interface FacebookCallback<T> {
        void onSuccess(T result);

        void onFailed(int errorCode, String errorMsg);

        void onCancel();
    }

    public void init(Context context) {
        // Sets up the Facebook SDK with this context, which the login manager and dialogs below
        // rely on.
        FacebookSdk.sdkInitialize(context);
    }

    /**
     * The result Bundle holds fbid, accessToken, businessToken, name and picture.
     *
     * @param loginBehavior 1 native app with web fallback, otherwise web only
     */
    public void login(Activity activity, boolean isPublish, int loginBehavior, final FacebookCallback<Bundle> callback) {
        LoginManager loginManager = LoginManager.getInstance();
        // Any value other than 1 picks the web flow. For example, 0 or 2 both give WEB_ONLY.
        loginManager.setLoginBehavior(loginBehavior == 1 ? LoginBehavior.NATIVE_WITH_FALLBACK : LoginBehavior.WEB_ONLY);
        // The listener is registered before the login starts so the result routed through
        // callbackManager finds it. A success does not finish the login here; it first fetches the
        // profile.
        loginManager.registerCallback(callbackManager, new com.facebook.FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The caller hears of success only after the profile request answers. A Graph
                // error there reaches onFailed with the Graph error code instead of 0.
                requestUser(result.getAccessToken(), callback);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailed(0, error.getMessage());
            }
        });
        // A publish login asks only for publish_actions. A read login asks for public_profile and
        // user_friends.
        if (isPublish) {
            loginManager.logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
        } else {
            loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
        }
    }

    private void requestUser(final AccessToken token, final FacebookCallback<Bundle> callback) {
        // Only these fields are requested, so the response holds just id, name, picture and the
        // business token.
        request(token, "me", "id,name,picture,token_for_business", callback, new GraphResult() {
            @Override
            public void onResult(JSONObject user) {
                Bundle bundle = new Bundle();
                // The user id and token come from the AccessToken, not the response. The other
                // three values come from the JSON, and optString gives an empty string when a
                // field is missing.
                bundle.putString("fbid", token.getUserId());
                bundle.putString("accessToken", token.getToken());
                bundle.putString("businessToken", user.optString("token_for_business"));
                bundle.putString("name", user.optString("name"));
                bundle.putString("picture", pictureOf(user));
                callback.onSuccess(bundle);
            }

        });
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the picture at imgPath (a remote url or a local file); the result Bundle holds "postId".
     */
    public void shareImage(Activity activity, String imgPath, final FacebookCallback<Bundle> callback) {
        // An empty imgPath becomes a null image url through toUri.
        SharePhoto photo = new SharePhoto.Builder().setImageUrl(toUri(imgPath)).build();
        // Adapts the String post id from share into a Bundle. Failure and cancel pass through
        // unchanged.
        share(activity, new SharePhotoContent.Builder().addPhoto(photo).build(), new FacebookCallback<String>() {
            @Override
            public void onSuccess(String postId) {
                Bundle bundle = new Bundle();
                bundle.putString("postId", postId);
                callback.onSuccess(bundle);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onFailed(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    public void shareLink(Activity activity, String title, String description, String imageUrl, String contentUrl, FacebookCallback<String> callback) {
        // Only the two urls go through toUri, so an empty imageUrl or contentUrl leaves that url
        // unset (null). The title and description pass as given.
        share(activity, new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(description)
                .setImageUrl(toUri(imageUrl)).setContentUrl(toUri(contentUrl)).build(), callback);
    }

    /**
     * Posts the story that the page at contentUrl describes with its Open Graph tags.
     */
    public void shareOpenGraph(Activity activity, String contentUrl, FacebookCallback<String> callback) {
        // Only the content url is set, so whatever the dialog shows is taken from that page.
        share(activity, new ShareLinkContent.Builder().setContentUrl(toUri(contentUrl)).build(), callback);
    }

    private void share(Activity activity, ShareContent content, final FacebookCallback<String> callback) {
        // Each share builds a new dialog and registers its callback on the shared manager before
        // it is shown.
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(callbackManager, new com.facebook.FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailed(0, error.getMessage());
            }
        });
        dialog.show(content);
    }

    /**
     * Friends who can be invited; each Bundle holds inviteToken, name and picture.
     */
    public void getInvitableFriends(FacebookCallback<Bundle[]> callback) {
        // The graph id of each invitable friend is stored under "inviteToken" instead of "fbid".
        requestFriends("me/invitable_friends", "inviteToken", callback);
    }

    /**
     * Friends who play this game; each Bundle holds fbid, name and picture.
     */
    public void getInGameFriends(FacebookCallback<Bundle[]> callback) {
        requestFriends("me/friends", "fbid", callback);
    }

    private void requestFriends(String graphPath, final String idKey, final FacebookCallback<Bundle[]> callback) {
        // Uses the current access token, so a login must have succeeded earlier in the session.
        request(AccessToken.getCurrentAccessToken(), graphPath, "id,name,picture", callback, new GraphResult() {
            @Override
            public void onResult(JSONObject result) {
                // The size of the "data" array fixes the result size. For example, two entries
                // give a Bundle array of length 2.
                JSONArray data = result.optJSONArray("data");
                Bundle[] friends = new Bundle[data.length()];
                for (int i = 0; i < friends.length; i++) {
                    JSONObject friend = data.optJSONObject(i);
                    friends[i] = new Bundle();
                    // idKey decides the key for the id. A friend with id "7" in the invitable list
                    // becomes inviteToken=7, and in the in-game list fbid=7.
                    friends[i].putString(idKey, friend.optString("id"));
                    friends[i].putString("name", friend.optString("name"));
                    friends[i].putString("picture", pictureOf(friend));
                }
                callback.onSuccess(friends);
            }

        });
    }

    /**
     * Receives only the JSON of a request that had no error.
     */
    private interface GraphResult {
        void onResult(JSONObject json);
    }

    /**
     * Graph request whose error goes to the caller's callback and whose JSON goes to onResult.
     */
    private void request(AccessToken token, final String graphPath, String fields, final FacebookCallback<?> callback,
                         final GraphResult onResult) {
        // The "fields" parameter limits the Graph response to the listed fields.
        Bundle parameters = new Bundle();
        parameters.putString("fields", fields);
        GraphRequest request = GraphRequest.newGraphPathRequest(token, graphPath, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                // On an error the response is logged and the caller's onFailed gets the Graph
                // error code and message. onResult never runs.
                if (error != null) {
                    LogHelper.w(TAG, graphPath + " error " + error.getErrorCode() + ": " + error.getErrorMessage());
                    callback.onFailed(error.getErrorCode(), error.getErrorMessage());
                } else {
                    onResult.onResult(response.getJSONObject());
                }
            }
        });
        // Parameters must be set before executeAsync. The callback then runs when the response
        // arrives.
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Invites friends (no ids: the player picks them). The result Bundle holds requestId and
     * the invited ids under "friendsId".
     */
    public void inviteFriends(Activity activity, String message, String title, String[] ids, FacebookCallback<Bundle> callback) {
        GameRequestContent.Builder builder = new GameRequestContent.Builder().setMessage(message).setTitle(title);
        // With null ids the recipients stay unset and the dialog lets the player choose them.
        if (ids != null) {
            builder.setRecipients(Arrays.asList(ids));
        }
        sendRequest(activity, builder.build(), callback);
    }

    /**
     * Sends the gift objectId to the recipients; the result is as for inviteFriends.
     */
    public void sendGift(Activity activity, String message, String title, String objectId, String[] recipients, FacebookCallback<Bundle> callback) {
        // A SEND request that ties objectId to the given recipients. Unlike inviteFriends, it has
        // no null check on the recipient array.
        sendRequest(activity, new GameRequestContent.Builder().setMessage(message).setTitle(title)
                .setActionType(GameRequestContent.ActionType.SEND).setObjectId(objectId)
                .setRecipients(Arrays.asList(recipients)).build(), callback);
    }

    private void sendRequest(Activity activity, GameRequestContent content, final FacebookCallback<Bundle> callback) {
        GameRequestDialog dialog = new GameRequestDialog(activity);
        dialog.registerCallback(callbackManager, new com.facebook.FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Bundle bundle = new Bundle();
                bundle.putString("requestId", result.getRequestId());
                // The recipient ids are copied into an ArrayList because the Bundle stores string
                // lists as ArrayLists.
                bundle.putStringArrayList("friendsId", new ArrayList<>(result.getRequestRecipients()));
                callback.onSuccess(bundle);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailed(0, error.getMessage());
            }
        });
        dialog.show(content);
    }

    private static Uri toUri(String url) {
        return StringUtils.isEmpty(url) ? null : Uri.parse(url);
    }

    /**
     * Reads picture.data.url from a Graph user or friend object. For example,
     * {"picture":{"data":{"url":"u"}}} gives "u".
     */
    private static String pictureOf(JSONObject user) {
        JSONObject picture = user.optJSONObject("picture");
        JSONObject data = picture == null ? null : picture.optJSONObject("data");
        // A missing picture or data object gives an empty string, so callers never receive null
        // from this helper.
        return data == null ? "" : data.optString("url");
    }
}
