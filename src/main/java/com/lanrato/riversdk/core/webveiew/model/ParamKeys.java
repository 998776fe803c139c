/*
 * Holds the string keys that the webview layer uses when it fills request bundles and query
 * strings, so callers and URL builders agree on spelling. ResourceDownloader sends GAME_ID_SNAKE
 * as the game identifier in its resource-list request. The WebViewUtil URL builders look up URL,
 * take it out of the map or bundle, and append every remaining key as a query parameter. Each
 * constant is the exact name sent, so changing a value changes what the receiving side sees.
 */
package com.lanrato.riversdk.core.webveiew.model;

/**
 * sdkWebview调用的Key
 *
 */
public final class ParamKeys {

    public static final String REMARK = "remark";
    public static final String CP_ORDER_ID = "cpOrderId";
    public static final String PURCHASE_INFO = "purchase_info";
    public static final String PARAMS = "params";
    public static final String INCLUDE_NAME = "includeName";
    public static final String REVIEW_STATE = "reviewState";
    public static final String SIGN = "sign";
    public static final String PACKAGE_NAME = "packageName";
    public static final String ORIGIN = "origin";
    /**
     * Keys here mix snake_case, such as is_login and is_sdk, with camelCase; the value is sent
     * exactly as written, so a key must not be renamed to match its neighbours.
     */
    public static final String IS_LOGIN = "is_login";
    public static final String IS_SDK = "is_sdk";
    public static final String PAY_AGAIN = "payAgain";
    public static final String M_TIMESTAMP = "mtimestamp";
    public static final String M_TOKEN = "mtoken";
    public static final String VERSION = "version";
    public static final String PLATFORM_ID = "platformId";
    public static final String API_LEVEL = "apiLevel";
    public static final String DEVICE = "device";
    public static final String IF_BACK = "if_back";
    public static final String HIDE_SDK_LOGO = "hideSDKLogo";


    /**
     * Distinct from GAME_ID further down: this one is the snake_case game_id, the spelling
     * ResourceDownloader puts in its request bundle.
     */
    public static final String GAME_ID_SNAKE = "game_id";


    public static final String USER_ID = "userId";

    @Deprecated
    public static final String ACTION = "action";

    public static final String FBID = "fbid";
    /**
     * Snake_case counterpart of ROLE_ID; the two strings differ, so they are two separate
     * parameters.
     */
    public static final String ROLE_ID_SNAKE = "role_id";
    /**
     * PLAT_SHORT, declared below, holds the same string, so both names produce an identical key
     * and a map keyed by both keeps a single entry.
     */
    public static final String PLAT = "plat";

    public static final String LOGIN_NAME = "loginName";
    public static final String SID = "sid";
    public static final String CID = "cid";
    public static final String SCID = "scid";
    // 平台id
    public static final String PLAT_SHORT = "plat";

    public static final String WEB_VIEW_TOKEN = "webViewToken";

    //uid
    public static final String LOGIN_UID = "loginUID";
    public static final String UID = "uid";
    /**
     * LOGIN_TIMESTAMP, M_TIMESTAMP and TIME_STAMP are three different strings, and each names a
     * separate parameter.
     */
    public static final String LOGIN_TIMESTAMP = "loginTimestamp";
    public static final String LOGIN_SIGN = "loginSign";
    //产品的productId
    public static final String CP_PRODUCT_ID = "cpProductId";
    public static final String TAG_CURRENCY = "tagCurrency";
    //支付金额
    public static final String TAG_MONEY = "tagMoney";
    //产品描述
    public static final String PRODUCT_DESC = "productDesc";
    //用户类型
    public static final String ORIGIN_USER_TYPE = "originUserType";
    //皮肤品牌
    public static final String SKIN_BRAND = "skinBrand";
    //用户会话token
    public static final String LOGIN_TOKEN = "loginToken";
    public static final String TOKEN = "token";
    //时间戳
    public static final String TIME_STAMP = "timeStamp";
    public static final String FORWARD = "forward";

    //url
    public static final String URL = "url";


    //loginAccount
    public static final String LOGIN_ACCOUNT = "loginAccount";


    //gameId
    public static final String GAME_ID = "gameId";

    //lang,语种参数
    public static final String LANG = "lang";
    //domain
    public static final String DOMAIN = "domain";

    //sdkToken
    public static final String SDK_TOKEN = "sdkToken";

    //sdkTokenData
    public static final String SDK_TOKEN_DATA = "sdkTokenData";

    //deviceplate
    public static final String DEVICE_PLATE = "devicePlate";
    //serverId
    public static final String SERVER_ID = "serverId";

    public static final String ZONE = "zone";
    public static final String COUNTRY = "country";
    public static final String USER_NAME = "userName";
    public static final String GAME_CODE = "gameCode";
    public static final String LANGUAGE = "language";

    public static final String APP_LANGUAGE = "appLanguage";
    public static final String APPS = "apps";


    public static final String GPID = "gpid";

    //role info
    public static final String ROLE_NAME = "roleName";

    public static final String ROLE_LEVEL = "roleLevel";

    public static final String ROLE_ID = "roleId";
    public static final String PRODUCT_ID = "productId";

}
