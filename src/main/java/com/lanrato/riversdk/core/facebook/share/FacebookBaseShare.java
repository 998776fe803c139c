/*
 * Holds the request plumbing shared by award shares: a signing scheme, a signed server-time
 * request and a check of the server's result field. init and share have empty bodies here, so they
 * do nothing unless a subclass overrides them. The protected helpers keep no state, and the secret
 * key is passed in on each call.
 */
package com.lanrato.riversdk.core.facebook.share;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.share.AwardShareBase;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Server side of the award shares: signed requests to the social app server.
 * Server answers are JSON {result (1 = ok), msg, ...}.
 */
public class FacebookBaseShare {

    /**
     * Takes the server host and secret key; each platform share overrides it.
     */
    public void init(Bundle config) {
    }

    /**
     * Shares and claims the award; each platform share overrides it.
     */
    public void share(Activity activity, ShareAwardInfo awardInfo, String imagePath, AwardShareBase.OnFinishedCallback callback) {
    }

    /**
     * MD5 of "k1=v1&k2=v2..." (keys in order, without sign) followed by the secret key.
     */
    protected String generateSign(RequestEntity entity, String secretKey) {
        StringBuilder source = new StringBuilder();
        // A TreeMap copy sorts the keys in natural String order whatever the entity's own order:
        // {b=2, a=1, sign=x} gives "a=1&b=2".
        for (Map.Entry<String, String> entry : new TreeMap<>(entity).entrySet()) {
            // sign is skipped so that a sign already in the entity does not feed into the new one.
            if (!RequestEntity.SIGN.equals(entry.getKey())) {
                // The & goes before every pair except the first, and values are appended raw,
                // without url-encoding.
                source.append(source.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        // The secret is appended with no separator: "a=1&b=2" with key k becomes "a=1&b=2k".
        return EncryptUtil.encrypt(source.append(secretKey).toString());
    }

    /**
     * Posts the signed params to url and hands on the server time in seconds (answer field "time").
     */
    protected void requestServerTime(final Activity activity, String url, String secretKey, Bundle params, final ResultCallback<Long> callback) {
        RequestEntity entity = new RequestEntity(params);
        // The sign is added only after it is generated, so it never signs itself.
        entity.put(RequestEntity.SIGN, generateSign(entity, secretKey));
        HttpRequestManager.getInstance().postAsync(activity, url, entity, true, new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // optInt gives 0 for a missing field, so anything other than result 1 becomes a
                // failure with code 0 and the server's msg.
                if (result.optInt("result") == 1) {
                    callback.onSuccess(1, result.optLong("time"));
                } else {
                    callback.onFailure(0, result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                // Network errors go to onError with code 10001, kept apart from server-side
                // failures.
                callback.onError(10001, ResourceUtils.getString(activity, "r1_network_error"));
            }
        });
    }

    /**
     * True when the server answered result 1; otherwise the callback, if any, gets 0 and the message.
     */
    protected boolean checkResult(JSONObject result, AwardShareBase.OnFinishedCallback callback) {
        // A null result, or any result value other than 1, fails; with a null callback the false
        // return is the only signal.
        if (result != null && result.optInt("result") == 1) {
            return true;
        }
        if (callback != null) {
            // A null result has no message to read, so a fixed text is used.
            callback.onFinished(0, result == null ? "server error!" : result.optString("msg"));
        }
        return false;
    }
}
