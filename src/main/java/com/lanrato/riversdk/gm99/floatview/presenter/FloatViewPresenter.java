/*
 * Carries out the floating menu's actions and loads its data. loadFunctionList fetches JSON
 * through FloatViewApi, parses it with Gson into FunctionInfo, cuts the list to MAX_MENU_ITEMS,
 * caches the result and its URL in LoginDao, and passes it to the caller. onMenuClick checks
 * login, the item and the role data, clears the item's red point and reports statistics. It then
 * either shares to Facebook, opens the Facebook community activity, or opens the item's link in a
 * browser or in-SDK WebView with the role fields attached. While a WebView opened here is on
 * screen, a registered callback hides the floating button, and it shows the button again when the
 * WebView is dismissed.
 */
package com.lanrato.riversdk.gm99.floatview.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.manager.SocialManager;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.login.dao.LoginDao;
import com.lanrato.riversdk.gm99.webparams.BusinessCallUtil;
import com.lanrato.riversdk.gm99.webparams.FloatViewApi;
import com.lanrato.riversdk.gm99.webparams.WebViewLauncher;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FloatViewPresenter implements com.lanrato.riversdk.core.floatview.presenter.IFloatViewPresenter {
    public static final String TAG = "FloatViewPresenter";

    /**
     * Values compared with an item's FUNCTION_TYPE in onMenuClick: the two Facebook types are
     * handled fully there, while user_center only adds a tracking call before its link opens.
     */
    public static final String SHARE_TYPE_FB = "fb_share";
    public static final String FB_SOCIAL_TYPE = "fb_social";
    public static final String USER_CENTER_TYPE = "user_center";

    /**
     * Values of an item's FUNCTION_OPEN that choose between openBrowser and openWebView.
     */
    public static final String WEBVIEW_TYPE = "webview";
    public static final String BROWSER_TYPE = "browser";

    public static final String OPEN_WINDOW_ACTION = "open_window";
    public static final String HIDE_WINDOW_ACTION = "hide_window";

    public static final String TEXT_LABEL_ONE = "隐藏浮层";
    public static final String TEXT_LABEL_TWO = "打开浮层";

    /**
     * 菜单最多显示5个
     */
    public static final int MAX_MENU_ITEMS = 5;

    /**
     * 点击的事件
     *
     * @param functionInfo 服务器返回的浮层数据
     * @param item         用户点击数据
     */
    @Override
    public boolean onMenuClick(final Activity context,
                               final FunctionInfo functionInfo,
                               final MenuFunctionInfo item) {
        LogHelper.i(TAG, "onClick functionInfo = " + StringUtils.valueOf(item));
        // Checks run in order (login, then item, then role), and each failed check returns false;
        // the null item fails without a toast.
        if (!UserInformation.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(context, "a1_toast_login_info");
            return false;
        }

        if (item == null) {
            return false;
        }

        if (FloatViewManager.getInstance().getRoleData() == null) {
            ToastUtil.toastByResName(context, "a1_toast_choose_role_info");
            return false;
        }
        //红点信息处理
        handleRedPoint(context, functionInfo, item);

        //item点击统计
        statisticClick(context, "1", item.getFUNCTION_NAME(), item.getFUNCTION_TYPE());

        // Tracks which button type was tapped, in addition to the statisticClick report above.
        Map<String, Object> eventMap = new HashMap();
        eventMap.put("button", item.getFUNCTION_TYPE());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "floatview", eventMap);

        // Reports ext "3" with type "1" as soon as the share starts; the share's success callback
        // later reports "3" with "2".
        if (SHARE_TYPE_FB.equals(item.getFUNCTION_TYPE())) {
            facebookShare(context, item, FloatViewManager.getInstance().getRoleData(), item.getFORWARD_LINK());
            // 领取奖励统计
            statisticClick(context, "3", "", "1");
            return true;

        } else if (FB_SOCIAL_TYPE.equals(item.getFUNCTION_TYPE())) {
            openFacebookSocial(context);
            return true;

        } else if (USER_CENTER_TYPE.equals(item.getFUNCTION_TYPE())) {
            RiverDataMonitor.getInstance().trackUserCenter("open");
        }

        // Every other type, user_center included, opens the item's link with the role's id, name,
        // level and server; roleData cannot be null here because of the check above.
        Bundle dataBundle = new Bundle();
        dataBundle.putString("url", item.getFORWARD_LINK());

        RoleData roleData = FloatViewManager.getInstance().getRoleData();
        dataBundle.putString("roleId", roleData.getRoleId());
        dataBundle.putString("roleName", roleData.getRoleName());
        dataBundle.putString("roleLevel", roleData.getRoleLevel());
        dataBundle.putString("serverId", roleData.getServerId());
        // A null or unknown FUNCTION_OPEN opens nothing, but the method still returns true.
        if (BROWSER_TYPE.equals(item.getFUNCTION_OPEN())) {
            openBrowser(context, dataBundle);
        } else if (WEBVIEW_TYPE.equals(item.getFUNCTION_OPEN())) {
            openWebView(context, dataBundle);
        }
        return true;
    }

    /**
     * 按名称查找菜单项
     */
    private MenuFunctionInfo findMenuItem(FunctionInfo info, String name) {
        // Returns the first item whose FUNCTION_NAME equals name; a null info, empty list or empty
        // name gives null.
        if (info == null || info.getFunction_lists() == null
                || info.getFunction_lists().size() == 0 || StringUtils.isEmpty(name)) {
            return null;
        }
        int size = info.getFunction_lists().size();
        for (int i = 0; i < size; i++) {
            MenuFunctionInfo item = info.getFunction_lists().get(i);
            if (name.equals(item.getFUNCTION_NAME())) {
                return item;
            }
        }
        return null;
    }

    private void handleRedPoint(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo item) {
        if (item == null) {
            return;
        }
        String hasRedPoint = item.getHAS_RED_POINT();
        // Only "1" counts as a red point; it is cleared locally, reported to the server and then
        // re-saved, so the cached menu keeps the cleared flag when item belongs to functionInfo's
        // list.
        if ("1".equals(hasRedPoint)) {
            item.setHAS_RED_POINT("0");
            setUnreadState(activity, item.getFUNCTION_CONFIG_ID());
            // 刷新本地菜单列表
            refreshLoginFunctions(activity, functionInfo);
        }
    }

    /**
     * 保存浮层菜单数据
     */
    private void refreshLoginFunctions(Activity activity, FunctionInfo functionInfo) {
        LoginDao.getInstance().saveFloatViewFunInfo(activity, functionInfo);
    }

    /**
     * 打开浏览器
     */
    public void openBrowser(final Activity activity, Bundle bundle) {
        LogHelper.i(TAG, "openBrowser");
        // The URL comes from WebViewLauncher.buildWebUrl, using the FLOATVIEW_MENU type and the
        // role bundle.
        WebViewLauncher.openBrowser(activity, WebViewLauncher.buildWebUrl(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle));
    }

    /**
     * 新建WebView
     */
    public void openWebView(final Activity activity, Bundle bundle) {
        // Registered under the WEBVIEW type on every open; on dismiss, show re-checks login and
        // canShow before the button comes back.
        ShowViewCallback webCallback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
                FloatViewManager.getInstance().hide(activity);
            }

            @Override
            public void onViewDismiss() {
                FloatViewManager.getInstance().show(activity);
            }
        };
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.WEBVIEW, webCallback);

        WebViewLauncher.startWebView(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
    }

    /**
     * 新建WebView
     *
     * @param webType webView类型
     */
    public void openWebPage(final Activity activity, WebViewUtil.WebType webType, Bundle bundle) {
        // Same as openWebView, except that the caller chooses the web type.
        ShowViewCallback webCallback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
                FloatViewManager.getInstance().hide(activity);
            }

            @Override
            public void onViewDismiss() {
                FloatViewManager.getInstance().show(activity);
            }
        };
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.WEBVIEW, webCallback);

        WebViewLauncher.startWebView(activity, webType, bundle);
    }

    /**
     * 打开facebook社区
     */
    public void openFacebookSocial(final Activity activity) {
        FloatViewManager floatViewManager = FloatViewManager.getInstance();
        RoleData roleData = floatViewManager.getRoleData();
        // Without role data, a toast is shown and the activity does not start.
        if (roleData == null) {
            ToastUtil.toastByResName(activity, "a1_toast_choose_role_info");
            return;
        }

        //隐藏按钮
        floatViewManager.hide(activity);

        Bundle params = new Bundle();
        params.putString("serverId", roleData.getServerId());
        params.putString("roleId", roleData.getRoleId());
        params.putString("roleName", roleData.getRoleName());
        // The Facebook app id is read from the SDK config map, not from the menu item.
        params.putString("appId", SdkInformation.getInstance().getConfigMap().
                getStringData("FACEBOOK_APP_ID"));

        Bundle requestParams = new Bundle();
        requestParams.putString("FBSOCIAL_APP_HOST",
                "https://social.example/");
        requestParams.putString("SECRETKEY",
                "YOUR_SECRET_KEY");

        // The role data and the request settings reach the activity as two Bundle extras, under
        // PARAMS_BUNDLE and REQUEST_BUNDLE.
        Intent intent = new Intent(activity, FacebookSocialActivity.class);
        intent.putExtra("PARAMS_BUNDLE", params);
        intent.putExtra("REQUEST_BUNDLE", requestParams);
        activity.startActivity(intent);
    }

    /**
     * 已读状态
     */
    public void setUnreadState(Activity activity, String configId) {
        LogHelper.w(TAG, "setUnreadState configId=" + configId);
        // An empty configId skips the server call; handleRedPoint has already cleared the flag
        // locally either way.
        if (StringUtils.isEmpty(configId)) {
            return;
        }
        FloatViewApi.setUnreadState(activity, configId);
    }

    /**
     * 菜单item点击统计
     */
    @Override
    public void statisticClick(Activity activity,
                               String ext, String functionName,
                               String documentSource) {
        // Calls in this class pass "1" with the item's name and type for a tap, "3","","1" when a
        // share starts and "3","","2" when it succeeds; an empty documentSource skips the request.
        LogHelper.w(TAG, "statisticClick ext=" + ext + " function_name=" + functionName
                + " functionType=" + documentSource);
        if (StringUtils.isEmpty(documentSource)) {
            return;
        }
        FloatViewApi.statisticClick(activity, ext, functionName, documentSource);
    }

    /**
     * 加载接口数据
     */
    @Override
    public void loadFunctionList(final Context context, final ResultCallback<FunctionInfo> callback) {
        FloatViewApi.getFunctionList(context, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                LogHelper.i(TAG, "getFunsList onSuccess statusCode = " + statusCode
                        + " jsonObject = " + StringUtils.valueOf(jsonObject));
                // A null body is sent to onError with status 0, not to onFailure.
                if (jsonObject == null) {
                    callback.onError(0, "server error!!!");
                    return;
                }
                FunctionInfo info;
                Gson gson = GsonUtils.getGson();
                try {
                    // The JSON is re-serialised to text for Gson; any parse exception goes to
                    // onError with status 0 and the exception text.
                    info = gson.fromJson(jsonObject.toString(), FunctionInfo.class);
                } catch (Exception e) {
                    callback.onError(0, e.toString());
                    return;
                }

                // Only non-null results are trimmed and cached, but onSuccess is always called
                // with status 1 whatever the server's status code was.
                if (info != null) {
                    // Trimming comes before saving, so both the cache and the caller see at most
                    // five items.
                    trimMenuItems(info);

                    LoginDao.getInstance().setFloatViewUrl(context, info.getSdk_url());
                    LoginDao.getInstance().saveFloatViewFunInfo(context, info);
                }
                callback.onSuccess(1, info);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "getFunsList onFailure statusCode = " + statusCode
                        + " error msg = " + errorMsg);
                // Failure and error keep their separate paths and pass through the original status
                // code.
                callback.onFailure(statusCode, errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "getFunsList onError code=" + statusCode + " msg = " + errorMsg);
                callback.onError(statusCode, errorMsg);
            }
        });
    }

    private void trimMenuItems(FunctionInfo info) {
        if (info == null) {
            return;
        }
        List<MenuFunctionInfo> list = info.getFunction_lists();
        if (list == null) {
            return;
        }

        // Example: with seven items, subList(5, 7).clear() removes the sixth and seventh in place,
        // inside the same list object the FunctionInfo holds.
        if (list.size() > MAX_MENU_ITEMS) {
            list.subList(MAX_MENU_ITEMS, list.size()).clear();
        }
    }

    @Override
    public boolean onFunctionListLoaded(final Activity activity, FunctionInfo functionInfo) {
        // Always reports that nothing was handled.
        return false;
    }

    /**
     * 服务器返回得数据中是否有红点
     */
    @Override
    public boolean hasRedPoint(FunctionInfo functionInfo) {
        // Stops at the first item whose HAS_RED_POINT is "1"; for example, flags "0","1","0"
        // return true at the second item.
        if (functionInfo == null || functionInfo.getFunction_lists() == null || functionInfo.getFunction_lists().size() == 0) {
            return false;
        }
        int size = functionInfo.getFunction_lists().size();
        for (int i = 0; i < size; i++) {
            MenuFunctionInfo item = functionInfo.getFunction_lists().get(i);
            if ("1".equals(item.getHAS_RED_POINT())) {
                return true;
            }
        }
        return false;
    }

    /**
     * facebook分享
     *
     * @param roleData 角色信息
     * @param localUrl 分享链接
     */
    public void facebookShare(final Activity context, final MenuFunctionInfo item, final RoleData roleData, String localUrl) {
        // The share carries only the link; a new SocialManager is created for each call.
        ShareContent shareContent = new ShareContent();
        shareContent.contentUrl = localUrl;
        SocialManager socialManager = new SocialManager();
        socialManager.create(PlatformInfo.Platform.FACEBOOK)
                .share(context, shareContent, new SocialCallback<Bundle>() {

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        LogHelper.w(TAG, "facebookShare onFailed code = " + code + " msg = " + errorMsg);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error both go to onFailure, which only logs, so neither
                        // triggers a reward request or a statistic.
                        onFailure(-1, "user cancel!");
                    }

                    @Override
                    public void onError(int code, String errorMsg, Map<String, Object> extInfo) {
                        onFailure(code, errorMsg);
                    }

                    @Override
                    public void onSuccess(Bundle data) {
                        LogHelper.i(TAG, "requestFBShare onSuccess postId=" + data.getString("postId"));
                        // Only a successful share requests the reward and then sends the second
                        // share statistic.
                        submitShareReward(context, item, roleData);
                        // 领取奖励统计
                        statisticClick(context, "3", "", "2");
                    }
                });
    }

    /**
     * 上传分享纪录
     */
    private void submitShareReward(final Activity activity,
                                   final MenuFunctionInfo item, RoleData roleData) {
        // The reward response is only logged; the caller is not told the result.
        BusinessCallUtil.getShareReward(activity, roleData, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                LogHelper.i(TAG, "getShareReward onSuccess statusCode=" + statusCode + " data=" + StringUtils.valueOf(data));
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "getShareReward onFailure errorMsg=" + errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "getShareReward onError code=" + statusCode + " msg=" + errorMsg);
            }
        });
    }
}
