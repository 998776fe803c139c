/*
 * Builds and sends one resupply POST for a ResupplyInfo. send checks its inputs, counts the
 * attempt, lets the PurchaseConfig build the parameters and URL from the pay info and purchase
 * data, and merges any extra parameters on top; postRequest then turns the HTTP response into a
 * ResupplyResult. The retry flag and listener are only stored and exposed here for callers and
 * subclasses to read.
 */
package com.lanrato.riversdk.core.resupply.request;

import android.text.TextUtils;

import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.purchase.PurchaseConfig;
import com.lanrato.riversdk.core.resupply.callback.ResupplyResultListener;
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补单的基础Request
 */
public class ResupplyRequest implements Request {

    private ResupplyInfo info;

    /**
     * Counts only calls to send that pass validation; the early returns for a missing config or
     * data leave it unchanged.
     */
    private int attemptCount = 0;

    private boolean retryEnabled = true;

    /**
     * Merged into the built parameters on every send; a second addParam with the same key replaces
     * the earlier value.
     */
    private Map<String, String> extraParams;

    private ResupplyResultListener<JSONObject> callback;


    public ResupplyRequest(ResupplyInfo info) {
        this.info = info;
        this.extraParams = new HashMap<>();
    }

    public ResupplyInfo getInfo() {
        return info;
    }

    public void addParam(String key, String value) {
        extraParams.put(key, value);
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public void setCallback(ResupplyResultListener<JSONObject> callback) {
        this.callback = callback;
    }

    public void disableRetry() {
        this.retryEnabled = false;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public ResupplyResultListener<JSONObject> getCallback() {
        return callback;
    }

    @Override
    public ResupplyResult send(PurchaseConfig type) {
        if (type == null) {
            // Code 20060 marks input errors, both here and for a missing URL or parameter map in
            // postRequest.
            return new ResupplyResult(20060, "UNKNOWN ERROR");
        }
        if (info == null || info.getPurchaseData() == null) {
            return new ResupplyResult(20060, "Empty parameters");
        }
        attemptCount++;
        Map<String, String> params = type.buildResupplyParams(info.getPayInfo(), info.getPurchaseData());
        if (extraParams != null && extraParams.size() > 0) {
            // putAll runs after the config builds its map, so an extra key overrides a built
            // parameter of the same name.
            params.putAll(extraParams);
        }
        String url = type.getResupplyUrl(info.getPurchaseData().getPlatform());
        return postRequest(url, params);
    }

    private ResupplyResult postRequest(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null) {
            return new ResupplyResult(20060, "Empty parameters");
        }

        try {
            Response response = HttpRequestManager.getInstance().postSync(url, params);
            // Code 1 means success with the body parsed into a JSONObject; any status outside
            // 200..299, or a missing body, gives 10001 instead.
            if (response.isSuccessful() && response.body() != null) {
                String result = response.body().string();
                ResupplyResult r = new ResupplyResult(1, "SUCCESS");
                r.setData(new JSONObject(result));
                return r;
            }
            // The message joins the body object's toString, not the body content, with the HTTP
            // status message.
            String msg = response.body() + ":" + response.message();
            return new ResupplyResult(10001, msg);
        } catch (IOException e) {
            e.printStackTrace();
            return new ResupplyResult(10001, e.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return new ResupplyResult(10001, e.toString());
        }
    }
}
