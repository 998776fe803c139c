/*
 * Holds the path segment of the guest login request.
 */
package com.lanrato.riversdk.gm99.config;

public class GM99Config {

    /**
     * 游客登录接口路径
     */
    public static final String Visitor_Url = "guest";
}
