/*
 * Gathers fixed string constants for the SDK: language, location and user mode; the game and
 * platform codes; signing and passport keys; a product id; and app ids, keys, labels and tokens
 * for the third-party services named in the comments. Every value is a compile-time static final
 * String, so it is inlined into the classes that use it, and changing a value means recompiling
 * those classes.
 */
package com.lanrato.riversdk.core.config;

/**
 * 配置类
 */
public class SDKConfig {
    public static final String LANGUAGE = "0"; //语言类型
    public static final String LOCATION = ""; //用户地区
    public static final String USER_MODE = ""; //用户当前的模式

    public static final String GAMECODE = "dzg";
  //PTCode
    public static final String PTCODE = "gm99";

    public static final String SECRETKEY = "YOUR_SECRET_KEY";
    public static final String PASSPORTKEY = "YOUR_PASSPORT_KEY";
    public static final String PRODUCTID = "52";


    /**
     * Facebook AppId
     */
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Google API Key
     */
    public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";

    /**
     * AppFlyer Key
     */
    public static final String APPFLYER_KEY = "YOUR_APPSFLYER_KEY";

    /**
     * Adjust Tokens
     */
    public static final String ADJUST_APP_TOKEN = "";

    /**
     * Analytics id
     */
    public static final String GA_USER_ID = "";

    /**
     * InMobi App ID
     */
    public static final String INMOBI_APP_ID = "";

    /**
     * Adwords data
     */
    public static final String ADWORDS_APP_ID = "";
    public static final String ADWORDS_APP_INSTALL_LABEL = "";
    /**
     * Stored as decimal text rather than as a number, so any caller that needs a numeric value has
     * to parse it.
     */
    public static final String ADWORDS_APP_INSTALL_VALUE = "0.00";
    public static final String ADWORDS_PURCHASE_LABEL = "";

    /**
     * ChartBoost data
     */
    public static final String CHARTBOOST_APP_ID = "";
    public static final String CHARTBOOST_APP_SIGNATURE = "";
}
