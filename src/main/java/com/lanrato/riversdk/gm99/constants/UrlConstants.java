/*
 * Holds the path of the login page that forwards with login state.
 */
package com.lanrato.riversdk.gm99.constants;

public class UrlConstants {

    /**
     * 通行证登录页路径，网页通过它带登录态跳转到forward
     */
    public static final String LOGIN_PATH = "login";
}
