/*
 * Supplies helpers for award-share flows on top of the Facebook share base. validateShareFile
 * checks that a local file exists and can be opened, and reports any problem through
 * OnFinishedCallback. checkAwardInfo rejects missing award fields, and buildAwardBundle merges
 * those fields with the app id and product id from SdkInformation and the login account from
 * UserInformation. release and onActivityResult pass lifecycle events to the SocialManager in the
 * platform field when one is set.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.share.FacebookBaseShare;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.social.manager.SocialManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Base for award shares: validates share files and builds the award request parameters.
 */
public class AwardShareBase extends FacebookBaseShare {
    /**
     * Set by subclasses; it may be null, so release and onActivityResult check it before
     * forwarding.
     */
    protected SocialManager platform;
    public static final String SOCIAL_APP_HOST_KEY = "SOCIAL_APP_HOST";
    public static final String SECRET_KEY_NAME = "SECRETKEY";

    /**
     * Returns true only when the file exists and a FileInputStream can be opened on it. The
     * callback is called only on failure, with code 0: the localized "file not exists" text for a
     * missing file, or the exception message when opening fails. The stream is closed in finally
     * on both paths.
     */
    protected boolean validateShareFile(Activity activity, String filePath, OnFinishedCallback callback) {
        boolean result = true;
        File file = new File(filePath);
        if (!file.exists()) {
            LogHelper.e("WebRequestUtil", filePath + " does not existw!");
            callback.onFinished(0, ResourceUtils.getString(activity, "r1_sdk_file_not_exists"));
            result = false;

            return result;
        }
        // opening the file checks that it can be read
        FileInputStream fStream = null;
        try {
            fStream = new FileInputStream(file);
            return result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.onFinished(0, e.getMessage());
            result = false;
            return result;
        } finally {
            if (fStream != null) {
                try {
                    fStream.close();
                } catch (Exception e) {

                }

            }
        }

    }

    /**
     * Callers should call checkAwardInfo first, because a null awardInfo throws
     * NullPointerException here. The timestamp is in whole seconds: 12345 ms gives "12".
     */
    protected Bundle buildAwardBundle(ShareAwardInfo awardInfo) {
        Bundle bundle = new Bundle();
        String appId = SdkInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID");
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        bundle.putString("appId", appId);
        bundle.putString("gameId", gameId);
        bundle.putString("timestamp", timestamp);
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("achievementId", awardInfo.getAwardId());
        bundle.putString("serverId", awardInfo.getServerId());
        bundle.putString("roleId", awardInfo.getRoleId());
        bundle.putString("roleName", awardInfo.getRoleName());

        return bundle;
    }

    /**
     * Any null or empty field among award id, server id, role id and role name throws
     * IllegalArgumentException instead of returning a result.
     */
    protected void checkAwardInfo(ShareAwardInfo awardInfo) {
        if (awardInfo == null || TextUtils.isEmpty(awardInfo.getAwardId()) || TextUtils.isEmpty(awardInfo.getServerId())
                || TextUtils.isEmpty(awardInfo.getRoleId()) || TextUtils.isEmpty(awardInfo.getRoleName())) {
            throw new IllegalArgumentException("please dont transmit empty share params");
        }

    }
    /**
     * Without a platform set, this does nothing.
     */
    public void release(Context context) {
        if (platform!=null){
            platform.release(context);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (platform!=null){
            platform.onActivityResult(activity,requestCode,resultCode,data);
        }
    }
    /**
     * Used only for failures here, with code 0 and a message.
     */
    public interface OnFinishedCallback {
        void onFinished(int code, String msg);
    }
}
