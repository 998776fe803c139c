/*
 * Holds the path segment used when reporting the entered server and role.
 */
package com.lanrato.riversdk.gm99.constant;

public class RiverURLConstant {

    /**
     * 进服（上报区服角色）接口路径
     */
    public static final String URL_AFTER_ENTERSERVER = "enter_server";
}
