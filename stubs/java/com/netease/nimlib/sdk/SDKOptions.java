// Stands in for NetEase NIM's SDKOptions: the options NIMClient.init takes (here only the notification config).
package com.netease.nimlib.sdk;

public class SDKOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
