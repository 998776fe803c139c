/*
 * Holds an account name and an account token as a plain mutable pair; the no-argument constructor
 * leaves both fields null until the setters fill them.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * @类描述: 登录凭据
 */
public class AccountCredentials {
    private String accountName;
    private String accountToken;

    public AccountCredentials() {
        super();
    }

    public AccountCredentials(String accountName, String accountToken) {
        this.accountName = accountName;
        this.accountToken = accountToken;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountToken() {
        return accountToken;
    }

    public void setAccountToken(String accountToken) {
        this.accountToken = accountToken;
    }
}
