/*
 * Builds the flat string-to-string parameter map sent with SDK requests and names the request
 * fields as constants. Every constructor first fills a common set of device, SDK, user and config
 * values through putPublicParams, then copies the caller's data from a Bundle, a Map or a JSON
 * text, turning each value into a string, so caller keys override public ones of the same name.
 * toString renders the map as JSON object text, and getValue reads with an empty-string fallback.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.adplatform.AdSdkManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestEntity extends HashMap<String, String> implements Serializable {
    private static final long serialVersionUID = 3923922302930290L;

    /**
     * Field names used as keys in this map; several constants share a value, such as AUTHCODE and
     * CODE both "code", and APPID and ONESTORE_APPID both "appId", so putting one overwrites the
     * other.
     */
    public static final String LOGINID = "loginId";
    public static final String LOGINPWD = "loginPwd";
    public static final String ACCESSTOKEN = "accessToken";
    public static final String CHANNELID = "channelId";
    public static final String ORDERID = "orderId";
    public static final String PURCHASEDATA = "purchaseData";
    public static final String SIGN = "sign";
    public static final String DATASIGNATURE = "dataSignature";
    public static final String CPPRODUCTID = "cpProductId";
    public static final String CPORDERID = "cpOrderId";
    public static final String GAMEID = "gameId";
    /**
     * Keys are case- and spelling-sensitive, so "game_id" and "gameId" are separate entries, as
     * are ROLEID and ROLE_ID below.
     */
    public static final String GAME_ID = "game_id";
    public static final String SERVERID = "serverId";
    public static final String SERVERCODE = "gameServerId";
    public static final String USERID = "userId";
    public static final String ROLEID = "roleId";
    public static final String ROLENAME = "roleName";
    public static final String ROLELEVEL = "roleLevel";
    public static final String ERRORCODE = "errorCode";
    public static final String THIRDPLATFORM = "thirdPlatForm";
    public static final String APPID = "appId";
    public static final String PACKAGENAME = "packageName";
    public static final String USER = "user";
    public static final String DEVICE = "device";
    public static final String DEVICEID = "deviceId";
    public static final String DEVICEMODEL = "deviceModel";
    public static final String DEVICEPLATE = "devicePlate";
    public static final String CUSTOMUSERID = "customUserId";
    public static final String SDKVERSION = "sdkVersion";
    public static final String PACKAGEVERSION = "packageVersion";
    public static final String SDKCHANNEL = "sdkChannel";
    public static final String PUBLISHPLATFORM = "publishPlatForm";
    public static final String TIMESTAMP = "timeStamp";
    public static final String TIMEZONE = "timeZone";
    public static final String LOCALCURRENCY = "localCurrency";
    public static final String LOCALMONEY = "localMoney";
    public static final String PHONEMODEL = "phoneModel";
    public static final String ANDROIDID = "androidid";
    public static final String GPID = "gpid";
    public static final String UEANDROIDID = "ueAndroidId";
    public static final String IMEI = "imei";
    public static final String GAMECODE = "gameCode";
    public static final String PTCODE = "ptCode";
    public static final String TOKEN = "token";
    public static final String LOGINACCOUNT = "loginAccount";
    public static final String LOGINTOKEN = "loginToken";
    public static final String IP = "ip";
    public static final String REQUESTID = "requestId";
    public static final String BUSINESSTOKEN = "businessToken";
    public static final String MERCHANTID = "merchantId";
    public static final String CHANNELSOURCE = "channelSource";
    public static final String PLAYERID = "playerId";
    public static final String ACHIEVEMENTID = "achievementId";
    public static final String ACTION = "action";
    public static final String USER_MODE = "userMode";
    public static final String CONFIG_ID = "config_id";
    public static final String CID = "cid";


    public static final String BATTERY = "battery";
    public static final String APPLICATIONID = "applicationID";
    public static final String STONE = "stone";
    public static final String DIAMONDS = "diamonds";
    public static final String INVITEES = "invitees";
    public static final String BODY = "body";
    public static final String AUTHTOKEN = "authToken";
    public static final String AUTHSECRET = "authSecret";
    public static final String AUTHCODE = "code";
    public static final String PLAYERSIGN = "playerSign";
    public static final String PLAYERLEVEL = "playerLevel";
    public static final String MAC = "mac";
    public static final String NETTYPE = "netType";
    public static final String ADVERTISER = "advertiser";

    public static final String PRODUCTID = "productId";
    public static final String IDTOKEN = "idToken";
    public static final String COUNTRY = "country";
    public static final String LANGUAGE = "language";
    public static final String OSVERSION = "osVersion";
    public static final String CODE = "code";
    public static final String MSG = "msg";
    public static final String BINDACCOUNT = "bindAccount";
    public static final String URL = "url";
    public static final String URLVER = "urlVer";
    public static final String RETRY = "retry";
    public static final String TXID = "txid";
    public static final String TAG_MONEY = "tagMoney";
    public static final String TAG_CURRENCY = "tagCurrency";
    public static final String EVENT_NAME = "eventName";
    public static final String EVENT_VALUE = "eventValue";
    public static final String RATIO = "ratio";
    public static final String ROLE_ID = "role_id";
    public static final String ROLE_NAME = "role_name";
    public static final String ROLE_LEVEL = "role_level";
    public static final String SID = "sid";
    public static final String VIPLEVEL = "vipLevel";
    public static final String LOGIN_ACCOUNT = "login_account";
    public static final String SHARE_TYPE = "shareType";
    public static final String TYPE = "type";
    public static final String DIFFERENCE = "difference";
    public static final String UPLOAD_ID = "uploadId";
    public static final String PART_NUMBER = "partNumber";
    public static final String LIST = "list";
    public static final String SIZE = "size";
    public static final String IS_LAST = "isLast";
    public static final String IS_DBLINK = "Isdblink";
    public static final String DEEP_LINK_URL = "deepLinkURL";

    public static final String ONESTORE_APPID = "appId";
    public static final String IS_FIRST= "isFirst";
    public static final String SEND_ID= "SEND_ID";

    public static final  String PURCHASE_TYPE ="purchaseType";
    public static final String POST_ID = "postId";
    public static final String PRODUCT_DESC = "productDesc";
    public static final String LOGINNAME= "loginName";

    public static final String REWARD_ID= "rewardId";
    public static final String REWARD_TYPE= "rewardType";
    public static final String FIREBASEPROJECTID ="firebaseProjectId";
    public static final String FIREBASETOKEN ="firebaseToken";
    public static final String REMARK ="remark";


    /**
     * "timestamp" differs from TIMESTAMP's "timeStamp" in case, so the two are separate entries.
     */
    public static final String FB_TIMESTAMP = "timestamp";
    public static final String RECORD_LIST = "record_list";
    public static final String REWARD_LIST = "reward_list";
    public static final String IS_REWARD = "isReward";
    public static final String GAMEPAY = "gamePay";
    /**
     * Not a key: the value that putPublicParams places under CID when the first-purchase flag is
     * set.
     */
    public static final String CID_FROM_PRE_REGISTER = "1688";
    public static final String DATA = "data";
    public static final String PARAMS = "params";
    public static final String APPS = "apps";
    public static final String FRIEND_LIST = "friendList";
    public static final String APP_LANGUAGE = "appLanguage";

    public static final String SDKVERSION_NAME = "sdkVersionName";
    public static final String JGPID = "jgPid";

    public static final String ID = "id";
    public static final String PW = "pw";
    public static final String TS = "ts";
    public static final String UID = "uid";



    /**
     * Contains only the public parameters.
     */
    public RequestEntity() {
        super();
        putPublicParams();
    }

    /**
     * The bundle must be non-null. Each value is converted with String.valueOf, so an Integer 3
     * becomes "3" and a null value becomes "null"; a value whose string form is empty is stored as
     * "".
     */
    public RequestEntity(Bundle bundle) {
        putPublicParams();
        for (String key : bundle.keySet()) {
            String value = String.valueOf(bundle.get(key));
            if (value != null && !value.isEmpty()) {
                put(key, value);
            } else {
                put(key, "");
            }
        }
    }

    /**
     * Applies the same conversion as the Bundle constructor to each entry of a non-null map.
     */
    public RequestEntity(Map<String, Object> map) {
        putPublicParams();
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = String.valueOf(map.get(key));
            if (value != null && !value.isEmpty()) {
                put(key, value);
            } else {
                put(key, "");
            }
        }
    }

    /**
     * Each top-level value becomes its string form, so a nested object becomes its JSON text and a
     * JSON null becomes "null"; invalid JSON is caught and logged, leaving only the public
     * parameters.
     */
    public RequestEntity(String originJSON) {
        putPublicParams();
        try {
            JSONObject jsonObject = new JSONObject(originJSON);
            JSONArray keyJsonArray = jsonObject.names();
            // 空的JSON对象没有任何key
            if (keyJsonArray == null) {
                // An empty object returns early with the public parameters already in place.
                return;
            }
            int keyCount = keyJsonArray.length();
            for (int i = 0; i < keyCount; i++) {
                String key = keyJsonArray.get(i).toString();
                String value = String.valueOf(jsonObject.opt(key));
                put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the SdkInformation and UserInformation singletons and the ad manager once, when the
     * entity is built, so later changes in those sources do not reach an existing entity; every
     * constructor must call this before adding its own entries so the caller's values win.
     */
    private void putPublicParams() {
        put(PACKAGENAME, SdkInformation.getInstance().getTimeZone());
        put(GPID, SdkInformation.getInstance().getSessionId());
        put(MAC, SdkInformation.getInstance().getCarrierName());
        put(PACKAGEVERSION, SdkInformation.getInstance().getCountryCode());
        // Both this field and CHANNELID below receive the configured publish platform read from
        // the SDK DataBundle, which gives "" when it is not set.
        put(PUBLISHPLATFORM, SdkInformation.getInstance().getDataBundle().getStringData(ConfigKeys.PUBLISH_PLATFORM));
        put(PHONEMODEL, SdkInformation.getInstance().getSerialNumber());
        put(ANDROIDID, SdkInformation.getInstance().getEncryptedAndroidId());
        put(UEANDROIDID, SdkInformation.getInstance().getAndroidId());
        put(IMEI, SdkInformation.getInstance().getPackageName());
        put(NETTYPE, SdkInformation.getInstance().getNetworkType());
        put(APPS, AdSdkManager.getInstance().getApps());
        put(CUSTOMUSERID, SdkInformation.getInstance().getToken());
        put(LANGUAGE, SdkInformation.getInstance().getManufacturer());
        put(COUNTRY, SdkInformation.getInstance().getDeviceModel());
        put(OSVERSION, SdkInformation.getInstance().getBrand());
        put(SDKVERSION, SdkInformation.getInstance().getPlatformVersionCode());
        put(SDKVERSION_NAME, SdkInformation.getInstance().getPlatformVersionName());
        put(PTCODE, SdkInformation.getInstance().getConfigMap().getStringData(ThirdPartyKeys.PT_CODE));
        put(DEVICEPLATE, SdkInformation.getInstance().getDeviceId());
        put(CHANNELID, SdkInformation.getInstance().getDataBundle().getStringData(ConfigKeys.PUBLISH_PLATFORM));
        put(TIMEZONE, SdkInformation.getInstance().getOsVersion());
        put(BATTERY, SdkInformation.getInstance().getMacAddress());
        put(RATIO, SdkInformation.getInstance().getScreenResolution());
        // String.valueOf turns the first-login and deep-link flags into their text form.
        put(IS_FIRST,String.valueOf(UserInformation.getInstance().getFirstLogonFlag()));
        put(IS_DBLINK,String.valueOf(UserInformation.getInstance().getDeeplinkFlag()));
        put(DEEP_LINK_URL,UserInformation.getInstance().getDeeplinkUrl());
        put(APP_LANGUAGE,UserInformation.getInstance().getAppLanguage());
        put(THIRDPLATFORM,UserInformation.getInstance().getThirdPlatform());
        put(ADVERTISER,SdkInformation.getInstance().getPlatformCode());
        put(USER_MODE,SdkInformation.getInstance().getConfigMap().getStringData(ThirdPartyKeys.USER_MODE));

        // CID appears only when the first-purchase flag is true; otherwise the key is absent
        // unless the caller's data supplies it.
        if (UserInformation.getInstance().isFirstPurchase()) {
            put(CID, CID_FROM_PRE_REGISTER);
        }

        put(JGPID,SdkInformation.getInstance().getDataBundle().getStringData(ConfigKeys.PID));

    }

    @Override
    public String toString() {
        // Prints "{}" for an empty map; since every constructor adds the public parameters, this
        // applies mainly after clear or removals.
        if (isEmpty()) {
            return "{}";
        }

        JSONObject jsonObject = new JSONObject();
        for (Entry<String, String> item : entrySet()) {
            String key = item.getKey();
            String value = item.getValue();

            try {
                // JSONObject.put drops an entry whose value is null, and a failing entry is logged
                // and skipped so the rest still print; key order follows the HashMap, not
                // insertion.
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject.toString();
    }

    public String getValue(String key){
        // Returns "" when the key is null or empty, absent, or mapped to null; otherwise the
        // stored string.
        return StringUtils.isNotEmpty(key) && containsKey(key) ? get(key) == null ? "": get(key).toString() : "";
    }
}
