/*
 * Builds the address and query parameters for each SDK web page from the SdkInformation and
 * UserInformation singletons, plus any Bundle the caller passes. Most builders return a map whose
 * "url" entry is the page address and whose other entries are its parameters;
 * WebViewLauncher.buildWebUrl takes "url" out of the map and appends the rest. Pages that need a
 * signed session go through the passport login page. The builder first turns the target page and
 * its own fields into one string. It then returns that string as "forward", beside loginName, a
 * timeStamp and a token digested from the user name, that timeStamp and the PASSPORTKEY setting.
 * Each builder reads its own timestamp and signs with that same value.
 */
package com.lanrato.riversdk.gm99.webparams;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.model.ParamKeys;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.constants.UrlConstants;
import com.lanrato.riversdk.gm99.purchase.manager.PurchaseStateManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc webview参数构建器
 */
public class WebParamsBuilder {

    public static final String WRAPPER_TAG = "GM99WebParamsWrapper";

    /** 登录参数，可附带登录后要跳转的forward */
    public static Map<String, String> buildLoginParams(String forward) {
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String secretKey = SdkInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String language = UserInformation.getInstance().getAppLanguage();
        String roleId = UserInformation.getInstance().getServerCode();
        String timeStamp = ActivityUtils.getTimeStamp();
        // The names are crossed against their getters: nickname holds the login account and
        // accountId holds the nickname. So "loginName" below gets the login account and
        // "loginToken" gets the nickname.
        String nickname = UserInformation.getInstance().getLoginAccount();
        String accountId = UserInformation.getInstance().getNickName();
        String userId = UserInformation.getInstance().getUserId();

        Bundle bundle = new Bundle();
        // The sign digests userId, accountId, gameCode, timeStamp and SECRETKEY joined in that
        // order with no separator. Changing the order, the fields or the timeStamp used changes
        // the sign.
        String sign = EncryptUtil.digest(userId + accountId + gameCode + timeStamp + secretKey);

        // The "url" entry is the passport login page; every other entry in the bundle is a
        // parameter for that page.
        bundle.putString("url", "https://passport.platform.example/" + UrlConstants.LOGIN_PATH);
        bundle.putString("loginName", nickname);
        bundle.putString("loginToken", accountId);
        bundle.putString("uid", userId);
        bundle.putString("sign", sign);
        bundle.putString("timeStamp", timeStamp);

        bundle.putString("zone", language);
        bundle.putString("serverId", roleId);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);

        // The key is added only when forward is not empty, so a null or empty forward leaves no
        // "forward" entry at all.
        if (StringUtils.isNotEmpty(forward)) { //登录成功后要跳转的forward
            bundle.putString("forward", forward);
        }

        // RequestEntity is built from the bundle and is itself a Map<String, String>, which is why
        // it can be returned as the declared type.
        return new RequestEntity(bundle);
    }

    /**
     * @desc 组装登录跳转url
     */
    public static String buildLoginUrl(String forward) {
         // The plain login parameters, with the optional forward, are turned into one url string
         // by WebViewUtil.buildUrlWithFragment.
         Map<String, String> map = buildLoginParams(forward);
        return WebViewUtil.buildUrlWithFragment(map);
    }

    /** 组装携带用户与角色参数的url，并作为forward拼入登录url */
    public static String buildForwardUrl(String url) {
        String serverId = UserInformation.getInstance().getServerCode();
        String roleId = UserInformation.getInstance().getRoleId();
        String roleName = UserInformation.getInstance().getRoleName();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String language = UserInformation.getInstance().getAppLanguage();
        String zone = SdkInformation.getInstance().getManufacturer();
        String country = SdkInformation.getInstance().getDeviceModel();
        String timeStamp = ActivityUtils.getTimeStamp();
        String deviceId = SdkInformation.getInstance().getDeviceId();
        String nickname = UserInformation.getInstance().getLoginAccount();
        String userId = UserInformation.getInstance().getUserId();

        // This map describes the target page. Its keys do not match their sources one to one: zone
        // holds the app language, country the device model, language the manufacturer value and
        // appLanguage the app language again.
        Map<String, String> params = new HashMap<String, String>();

        params.put("devicePlate", deviceId);
        params.put("plat", deviceId);
        params.put("gameId", gameId);
        params.put("zone", language);
        params.put("country", country);
        params.put("userName", nickname);
        params.put("origin", "sdk");

        params.put("loginAccount", nickname);
        params.put("sdkToken", "android-app");

        params.put("game_id", gameId);
        params.put("gameCode", gameCode);
        params.put("userId", userId);
        // "plat" was already set to the same deviceId above, so this second put leaves the map
        // unchanged.
        params.put("plat", deviceId);

        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        params.put("timeStamp", timeStamp);
        params.put("language", zone);
        params.put("appLanguage", language);

        params.put("url", url);

        // The nesting has three steps. The target map and caller url become one string. That
        // string becomes the forward of the signed login parameters. The login map then becomes
        // the returned url.
        Map<String, String> result = buildLoginParams(WebViewUtil.buildUrlWithFragment(params));

        // This is the same static WebViewUtil method called on the line above, reached through
        // WebViewLauncher because it extends WebViewUtil.
        return WebViewLauncher.buildUrlWithFragment(result);
    }

    /** 在url后追加签名所需的字段 */
    public static String buildSignedQuery(String url) {
        String loginName = UserInformation.getInstance().getLoginAccount();
        // One timeStamp value goes both into M_TIMESTAMP and into the token digest, so the two
        // always match.
        String timeStamp = ActivityUtils.getTimeStamp();
        String key = SdkInformation.getInstance().getConfigMap().getStringData("PASSPORTKEY");
        Map<String, Object> params = new HashMap<>();
        params.put("loginName", loginName);
        params.put("gameId", SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        params.put("serverId", UserInformation.getInstance().getServerCode());
        params.put(ParamKeys.M_TIMESTAMP, timeStamp);
        // The token digests loginName, timeStamp and PASSPORTKEY joined in that order. For
        // example, "u1", "T" and "K" give the digest of "u1TK".
        params.put(ParamKeys.M_TOKEN, EncryptUtil.digest(loginName + timeStamp + key));
        params.put(ParamKeys.VERSION, WebViewUtil.getApiLevelFlag());
        // The signature fields are appended to the caller url as parameters; the caller url itself
        // is not otherwise changed.
        return WebViewUtil.appendParams(url, params);
    }

    /** kf参数 */
    public static Map<String, Object> buildKfParams(Activity activity, String channelCode) {
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String serverId = UserInformation.getInstance().getServerCode();
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");

        Map<String, Object> params = new HashMap<>();
        params.put("url", "http://mchatkf.platform.example/v2/");
        params.put("loginAccount", loginAccount);
        params.put("gameId", gameId);
        params.put("serverId", serverId);
        // The channel code comes from the caller; buildParams passes "4" for the CHATVIP type.
        params.put("domain", channelCode); // 客服频道code
        params.put("sdkToken", "android-app");
        // sdkTokenData is the host app's package name followed by a fixed path suffix, so it
        // differs per installed app.
        params.put("sdkTokenData", activity.getPackageName() + "/http/www.platform.example/kfchat");

        return params;
    }

    /**
     * 自动客服参数
     */
    public static Map<String, Object> buildAutoChatParams(Activity activity) {
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String serverId = UserInformation.getInstance().getServerCode();
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");

        // These are the same fields as buildKfParams except "domain", so no channel code is sent.
        Map<String, Object> params = new HashMap<>();
        params.put("url", "http://mchatkf.platform.example/v2/");
        params.put("loginAccount", loginAccount);
        params.put("gameId", gameId);
        params.put("sdkToken", "android-app");
        params.put("serverId", serverId);
        params.put("sdkTokenData", activity.getPackageName() + "/http/www.platform.example/kfchat");
        return params;
    }

    /** 账号绑定页面参数 */
    public static Map<String, Object> buildAccountBindParams(Activity activity) {
        Map<String, Object> result = new HashMap<>();
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String language = UserInformation.getInstance().getAppLanguage();
        String country = SdkInformation.getInstance().getDeviceModel();
        String serverId = UserInformation.getInstance().getServerCode();
        String timeStamp = ActivityUtils.getTimeStamp();
        String deviceId = SdkInformation.getInstance().getDeviceId();
        String username = UserInformation.getInstance().getLoginAccount();
        String secretKey = SdkInformation.getInstance().getConfigMap().getStringData("PASSPORTKEY");

        // Step one turns the bind page address plus device, game, server, language, country and
        // user name fields into forwardUrl.
        Map<String, Object> params = new HashMap<>();
        StringBuffer sbURL = new StringBuffer("https://passport.platform.example/bind/view");
        params.put("devicePlate", deviceId);
        params.put("gameId", gameId);
        params.put("serverId", serverId);
        params.put("zone", language);
        params.put("country", country);
        params.put("userName", username);
        String forwardUrl = WebViewUtil.appendParams(sbURL.toString(), params);
        // Clearing only resets the scratch map; forwardUrl is already a finished string and is not
        // affected.
        params.clear();

        // The token uses the same scheme as the other login wrappers: the digest of username,
        // timeStamp and PASSPORTKEY joined in order. For example, "u1", "T" and "K" give the
        // digest of "u1TK".
        String token = EncryptUtil.digest(username + timeStamp + secretKey);
        // Once buildWebUrl removes "url", loginName, token, timeStamp, zone and forward become the
        // login page's query, and the bind page arrives there as forward.
        result.put("url", "https://passport.platform.example/" + UrlConstants.LOGIN_PATH);
        result.put("loginName", username);
        result.put("token", token);
        result.put("timeStamp", timeStamp);
        result.put("zone", language);
        result.put("forward", forwardUrl);
        return result;
    }

    /**
     *  获取账号中心的相关参数
     */
    public static Map<String, Object> buildAccountCenterParams(Activity activity) {
        // The "open" event is recorded every time these parameters are built, even when a caller
        // only builds a url and never opens it.
        RiverDataMonitor.getInstance().trackUserCenter("open");
        Map<String, Object> result = new HashMap<>();
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String language = UserInformation.getInstance().getAppLanguage();
        String country = SdkInformation.getInstance().getDeviceModel();
        String serverId = UserInformation.getInstance().getServerCode();
        String roleId = UserInformation.getInstance().getRoleId();
        String roleName = UserInformation.getInstance().getRoleName();
        String level = UserInformation.getInstance().getRoleLevel();
        String timeStamp = ActivityUtils.getTimeStamp();
        String deviceId = SdkInformation.getInstance().getDeviceId();
        String username = UserInformation.getInstance().getLoginAccount();
        String secretKey = SdkInformation.getInstance().getConfigMap().getStringData("PASSPORTKEY");

        // params joins user, game and server with '*'. For example, "u1", "g1" and "s1" give
        // "u1*g1*s1", and a null part shows up as the text "null".
        String params = username + "*" +gameId+"*" +serverId;
        Map<String, Object> map = new HashMap<>();
        StringBuffer sbURL = new StringBuffer("https://passport.platform.example/center/mobile");

        map.put("devicePlate", deviceId);
        map.put("gameId", gameId);
        map.put("serverId", serverId);
        map.put("roleId", roleId);
        map.put("roleName", roleName);
        map.put("roleLevel", level);
        map.put("zone", language);
        map.put("country", country);
        map.put("userName", username);
        map.put("params", params);
        String forwardUrl = WebViewUtil.appendParams(sbURL.toString(), map);
        // The map is cleared only after forwardUrl has been built from it, so the forward keeps
        // every role and device field.
        map.clear();

        String token = EncryptUtil.digest(username + timeStamp + secretKey);
        result.put("url", "https://passport.platform.example/" + UrlConstants.LOGIN_PATH);
        result.put("loginName", username);
        result.put("token", token);
        result.put("timeStamp", timeStamp);
        result.put("zone", language);
        result.put("forward", forwardUrl);
        return result;
    }

    /**
     * 获取游戏公告相关参数
     */
    public static Map<String, Object> buildAnnouncementParams(Activity activity, Bundle bundle) {
        // The empty defaults apply only when no bundle is given. With a bundle, a missing key
        // makes getString return null instead.
        String roleId = "";
        String roleName = "";
        String serverId = "";

        if (bundle != null) {
            // The bundle keys here are "role_id", "roleName" and "sid", which differ from the
            // "roleId" and "serverId" keys that other builders read.
            roleId = bundle.getString("role_id");
            roleName = bundle.getString("roleName");
            serverId = bundle.getString("sid");
        }

        Map<String, Object> result = new HashMap<>();
        String gamecode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameid = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String uid = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String timeStamp = ActivityUtils.getTimeStamp();
        String deviceId = SdkInformation.getInstance().getDeviceId();

        result.put("url", "https://events.platform.example/sdk");

        Bundle extraBundle = new Bundle();
        extraBundle.putString("game_id", gameid);
        extraBundle.putString("gameCode", gamecode);
        extraBundle.putString("userId", uid);
        extraBundle.putString("role_id", roleId);
        extraBundle.putString("sid", serverId);
        extraBundle.putString("plat", deviceId);
        extraBundle.putString("roleName", roleName);
        extraBundle.putString("loginAccount", loginAccount);
        extraBundle.putString("timeStamp", timeStamp);

        // The bundle is converted to a string map so that its entries can be copied into the
        // result next to the page address.
        Map<String, String> map = new RequestEntity(extraBundle);

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();

            // Entries with a null value are skipped, so a missing role or server field never
            // reaches the url. The empty defaults are not null and pass this check.
            if (val != null) {
                result.put(key, val.toString());
            }
        }

        return result;
    }

    /**
     * 通过bundle中的url和roleId构造参数
     * @param activity
     * @param bundle
     * @return
     */
    public static Map<String, Object> buildCustomParams(Activity activity, Bundle bundle) {
        // The bundle must be non-null because it is read directly. It supplies only the page
        // address and roleId; the server comes from UserInformation.
        Map<String, Object> map = new HashMap<>();
        String serverId = UserInformation.getInstance().getServerCode();
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String roleId = bundle.getString("roleId");
        String loginAccount = UserInformation.getInstance().getLoginAccount();

        map.put("url", bundle.getString("url"));
        map.put("origin", "sdk");
        map.put("gameId", gameId);
        map.put("serverId", serverId);
        map.put("roleId", roleId);
        map.put("loginAccount", loginAccount);
        map.put("sdkToken", "android-app");
        map.put("sdkTokenData", activity.getPackageName() + "/http/www.platform.example/kfchat");
        return map;
    }

    /**
     * 帮助中心/意见反馈 参数
     * @param activity
     * @return
     */
    public static Map<String, Object> buildFaqParams(Activity activity) {
        Map<String, Object> map = new HashMap<>();
        String serverId = UserInformation.getInstance().getServerCode();
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();

        // The fixed support page gets no signature; the user is identified only through
        // loginAccount and the sdkToken fields.
        map.put("url", "https://msupport.platform.example/SupportOrder/create");
        map.put("origin", "sdk");
        map.put("gameId", gameId);
        map.put("serverId", serverId);
        map.put("loginAccount", loginAccount);
        map.put("sdkToken", "android-app");
        map.put("sdkTokenData", activity.getPackageName() + "/http/www.platform.example/kfchat");
        return map;
    }

    /**
     * 客服链接参数
     *
     * @param activity
     * @param includeName
     */
    public static Map<String, Object> buildCustomerServiceParams(Activity activity, String includeName) {
        Map<String, Object> map = new HashMap<>();

        String partners = SdkInformation.getInstance().getConfigMap().getStringData("PTCODE");
        String fbappid = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        // PTCODE is digested once here, and that digest is then fed into the sign below.
        String md5Partners = EncryptUtil.digest(partners);
        String uid = UserInformation.getInstance().getUserId();
        String nickname = UserInformation.getInstance().getLoginAccount();
        String language = SdkInformation.getInstance().getManufacturer();
        String country = SdkInformation.getInstance().getDeviceModel();
        String timeStamp = ActivityUtils.getTimeStamp();
        String deviceId = SdkInformation.getInstance().getDeviceId();

        map.put("url", "https://mabpassportsdk.platform.example/toService.do");
        map.put("includeName", includeName);
        String sign;
        // With an empty uid, the sign is the digest of md5Partners plus timeStamp and no userId is
        // sent. Otherwise the uid sits between them and is also sent. For example, md5Partners
        // "P", uid "42" and timeStamp "T" sign the string "P42T".
        if (StringUtils.isEmpty(uid)) {
            sign = EncryptUtil.digest(md5Partners + timeStamp);
        } else {
            sign = EncryptUtil.digest(md5Partners + uid + timeStamp);
            map.put("userId", uid);
        }

        // "language" holds the manufacturer value and "country" the device model, as read above.
        map.put("language", language);
        map.put("country", country);
        map.put("gameCode", fbappid);
        map.put("sign", sign);
        map.put("timeStamp", timeStamp);
        map.put("devicePlate", deviceId);
        map.put("userName", nickname);
        return map;
    }

    /**
     * 获取 充值中心 相关参数
     */
    public static Map<String, Object> buildRechargeParams(Activity activity, Bundle bundle) {

        PurchaseInfo purchaseInfo = null;

        if (bundle != null) {
            // Only a value that is actually a PurchaseInfo is used; a missing key or any other
            // Serializable leaves purchaseInfo null.
            Serializable info = bundle.getSerializable("purchase_info");
            if (info instanceof PurchaseInfo) {
                purchaseInfo = (PurchaseInfo) info;
            }
        }

        // The server and role values below come from PurchaseStateManager through the PurchaseDao
        // interface, each looked up with the activity.
        PurchaseDao purchaseDao = PurchaseStateManager.getInstance();

        Map<String, Object> result = new HashMap<>();
        String fbappid = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String serverId = purchaseDao.getServerCode(activity);
        String roleId = purchaseDao.getRoleId(activity);
        String roleName = purchaseDao.getRoleName(activity);
        String roleLevel = purchaseDao.getRoleLevel(activity);
        String uid = UserInformation.getInstance().getUserId();
        String username = UserInformation.getInstance().getLoginAccount();
        String timeStamp = ActivityUtils.getTimeStamp();
        // The sign digests GAMECODE, the dao server code, uid and timeStamp joined in that order.
        // It is computed before any purchaseInfo values are written.
        String sign = EncryptUtil.digest(fbappid+serverId+uid+timeStamp);

        result.put("url", "https://mstore.platform.example/mobile");

        Bundle extraBundle = new Bundle();
        extraBundle.putString("gameId", gameId);
        extraBundle.putString("gameCode", fbappid);
        extraBundle.putString("serverId", serverId);
        extraBundle.putString("roleId", roleId);
        extraBundle.putString("roleName", roleName);
        extraBundle.putString("roleLevel", roleLevel);
        extraBundle.putString("loginAccount", username);
        extraBundle.putString("timeStamp", timeStamp);
        extraBundle.putString("sign", sign);

        // putString replaces existing keys, so when purchaseInfo is present its server and role
        // values take the place of the dao values in the parameters. The sign still covers the dao
        // serverId.
        if (purchaseInfo != null) {
            extraBundle.putString("productId", purchaseInfo.getProductId());
            extraBundle.putString("serverId", purchaseInfo.getServerId());
            extraBundle.putString("roleId", purchaseInfo.getRoleId());
            extraBundle.putString("roleName", purchaseInfo.getRoleName());
            extraBundle.putString("roleLevel", purchaseInfo.getRoleLevel());
            extraBundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
            extraBundle.putString("cpProductId", purchaseInfo.getCpProductId());
            extraBundle.putString("remark", purchaseInfo.getRemark());
            extraBundle.putString("tagCurrency", purchaseInfo.getTagCurrency());
            extraBundle.putString("tagMoney", purchaseInfo.getTagMoney());
            extraBundle.putString("productDesc", purchaseInfo.getProductDesc());
        }

        Map<String, String> map = new RequestEntity(extraBundle);

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();

            // A null value, for example from a PurchaseInfo getter, is left out of the result
            // rather than sent as an empty parameter.
            if (val != null) {
                result.put(key, val.toString());
            }
        }
        return result;
    }

    public static Map<String, Object> buildFindPwdParams() {
        // Only the page address and origin are set; no user or SDK state is read.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("url", "https://passport.platform.example/center/m_forgot_pwd");
        map.put("origin", "sdk");
        return map;
    }

    /** 悬浮窗菜单参数，目标url取自bundle */
    public static Map<String, Object> buildFloatViewMenuParams(Activity activity, Bundle bundle) {
        Map<String, Object> result = new HashMap<>();
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gamecode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String language = UserInformation.getInstance().getAppLanguage();
        String country = SdkInformation.getInstance().getDeviceModel();
        // The bundle must be non-null, and server and role fields are read from it rather than
        // from UserInformation.
        String serverId = bundle.getString("serverId");
        String roleId = bundle.getString("roleId");
        String level = bundle.getString("roleLevel");
        String roleName = bundle.getString("roleName");
        String timeStamp = ActivityUtils.getTimeStamp();
        String deviceId = SdkInformation.getInstance().getDeviceId();
        String username = UserInformation.getInstance().getLoginAccount();
        String secretKey = SdkInformation.getInstance().getConfigMap().getStringData("PASSPORTKEY");
        // The user, game and server values are joined with '*' in that order, the same way as in
        // buildAccountCenterParams.
        String params = username + "*" + gameId + "*" + serverId;
        String uid = UserInformation.getInstance().getUserId();

        // The bundle must carry "url", because a StringBuffer built from a null string throws a
        // NullPointerException.
        StringBuffer sbURL = new StringBuffer(bundle.getString("url"));
        Map<String, Object> map = new HashMap<>();
        map.put("devicePlate", deviceId);
        map.put("plat", deviceId);
        map.put("gameId", gameId);
        map.put("serverId", serverId);
        map.put("zone", language);
        map.put("country", country);
        map.put("userName", username);
        map.put("origin", "sdk");
        map.put("loginAccount", username);
        map.put("sdkToken", "android-app");
        map.put("sdkTokenData", activity.getPackageName() + "/http/www.platform.example/kfchat");
        map.put("params", params);
        map.put("game_id", gameId);
        map.put("gameCode", gamecode);
        map.put("userId", uid);
        map.put("sid", serverId);
        // This overwrites "plat" with the same deviceId, so the map is unchanged.
        map.put("plat", deviceId);
        map.put("roleName", roleName);
        map.put("roleLevel", level);
        map.put("role_id", roleId);
        map.put("timeStamp", timeStamp);
        map.put("cid", "sdk");
        map.put("scid", "sdk");
        // Every role, device and session field is appended to the bundle's url to form the
        // forward.
        String forwardUrl = WebViewUtil.appendParams(sbURL.toString(), map);

        map.clear();

        // The login wrapper below uses the same token scheme and keys as buildAccountBindParams
        // and buildAccountCenterParams.
        String token = EncryptUtil.digest(username + timeStamp + secretKey);
        result.put("url", "https://passport.platform.example/" + UrlConstants.LOGIN_PATH);
        result.put("loginName", username);
        result.put("token", token);
        result.put("timeStamp", timeStamp);
        result.put("zone", language);
        result.put("forward", forwardUrl);
        return result;
    }

    /** 后台通知接口 */
    public static Map<String, Object> buildNotificationParams(Activity activity, Bundle bundle) {
        // This builds exactly the same maps as buildFloatViewMenuParams, from the same bundle
        // keys, so the two change together.
        Map<String, Object> result = new HashMap<>();
        String gameId = SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gamecode = SdkInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String language = UserInformation.getInstance().getAppLanguage();
        String country = SdkInformation.getInstance().getDeviceModel();
        String serverId = bundle.getString("serverId");

        String roleId = bundle.getString("roleId");
        String level = bundle.getString("roleLevel");
        String roleName = bundle.getString("roleName");

        String timeStamp = ActivityUtils.getTimeStamp();
        String deviceId = SdkInformation.getInstance().getDeviceId();
        String username = UserInformation.getInstance().getLoginAccount();
        String secretKey = SdkInformation.getInstance().getConfigMap().getStringData("PASSPORTKEY");
        String params = username + "*" + gameId + "*" + serverId;
        String uid = UserInformation.getInstance().getUserId();

        // As in buildFloatViewMenuParams, the bundle must be non-null and must carry "url", or the
        // StringBuffer constructor throws a NullPointerException.
        StringBuffer sbURL = new StringBuffer(bundle.getString("url"));
        Map<String, Object> map = new HashMap<>();
        map.put("devicePlate", deviceId);
        map.put("plat", deviceId);
        map.put("gameId", gameId);
        map.put("serverId", serverId);
        map.put("zone", language);
        map.put("country", country);
        map.put("userName", username);
        map.put("origin", "sdk");
        map.put("loginAccount", username);
        map.put("sdkToken", "android-app");
        map.put("sdkTokenData", activity.getPackageName() + "/http/www.platform.example/kfchat");

        map.put("params", params);
        map.put("game_id", gameId);
        map.put("gameCode", gamecode);
        map.put("userId", uid);
        map.put("sid", serverId);
        map.put("plat", deviceId);
        map.put("roleName", roleName);
        map.put("roleLevel", level);
        map.put("role_id", roleId);
        map.put("timeStamp", timeStamp);
        map.put("cid", "sdk");
        map.put("scid", "sdk");

        String forwardUrl = WebViewUtil.appendParams(sbURL.toString(), map);

        map.clear();

        String token = EncryptUtil.digest(username + timeStamp + secretKey);
        result.put("url", "https://passport.platform.example/" + UrlConstants.LOGIN_PATH);

        result.put("loginName", username);
        result.put("token", token);
        result.put("timeStamp", timeStamp);
        result.put("zone", language);
        result.put("forward", forwardUrl);

        return result;
    }

}
