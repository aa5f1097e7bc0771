// Stands in for NetEase NIM's StatusCode: the login status of the in-process IM.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINED
}
