/*
 * Holds the push log tag and a mutable, process-wide channel name.
 */
package com.basic.component.push;

public class PushTokenManager {

    public static final String TAG = "BasicPush";

    /**
     * 当前推送通道名称（oppo、huawei、xiaomi 等），未接入时为空串
     */
    public static String pushChannel = "";
}
