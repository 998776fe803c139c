/*
 * String keys naming the SDK's analytics events, covering registration, login and binding,
 * purchases, dialogs, web views and app foreground and background changes. Each value is the
 * literal text sent, so changing a value changes what the receiving side records, while renaming a
 * constant does not.
 */
package com.lanrato.riversdk.core.monitor.constants;

/**
 * 数据分析上报KEY
 */
public class EventKey {

    public static final String SDK_REGISTER = "sdk_register";
    public static final String BIND_CALLBACK = "bind_callback";
    public static final String WITHIN_DAYS_HIDE = "within_days_hide";
    public static final String CALL_LOGIN = "call_login";
    public static final String CALL_BIND = "call_bind";
    public static final String LOGIN_CALLBACK = "login_callback";
    public static final String PRE_REGISTER = "pre_register";
    public static final String BUTTON = "button";
    public static final String THIRDPART = "third_part";
    public static final String GOOGLE = "google";
    public static final String FIRST_PURCHASE = "first_purchase";
    public static final String ONE_DOLLAR = "one_dollar";
    public static final String SDK_INIT = "sdk_init";
    public static final String APP_BACKGROUND = "app_background";
    public static final String APP_FOREGROUND = "app_foreground";
    public static final String SHOW_WINDOW = "show_window";
    public static final String USER_CENTER = "user_center";
    public static final String NETWORK = "network";
    public static final String FLOATVIEW = "floatview";
    public static final String INVITE = "invite";
    public static final String SHARE = "share";
    public static final String STORE = "store";
    public static final String WEBVIEW = "webview";
    public static final String MSG = "msg";
    /**
     * The value is camel case 'badWord', unlike the snake_case values around it, so match it
     * exactly.
     */
    public static final String BADWORD = "badWord";
    public static final String ADD_SERVER = "add_server";
    public static final String PURCHASE = "purchase";
    public static final String COMPLAIN_DIALOG = "complain_dialog";
    /**
     * The constant is named REVIEW_DIALOG but the value sent is 'score_dialog'.
     */
    public static final String REVIEW_DIALOG = "score_dialog";


    public static final String WEB_LOAD_TIME = "web_load_time";
    public static final String REGISTER = "register";
    public static final String PLAY_TIME = "play_time";
    public static final String TAG = "tag";
    /**
     * Camel case 'activeDays', unlike most values here.
     */
    public static final String ACTIVE_DAYS = "activeDays";

    public static final String SHOW_PPRIVACY = "show_privacy";
}
