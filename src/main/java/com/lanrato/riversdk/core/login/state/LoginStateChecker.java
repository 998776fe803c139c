/*
 * Static shortcut that answers whether a user is logged in, read from the UserInformation
 * singleton.
 */
package com.lanrato.riversdk.core.login.state;

import com.lanrato.riversdk.core.model.UserInformation;

/**
 * 登录状态查询
 */
public class LoginStateChecker {

    public static boolean hasLogin() {
        return UserInformation.getInstance().isLoggedIn();
    }
}
