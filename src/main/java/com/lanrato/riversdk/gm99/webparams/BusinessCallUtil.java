/*
 * Sends signed HTTP POST requests for game-side business calls: role reporting after entering a
 * server, third-party payment status, account bind status, startup state, push token upload, share
 * rewards and notification click counts. Most methods read the game code, product id and secret
 * key from the SDK config map and take a fresh timestamp. They join chosen values into one string,
 * pass it to EncryptUtil.encrypt to form the sign field, and post a Bundle through
 * HttpRequestManager. Each response handler turns the server's JSON into ResultCallback calls:
 * result 1 succeeds with the data object, other results fail with the message, and transport
 * errors become onError with code 10001. A null response body triggers no callback at all.
 */
package com.lanrato.riversdk.gm99.webparams;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.AppInfoUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.gm99.constant.RiverURLConstant;

import org.json.JSONObject;

public class BusinessCallUtil {
    public final static String TAG = "BusinessCallUtil";

    /**
     * getShareReward sends FB_SHARE_ACTION as its action field; GET_SDK_PARAM_ACTION appears in
     * that method only inside a log line.
     */
    public static final String GET_SDK_PARAM_ACTION = "get_sdk_param"; //获取数据包
    public static final String CLEAR_RED_POINT_ACTION = "clear_red_point";//清除打点
    public static final String FB_SHARE_ACTION = "fb_share"; //Facebook分享


    /**
     * 上报角色数据信息
     * @param activity
     * @param gameServerId 区服ID
     * @param roleId 角色ID
     * @param roleName 角色名称
     * @param callback
     */
    public static void reportServerCodeAndRoleInfo(Activity activity, String gameServerId, String roleId, String roleName, ResultCallback<JSONObject> callback) {
        // Wraps the three values in a RoleData. The role level, VIP level and diamonds that the
        // overload below sends are whatever this constructor leaves them as.
        RoleData roleData = new RoleData(gameServerId, roleId, roleName);
        reportServerCodeAndRoleInfo(activity, roleData, callback);
    }

    /**
     * 上报进入区服后的角色数据信息
     *
     * @param activity
     * @param roleData 角色数据
     * @param callback
     */
    public static void reportServerCodeAndRoleInfo(Activity activity, RoleData roleData, ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "reportServerCodeAndRoleInfo" + " roleData=" + ((roleData == null) ? "NULL" : roleData.toString()));

        // The login account serves both as the loginName param and as the first part of the sign.
        String userId = UserInformation.getInstance().getLoginAccount();

        String timeStamp = ActivityUtils.getTimeStamp();
        // Product id comes from the config map and is sent under the name gameId.
        String gameCode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        // The sign covers only user, game code and timestamp, with no secret key. For example,
        // user "u1", code "g" and time "100" give encrypt("u1g100"). The timestamp is read once
        // into a local so that the timeStamp param equals the value inside the sign.
        String checkStr = userId + gameCode + timeStamp;
        String sign = EncryptUtil.encrypt(checkStr);

        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("gameCode", gameCode);
        params.putString("timeStamp", timeStamp);
        params.putString("sign", sign);
        // roleData must be non-null from here on; the earlier null check only changes the log
        // text.
        params.putString("gameServerId", roleData.getServerId());
        params.putString("loginName", userId);
        params.putString("roleId", roleData.getRoleId());
        params.putString("roleName", roleData.getRoleName());
        params.putString("roleLevel", roleData.getRoleLevel());
        params.putString("vipLevel", roleData.getVipLevel());
        params.putString("diamonds", roleData.getDiamonds());

        RequestEntity request = new RequestEntity(params);

        // The endpoint is the login host joined with the path constant.
        String url = "https://login.example/" + RiverURLConstant.URL_AFTER_ENTERSERVER;

        ResponseCallback loginCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "reportServerCodeAndRoleInfo callbackSuccess result:" + StringUtils.toJsonString(result));

                // A null body calls nothing, and only result 1 reaches onSuccess; any other result
                // goes to onFailure with code 0.
                if (result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    if(resultCode == 1) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
                        JSONObject datas = result.optJSONObject("data");
                        // optJSONObject returns null when the response has no data object, so
                        // onSuccess may receive null.
                        callback.onSuccess(1, datas);
                    } else {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo fail msg = " + msg);
                        callback.onFailure(0, msg);
                    }

                }

            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "reportServerCodeAndRoleInfo error :" + error);
                // Transport errors always use code 10001, kept apart from the 0 used for
                // server-side failures.
                callback.onError(10001, error);
            }
        };

        // The request is sent asynchronously, so this method returns before any callback runs.
        HttpRequestManager.getInstance().postAsync(activity, url, request, loginCallback);
    }

    /**
     * 查询三方付款是否开启
     * @param activity
     * @param callback
     */
    public static void doGetThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo, ResultCallback<JSONObject> callback) {
        // purchaseInfo must be non-null, because its fields are read below for both the params and
        // the sign.
        LogHelper.i(TAG, "doGetThirdPaymentStatus purchaseInfo = "
                + ((purchaseInfo == null) ? "null" : purchaseInfo.toString()));

        //统一参数
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SdkInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String deviceId = SdkInformation.getInstance().getDeviceId();
        String userId = UserInformation.getInstance().getLoginAccount();

        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("gameCode", gameCode);
        params.putString("timeStamp", timeStamp);
        params.putString("roleLevel", purchaseInfo.getRoleLevel());
        params.putString("roleId", purchaseInfo.getRoleId());
        params.putString("roleName", purchaseInfo.getRoleName());
        params.putString("serverId", purchaseInfo.getServerId());
        params.putString("productId", purchaseInfo.getProductId());
        params.putString("loginAccount", userId);
        params.putString("tagCurrency", purchaseInfo.getTagCurrency());
        params.putString("tagMoney", purchaseInfo.getTagMoney());
        params.putString("productDesc", purchaseInfo.getProductDesc());
        params.putString("cpOrderId", purchaseInfo.getCpOrderId());
        params.putString("cpProductId", purchaseInfo.getCpProductId());

        String network = SdkInformation.getInstance().getNetworkType();
        // The sign order is: secret key, config product id (sent as gameId), server id, role
        // level, device id, network type, purchase product id, timestamp. Device id and network
        // type are part of the signed string but are not sent as params.
        String checkStr = secretKey + productId + purchaseInfo.getServerId() +
                purchaseInfo.getRoleLevel() + deviceId + network + purchaseInfo.getProductId() + timeStamp;
        String sign = EncryptUtil.encrypt(checkStr);

        params.putString("sign", sign);

        RequestEntity request = new RequestEntity(params);

        String url = "https://shop.example/isMobileOpen2";

        ResponseCallback loginCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus callbackSuccess result:" + StringUtils.toJsonString(result));
                if (result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    // data is read before the branch; on failure it is dropped and only the
                    // message is passed.
                    JSONObject datas = result.optJSONObject("data");
                    if (resultCode == 1) {
                        callback.onSuccess(1, datas);
                    } else {
                        callback.onFailure(0, msg);
                    }

                }

            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error :" + error);
                callback.onError(10001, error);
            }
        };

        // Uses the postAsync overload that takes an extra flag, set to true here, as in
        // getUserBindStatus.
        HttpRequestManager.getInstance().postAsync(activity, url, request, true, loginCallback);

    }

    /**
     *  通过ssoid 绑定/未绑定
     * @param activity
     * @param callback
     */
    public static void getUserBindStatus(Activity activity, ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "getUserBindStatus" );

        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");

        String productId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SdkInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String userId = UserInformation.getInstance().getLoginAccount();
        // Same fields as the role report sign, with the secret key appended last: user + game code
        // + timestamp + secret key.
        String checkStr = userId + gameCode + timeStamp + secretKey;
        String sign = EncryptUtil.encrypt(checkStr);

        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("gameCode", gameCode);
        params.putString("timeStamp", timeStamp);
        params.putString("sign", sign);
        params.putString("loginName", userId);

        RequestEntity request = new RequestEntity(params);

        ResponseCallback loginCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "getUserBindStatus callbackSuccess result:" + StringUtils.toJsonString(result));
                if (result != null) {
                    result.optInt("result");
                    String msg = result.optString("msg");
                    JSONObject datas = result.optJSONObject("data");
                    // The outcome depends on data.IS_BINDING, not on the result field. IS_BINDING
                    // 0 calls onFailure(90001, msg), any other value calls onSuccess(90000, data),
                    // and a missing data object calls onFailure(0, msg). Because optInt defaults
                    // to 0, data without IS_BINDING counts as unbound.
                    if (datas != null) {
                        int bindStatus = datas.optInt("IS_BINDING");
                        LogHelper.i(TAG, "upgradeAccount bindStatus:" + bindStatus);
                        if (bindStatus  == 0) {//未绑定
                            callback.onFailure(90001, msg);
                        } else {//已绑定
                            callback.onSuccess(90000, datas);
                        }
                    } else {
                        callback.onFailure(0, msg);
                    }
                }

            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "getUserBindStatus error :" + error);
                callback.onError(10001, error);
            }
        };

        HttpRequestManager.getInstance().postAsync(activity,
                "https://login.example/check_bind", request,true, loginCallback);
    }

    /**
     * 获取是否为未年龄验证状态
     * @param activity
     * @param callback
     */
    public static void getZAState(Context activity, ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG,"getZAState");

        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");

        String productId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SdkInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        // No user value is sent or signed here. The sign is product id + game code + timestamp +
        // secret key.
        String checkStr = productId + gameCode + timeStamp + secretKey;
        String sign = EncryptUtil.encrypt(checkStr);

        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("gameCode", gameCode);
        params.putString("timeStamp", timeStamp);
        // Package name and version name come from the application context, so any Context works,
        // not only an Activity.
        params.putString("packageName", activity.getApplicationContext().getPackageName());
        params.putString("packageVersion", AppInfoUtils.getVersionName(activity.getApplicationContext()));
        params.putString("sign", sign);

        RequestEntity request = new RequestEntity(params);

        ResponseCallback loginCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG,"getZAState callbackSuccess result:" + StringUtils.toJsonString(result));
                if (result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    // Only result 1 passes data to onSuccess; other results send onFailure with
                    // code 0 and the server's message.
                    if(resultCode == 1) {
                        LogHelper.i(TAG,"getZAState Success!");
                        JSONObject datas = result.optJSONObject("data");
                        callback.onSuccess(1, datas);
                    } else {
                        LogHelper.i(TAG,"getZAState fail msg = " + msg);
                        callback.onFailure(0, msg);
                    }

                }


            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG,"getZAState error :" + error);
                callback.onError(10001, error);
            }
        };

        HttpRequestManager.getInstance().postAsync(activity,
                "https://login.example/startup_login_ci", request, loginCallback);
    }


    /**
     * 上报用户的Firebase token值到服务端
     * @param context
     * @param token
     * @param callback
     */
    public static void uploadTokenToServer(Context context, String token, ResultCallback<String> callback) {
        LogHelper.i(TAG,"uploadTokenToServer");

        // This request carries no timestamp and no sign; the params are just ids, the platform tag
        // and the token.
        String productId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        SdkInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String userId = UserInformation.getInstance().getUserId();
        // The project id is read from the string resource named gcm_defaultSenderId, looked up by
        // name through ResourceUtils.
        String projectId = context.getString(ResourceUtils.getStringId(context, "gcm_defaultSenderId"));

        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("loginAccount", loginAccount);
        params.putString("devicePlate", "android");
        params.putString("firebaseToken", token);
        params.putString("userId", userId);
        params.putString("firebaseProjectId", projectId);

        RequestEntity request = new RequestEntity(params);

        ResponseCallback callbackWrapper = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG,"uploadFirebaseTokenToServer callbackSuccess result:" + StringUtils.toJsonString(result));
                if (result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    result.optJSONObject("data");
                    // Unlike most calls here, a non-1 result goes to onError with code 0, not
                    // onFailure, and success passes the message string rather than data.
                    if(resultCode == 1) {
                        callback.onSuccess(1, msg);
                    } else {
                        callback.onError(0, msg);
                    }

                }

            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG,"uploadFirebaseTokenToServer error :" + error);
                callback.onError(10001, error);
            }
        };

        // Posted with the overload's flag set to false, whereas the payment and bind calls pass
        // true.
        HttpRequestManager.getInstance().postAsync(context,
                "https://stats.example/game_message/collect_token", request, false, callbackWrapper);
    }

    /**
     * 获取分享奖励
     * @param context
     * @param roleData
     * @param callback
     */
    public static void getShareReward(Context context, RoleData roleData, ResultCallback<JSONObject> callback) {
        String productId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");

        // Only game_id is a top-level field. Device, user and role values are nested as one JSON
        // string under params, next to the action field.
        Bundle oParams = new Bundle();
        oParams.putString("game_id", productId);

        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("device", SdkInformation.getInstance().getDeviceId());
            paramsObj.put("user", UserInformation.getInstance().getLoginAccount());
            // A null roleData sends empty strings for every role field instead of failing.
            paramsObj.put("role_name", roleData == null ? "" : roleData.getRoleName());
            paramsObj.put("role_id", roleData == null ? "" : roleData.getRoleId());
            paramsObj.put("role_level", roleData == null ? "" : roleData.getRoleLevel());
            paramsObj.put("sid", roleData == null ? "" : roleData.getServerId());
        } catch (Exception e) {
            // If a put throws, the partly filled object is still sent.
            e.printStackTrace();
        }

        oParams.putString("params", paramsObj.toString());
        oParams.putString("action", FB_SHARE_ACTION);
        //回调接口
        ResponseCallback callbackWrapper = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "doRequest[url = " + GET_SDK_PARAM_ACTION + "] result = " + StringUtils.toJsonString(result));
                if (null != result) {
                    int resultCode = result.optInt("result");//1代表正常,0异常
                    String msg = result.optString("msg");
                    // The server's own code field is passed to onFailure, defaulting to 0 when
                    // absent, rather than the fixed 0 the other calls use.
                    int code = result.optInt("code");
                    if(resultCode == 1) {
                        LogHelper.i(TAG, "getShareReward callbackSuccess!");
                        JSONObject data = result.optJSONObject("data");
                        callback.onSuccess(1, data);
                    } else {
                        LogHelper.i(TAG, "getShareReward fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }

                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "getShareReward callbackError! msg = " + error);
                callback.onError(10001, error);
            }
        };

        RequestEntity oRequest = new RequestEntity(oParams);

        // Posted with the application context rather than the context the caller passed.
        HttpRequestManager.getInstance().postAsync(context.getApplicationContext(), "https://stats.example/river_sdk/execute", oRequest, callbackWrapper);
    }


    /**
     * 通知点击统计
     * @param context
     * @param sendId 通过 “推送消息”的参数：SEND_ID 获取
     * @param callback
     */
    public static void statisticNotificationClick(Context context, String sendId, ResultCallback<String> callback) {
        LogHelper.i(TAG,"statisticNotificationClick");

        Bundle params = new Bundle();
        // Only the push message's SEND_ID is sent, with no sign, timestamp or user data.
        params.putString("SEND_ID", sendId);

        RequestEntity request = new RequestEntity(params);

        ResponseCallback callbackWrapper = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG,"statisticNotificationClick callbackSuccess result:" + StringUtils.toJsonString(result));
                if (result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    result.optJSONObject("data");
                    // Same result mapping as uploadTokenToServer: 1 gives onSuccess with the
                    // message, anything else onError with code 0.
                    if(resultCode == 1) {
                        callback.onSuccess(1, msg);
                    } else {
                        callback.onError(0, msg);
                    }

                }

            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG,"statisticNotificationClick error :" + error);
                callback.onError(10001, error);
            }
        };

        HttpRequestManager.getInstance().postAsync(context,
                "https://stats.example/game_message/open_times", request, false, callbackWrapper);
    }
}
