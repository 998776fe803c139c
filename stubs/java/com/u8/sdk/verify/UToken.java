/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: the login answer handed to the game.
 */
package com.u8.sdk.verify;

public class UToken {

    private final String userID;
    private final String token;
    private final String sdkUserID;
    private final String sdkUsername;

    public UToken(String userID, String token, String sdkUserID, String sdkUsername) {
        this.userID = userID;
        this.token = token;
        this.sdkUserID = sdkUserID;
        this.sdkUsername = sdkUsername;
    }

    public String getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }
}
