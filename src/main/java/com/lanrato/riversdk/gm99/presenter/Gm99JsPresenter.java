/*
 * Carries out actions that a web page's script requests. These open a signed FAQ or chat URL in an
 * external browser, open a URL in the in-app web view with optional signing and login forwarding,
 * share a link to Facebook, or set the popup's hide-for-days flag. Methods that take a JSON string
 * parse it first and return quietly when it is malformed. Share results come back asynchronously:
 * the social callback builds a JSON reply and hands it, with the page's callback function name, to
 * the OnFinishedListener the caller supplied.
 */
package com.lanrato.riversdk.gm99.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.activity.ActivityFinisher;
import com.lanrato.riversdk.core.popup.PopupManager;
import com.lanrato.riversdk.core.social.manager.SocialManager;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.gm99.webparams.WebParamsBuilder;
import com.lanrato.riversdk.gm99.webparams.WebViewLauncher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@RiverLogger
public class Gm99JsPresenter extends ActivityFinisher {

    public final static String TAG = "GM99JSPresenter";

    /**
     * Keys read from the JSON that the page passes to fbShare.
     */
    public static final String CALLBACK_KEY = "callback";
    public static final String LINK_KEY = "link";

    /**
     * Keys of the JSON reply that shareCallback2JS builds for the page.
     */
    public static final String RESULT_KEY = "result";
    public static final String MSG_KEY = "msg";
    public static final String POST_ID_KEY = "postId";

    /**
     * Keys read by openWebView; each flag takes effect only when its value is exactly 1.
     */
    public static final String URL_KEY = "url";
    public static final String LOGIN_DIR_KEY = "loginDir";
    public static final String APPEND_PARAMS_KEY = "appendParams";

    /**
     * Key read by hideWindowWithinDays; only the value 1 turns hiding on.
     */
    public static final String CHECKED_KEY = "checked";

    /**
     * 打开browser进行常见问题的反馈
     * @param activity
     */
    public void openFaqInBrowser(final Activity activity) {
        LogHelper.d(TAG, "openFaqInBrowser activity=" + activity);
        // Generic view intent, so the system picks whichever app handles the URL's scheme.
        Intent intent = new Intent("android.intent.action.VIEW");

        String url = WebViewLauncher.buildSignedWebUrl(activity, WebViewUtil.WebType.FAQ, null);
        LogHelper.i(TAG, "openFaqInBrowser the url = " + url);
        // When no URL can be built, nothing is started and the caller gets no signal.
        if (StringUtils.isNotEmpty(url)) {
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }
    }


    /**
     * 打开browser进行内购反馈
     * @param activity
     */
    public void openChatInBrowser(final Activity activity, String gameId, String serverId) {
        LogHelper.d(TAG, "openChatInBrowser activity=" + activity + " gameId=" + gameId + " serverId=" + serverId);
        Map<String, String> params = new HashMap<String, String>();
        params.put("serverId", serverId);
        params.put("gameId", gameId);

        // The signed URL for the AUTOCHAT page opens in the external browser through
        // WebViewLauncher, not in the in-app web view.
        String url = WebViewLauncher.buildSignedWebUrl(activity, WebViewUtil.WebType.AUTOCHAT, null);
        WebViewLauncher.openBrowser(activity, url);
    }

    /**
     * 打开VIP内购反馈的浏览器
     * @param activity
     */
    public void openVIPChatInBrowser(final Activity activity, String gameId, String serverId) {
        LogHelper.d(TAG, "openVIPChatInBrowser activity=" + activity + " gameId=" + gameId + " serverId=" + serverId);
        Map<String, String> params = new HashMap<String, String>();
        params.put("serverId", serverId);

        // Works the same way as openChatInBrowser, but builds the URL for the CHATVIP page type.
        String url = WebViewLauncher.buildSignedWebUrl(activity, WebViewUtil.WebType.CHATVIP, null);
        WebViewLauncher.openBrowser(activity, url);
    }

    /**
     * 在浏览器中打开指定的URL
     * @param activity
     * @param url
     */
    public void openBrowserWithURL(final Activity activity, String url) {
        LogHelper.d(TAG, "openBrowserWithURL activity=" + activity + " url=" + url);
        WebViewLauncher.openBrowser(activity, url);
    }

    /**
     * 打开WebView加载指定的URL
     * @param activity
     * @param jsonParams json，例如：
     * {"url":"...", "loginDir":1, "appendParams":1}
     * loginDir可以没有，为1的时候表示登录到指定的页面
     * appendParams可以没有，为1的时候表示追加签名所需的字段
     */
    public void openWebView(final Activity activity, String jsonParams) {
        LogHelper.d(TAG, "openWebView activity=" + activity + " jsonParams=" + jsonParams);
        JSONObject jsonObj = null;
        try {
            // A malformed or null string ends the call here, so no web view opens.
            jsonObj = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "openBrowser Exception = " + e);
            return;
        }

        // optString yields an empty string when url is absent, and that empty value is still
        // passed on.
        String url = jsonObj.optString(URL_KEY);
        //默认是 目标URL的原始参数
        int appendParams = jsonObj.optInt(APPEND_PARAMS_KEY, 0);
        // Signing runs before login forwarding. With both flags set, the result is
        // buildForwardUrl(buildSignedQuery(url)), so the forward link wraps the already signed
        // URL. Swapping the two steps would sign the forward link instead.
        if (appendParams == 1) {
            //追加签名所需的字段
            url = WebParamsBuilder.buildSignedQuery(url);
        }


        //默认是 不带登录态的页面
        int loginDir = jsonObj.optInt(LOGIN_DIR_KEY, 0);
        // Any value other than 1, including a missing key (default 0), keeps the URL without login
        // state.
        if (loginDir == 1) {
            //追加登录态信息
            url = WebParamsBuilder.buildForwardUrl(url);
        }

        WebViewLauncher.openUrl(activity, url);
    }


    /**
     * 实现分享功能
     *
     * @param activity
     * @param jsonParams json，例如：{"link":"...", "callback":"jsfunction"}
     * @param callback
     */
    public void fbShare(final Activity activity, String jsonParams, OnFinishedListener callback) {
        LogHelper.d(TAG, "fbShare activity=" + activity + " jsonParams=" + jsonParams + " callback=" + callback);
        LogHelper.i(TAG, "fbShare params = " + jsonParams);
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "fbShare Exception = " + e);
            return;
        }

        // Both values default to empty strings when missing; facebookShare rejects an empty link.
        String callbackMethod = jsonObj.optString(CALLBACK_KEY);
        String link = jsonObj.optString(LINK_KEY);
        facebookShare(activity, link, callbackMethod, callback);
    }

    /**
     * 分享内容
     * @param activity
     * @param contentUrl 分享的链接地址
     * @param callbackMethod 需要回调的JS方法
     * @param callback
     */
    private void facebookShare(final Activity activity, String contentUrl, final String callbackMethod, OnFinishedListener callback) {
        LogHelper.d(TAG, "facebookShare activity=" + activity + " contentUrl=" + contentUrl
                + " callbackMethod=" + callbackMethod + " callback=" + callback);
        LogHelper.i(TAG, "facebookShare contentUrl=" + contentUrl + " callbackMethod=" + callbackMethod);
        // Returning here means the listener is never called, so the page gets no reply for a share
        // request that has no link.
        if (StringUtils.isEmpty(contentUrl)) {
            LogHelper.e(TAG, "facebookShare the contentUrl is empty!");
            return;
        }

        ShareContent shareContent = new ShareContent();
        shareContent.contentUrl = contentUrl;
        // A new SocialManager is made for each share and asked for the Facebook implementation;
        // the outcome arrives later through the anonymous SocialCallback.
        SocialManager socialManager = new SocialManager();
        socialManager.create(PlatformInfo.Platform.FACEBOOK).share(activity, shareContent, new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                // A missing "postId" entry gives null, and putting null into the org.json reply
                // leaves the postId key out.
                String postId = bundle.getString("postId");
                LogHelper.i(TAG, "facebookShare onSuccess postId=" + postId);
                // The success text comes from a string resource looked up by name, so it follows
                // the app's current locale.
                String successMsg = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_share_success"));
                shareCallback2JS(activity, "1", successMsg, postId, callbackMethod, callback);
            }

            @Override
            public void onCancel() {
                // A cancel is reported as a failure with code -1, so the page sees result "0" and
                // the message "user cancel!".
                onFailure(-1, "user cancel!");
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> options) {
                // The options map is dropped; only the code and message reach the page.
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "facebookShare onFailed code=" + code + " msg=" + msg);
                // Failures send an empty postId together with the SDK's message.
                shareCallback2JS(activity, "0", msg, "", callbackMethod, callback);
            }
        });

    }


    /**
     * 回调JS的指定方法
     * @param activity
     * @param result 0/1
     * @param msg
     * @param postId
     * @param jsMethodName
     * @param callback
     */
    private void shareCallback2JS(final Activity activity, String result, String msg, String postId, String jsMethodName, OnFinishedListener callback) {
        LogHelper.d(TAG, "shareCallback2JS activity=" + activity + " code=" + result + " msg=" + msg
                + " postId=" + postId + " jsMethodName=" + jsMethodName + " callback=" + callback );

        // The toast shows the same message that goes into the reply, on success and on failure.
        ToastUtil.toastByData(activity, msg);

        // Reply shape for a cancel, for example: {"result":"0","postId":"","msg":"user cancel!"}.
        // The result value is a string, not a number.
        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put(RESULT_KEY, result);
            jsObject.put(POST_ID_KEY, postId);
            jsObject.put(MSG_KEY, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // callback must be non-null here. The JS method name is passed through unchanged, with the
        // JSON text, for the listener to invoke.
        callback.onFinished(jsMethodName, jsObject.toString());
    }

    /**
     * 设置弹窗在指定天数内是否隐藏
     * @param activity
     * @param jsonParams
     */
    public void hideWindowWithinDays(final Activity activity, String jsonParams) {
        LogHelper.d(TAG, "hideWindowWithinDays activity=" + activity + " jsonParams=" + jsonParams);
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "hideWindowWithinDays Exception = " + e);
            return;
        }

        // optInt defaults to 0, so only an explicit 1 turns hiding on; any other value, or a
        // missing key, turns it off.
        int checked =  jsonObj.optInt(CHECKED_KEY);

        PopupManager.getInstance().setWithinDaysHide(activity, checked == 1);
    }
}
