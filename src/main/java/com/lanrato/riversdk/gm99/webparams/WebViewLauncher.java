/*
 * Turns a WebType and an optional Bundle into a page address and opens it in WebViewActivity.
 * buildParams picks the WebParamsBuilder method for the type. buildWebUrl takes the "url" entry
 * out and appends the rest as parameters. openWebView packs the address and the GM99 class names
 * into an Intent. buildSignedWebUrl wraps the address once more as the forward of a signed
 * passport login url. Everything is static and no state is kept between calls.
 */
package com.lanrato.riversdk.gm99.webparams;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.gm99.constants.UrlConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * @Desc webView的调用启动类
 */
public class WebViewLauncher extends WebViewUtil {
    public static final String WEB_LAUNCHER_TAG = WebViewLauncher.class.getSimpleName();

    /** 根据webType组装url，并启动WebViewActivity */
    public static void startWebView(Activity activity, WebType webType, final Bundle params) {
        String url = buildWebUrl(activity, webType, params);
        openWebView(activity, url, null);
    }

    /**
     * This ends in the same openWebView call with null extras as startWebView; the only difference
     * is that it goes through openUrl.
     */
    public static void openWebViewByType(Activity activity, WebType webType, final Bundle params) {
        String url = buildWebUrl(activity, webType, params);
        openUrl(activity, url);
    }

    @RiverLogger
    public static void openWebView(Activity activity, String url, Bundle params) {

        // An empty url, including the "" that buildWebUrl returns for an unmapped type, is logged
        // and no activity is started.
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(WEB_LAUNCHER_TAG, "openWebView the url is empty!");
            return;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        // These extras are literal class names, so renaming or moving those GM99 classes requires
        // updating these strings as well.
        intent.putExtra("WEBVIEW_PATH", "com.lanrato.riversdk.gm99.webview.GM99SDKWebview");
        intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.gm99.webview.GM99JSMethod");
        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.gm99.webview.GM99WebviewActivityPresenter");
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");
        intent.putExtra("EXTEND_VIEW_PATH", "com.lanrato.riversdk.gm99.webview.GM99WebviewToolBar");
        intent.putExtra("URL", url);
        // putExtras runs after the fixed extras, so a caller Bundle with the same key, for example
        // "URL", replaces the value set above.
        if (params != null) {
            intent.putExtras(params);
        }
        activity.startActivity(intent);
    }

    public static void openUrl(Activity activity, String url) {
        openWebView(activity, url, null);
    }

    /** 根据webtype类型来封装url和参数 */
    public static Map<String, Object> buildParams(Activity activity, WebType webType, Bundle params) {
        // result stays null for any type that has no case below, which makes buildWebUrl return
        // "".
        Map<String, Object> result = null;
        switch (webType) {
            case FAQ:
                //帮助中心/意见反馈 参数
                result = WebParamsBuilder.buildFaqParams(activity);
                break;
            case RECHARGE:
                //获取 充值中心 相关参数
                result = WebParamsBuilder.buildRechargeParams(activity, params);
                break;
            case UPDATE:
                //账号绑定页面参数
                result = WebParamsBuilder.buildAccountBindParams(activity);
                break;
            case ACCOUNT:
                //获取账号中心的相关参数
                result = WebParamsBuilder.buildAccountCenterParams(activity);
                break;
            case AUTOCHAT: // 自动客服
                result = WebParamsBuilder.buildAutoChatParams(activity);
                break;
            case FIND_PWD:
                result = WebParamsBuilder.buildFindPwdParams();
                break;
            case CHATVIP: //联系VIP客服
                result = WebParamsBuilder.buildKfParams(activity, "4");
                break;
            case ANNOUNCEMENT: // 游戏公告
                result = WebParamsBuilder.buildAnnouncementParams(activity, params);
                break;
            case FLOATVIEW_MENU: //悬浮窗菜单
                result = WebParamsBuilder.buildFloatViewMenuParams(activity, params);
                break;
            case NOTIFICATION_FUNCTION://后台通知接口
                result = WebParamsBuilder.buildNotificationParams(activity, params);
                break;
            case CUSTOM: // 通过bundle中的参数来构造参数
                result = WebParamsBuilder.buildCustomParams(activity, params);
                break;
            default:
                break;
        }
        return result;
    }

    /** 根据webtype类型来封装url */
    public static String buildWebUrl(Activity activity, WebType webType, Bundle params) {
        String url = "";
        Map<String, Object> requestMap = buildParams(activity, webType, params);
        // A null or empty map leaves the url as "".
        if (null != requestMap && !requestMap.isEmpty()) {
            // Every non-empty map must carry a non-null "url" entry, because toString is called on
            // the removed value. For CUSTOM, FLOATVIEW_MENU and NOTIFICATION_FUNCTION, that entry
            // comes from the caller's Bundle.
            url = requestMap.remove("url").toString(); // 移除掉url后剩余的参数封装为完整的url的参数

            url = WebViewUtil.appendParams(url, requestMap); // 添加参数转成url
        }
        return url;
    }

    /** 根据webtype类型来封装url，并作为forward拼入带签名的登录url */
    public static String buildSignedWebUrl(Activity activity, WebType webType, Bundle params) {
        String url = buildWebUrl(activity, webType, params);

        String un = UserInformation.getInstance().getLoginAccount();
        String pt = ActivityUtils.getTimeStamp();
        String key = SdkInformation.getInstance().getConfigMap().getStringData("PASSPORTKEY");
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String serverId = UserInformation.getInstance().getServerCode();
        // The token digests login account, timestamp and PASSPORTKEY joined in that order, the
        // same scheme the WebParamsBuilder login wrappers use.
        String token = EncryptUtil.digest(un + pt + key);
        Map<String,Object> paramsMap= new HashMap();
        paramsMap.put("loginName", un);
        paramsMap.put("token", token);
        paramsMap.put("timeStamp", pt);
        paramsMap.put("gameId", gameId);
        paramsMap.put("serverId", serverId);

        String version = "";
        // The version flag is "1" on Android API level 21 or higher and "0" below it.
        if(Build.VERSION.SDK_INT >= 21){
            version = "1";
        }else {
            version = "0";
        }
        Map<String,Object> params2= new HashMap();
        params2.put("mtimestamp",pt);
        params2.put("mtoken",token);
        params2.put("version",version);
        // The forward is the page url plus mtimestamp, mtoken and version, using the same
        // timestamp and token as the outer login parameters.
        paramsMap.put("forward",WebViewUtil.appendParams(url,params2));
        String webUrl = "https://passport.platform.example/" + UrlConstants.LOGIN_PATH;
        return WebViewUtil.appendParams(webUrl, paramsMap);
    }
}
