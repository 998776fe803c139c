/*
 * Reports install information once per install: a stored flag gates the request, the first install
 * time is recorded and reused, and the flag is cleared only when the server answers successfully.
 */
package com.lanrato.riversdk.core.adplatform;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SharedPrefUtils;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpRequestManager;

import org.json.JSONObject;

/**
 * 广告SDK启动后的后续工作：首次运行上报安装信息
 */
public class AdInitHelper {

    public static final String TAG = "AdInitHelper";
    private static final String SP_NAME = "RIVERSDK_AD_SP_STORAGE";

    /**
     * requestBundle holds the install-info request: its "url" and the signed params.
     */
    public static void start(Context context, Bundle requestBundle) {
        // The application context is passed on because the async callback below holds it.
        reportInstallInfo(context.getApplicationContext(), requestBundle);
    }

    /**
     * Sent on every start until the server has answered once.
     */
    private static void reportInstallInfo(final Context context, Bundle requestBundle) {
        if (requestBundle == null
                || !SharedPrefUtils.getBoolean(context, SP_NAME, AdSdkManager.FIRST_RUN_FLAG, true)) {
            return;
        }
        long now = System.currentTimeMillis();
        long installTime = SharedPrefUtils.getLong(context, SP_NAME, AdSdkManager.KEY_INSTALL_TIME, 0L);
        // A stored 0 means no time yet; the first attempt records now, and retries after a failed
        // send reuse it.
        if (installTime == 0L) {
            installTime = now;
            SharedPrefUtils.putLong(context, SP_NAME, AdSdkManager.KEY_INSTALL_TIME, installTime);
        }
        // A copy, so removing url and adding the two times leaves the caller's bundle as it was.
        Bundle params = new Bundle(requestBundle);
        String url = params.getString("url");
        params.remove("url");
        params.putString(AdSdkManager.KEY_INSTALL_TIME, String.valueOf(installTime));
        params.putString(AdSdkManager.KEY_CURRENT_TIME, String.valueOf(now));
        HttpRequestManager.getInstance().postAsync(context, url, new RequestEntity(params), new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "installInfo result=" + result);
                SharedPrefUtils.putBoolean(context, SP_NAME, AdSdkManager.FIRST_RUN_FLAG, false);
            }

            @Override
            public void callbackError(String msg) {
                // The flag stays true here, so the next start tries again.
                LogHelper.w(TAG, "installInfo error=" + msg);
            }
        });
    }
}
