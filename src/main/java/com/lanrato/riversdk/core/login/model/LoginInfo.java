/*
 * Holds the user id, user name and access token of a logged-in user; the empty-string defaults are
 * always overwritten by the only constructor, so null arguments leave null fields.
 */
package com.lanrato.riversdk.core.login.model;

public class LoginInfo {
    private String userId = "";
    private String userName = "";
    /**
     * The access token is set only through the constructor, since no getter or setter for it is
     * declared here.
     */
    private String accessToken = "";

    public LoginInfo(String userId, String userName, String accessToken) {
        this.userId = userId;
        this.userName = userName;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
