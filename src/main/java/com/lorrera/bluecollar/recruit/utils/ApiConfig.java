/*
 * Builds the URL prefix shared by every API call. The host comes from the bluecollar.api.host
 * system property, or else a beta or production host chosen by debugMode. Version, device
 * identifiers, channel, push channel and a millisecond timestamp follow. The string ends with
 * "apiname=" so callers append the API name directly.
 */
package com.lorrera.bluecollar.recruit.utils;

import com.basic.component.push.PushTokenManager;
import com.basic.config.DebugConfig;
import com.basic.utils.system.DeviceInfo;

/**
 * 网络请求配置:域名、渠道等
 */
public class ApiConfig {

    public static boolean debugMode = DebugConfig.isDebug();
    public static String channel = "";

    public static String buildApiUrl() {
        String baseUrl = System.getProperty("bluecollar.api.host", debugMode ? "https://api.beta.recruit.example" : "https://api.recruit.example") + "?";
        return baseUrl + "ver=v" + DeviceInfo.getVersionName()
                + "&mobilesys=android"
                + "&debugmode=1"
                + "&time=" + System.currentTimeMillis()
                + "&device_token=" + DeviceInfo.getDeviceId()
                + "&channel=" + channel
                + "&phone_brand=" + PushTokenManager.pushChannel
                + "&IMEI=" + DeviceInfo.getImei()
                + "&OAID=" + DeviceInfo.getDefaultValue()
                + "&ANDROID_ID=" + DeviceInfo.getAndroidId()
                + "&MAC=" + DeviceInfo.getMacAddress()
                + "&apiname=";
    }
}
