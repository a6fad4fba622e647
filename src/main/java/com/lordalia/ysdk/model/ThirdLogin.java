/*
 * Holder with setters only for the account name and access token of a third-party login.
 */
package com.lordalia.ysdk.model;

/**
 * 三方登录信息
 */
public class ThirdLogin {
    private String account;
    private String accessToken;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
