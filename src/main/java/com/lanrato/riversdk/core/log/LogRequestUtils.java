/*
 * Synchronous helpers for the log upload server. createUpload opens a session or, given an
 * existing id, fetches a fresh token; resumeUpload asks how many parts the server holds;
 * getPartCount splits a size into MAX_PART_SIZE parts; createBaseParams builds the game and device
 * fields that every request carries. Requests go through postForJson, which blocks on postSync and
 * turns any unsuccessful reply, I/O error or bad JSON into null. Each parser then falls back to a
 * failure value.
 */
package com.lanrato.riversdk.core.log;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.constant.Constants;
import com.lanrato.riversdk.core.log.model.UploadResponse;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.net.HttpRequestManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LogRequestUtils {
    private static final String TAG = "LogRequestUtils";
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. This is both the size of one part and the upload
     * handler's buffer size.
     */
    public static final int MAX_PART_SIZE = 5 * 1024 * 1024;

    /**
     * An empty uploadId asks for a new session, and the upload handler passes an existing id to
     * get a new token.
     */
    public static UploadResponse createUpload(String uploadId) {
        Bundle postParams = createBaseParams();
        postParams.putString("uploadId", uploadId);
        RequestEntity entity = new RequestEntity(postParams);

        final String url = Constants.getBaseUrl() + "createUpload";
        JSONObject json = postForJson(url, entity);

        return parseCreateUploadResponse(json);
    }

    private static UploadResponse parseCreateUploadResponse(JSONObject result) {
        LogHelper.i(TAG, " handleCreateUploadInfoSucc result = " + StringUtils.toSafeString(result));
        UploadResponse response = new UploadResponse();
        // These failure defaults remain only when result is null, that is, when the request or the
        // JSON parsing failed.
        response.setMessage("network error!!");
        response.setCode(-1);

        if (result != null) {
            int code = result.optInt("code");
            response.setCode(code);
            response.setMessage(result.optString("msg"));
            response.setResult(result.optInt("result"));
            if (code == 1) {
                JSONObject data = result.optJSONObject("data");
                int isAllowed = data.optInt("isAllowed");
                response.setAllowed(isAllowed);

                // When isAllowed is not 1, the token and uploadId stay unset and the message
                // becomes "permission denied!!".
                if (isAllowed == 1) {
                    response.setToken(data.optString("token"));
                    response.setUploadId(data.optString("uploadId"));
                } else {
                    response.setMessage("permission denied!!");
                }
            }
        }

        return response;
    }

    public static int resumeUpload(String uploadId) {
        Bundle postParams = createBaseParams();
        postParams.putString("uploadId", uploadId);

        RequestEntity entity = new RequestEntity(postParams);
        final String url = "https://upload-service.example/sdkLog/resumeUpload";
        JSONObject json = postForJson(url, entity);

        return parseUploadProgress(json);
    }

    private static int parseUploadProgress(JSONObject result) {
        LogHelper.i(TAG, " handleGetUploadProgressSucc result = " + StringUtils.toSafeString(result));
        // -1 means the query failed or code was not 1, and 0 means the session exists with no
        // parts uploaded.
        int progress = -1;
        if (result != null) {
            int code = result.optInt("code");
            if (code == 1) {
                JSONObject data = result.optJSONObject("data");

                String parts = data.optString("parts");
                if (TextUtils.isEmpty(parts)) {
                    progress = 0;
                } else {
                    // The last finished part: the text after the last comma.
                    String partName = parts.substring(parts.lastIndexOf(',') + 1);
                    // Example: "1,2,3" gives "3", so progress is 3. A single "1" has no comma, so
                    // lastIndexOf returns -1 and the whole string is parsed.
                    progress = Integer.parseInt(partName);
                }
            }
        }
        return progress;
    }

    /**
     * Ceiling division by MAX_PART_SIZE, with at least one part. Example: 12,582,912 bytes is 2
     * whole parts plus 2,097,152 left over, so the count is 3. Exactly 10,485,760 gives 2, and any
     * size up to 5,242,880, including 0, gives 1.
     */
    public static int getPartCount(long fileSize) {
        if (fileSize <= MAX_PART_SIZE) {
            return 1;
        }

        long temp = fileSize % MAX_PART_SIZE;
        int result;
        if (temp == 0) {
            result = (int) (fileSize / MAX_PART_SIZE);
        } else {
            result = (int) (fileSize / MAX_PART_SIZE) + 1;
        }

        return result;
    }

    public static Bundle createBaseParams() {
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String ptCode = SdkInformation.getInstance().getConfigMap().getStringData("PTCODE");
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String deviceId = SdkInformation.getInstance().getSessionId();
        // The session id is sent as deviceId. The real device id is used only when the session id
        // is empty and the application is available.
        if (StringUtils.isEmpty(deviceId) && RiverSDKApplicationProxy.getApplication() != null) {
            deviceId = ActivityUtils.getDeviceId(RiverSDKApplicationProxy.getApplication());
        }

        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("gameCode", gameCode);
        params.putString("gameId", gameId);
        params.putString("ptCode", ptCode);
        params.putString("deviceId", deviceId);

        return params;
    }

    private static JSONObject postForJson(String url, Map<String, String> params) {
        JSONObject result = null;
        try {
            Response res = HttpRequestManager.getInstance().postSync(url, params);
            // A non-2xx reply or a missing body leaves result null.
            if (res.isSuccessful() && res.body() != null) {
                String returnBodyS = res.body().string();
                result = new JSONObject(returnBodyS);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
