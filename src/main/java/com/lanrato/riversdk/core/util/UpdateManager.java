/*
 * Checks a server for a newer app build and, if one is offered, shows a dialog whose button opens
 * the download address. checkUpdate posts signed parameters to the given url, and
 * requestUpdateStatus turns the JSON reply into onSuccess, onFailure or onError. Only onSuccess
 * continues to handleUpdateResponse, which decodes Base64 fields to decide whether to update and
 * where to go. The dialog is then prepared on a background thread that waits briefly for a live
 * activity, and shown on the UI thread only if that activity is alive and in the foreground.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.encrypt.Base64DecoderException;
import com.lanrato.riversdk.common.encrypt.Base64Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.AppInfoUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.view.ConfirmDialog;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import org.json.JSONObject;


public class UpdateManager {
    public static final String TAG = "UpdatePlugin";

    public UpdateManager() {
    }

    @RiverLogger
    public static void checkUpdate(final Context context, final String url, final String title, final String message, final String confirmText) {
        LogHelper.d(TAG, "update applicationContext=" + context + " url=" + url + " title=" + title + " message=" + message + " confirmText=" + confirmText);
        if (StringUtils.isEmpty(url)) {
            LogHelper.e(TAG, "update url is empty!");
        } else {
            requestUpdateStatus(context, url, new ResultCallback<JSONObject>() {
                @Override
                public void onSuccess(int code, JSONObject result) {
                    handleUpdateResponse(context, result, title, message, confirmText);
                }

                @Override
                public void onFailure(int errorCode, String error) {
                    LogHelper.w(UpdateManager.TAG, "update onFailure statusCode = " + errorCode + " errorMsg = " + error);
                }

                @Override
                public void onError(int code, String error) {
                    LogHelper.e(UpdateManager.TAG, "update onError code=" + code + " error=" + error);
                }
            });
        }
    }

    private static void requestUpdateStatus(Context context, String url, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "getGameVersionUpdateStatus");
        String packageName = context.getPackageName();
        String countryCode = SdkInformation.getInstance().getCountryCode();
        String timeStamp = ActivityUtils.getTimeStamp();
        String deviceId = SdkInformation.getInstance().getDeviceId();
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        // The parts are concatenated in a fixed order with the configured SECRETKEY value last and
        // then digested, so changing the order or any part changes the sign; the key value itself
        // is not among the sent params.
        String sign = "" + packageName + deviceId + gameId + timeStamp + countryCode + SdkInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        sign = EncryptUtil.digest(sign);
        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("gameId", gameId);
        params.putString("packageName", packageName);
        params.putString("packageVersion", countryCode);
        params.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(params);
        ResponseCallback responseCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(UpdateManager.TAG, "getGameVersionUpdateStatus callbackSuccess result:" + StringUtils.toJsonString(result));
                // A null reply calls none of the three callback methods, so the check simply ends.
                if (result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    // Only result 1 counts as success, and then only the "data" object is handed
                    // on, which optJSONObject returns as null if the key is missing.
                    if (resultCode == 1) {
                        JSONObject data = result.optJSONObject("data");
                        callback.onSuccess(1, data);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }

            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(UpdateManager.TAG, "getGameVersionUpdateStatus callbackError:" + msg);
                // Transport errors are reported as onError with the fixed code 10001.
                callback.onError(10001, msg);
            }
        };
        HttpRequestManager.getInstance().postAsync(context, url, requestEntity, responseCallback);
    }

    /**
     * Expects Base64 text fields: token_u decodes to an integer where 1 means update, token_v to a
     * version code and token_d to the address to open. A decoding error or a non-integer in any of
     * them, including the installed version code, is caught and ends the method with no dialog.
     */
    private static void handleUpdateResponse(Context context, JSONObject result, String title, String message, String confirmText) {
        if (result != null) {
            try {
                String token_u = Base64Util.decode(result.optString("token_u"));
                int needUpdate = Integer.parseInt(token_u);
                if (needUpdate == 1) {
                    String token_v = Base64Util.decode(result.optString("token_v"));
                    String token_d = Base64Util.decode(result.optString("token_d"));
                    String currVersionCodeStr = AppInfoUtils.getVersionCode(context);
                    int currVersionCode = Integer.parseInt(currVersionCodeStr);
                    String serverVersion = token_v;
                    int updateVersionCode = Integer.parseInt(serverVersion);
                    String url = token_d;
                    LogHelper.i(TAG, "getGameVersionUpdateStatus url=" + token_d);
                    LogHelper.i(TAG, "getGameVersionUpdateStatus currVersionCode=" + currVersionCode);
                    LogHelper.i(TAG, "getGameVersionUpdateStatus serverVersion=" + serverVersion);
                    LogHelper.i(TAG, "getGameVersionUpdateStatus updateVersionCode=" + updateVersionCode);
                    LogHelper.i(TAG, "getGameVersionUpdateStatus needUpdate=" + needUpdate);
                    // An empty decoded address skips the dialog even when an update is flagged.
                    if (StringUtils.isNotEmpty(url)) {
                        runWhenActivityReady(title, message, confirmText, url);
                    }

                }
            } catch (Base64DecoderException decoderException) {
                decoderException.printStackTrace();
            } catch (NumberFormatException numberFormatException) {
                numberFormatException.printStackTrace();
            }

        }
    }

    /**
     * Runs off the UI thread because the wait below sleeps.
     */
    private static void runWhenActivityReady(final String title, final String message, final String confirmText, final String url) {
        Runnable currRunnable = new Runnable() {
            @Override
            public void run() {
                Activity activity = RiverSDKApplicationProxy.getCurrentActivity();

                // retry up to three times, 500 ms apart, until a usable activity is available
                for(int i = 3; !ActivityUtils.isActivityAlive(activity) && i > 0; --i) {
                    try {
                        // At most three sleeps of 500 ms, so about 1.5 s in the worst case; an
                        // interrupted sleep still uses up a try without refreshing the activity.
                        Thread.sleep(500L);
                        activity = RiverSDKApplicationProxy.getCurrentActivity();
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }

                // The activity may still be null or not alive here; showUpdateDialog checks again
                // on the UI thread.
                showUpdateDialog(activity, title, message, confirmText, url);
            }
        };
        ThreadHelper.getInstance().runInBackground(currRunnable);
    }

    private static void showUpdateDialog(final Activity activity, final String title, final String message, final String confirmText, final String url) {
        Runnable currRunnable = new Runnable() {
            @Override
            public void run() {
                // If the activity is gone or not in the foreground, the prompt is dropped with no
                // retry.
                if (ActivityUtils.isActivityAlive(activity) && RiverSDKApplicationProxy.currentActivityInForeground()) {
                    ConfirmDialog updateDialog = new ConfirmDialog(activity);
                    updateDialog.setTitle(title).setMessage(message).setConfirmButton(confirmText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records the click with RiverDataMonitor before the address is
                            // opened.
                            RiverDataMonitor.getInstance().trackViewClick(this, v);
                            UpdateManager.openUrl(activity, url);
                        }
                    }).show();
                }

            }
        };
        ThreadHelper.getInstance().runOnUiThread(currRunnable);
    }

    private static void openUrl(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        // ACTION_VIEW on the parsed url, started from the activity, so the system picks the app
        // that handles it.
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        activity.startActivity(intent);
    }

}
