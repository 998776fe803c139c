/*
 * Enumerates how the current user logged in and converts either a stored constant name or a
 * third-party platform value into a constant. NULL_TYPE marks no earlier login and is the result
 * for empty names and for unmapped platforms, while an unrecognised non-empty name falls back to
 * NORMAL_TYPE.
 */
package com.lanrato.riversdk.core.login.model;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * @类描述：登录用户类型枚举类
 */
public enum UserType {
    NULL_TYPE, //从来没登录
    /**
     * 游客、普通用户登录
     */
    NORMAL_TYPE,
    /**
     * 匿名用户登录
     */
    ANYNOMOUS_TYPE,
    /**
     * Facebook渠道用户登录
     */
    FACEBOOK_TYPE,
    /**
     * Google渠道用户登录
     */
    GOOGLE_TYPE,
    /**
     * Twitter渠道用户登录
     */
    TWITTER_TYPE,
    /**
     * Huawei渠道用户登录
     */
    HUAWEI_TYPE,
    /**
     * 通过迁移码登录
     */
    MIGRATE_CODE,
    /**
     * Line渠道用户登录
     */
    LINE_TYPE,
    /**
     * Naver渠道用户登录
     */
    NAVER_TYPE,

    ;

    /**
     * Matches by exact constant name, so "GOOGLE_TYPE" gives GOOGLE_TYPE; null or "" gives
     * NULL_TYPE, and a name such as "google_type" makes valueOf throw, which is caught and logged
     * and turns into NORMAL_TYPE.
     */
    public static UserType toUserType(String userType) {
        UserType result;
        try {
            if (StringUtils.isEmpty(userType)) {
                return NULL_TYPE;
            }

            result = UserType.valueOf(userType);
        } catch (Exception e) {
            // 默认上一个用户是普通用户登
            result = NORMAL_TYPE;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Only the six platforms listed map to a login type; a null platform or any other value falls
     * through to NULL_TYPE.
     */
    public static UserType toUserType(PlatformInfo.Platform platform) {
        if (platform != null) {
            switch (platform) {
                case FACEBOOK:
                    return UserType.FACEBOOK_TYPE;
                case GOOGLEPLAY:
                    return UserType.GOOGLE_TYPE;
                case TWITTER:
                    return UserType.TWITTER_TYPE;
                case LINE:
                    return UserType.LINE_TYPE;
                case NAVER:
                    return UserType.NAVER_TYPE;
                case HUAWEI:
                    return UserType.HUAWEI_TYPE;
                default:
                    break;
            }

        }
        return UserType.NULL_TYPE;
    }
}
