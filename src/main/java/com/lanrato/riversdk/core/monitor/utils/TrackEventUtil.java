/*
 * Static helpers that fill and tidy the parameter map of a tracking event. addPublicParams copies
 * device, SDK and user fields from the SdkInformation, UserInformation and RiverDataMonitor
 * singletons into the map. addUserParams writes only account and role fields, replacing null with
 * empty strings. clipGetRequsetUrl and handleMsg rewrite the "url" and "msg" entries in place.
 * Every method mutates the map it is given and returns nothing.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.os.Build;
import android.text.TextUtils;

import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackEventUtil {
    public static final String TAG = "TrackEventUtil";
    /**
     * Upper bound, in characters, on "msg" after handleMsg.
     */
    public static final int MSG_MAX_LENGTH = 500;

    /**
     * Every key is overwritten except roleId, roleName and serverId, which keep caller-supplied
     * values; values read from the singletons go in without null checks, unlike addUserParams.
     */
    public static void addPublicParams(Map<String, Object> params) {
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String productId = SdkInformation.getInstance().getConfigMap()
                .getStringData("PRODUCTID");
        // Milliseconds since the epoch, stored as a string.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        params.put("country", SdkInformation.getInstance().getDeviceModel());
        params.put("loginAccount", loginAccount);
        params.put("language", SdkInformation.getInstance().getManufacturer());
        params.put("battery", SdkInformation.getInstance().getMacAddress());
        params.put("isFirst", String.valueOf(UserInformation.getInstance().getFirstLogonFlag()));
        params.put("phoneModel", SdkInformation.getInstance().getSerialNumber());
        params.put("devicePlate", SdkInformation.getInstance().getDeviceId());
        params.put("play_id", RiverDataMonitor.getInstance().getPlayId());
        params.put("osVersion", SdkInformation.getInstance().getBrand());
        params.put("publishPlatForm", SdkInformation.getInstance().getDataBundle()
                .getStringData("RiverSDK.PublishPlatform"));
        params.put("sdkVersion", SdkInformation.getInstance().getPlatformVersionCode());
        params.put("sdkVersionName", SdkInformation.getInstance().getPlatformVersionName());
        params.put("gameId", productId);
        params.put("netType", SdkInformation.getInstance().getNetworkType());
        params.put("timeZone", SdkInformation.getInstance().getOsVersion());
        params.put("packageVersion", SdkInformation.getInstance().getCountryCode());
        params.put("timeStamp", timeStamp);
        params.put("ratio", SdkInformation.getInstance().getScreenResolution());
        params.put("appLanguage", UserInformation.getInstance().getAppLanguage());
        params.put("device_brand", Build.BRAND);
        params.put("gameVersion", RiverDataMonitor.getInstance().getGameVersion());

        // containsKey is true even for a key mapped to null, so an explicit null roleId from the
        // caller is kept.
        if (!params.containsKey("roleId")) {
            params.put("roleId", UserInformation.getInstance().getRoleId());
        }
        if (!params.containsKey("roleName")) {
            params.put("roleName", UserInformation.getInstance().getRoleName());
        }
        if (!params.containsKey("serverId")) {
            params.put("serverId", UserInformation.getInstance().getServerCode());
        }
    }

    /**
     * Unlike addPublicParams, this overwrites role fields even if the caller already set them.
     */
    public static void addUserParams(Map<String, Object> params) {
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String roleId = UserInformation.getInstance().getRoleId();
        String roleName = UserInformation.getInstance().getRoleName();
        String serverId = UserInformation.getInstance().getServerCode();
        params.put("loginAccount", null == loginAccount ? "" : loginAccount);
        params.put("roleId", null == roleId ? "" : roleId);
        params.put("roleName", null == roleName ? "" : roleName);
        params.put("serverId", null == serverId ? "" : serverId);

    }

    /**
     * Expects "url" to hold a String, since other types fail the cast; the query part is cut, so
     * "/pay/order?id=7" becomes "/pay/order". Because index must be above zero, "?a=1" is left
     * unchanged.
     */
    public static void clipGetRequsetUrl(Map<String, Object> params) {
        String originalUrl = (String) params.get("url");
        if (TextUtils.isEmpty(originalUrl)) {
            return;
        }
        String clipedUrl = originalUrl;
        int index = clipedUrl.indexOf("?");
        if (index > 0) {
            clipedUrl = clipedUrl.substring(0, index);
        }
        params.put("url", clipedUrl);
    }

    /**
     * Replaces each double quote, tab, carriage return and newline with a space, then truncates to
     * MSG_MAX_LENGTH; for example "a\"b\nc" becomes "a b c". A missing or empty msg leaves the map
     * unchanged.
     */
    public static void handleMsg(Map<String, Object> params) {
        String msg = (String) params.get("msg");
        if (!TextUtils.isEmpty(msg)) {
            Pattern p = Pattern.compile("\"|\t|\r|\n");
            Matcher m = p.matcher(msg);
            msg = m.replaceAll(" ");
            if (msg.length() > MSG_MAX_LENGTH) {
                msg = msg.substring(0, MSG_MAX_LENGTH);
            }
            params.put("msg", msg);
        }
    }
}
