/*
 * Holds process-wide mutable settings in static fields and builds two base request URLs from them,
 * the stored login token and device identifiers. Both builders take the host from the system
 * property bluecollar.api.host when it is set. Each then appends a fixed run of query parameters
 * and ends with an empty apiname parameter, so a value can be concatenated straight onto the
 * result. All values are read at call time, so a change to channel or to the stored token shows up
 * in the next URL built.
 */
package com.lorrera.bluecollar.utils;

import com.basic.component.push.PushTokenManager;
import com.basic.utils.system.DeviceInfo;

public class AppConfig {
    /**
     * Picks the beta host in buildApiUrl when the host property is absent; buildWebUrl does not
     * read it.
     */
    public static boolean debugMode;
    public static String channel = "";
    public static boolean logEnabled = true;
    public static String wechatAppId = "YOUR_WECHAT_APP_ID";
    public static String qqAppId = "YOUR_QQ_APP_ID";
    public static int mainTabIndex;
    public static int mainTabSubIndex;

    /**
     * The time parameter is taken fresh on every call, so successive results differ in that
     * parameter.
     */
    public static String buildApiUrl() {
        String installUrl = System.getProperty("bluecollar.api.host", debugMode ? "https://api.beta.bluecollar.example" : "https://api.bluecollar.example") + "?";

        installUrl += "ver=v" + AppUtils.getVersionName();
        installUrl += "&mobilesys=android";
        installUrl += "&debugmode=1";
        installUrl += "&time=" + System.currentTimeMillis();
        installUrl += "&token=" + PreferenceUtils.getLoginToken();
        installUrl += "&device_token=" + DeviceInfo.getDeviceId();
        installUrl += "&channel=" + channel;
        installUrl += "&phone_brand=" + PushTokenManager.pushChannel;
        installUrl += "&IMEI=" + DeviceInfo.getImei(); //IMEI
        installUrl += "&OAID=" + DeviceInfo.getDefaultValue(); // oaid
        installUrl += "&ANDROID_ID=" + DeviceInfo.getAndroidId(); //android id
        installUrl += "&MAC=" + DeviceInfo.getMacAddress();  // 手机mac地址

        installUrl += "&apiname=";
        return installUrl;
    }

    public static String buildWebUrl() {
        // The property value replaces only the default host here, and the /apppart/ path with the
        // version is always appended after it.
        String webUrl = System.getProperty("bluecollar.api.host", "https://m.bluecollar.example") + "/apppart/?ver=v" + AppUtils.getVersionName();

        webUrl += "&mobilesys=android";
        webUrl += "&debugmode=1";
        webUrl += "&channel=" + channel;

        webUrl += "&time=" + System.currentTimeMillis();
        webUrl += "&token=" + PreferenceUtils.getLoginToken();
        webUrl += "&device_token=" + DeviceInfo.getDeviceId();

        webUrl += "&IMEI=" + DeviceInfo.getImei(); //IMEI
        webUrl += "&OAID=" + DeviceInfo.getDefaultValue(); // oaid
        webUrl += "&ANDROID_ID=" + DeviceInfo.getAndroidId(); //android id
        webUrl += "&MAC=" + DeviceInfo.getMacAddress();  // 手机mac地址
        webUrl += "&phone_brand=" + PushTokenManager.pushChannel;
        webUrl += "&apiname=";

        return webUrl;
    }
}
