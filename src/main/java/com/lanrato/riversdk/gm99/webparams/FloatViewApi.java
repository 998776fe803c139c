/*
 * Sends float-view requests to one execute endpoint and tells them apart by action: menu list
 * fetch, red-point clear and click statistics. execute adds the device, login account and current
 * role fields from FloatViewManager to the params JSON, wraps it with the game id and action in a
 * Bundle, and posts it asynchronously. A response with result 1 gives its data object to the
 * callback; any other result gives code and msg as a failure, and transport errors give code
 * 10001. Red-point and statistic calls pass no callback, so their outcomes are only logged.
 */
package com.lanrato.riversdk.gm99.webparams;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;

import org.json.JSONObject;

/**
 * 悬浮窗相关的服务端接口（river_sdk/execute，按action区分）
 */
public class FloatViewApi {
    public static final String TAG = "FloatViewApi";
    public static final String STATISTIC_CLICK_ACTION = "statistic_click";//菜单点击统计

    /** 获取浮层菜单数据 */
    public static void getFunctionList(Context context, ResultCallback<JSONObject> callback) {
        // Starts from empty params; execute adds the device and role fields.
        execute(context, BusinessCallUtil.GET_SDK_PARAM_ACTION, new JSONObject(), callback);
    }

    /** 清除菜单项的红点 */
    public static void setUnreadState(Activity activity, String configId) {
        JSONObject params = new JSONObject();
        // The catch only logs, so the request is sent even if a field could not be added.
        try {
            params.put("config_id", configId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No callback is passed, so the outcome is only logged.
        execute(activity, BusinessCallUtil.CLEAR_RED_POINT_ACTION, params, null);
    }

    /** 菜单点击统计 */
    public static void statisticClick(Activity activity, String ext, String functionName, String documentSource) {
        JSONObject params = new JSONObject();
        try {
            params.put("ext", ext);
            params.put("function_name", functionName);
            params.put("document_source", documentSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent without a callback, like the red-point clear.
        execute(activity, STATISTIC_CLICK_ACTION, params, null);
    }

    private static void execute(Context context, final String action, JSONObject paramsObj, final ResultCallback<JSONObject> callback) {
        // Without role data, for example before a role is reported, the role fields are sent as
        // empty strings.
        RoleData roleData = FloatViewManager.getInstance().getRoleData();
        try {
            // These shared fields overwrite any keys of the same name that the caller put.
            paramsObj.put("device", SdkInformation.getInstance().getDeviceId());
            paramsObj.put("user", UserInformation.getInstance().getLoginAccount());
            paramsObj.put("role_name", roleData == null ? "" : roleData.getRoleName());
            paramsObj.put("role_id", roleData == null ? "" : roleData.getRoleId());
            paramsObj.put("role_level", roleData == null ? "" : roleData.getRoleLevel());
            paramsObj.put("sid", roleData == null ? "" : roleData.getServerId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle oParams = new Bundle();
        // game_id comes from PRODUCTID in the SDK config.
        oParams.putString("game_id", SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        // The params travel as one JSON string inside the form, not as separate fields.
        oParams.putString("params", paramsObj.toString());
        oParams.putString("action", action);

        ResponseCallback<JSONObject> callbackWrapper = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "execute[action = " + action + "] result = " + StringUtils.toJsonString(result));
                // A null response or a missing callback stops here, after logging.
                if (result == null || callback == null) {
                    return;
                }
                // Example: {"result":1,"data":{...}} gives onSuccess(1, data);
                // {"result":0,"code":5,"msg":"x"} gives onFailure(5, "x"); a missing result reads
                // as 0 and is treated as a failure.
                if (result.optInt("result") == 1) {
                    callback.onSuccess(1, result.optJSONObject("data"));
                } else {
                    callback.onFailure(result.optInt("code"), result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "execute[action = " + action + "] error = " + error);
                if (callback != null) {
                    // Transport errors use the fixed code 10001 with the error text.
                    callback.onError(10001, error);
                }
            }
        };
        // The application context is passed so the pending request does not hold the activity.
        HttpRequestManager.getInstance().postAsync(context.getApplicationContext(), "https://stats.example/river_sdk/execute",
                new RequestEntity(oParams), callbackWrapper);
    }
}
