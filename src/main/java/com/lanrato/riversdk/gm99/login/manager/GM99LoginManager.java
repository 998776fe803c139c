/*
 * Drives GM99 login, registration and logout. autoLogin reads the stored user type and credentials
 * from LoginDao and passes them to login. login checks the input and the network, then dispatches
 * by user type to account, guest or Facebook login; each of these builds a signed, timestamped
 * POST and sends it asynchronously. Every HTTP outcome goes to handleCallbackSuccess or
 * handleLoginError. On success the profile and credentials are stored, first-play tracking is
 * recorded and the game gets a result map. A non-1 result goes through failure reporting and ban
 * handling, then either reopens the login screen or fails the callback. logout clears the session
 * and stores NULL_TYPE, so the next autoLogin opens the login view.
 */
package com.lanrato.riversdk.gm99.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.HashUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.LoginRequest;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.MessageToast;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.gm99.config.GM99Config;
import com.lanrato.riversdk.gm99.login.dao.LoginDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GM99 登录管理 提供登录相关业务逻辑接口 ——登录、自动登录、注册
 */
public class GM99LoginManager extends LoginManager {

    public static final String LOG_TAG = "GM99LoginManagerImpl";

    /**
     * When a Facebook login failure carries this ERROR_CODE, handleFacebookError logs out and logs
     * in again instead of failing.
     */
    public static final String PLATFORM_CODE = "190"; // Facebook 登录返回此错误码时，先登出再重新登录

    /**
     * Used as the onFailure code for a banned account when no login view is shown; the message is
     * then the ban details as a JSON string.
     */
    public static final int ACCOUNT_BAN_CODE = -50002; // 封号错误码

    /**
     * 单例类： 使用JVM类加载机制保证单例类线程安全问题
     *
     * @return
     */
    public static GM99LoginManager getInstance() {
        // The holder class is initialised on the first getInstance call, and JVM class
        // initialisation guarantees it builds exactly one instance.
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final GM99LoginManager INSTANCE = new GM99LoginManager();
    }


    /**
     * 自动登录接口
     *
     * @param activity        activity 上下文
     * @param isShowLoginView 标记登录失败时，是否直接跳转到登录界面
     * @param callback        登录回调
     */
    @RiverLogger
    public void autoLogin(Activity activity, boolean isShowLoginView, ResultCallback<Map<String, String>> callback) {
        // 是否允许自动登录
        boolean canAutoLogin = canAutoLogin(activity);
        // With no usable stored type, the login view is opened and the callback is never invoked.
        if (!canAutoLogin) {
            LogHelper.i(LOG_TAG, "doAutoLoginAction canAutoLogin=" + canAutoLogin);
            startLoginView(activity);
            return;
        }

        String storedUserType = LoginDao.getInstance().getStoredUserType(activity);

        UserType userType = UserType.NULL_TYPE;
        // An empty stored string leaves NULL_TYPE, for which login's switch sends no request.
        if (StringUtils.isNotEmpty(storedUserType)) {
            userType = UserType.toUserType(storedUserType);
        }

        // The stored username and password matter only for NORMAL_TYPE, but they are passed for
        // every type.
        String username = LoginDao.getInstance().getUsername(activity);
        String userPwd = LoginDao.getInstance().getPwd(activity);

        login(activity, isShowLoginView, userType, username, userPwd, callback);
    }

    /**
     * 登录接口
     *
     * @param activity        activity  上下文
     * @param userType        用户类型，依次有①普通用户、②游客、③Facebook用户
     * @param isShowLoginView 标记登录失败时，是否直接跳转到登录界面
     * @param username        用户名，仅仅对普通用户
     * @param userPwd         密码，仅仅对普通用户
     * @param callback        表示登录结果的回调函数，统一表示登录结果
     */
    public void login(final Activity activity, final boolean isShowLoginView, final UserType userType,
               final String username, final String userPwd, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(LOG_TAG, activity, isShowLoginView, userType, username);

        // 检查登录信息是否完整
        if (UserType.NORMAL_TYPE == userType) {
            // Missing credentials open the login view instead of calling the callback.
            if (StringUtils.isEmpty(username) || StringUtils.isEmpty(userPwd)) {
                LogHelper.i(LOG_TAG, "doLoginAction the username or pwd is empty!");
                startLoginView(activity);
                return;
            }
        }

        // 检查网络
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            // 这里默认认为是网络问题.
            callback.onError(10001, activity.getString(ResourceUtils.getStringId(activity, "a1_network_error_notice")));
            // Without a network, onError is called with 10001 and a localized message; the login
            // view is not opened even when isShowLoginView is set.
            return;
        }

        // 基于用户类型做相应的登录逻辑
        switch (userType) {
            case NORMAL_TYPE:
                loginWithAccount(activity, isShowLoginView, username, userPwd, callback);
                break;
            case ANYNOMOUS_TYPE:
                loginAnonymous(activity, isShowLoginView, callback);
                break;
            case FACEBOOK_TYPE:
                // Facebook goes through the base class's loginWithThirdParty with an empty Bundle
                // of extras.
                loginWithThirdParty(activity, UserType.FACEBOOK_TYPE, isShowLoginView, new Bundle(), callback);
                break;
            // NULL_TYPE and any other type send nothing and never call the callback.
            default:
                break;
        }
    }

    /**
     * 注册接口（只对普通用户有效）
     *
     * @param activity activity 上下文
     * @param username 用户名
     * @param userPwd  密码
     * @param callback 表示登录结果的回调函数，统一表示登录结果
     */
    public void register(final Activity activity, final String username, final String userPwd, final ResultCallback<Map<String, String>> callback) {
        // Unlike login, registration has no empty-field or network check before sending.
        LogHelper.i(LOG_TAG, " doRegisterAction activity = " + activity + " username = " + username);

        // 当前时间戳
        String stamp = TimeUtils.getTimeStamp();
        // 签名：用户名 + 密码 + GAMECODE + 时间戳 + SECRETKEY
        String gameCode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SdkInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        // The hash covers username, password, GAMECODE, timestamp and SECRETKEY, in that order.
        // The timestamp is sent so it pairs with the signature; the secret key is only hashed and
        // never put in the parameters.
        String signKey = HashUtils.hash(username + userPwd + gameCode + stamp + secretKey);
        Bundle postParams = new Bundle();
        postParams.putString("gameId", gameId);
        postParams.putString("gameCode", gameCode);
        postParams.putString("timeStamp", stamp);
        postParams.putString("sign", signKey);
        postParams.putString("loginName", username);
        postParams.putString("loginPwd", userPwd);

        RequestEntity requestEntity = new RequestEntity(postParams);
        // 网络请求回调函数
        ResponseCallback httpCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                // fromRegister is true and isShowLoginView false, so a successful registration is
                // always tracked as one, and failures go to the callback, not to the login screen.
                handleCallbackSuccess(activity, false, true, UserType.NORMAL_TYPE, username, userPwd, response, callback);
            }

            @Override
            public void callbackError(final String errorMsg) {
                handleLoginError(activity, false, errorMsg, callback);
            }
        };

        LoginRequest loginRequest = new LoginRequest(UserType.NORMAL_TYPE, httpCallback);
        loginRequest.markAsRegister();
        // 发起注册请求
        com.lanrato.riversdk.core.net.HttpRequestManager.getInstance().postAsync(activity, "https://account-service.example/register", requestEntity, true, loginRequest);
    }


    /**
     * 方法名称: loginWithAccount 方法描述: 以普通用户类型登录
     *
     * @param activity        activity 上下文
     * @param isShowLoginView 登录失败是否重新显示登录页面
     * @param account         账号
     * @param pwd             账号密码
     * @param loginCallback   登录结果回调
     */
    private void loginWithAccount(final Activity activity, final boolean isShowLoginView, final String account,
                                  final String pwd, final ResultCallback<Map<String, String>> loginCallback) {
        // 记录当前用户的渠道Code
        String channelId = SdkInformation.getInstance().getConfigMap().getStringData("PTCODE");
        // The channel code is set before the request, so it stays set even if the login fails.
        UserInformation.getInstance().setThirdPlatform(channelId);

        // 当前时间戳
        String stamp = TimeUtils.getTimeStamp();
        // 签名：账号 + 密码 + GAMECODE + 时间戳 + SECRETKEY
        String gameCode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SdkInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        // Same signature layout as register: account, password, GAMECODE, timestamp, SECRETKEY.
        String signKey = HashUtils.hash(account + pwd + gameCode + stamp + secretKey);
        Bundle postParams = new Bundle();
        postParams.putString("timeStamp", stamp);
        postParams.putString("gameCode", gameCode);
        postParams.putString("loginName", account);
        postParams.putString("loginPwd", pwd);
        postParams.putString("gameId", gameId);
        postParams.putString("sign", signKey);

        RequestEntity requestEntity = new RequestEntity(postParams);

        ResponseCallback httpCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                handleCallbackSuccess(activity, isShowLoginView, false, UserType.NORMAL_TYPE, account, pwd, response, loginCallback);
            }

            @Override
            public void callbackError(final String errorMsg) {
                handleLoginError(activity, isShowLoginView, errorMsg, loginCallback);
            }
        };

        // 网络请求
        com.lanrato.riversdk.core.net.HttpRequestManager.getInstance().postAsync(activity, "https://account-service.example/login", requestEntity, true,
                new LoginRequest(UserType.NORMAL_TYPE, httpCallback));
    }

    /**
     * 方法名称: loginAnonymous 方法描述: 以游客方式登录
     *
     * @param activity        activity 上下文
     * @param isShowLoginView 登录失败是否重新显示登录页面
     * @param loginCallback   登录结果回调
     */
    private void loginAnonymous(final Activity activity, final boolean isShowLoginView,
                                final ResultCallback<Map<String, String>> loginCallback) {
        // 记录当前用户的渠道Code
        String channelId = "mac";
        // Guest login always records this fixed channel code.
        UserInformation.getInstance().setThirdPlatform(channelId);

        // 当前时间戳
        String stamp = TimeUtils.getTimeStamp();
        // loginId comes from the SDK token and gpid from the session id. Only gpid is in the
        // signature; loginId is sent unsigned.
        String loginId = SdkInformation.getInstance().getToken();
        // 签名：gpid + GAMECODE + 时间戳 + SECRETKEY
        String gameCode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SdkInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String gpid = SdkInformation.getInstance().getSessionId();
        String signKey = HashUtils.hash(gpid + gameCode + stamp + secretKey);
        Bundle postParams = new Bundle();
        postParams.putString("loginId", loginId);
        postParams.putString("timeStamp", stamp);
        postParams.putString("gpid", gpid);
        postParams.putString("gameCode", gameCode);
        postParams.putString("gameId", gameId);
        postParams.putString("sign", signKey);

        RequestEntity requestEntity = new RequestEntity(postParams);

        // The path comes from GM99Config.Visitor_Url.
        String url = "https://account-service.example/" + GM99Config.Visitor_Url;
        ResponseCallback httpCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                // The username and password are null here, so saveLoginCredentials stores none and
                // records only the type and status.
                handleCallbackSuccess(activity, isShowLoginView, false, UserType.ANYNOMOUS_TYPE, null, null, response, loginCallback);
            }

            @Override
            public void callbackError(final String errorMsg) {
                handleLoginError(activity, isShowLoginView, errorMsg, loginCallback);
            }
        };

        // 网络请求
        com.lanrato.riversdk.core.net.HttpRequestManager.getInstance().postAsync(activity, url, requestEntity, true,
                new LoginRequest(UserType.ANYNOMOUS_TYPE, httpCallback));
    }

    /**
     * 方法名称: loginWithFacebook 方法描述: 以Facebook登录
     *
     * @param activity        activity 上下文
     * @param tk              Facebook 的token
     * @param tp              Facebook 的business token
     * @param isShowLoginView 登录失败是否重新显示登录页面
     * @param loginCallback   登录结果回调
     */
    @Override
    protected void loginWithFacebook(final Activity activity, String tk, String tp, final boolean isShowLoginView,
                         final ResultCallback<Map<String, String>> loginCallback) {
        // 记录当前用户的渠道Code
        String channelId = "fb";
        UserInformation.getInstance().setThirdPlatform(channelId);

        // 当前时间戳
        String stamp = TimeUtils.getTimeStamp();
        String fbAppID = SdkInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID");
        // 签名：FACEBOOK_APP_ID + token + business token + 时间戳 + SECRETKEY
        String gameCode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SdkInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        // The signature covers the app id, both tokens, the timestamp and the secret key. GAMECODE
        // is sent but, unlike in account login, is not signed.
        String signKey = HashUtils.hash(fbAppID + tk + tp + stamp + secretKey);
        Bundle postParams = new Bundle();
        postParams.putString("accessToken", tk);
        postParams.putString("appId", fbAppID);
        postParams.putString("businessToken", tp);
        postParams.putString("timeStamp", stamp);
        postParams.putString("gameCode", gameCode);
        postParams.putString("gameId", gameId);
        postParams.putString("sign", signKey);

        RequestEntity requestEntity = new RequestEntity(postParams);

        ResponseCallback httpCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                handleCallbackSuccess(activity, isShowLoginView, false, UserType.FACEBOOK_TYPE, null, null, response, loginCallback);
            }

            @Override
            public void callbackError(final String errorMsg) {
                handleLoginError(activity, isShowLoginView, errorMsg, loginCallback);
            }
        };

        // 网络请求
        com.lanrato.riversdk.core.net.HttpRequestManager.getInstance().postAsync(activity, "https://account-service.example/facebook", requestEntity, true,
                new LoginRequest(UserType.FACEBOOK_TYPE, httpCallback));
    }

    /**
     * 方法名称: startLoginView 方法描述: 启动登录页
     *
     * @param activity activity 上下文
     */
    public void startLoginView(Activity activity) {
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        // The shared SDK login activity receives the GM99 view class name as an extra.
        intent.putExtra("IVIEW_CLASS_PATH", "com.lanrato.riversdk.gm99.login.view.GM99LoginView");
        activity.startActivity(intent);
    }

    public void showWelcomeDialog(Activity activity) {
        // The layout and text view are named by resource name; the text is the welcome message
        // held in UserInformation.
        MessageToast dialog = new MessageToast(activity, "a1_sdk_dialog_welcome", "tvAccount");
        String welcomeText = UserInformation.getInstance().getWelcomeMessage();
        dialog.showMessage(welcomeText);
    }

    /**
     * 方法名称: logout 方法描述: 登出
     *
     * @param context   上下文
     * @param userType  登出退出的用户类型
     * @param callback  登出结果回调
     */
    public void logout(final Context context, UserType userType, ResultCallback<Map<String, String>> callback) {
        // For Facebook, context must be an Activity because of this cast. The third-party logout
        // gets a null callback, and the local logout continues without waiting for it.
        if (UserType.FACEBOOK_TYPE == userType) {
            logoutThirdParty((Activity) context, userType, null);
        }

        UserInformation.getInstance().clearLoginInfo();

        LoginDao.getInstance().clearSession(context);


        LoginDao.getInstance().setLogonStatus(context, false);
        // Storing NULL_TYPE makes canAutoLogin return false, so autoLogin will open the login
        // view.
        LoginDao.getInstance().setStoredUserType(context, UserType.NULL_TYPE);

        final Map<String, String> data = new HashMap<>();
        // Always reports success with an empty map; nothing in this method can fail.
        callback.onSuccess(1, data);
    }

    /**
     * 处理登录回调
     */
    private void handleCallbackSuccess(final Activity activity, boolean isShowLoginView,
                                       boolean fromRegister, UserType userType, String username, String password,
                                       JSONObject response, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(LOG_TAG, " handleCallbackSuccess isShowLoginView = " + isShowLoginView + " userType = " + userType + " username = " + username + " result = " + StringUtils.objectToString(response));
        // A null response does nothing at all, and the callback is not called.
        if (null != response) {
            int result = response.optInt("result");
            String msg = response.optString("msg");
            JSONObject data = response.optJSONObject("data");
            // Only result 1 counts as success; a missing "result" reads as 0 through optInt and is
            // treated as a failure.
            if (result == 1) {
                // The profile is updated before the credentials are saved; saving them also marks
                // the user as logged on.
                LoginDao.getInstance().updateUserProfile(activity, userType, data);
                LoginDao.getInstance().saveLoginCredentials(activity, username, password, userType);

                String loginAccount = data.optString("LOGIN_ACCOUNT");
                // On login, an account not yet in the first-play list is tracked as a registration
                // and then added, so later logins with it skip both steps. A registration is
                // always tracked and added.
                if (!fromRegister) {
                    // 登录成功
                    if (!LoginDao.getInstance().isFirstPlayAccount(activity, loginAccount)) {
                        RiverDataMonitor.getInstance().trackSDKRegister(userType);
                        LoginDao.getInstance().addFirstPlayAccount(activity, loginAccount);
                    }
                } else {
                    RiverDataMonitor.getInstance().trackSDKRegister(userType);
                    LoginDao.getInstance().addFirstPlayAccount(activity, loginAccount);
                }
                // 通知登录成功
                notifyLoginSuccess(userType, msg, data, callback);
            } else {
                // 登录失败
                handleCallbackError(activity, userType, isShowLoginView, fromRegister, 0, msg, data, callback);
            }
        }
    }

    /**
     * 发送登录成功回调
     */
    private void notifyLoginSuccess(UserType userType, String msg, JSONObject data, ResultCallback<Map<String, String>> callback) {
        // Fields missing from data become empty strings through optString, so the map holds no
        // null values read from data.
        final Map<String, String> map = new HashMap<>();
        map.put("userType", userType.toString());
        map.put("msg", msg);
        String userId = data.optString("ID");
        map.put("userId", userId);
        map.put("sign", data.optString("GAME_TOKEN"));
        map.put("timeStamp", data.optString("TIMESTAMP"));
        map.put("device", SdkInformation.getInstance().getDeviceId());
        map.put("gameCode", SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE"));
        map.put("channelId", SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform"));
        map.put("remark", data.optString("REMARK"));

        String accountBan = data.optString("ACCOUNT_BAN");
        String banStartDate = data.optString("BAN_START_DATE");
        String banReason = data.optString("BAN_REASON");

        map.put("accountBan", accountBan);
        map.put("banStartDate", banStartDate);
        map.put("banReason", banReason);
        // Set to "true" or "false" from checkOrderMatch on the returned user id.
        map.put("fromPreRegister", String.valueOf(UserInformation.getInstance().checkOrderMatch(userId)));
        callback.onSuccess(1, map);
    }

    /**
     * 处理登录失败
     *
     * @param activity
     * @param userType
     * @param isShowLoginView
     * @param fromRegister
     * @param result
     * @param msg
     * @param data
     * @param loginCallback
     */
    private void handleCallbackError(final Activity activity, UserType userType, boolean isShowLoginView,
                                     boolean fromRegister, int result, String msg, JSONObject data, ResultCallback<Map<String, String>> loginCallback) {
        // Reported before ban handling, so banned attempts are also counted as failures with code
        // 10002.
        reportLoginFailure(userType, fromRegister, msg);
        boolean handled = handleAccountBan(activity, isShowLoginView, msg, data, loginCallback);
        if (handled) {
            return;
        }

        // With the login view, the server message is shown as a toast and the login screen is
        // opened again.
        if (isShowLoginView) {
            ToastUtil.toastByData(activity, msg);
            startLoginView(activity);
        } else {
            // Facebook failures that come with data are routed by ERROR_CODE; all others go to
            // onFailure with the result passed in, which the only caller sets to 0.
            if (UserType.FACEBOOK_TYPE == userType && null != data) {
                String errorCode = data.optString("ERROR_CODE");
                // 根据不同的错误码做相应的处理
                handleFacebookError(activity, errorCode, msg, loginCallback);
            } else {
                loginCallback.onFailure(result, msg);
            }
        }
    }

    /**
     * 上报登录/注册失败
     */
    private void reportLoginFailure(UserType userType, boolean fromRegister, String msg) {
        if (!fromRegister) {
            // 上报登录失败
            RiverDataMonitor.getInstance().trackLoginFailed(userType, 10002, msg);
        } else {
            RiverDataMonitor.getInstance().trackRegisterFailed(10002, msg);
        }
    }

    /**
     * 处理封号
     */
    private boolean handleAccountBan(final Activity activity, boolean isShowLoginView,
                                     String msg, JSONObject data, final ResultCallback<Map<String, String>> loginCallback) {
        boolean handled = false;
        // A ban is detected only when ACCOUNT_BAN is the string "1". If building the JSON throws,
        // handled stays false and the normal failure path runs.
        if (null != data && "1".equals(data.optString("ACCOUNT_BAN"))) {
            String banReason = data.optString("BAN_REASON");
            String banStartDate = data.optString("BAN_START_DATE");
            String loginAccount = data.optString("LOGIN_ACCOUNT");
            JSONObject banInfo = new JSONObject();
            try {
                banInfo.put("BAN_START_DATE", banStartDate);
                banInfo.put("BAN_REASON", banReason);
                banInfo.put("LOGIN_ACCOUNT", loginAccount);
                banInfo.put("msg", msg);
                // The ban details travel either as an intent extra for the login view or as the
                // failure message with ACCOUNT_BAN_CODE.
                if (isShowLoginView) {
                    Intent intent = new Intent(activity, SDKLoginActivity.class);
                    intent.putExtra("IVIEW_CLASS_PATH", "com.lanrato.riversdk.gm99.login.view.GM99LoginView");
                    intent.putExtra("ACCOUNT_BAN_INFO", banInfo.toString());
                    activity.startActivity(intent);
                } else {
                    loginCallback.onFailure(ACCOUNT_BAN_CODE, banInfo.toString());
                }
                handled = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return handled;
    }

    /**
     * 方法名称: handleFacebookError 方法描述: 处理Facebook登录失败的情况
     *
     * @param activity activity 上下文
     * @param errCode  错误码
     * @param msg      错误信息
     * @param callback 登录结果回调
     */
    protected void handleFacebookError(final Activity activity, String errCode, String msg, final ResultCallback<Map<String, String>> callback) {
        // Matching code: the shown logout always reports success, so relogin as Facebook always
        // follows, using the original callback.
        if (PLATFORM_CODE.equals(errCode)) {
            final ResultCallback<Map<String, String>> tempCB = callback;
            logout(activity, UserType.FACEBOOK_TYPE, new ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int resultCode, Map<String, String> data) {
                    // 登出成功后重新以Facebook登录
                    relogin(activity, UserType.FACEBOOK_TYPE, tempCB);
                }

                @Override
                public void onFailure(int resultCode, String errorMsg) {
                    callback.onFailure(resultCode, errorMsg);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    callback.onError(errorCode, errorMsg);
                }
            });
        } else {
            // Every other Facebook error code fails with 0 and the server message.
            callback.onFailure(0, msg);
        }
    }

    /**
     * 处理自动登录失败
     *
     * @param activity        activity
     * @param isShowLoginView 登录失败是否重新显示登录页面
     * @param errMsg          错误信息 (登录失败时返回的信息)
     */
    private void handleLoginError(Activity activity, boolean isShowLoginView, String errMsg, ResultCallback<Map<String, String>> callback) {
        // Transport-level errors use onError with 10001, while server rejections in
        // handleCallbackError use onFailure, so the game can tell them apart.
        if (isShowLoginView) {
            ToastUtil.toastByData(activity, errMsg);
            startLoginView(activity);
        } else {
            callback.onError(10001, errMsg);
        }
    }

    /**
     * 是否可以自动登录
     */
    public boolean canAutoLogin(Context context) {
        // Reads the user type that saveLoginCredentials stores and logout resets.
        return LoginDao.getInstance().canAutoLogin(context);
    }

}
