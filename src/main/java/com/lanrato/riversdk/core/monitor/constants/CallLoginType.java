/*
 * Maps a UserType to the lowercase name used in login and bind tracking.
 */
package com.lanrato.riversdk.core.monitor.constants;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * 登录/绑定打点中的登录方式名称，与trackCallLogin使用的名称一致
 */
public class CallLoginType {

    public static String get(UserType userType) {
        // A null type gives the empty string, and so does any constant not listed below; a new
        // UserType therefore reports "" until a case is added here.
        if (userType == null) {
            return "";
        }
        switch (userType) {
            case NORMAL_TYPE:
                return "account";
            case ANYNOMOUS_TYPE:
                return "guest";
            case FACEBOOK_TYPE:
                return "facebook";
            case GOOGLE_TYPE:
                return "google";
            case TWITTER_TYPE:
                return "twitter";
            case HUAWEI_TYPE:
                return "huawei";
            case MIGRATE_CODE:
                return "migrate_code";
            case LINE_TYPE:
                return "line";
            case NAVER_TYPE:
                return "naver";
            default:
                return "";
        }
    }
}
