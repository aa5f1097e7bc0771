// Stands in for NetEase NIM's LoginInfo: an IM account and its token (no IM server checks the token).
package com.netease.nimlib.sdk.auth;

public class LoginInfo {
    private final String account;

    public LoginInfo(String account, String token) {
        // The token is not kept; the library's LoginInfo returns it from getToken.
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
