/*
 * Names the entries of the third-party and platform configuration map; each constant's value
 * equals its own name, except PRODUCT_ID, GAME_CODE and PT_CODE, whose values drop the underscore.
 * RequestEntity reads PT_CODE and USER_MODE from the SDK config map with these keys to fill its
 * ptCode and userMode fields.
 */
package com.lanrato.riversdk.core.model;

/**
 * @功能描述:第三方平台 需要配置整理的参数集合
 */
public final class ThirdPartyKeys {
    public static final String INMOBI_APP_ID = "INMOBI_APP_ID";
    public static final String APPFLYER_KEY = "APPFLYER_KEY";
    public static final String ADJUST_APP_TOKEN = "ADJUST_APP_TOKEN";
    public static final String CHARTBOOST_APP_SIGNATURE = "CHARTBOOST_APP_SIGNATURE";
    public static final String ADWORDS_APP_INSTALL_LABEL = "ADWORDS_APP_INSTALL_LABEL";
    public static final String ADWORDS_APP_INSTALL_VALUE = "ADWORDS_APP_INSTALL_VALUE";
    public static final String CHARTBOOST_APP_ID = "CHARTBOOST_APP_ID";
    public static final String ADWORDS_APP_ID = "ADWORDS_APP_ID";
    public static final String LOCATION = "LOCATION";
    public static final String USER_MODE = "USER_MODE";
    public static final String LANGUAGE = "LANGUAGE";
    public static final String PRODUCT_ID = "PRODUCTID";
    public static final String GAME_CODE = "GAMECODE"; //游戏CODE
    public static final String PT_CODE = "PTCODE"; // 平台Code
    public static final String ADWORDS_PURCHASE_LABEL = "ADWORDS_PURCHASE_LABEL";
    public static final String GA_USER_ID = "GA_USER_ID";

    public static final String SECRETKEY = "SECRETKEY";
    public static final String PASSPORTKEY = "PASSPORTKEY";

    public static final String ONESTORE_APPID ="ONESTORE_APPID";
    public static final String FACEBOOK_APP_ID ="FACEBOOK_APP_ID";
    public static final String GOOGLE_API_KEY = "GOOGLE_API_KEY";
    public static final String ONESTORE_API_KEY ="ONESTORE_API_KEY";
}
