// Stands in for NetEase NIM's SDKOptions: the options handed to NIMClient.init.
package com.netease.nimlib.sdk;

public class SDKOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
