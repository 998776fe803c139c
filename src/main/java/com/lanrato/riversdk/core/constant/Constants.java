/*
 * Static server base url; it stays null until something assigns it, and the getter returns it
 * without checks.
 */
package com.lanrato.riversdk.core.constant;

/**
 * SDK服务端地址，渠道初始化时设置
 */
public class Constants {

    public static String baseUrl;

    public static String getBaseUrl() {
        return baseUrl;
    }
}
