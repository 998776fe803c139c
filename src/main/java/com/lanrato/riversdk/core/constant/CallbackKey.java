/*
 * Defines the string keys under which callback data is stored and read: account identity,
 * per-account bind flags and names, order identifiers, error fields, ban details and device data.
 * Every member is a public static final String constant and nothing else. The key values mix
 * camelCase ("timeStamp"), snake_case ("is_fb_bind") and one all-caps value ("SID").
 */
package com.lanrato.riversdk.core.constant;

/**
 * Being final, the class cannot be subclassed; it is only a holder for these constants.
 */
public final class CallbackKey {

    /** 玩家的用户id, 唯一标识 */
    public static final String UINIQUEID = "uniqueId";

    public static final String TIMESTAMP = "timeStamp";

    public static final String SIGN = "sign";

    public static final String CHANNELID = "channelId";

    public static final String PID = "pid";

    public static final String GAMECODE = "gameCode";

    public static final String GID = "gid";

    /**玩家绑定状态*/
    public static final String IS_FB_BIND = "is_fb_bind";
    /**
     * One bind-flag key per account type, each following the "is_<type>_bind" pattern.
     */
    public static final String IS_LINE_BIND = "is_line_bind";
    public static final String IS_TW_BIND = "is_tw_bind";
    public static final String IS_GP_BIND = "is_gp_bind";
    public static final String IS_NAVER_BIND = "is_naver_bind";

    /**
     * Display-name keys follow the same per-type order with a "<type>_name" pattern.
     */
    public static final String LINE_NAME = "line_name";
    public static final String FB_NAME = "fb_name";
    public static final String TW_NAME = "tw_name";
    public static final String GP_NAME = "gp_name";
    public static final String NAVER_NAME = "naver_name";
    public static final String FB_ID = "fbid";
    /**
     * The constant name and the key differ: FB_TOKEN reads and writes "accessToken".
     */
    public static final String FB_TOKEN = "accessToken";

    public static final String PACKAGENAME = "packageName";
    public static final String USERTYPE = "userType";
    public static final String CP_ORDER_ID = "cpOrderId";
    public static final String PRODUCTID = "productId";
    public static final String USERID = "userId";
    public static final String SDK_ORDER_ID = "sdkOrderId";
    public static final String CO_ORDER_ID = "coOrderId";
    public static final String PTCODE = "ptCode";
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_MSG = "errorMsg";
    public static final String MSG = "msg";

    public static final String EXT = "ext";

    /**
     * The three ban keys travel together; their values here are camelCase, unlike the upper-case
     * keys of the same names in SdkKey.
     */
    public static final String ACCOUNT_BAN = "accountBan";
    public static final String BAN_START_DATE = "banStartDate";
    public static final String BAN_REASON = "banReason";

    public static final String FROM_PRE_REGISTER = "fromPreRegister";

    public static final String POSTID = "postId";

    public static final String REMARK = "remark";

    public static final String AFID = "afid";  //AppsFlyer deviceId
    /**
     * The value is upper-case "SID", the same string as SdkKey.SID.
     */
    public static final String SID = "SID";

    public static final String DEV = "device";//设备信息
    public static final String IS_LOGOUT = "isLogout";//是否已经登出
    public static final String FB_PICTURE = "picture";//fb头像地址
    public static final String FB_FRIENDSID = "friendsId";//fb好友的userid信息
    public static final String FB_FRIENDS_INFO = "friendsInfo";//fb好友的详细信息
}
