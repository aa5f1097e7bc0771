// Stands in for NetEase NIM's StatusBarNotificationConfig: the activity a notification opens.
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
}
