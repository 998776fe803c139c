/*
 * Defines string constants named as preference keys, grouped loosely into purchase, app and device
 * state, popup windows, account session, game role and order data. Every field is a public static
 * final String initialised with a literal, so each is a compile-time constant that Java copies
 * into the classes that use it. After a value is changed, those classes must be recompiled to see
 * the new value.
 */
package com.lanrato.riversdk.core.model;

/**
 * Holds no instance state and has no methods; it serves only as a namespace for the constants
 * below.
 */
public class PreferenceKeys {

    /**
     * Purchase-flow constants: remark, purchase type, third-party payment status, upgrade bill,
     * first-purchase state and the pre-register markers.
     */
    public static final String PREF_REMARK = "PREF_REMARK";
    public static final String PREF_PURCHASE_TYPE = "PREF_PURCHASE_TYPE";
    public static final String PREF_THRIDPAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS";
    public static final String PREF_UPGRADE_BILL = "PREF_UPGRADE_BILL";
    public static final String PREF_FIRST_PURCHASE = "PREF_FIRST_PURCHASE";
    public static final String PREF_IS_GET_PRE_REGISTER_REWARD = "PREF_IS_GET_PRE_REGISTER_REWEARD";

    /**
     * Pre-register source flag and the pre-purchase data constant; the second uses the PRE_ prefix
     * rather than PREF_, and callers must use it exactly as written.
     */
    public static final String PREF_IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";
    public static final String PRE_STORE_PURCHASE_DATA = "PRE_STORE_PURCHASE_DATA";

    /**
     * App-level entry state: locale, language, first-logon flag, the deeplink flag and URL, and
     * the third platform.
     */
    public static final String PREF_APP_LOCALE = "PREF_APP_LOCALE";
    public static final String PREF_APPLANGUAGE = "PREF_APPLANGUAGE";
    public static final String PREF_FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG";
    public static final String PREF_DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG";
    public static final String PREF_DEEPLINK_URL = "PREF_DEEPLINK_URL";
    public static final String PREF_THRID_PLATFORM = "PREF_THRID_PLATFORM";

    /**
     * Device and content state: log status, FCM token, the time and count pair for the permission
     * dialog, notification data, condition events, resource and HTML lists, orientation, review
     * config and upload progress.
     */
    public static final String PREF_LOG_STATUS = "PREF_LOG_STATUS";
    public static final String PREF_FCM_TOKEN = "PREF_FCM_TOKEN";
    public static final String PREF_LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";
    public static final String PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";
    public static final String PREF_NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";
    public static final String PREF_CONDITION_EVENT = "PREF_CONDITION_EVENT";
    public static final String PREF_RESOURCE_VERSION = "PREF_RESOURCE_VERSION";
    public static final String PREF_RESOURCE_LIST = "PREF_RESOURCE_LIST";
    public static final String PREF_HTML_LIST = "PREF_HTML_LIST";
    public static final String PREF_SCREEN_ORIENTATION = "PREF_SCREEN_ORIENTATION";
    public static final String PREF_REVIEW_CONFIG_VERSION = "PREF_REVIEW_CONFIG_VERSION";
    public static final String PREF_REVIEW_CONFIG = "PREF_REVIEW_CONFIG";
    public static final String PREF_USERID = "PREF_USERID";
    public static final String PREF_UPLOAD_ID = "PREF_UPLOAD_ID";
    public static final String PREF_UPLOAD_TOKEN = "PREF_UPLOAD_TOKEN";
    public static final String PREF_UPLOAD_FINISHED_PARTS = "PREF_UPLOAD_FINISHED_PARTS";

    /**
     * Popup-window controls: Firebase report status, last popup time, never-show flag, the days to
     * hide and the shows-per-day count, plus the first user id and account.
     */
    public static final String PREF_FIREBASE_REPORT_STATUS = "PREF_FIREBASE_REPORT_STATUS";
    public static final String PREF_LAST_POPUP_TIME = "PREF_LAST_POPUP_TIME";
    public static final String PREF_NO_LONG_SHOW_WINDOW = "PREF_NO_LONG_SHOW_WINDOW";
    public static final String PREF_WITHIN_DAYS_HIDE_WINDOW = "PREF_WITHIN_DAYS_HIDE_WINDOW";
    public static final String PREF_WINDOW_SHOW_NUM_IN_DAY = "PREF_WINDOW_SHOW_NUM_IN_DAY";
    public static final String PREF_FIRST_USERID = "PREF_FIRST_USERID";
    public static final String PREF_FIRST_LOGINACCOUNT = "PREF_FIRST_LOGINACCOUNT";

    /**
     * Account and session constants: login account, user name, password, bind flag, user types,
     * bound user, auto-logon and logon status, and the account list.
     */
    public static final String PREF_LOGINACCOUNT = "PREF_LOGINACCOUNT";
    public static final String PREF_USERNAME = "PREF_USERNAME";
    public static final String PREF_PWD = "PREF_PWD";
    public static final String PREF_ISBIND = "PREF_ISBIND";
    public static final String PREF_CUR_USERTYPE = "PREF_CUR_USERTYPE";
    public static final String PREF_USERTYPE = "PREF_USERTYPE";
    public static final String PREF_BINDINGUSER = "PREF_BINDINGUSER";
    public static final String PREF_AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG";
    public static final String PREF_LOGON_STATUS = "PREF_LOGON_STATUS";
    public static final String PREF_ACCOUNTS = "PREF_ACCOUNTS";

    /**
     * Session tokens and timestamp, then the game role (server, id, name, level), GPID, custom
     * user id and the app list.
     */
    public static final String PREF_LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
    public static final String PREF_GAME_TOKEN = "PREF_GAME_TOKEN";
    public static final String PREF_LOGIN_TIMESTAMP = "PREF_LOGIN_TIMESTAMP";
    public static final String PREF_SERVER_CODE = "PREF_SERVER_CODE";
    public static final String PREF_ROLE_ID = "PREF_ROLE_ID";
    public static final String PREF_ROLE_NAME = "PREF_ROLE_NAME";
    public static final String PREF_ROLE_LEVEL = "PREF_ROLE_LEVEL";
    public static final String PREF_GPID = "PREF_GPID";
    public static final String PREF_CUSTOM_USERID = "PREF_CUSTOM_USERID";
    public static final String PREF_APPS = "PREF_APPS";

    /**
     * Order identifiers: CP order id, product id and order id.
     */
    public static final String PREF_CP_ORDERID = "PREF_CP_ORDERID";
    public static final String PREF_PRODUCTID = "PREF_PRODUCTID";
    public static final String PREF_ORDERID = "PREF_ORDERID";
}
