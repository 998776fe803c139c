/*
 * Holds the string keys used for SDK-side stored and exchanged values: bind state and names per
 * account type, tokens, version and update data, order ids, ban flags, function-list entry fields
 * and the code/data/msg trio. Unlike CallbackKey, the class is not final. Most values are
 * upper-case with underscores, but several are lower or camel case, and some constants carry the
 * same string as a constant elsewhere. A key that looks shared between the two classes must be
 * checked by value: CP_ORDER_ID matches CallbackKey, while ACCOUNT_BAN does not.
 */
package com.lanrato.riversdk.core.constant;

public class SdkKey {

    /**
     * TW keys are split across the file: TW_ACCOUNT is here, while IS_BIND_TW and TW_NAME sit at
     * the end.
     */
    public static final String TW_ACCOUNT = "TW_ACCOUNT";
    /**
     * The LINE and NAVER bind keys use an "IS_BIND_<type>" order, the reverse of CallbackKey's
     * "is_<type>_bind".
     */
    public static final String IS_BIND_LINE = "IS_BIND_LINE";
    public static final String LINE_NAME = "LINE_NAME";
    public static final String LINE_ACCOUNT = "LINE_ACCOUNT";
    public static final String IS_BIND_NAVER = "IS_BIND_NAVER";
    public static final String NAVER_NAME = "NAVER_NAME";
    public static final String NAVER_ACCOUNT = "NAVER_ACCOUNT";
    public static final String FIRST_PLAY = "FIRST_PLAY"; //首次登录状态
    public static final String ISLOGOUT = "ISLOGOUT";
    public static final String GAME_TOKEN = "GAME_TOKEN";
    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";
    public static final String UPDATE = "UPDATE";
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    public static final String VERSION = "VERSION";
    public static final String ZA_STATE = "ZA_STATE";
    public static final String ERROR_CODE = "ERROR_CODE";
    public static final String ANDROID_TERMS_STATE = "ANDROID_TERMS_STATE";
    /**
     * The _LOWER suffix marks a lower-case value that sits beside an upper-case sibling, for
     * example VERSION ("VERSION") versus VERSION_LOWER ("version").
     */
    public static final String SIGN_LOWER = "sign";
    public static final String REQUEST_ID = "requestId";
    public static final String MERCHANT_NAME = "merchantName";
    public static final String EXT_RESERVED = "extReserved";
    public static final String RULE_STYLE = "RULE_STYLE";
    /**
     * TOKEN_V shares the lower-case "token_" prefix with TOKEN_U, TOKEN_D and TOKEN_Z further
     * down.
     */
    public static final String TOKEN_V = "token_v";
    public static final String NEED_COMPLETE = "NEED_COMPLETE";
    public static final String REMARK = "REMARK";
    public static final String RESULT_LOWER = "result";
    public static final String SHOW_RED_TIME = "SHOW_RED_TIME";
    public static final String HAS_RED_POINT = "HAS_RED_POINT";
    public static final String WEB_VIEW_TOKEN = "WEB_VIEW_TOKEN";
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String VERSION_LOWER = "version";
    public static final String UPLOAD_ID = "uploadId";
    public static final String IS_ALLOWED = "isAllowed";
    public static final String TOKEN = "token";
    public static final String PARTS = "parts";
    public static final String PART = "part";
    public static final String URL = "url";

    public static final String MONEY = "money";
    /**
     * These three order-id values equal the ones in CallbackKey, so either class can name the same
     * key.
     */
    public static final String CP_ORDER_ID = "cpOrderId";
    public static final String CO_ORDER_ID = "coOrderId";
    public static final String SDK_ORDER_ID = "sdkOrderId";
    /**
     * The value is "ACCOUNT_BAN", not CallbackKey's "accountBan"; the two constants are not
     * interchangeable.
     */
    public static final String ACCOUNT_BAN = "ACCOUNT_BAN"; //是否被ban标记
    public static final String BAN_START_DATE = "BAN_START_DATE";
    public static final String BAN_REASON = "BAN_REASON"; //封号原因
    /**
     * Same "token_" lower-case naming as TOKEN_V.
     */
    public static final String TOKEN_U = "token_u";
    public static final String TOKEN_D = "token_d";
    public static final String TOKEN_Z = "token_z";

    public static final String DEVICE = "device";

    public static final String SDK_STATE = "sdk_state";
    public static final String SDK_ICON = "sdk_icon";

    public static final String FUNCTION_LISTS = "function_lists";
    /**
     * ID_FIELD and ID_KEY further down both hold "ID", so they name the same key.
     */
    public static final String ID_FIELD = "ID";
    /**
     * These upper-case keys are grouped after FUNCTION_LISTS and describe the fields of a function
     * entry.
     */
    public static final String ACTIVITY_ID = "ACTIVITY_ID";
    public static final String GAME_ID = "GAME_ID";
    public static final String FUNCTION_CONFIG_ID = "FUNCTION_CONFIG_ID";
    public static final String FUNCTION_TYPE = "FUNCTION_TYPE";
    public static final String FUNCTION_NAME = "FUNCTION_NAME";
    public static final String FORWARD_LINK = "FORWARD_LINK";
    public static final String ANDROID_STATE = "ANDROID_STATE";
    public static final String FUNCTION_ICON = "FUNCTION_ICON";
    public static final String FUNCTION_OPEN = "FUNCTION_OPEN";
    public static final String ROLE_LEVEL_LIMIT = "ROLE_LEVEL_LIMIT";
    public static final String SHOW_RED_POINT = "SHOW_RED_POINT";

    /**
     * Lower-case trio; MSG has the same value "msg" as CallbackKey.MSG.
     */
    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String MSG = "msg";

    public static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";

    /**
     * Same value as ID_FIELD.
     */
    public static final String ID_KEY = "ID";
    public static final String UID = "UID";
    /**
     * Value "SID" equals CallbackKey.SID; PID, by contrast, is "PID" here and "pid" there.
     */
    public static final String SID = "SID";
    public static final String PID = "PID";
    public static final String EMAIL = "EMAIL";
    public static final String TIMESTAMP = "TIMESTAMP";

    public static final String IS_BINDING = "IS_BINDING";
    /**
     * RESULT is upper-case "RESULT", distinct from RESULT_LOWER ("result").
     */
    public static final String RESULT = "RESULT";
    public static final String BINDING_USER = "BINDING_USER";
    public static final String USER_TYPE = "USER_TYPE";

    public static final String ORDER_ID = "orderId";
    public static final String PRODUCT_ID = "productId";
    public static final String ISLAST = "ISLAST";

    public static final String IS_BIND_GP = "IS_BIND_GP";
    public static final String GP_NAME = "GP_NAME";
    public static final String GP_ACCOUNT = "GP_ACCOUNT";

    public static final String IS_BIND_FB = "IS_BIND_FB";
    public static final String FB_NAME = "FB_NAME";
    public static final String FB_ACCOUNT = "FB_ACCOUNT";


    public static final String IS_BIND_TW = "IS_BIND_TW";
    public static final String TW_NAME = "TW_NAME";


}
