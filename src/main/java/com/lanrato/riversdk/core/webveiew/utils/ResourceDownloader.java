/*
 * Wraps HttpRequestManager for the web resource cache. One call fetches the list of static
 * resources for this game, and the other downloads a single resource file. Both translate the
 * manager's ResponseCallback into a ResultCallback, with code 1 for success and 0 for failure.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.ParamKeys;

import java.io.File;

import org.json.JSONObject;

public class ResourceDownloader {

    private static final String TAG = ResourceDownloader.class.getSimpleName();

    public static void fetchStaticResourceList(Context context, String url, final ResultCallback<JSONObject> callback) {

        // The game is identified by the PRODUCTID config value, sent under the snake_case game_id
        // key.
        String productId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        Bundle bundle = new Bundle();
        bundle.putString(ParamKeys.GAME_ID_SNAKE, productId);
        RequestEntity requestEntity = new RequestEntity(bundle);
        ResponseCallback<JSONObject> responseCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG,"getStaticResourceList callbackSuccess result:" + StringUtils.toSafeString(response));
                // A null response reaches neither callback method, so the caller gets no answer in
                // that case.
                if (null != response) {
                    int result = response.optInt("result");
                    String resultMsg = response.optString("msg");
                    JSONObject jsonObj = response.optJSONObject("data");
                    // Only result 1 counts as success and passes the data object, which is null
                    // when the response has no data. Any other value, including a missing result
                    // that optInt reads as 0, reports msg as the error.
                    if (result == 1) {
                        callback.onSuccess(1, jsonObj);
                    } else {
                        callback.onError(0, resultMsg);
                    }
                }
            }
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG,"getStaticResourceList error :"+ error);
                callback.onError(0, error);
            }
        };

        HttpRequestManager.getInstance().postAsync(context, url, requestEntity, false, responseCallback);
    }

    public static void downloadResource(Context context, final CacheEntry entry, final ResultCallback<File> callback) {

        ResponseCallback<File> responseCallback = new ResponseCallback<File>() {
            @Override
            public void callbackSuccess(File file) {
                LogHelper.i(TAG,"downloadResource success url=" + entry.getUrl());
                callback.onSuccess(1, file);
            }
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG,"downloadResource failed msg="+ error +",url=" + entry.getUrl());
                //Download failed
                callback.onError(0, error);
            }
        };

        // The file is saved under the entry's path and name, the same place UrlFileCache.load
        // checks before it downloads.
        String url = entry.getUrl();
        String fileDir = entry.getFilePath();
        String fileName = entry.getFileName();
        HttpRequestManager.getInstance().downloadFile(context, url, fileName, fileDir, false,responseCallback);

    }

}
