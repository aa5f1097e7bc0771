/*
 * Keeps the app's persistent settings in the default SharedPreferences, one key per value, with
 * getter and setter pairs grouped by feature. Every setter writes through apply, which updates the
 * in-memory preference map at once and saves to disk in the background. The login token and login
 * type are also held in static fields that the getters fill on first read and the setters refresh,
 * so once filled the getters return the cached value without reading preferences. JSON arrays and
 * the home address are stored as strings and rebuilt on read. CommonDataManager relies on the
 * code-table version pair to tag its requests.
 */
package com.lorrera.bluecollar.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.lorrera.bluecollar.entity.AppContextHolder;

import org.json.JSONArray;

/**
 * 应用偏好存储工具类
 * 基于默认 SharedPreferences 的封装，统一管理应用内的持久化配置项。
 */
public class PreferenceUtils {

    // ======================== Token 缓存 ========================

    /** 登录 token 内存缓存 */
    public static String loginTokenCache;
    /** 登录类型内存缓存 */
    private static Boolean loginTypeCache;

    // ======================== 偏好设置获取 ========================

    /** 获取默认 SharedPreferences 实例 */
    private static SharedPreferences getPreferences() {
        // Looks up the default preferences for the application context from AppContextHolder; many
        // methods below repeat the same PreferenceManager call inline, and both forms read and
        // write the same preference file.
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
    }

    // ======================== Token / 登录信息 ========================

    public static void setLoginToken(String loginToken) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("loginToken", loginToken);
        editor.apply();
        // Updated after apply so the next getLoginToken returns the new value without a preference
        // read; the field is public, so it can also be changed directly from outside.
        loginTokenCache = loginToken;
    }

    public static String getLoginToken() {
        // Only a null cache triggers a read; the stored default is an empty string, so after the
        // first read the cache is non-null and no further reads happen, even when no token has
        // been saved.
        if (loginTokenCache == null) {
            loginTokenCache = getPreferences().getString("loginToken", "");
        }
        return loginTokenCache;
    }

    public static void setLoginType(boolean loginType) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("loginType", loginType);
        editor.apply();
        loginTypeCache = loginType;
    }

    public static boolean isLoginType() {
        // The boxed Boolean lets null mean not read yet; a missing key reads as false and is then
        // cached like any other value.
        if (loginTypeCache == null) {
            loginTypeCache = getPreferences().getBoolean("loginType", false);
        }
        return loginTypeCache;
    }

    public static void setLoginUserName(String loginUserName) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("loginUserName", loginUserName);
        editor.apply();
    }

    public static String getLoginUserName() {
        return getPreferences().getString("loginUserName", "");
    }

    public static void setPushToken(String push_token) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("push_token", push_token);
        editor.apply();
    }

    // ======================== 引导页 ========================

    public static void setGuideFlag(boolean flag) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("guideFlag", flag);
        editor.apply();
    }

    public static boolean isGuideFlag() {
        return getPreferences().getBoolean("guideFlag", false);
    }

    // ======================== 搜索历史 ========================

    public static String getHomeSearchHistory() {
        // Stored as one plain string; any list structure inside it is built and split by the
        // callers.
        return getPreferences().getString("homeSearchHistory", "");
    }

    public static void setHomeSearchHistory(String homeSearchHistory) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("homeSearchHistory", homeSearchHistory);
        editor.apply();
    }

    // ======================== 简历相关 ========================

    public static void setResumeUserName(String resumeUserName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("resumeUserName", resumeUserName);
        editor.apply();
    }

    public static String getResumeUserName() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getString("resumeUserName", "");
    }

    public static void setUserHead(String userHead) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("userHead", userHead);
        editor.apply();
    }

    public static String getUserHead() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getString("userHead", "");
    }

    // ======================== 网易云信 IM ========================

    public static String getNeteaseIMUserId() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getString("neteaseIMUserId", "");
    }

    public static void setNeteaseIMUserId(String neteaseIMUserId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("neteaseIMUserId", neteaseIMUserId);
        editor.apply();
    }

    public static String getNeteaseIMUserSig() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getString("neteaseIMUserSig", "");
    }

    public static void setNeteaseIMUserSig(String neteaseIMUserSig) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putString("neteaseIMUserSig", neteaseIMUserSig);
        editor.apply();
    }

    // ======================== 隐私政策 ========================

    public static boolean isPrivacyPolicyAccepted() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getBoolean("privacyPolicy", false);
    }

    public static void setPrivacyPolicy(boolean accepted) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("privacyPolicy", accepted);
        editor.apply();
    }

    // ======================== 自动话术 ========================

    public static boolean isAutoPhrasesFlag() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getBoolean("autoPhrasesFlag", false);
    }

    public static void setAutoPhrasesFlag(boolean flag) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("autoPhrasesFlag", flag);
        editor.apply();
    }

    // ======================== GOSSIP ========================
    /**
     * 保存规则弹窗的展示时间
     */
    public static void setGossipKeyboardTip(long time) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putLong("GossipRuleShowTime", time);
        editor.apply();
    }

    /**
     * 查询规则弹窗的展示时间
     */
    public static long getGossipKeyboardTip() {
        // Returns 0 when no showing time has ever been saved.
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getLong("GossipRuleShowTime", 0);
    }

    // ======================== 通知 ========================

    public static long getShowNotificationTime() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getLong("showNotificationTime", 0);
    }

    public static void setShowNotificationTime(long time) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putLong("showNotificationTime", time);
        editor.apply();
    }

    public static int getNotificationStatus() {
        // Defaults to 1 when never set, unlike most values here, which default to 0, false or an
        // empty string.
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getInt("notificationStatus", 1);
    }

    public static void setNotificationStatus(int notificationStatus) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putInt("notificationStatus", notificationStatus);
        editor.apply();
    }

    // ======================== 安装打开 ========================

    /** 是否安装打开过app */
    public static boolean isInstallOpenedApp() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getBoolean("InstallOpenedApp", false);
    }

    public static void setInstallOpenedApp(boolean installOpenedApp) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putBoolean("InstallOpenedApp", installOpenedApp);
        editor.apply();
    }

    // ======================== 首页/附近 引导 ========================

    public static void setShowHomePageGuide(boolean guide) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("showHomePageGuide", guide);
        editor.apply();
    }

    public static boolean isShowNearWorkGuide() {
        // Defaults to true, so the near-work guide counts as pending until
        // setShowNearWorkGuide(false) is called.
        return getPreferences().getBoolean("showNearWorkGuide", true);
    }

    public static void setShowNearWorkGuide(boolean guide) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("showNearWorkGuide", guide);
        editor.apply();
    }

    // ======================== 职位缓存 ========================

    /**
     * 读取 focusListPosition 缓存(json格式)
     */
    public static JSONArray getFocusListPosition() {
        // A missing or empty value returns null without parsing; text that is not a valid JSON
        // array is caught and also yields null.
        String focusListPosition;
        try {
            focusListPosition = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getString("focusListPosition", "");
            if (!TextUtils.isEmpty(focusListPosition)) {
                return new JSONArray(focusListPosition);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public static void setFocusListPosition(JSONArray jobSortIdList) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        // jobSortIdList must be non-null, because toString is called on it before anything is
        // written.
        editor.putString("focusListPosition", jobSortIdList.toString());
        editor.apply();
    }

    /**
     * 读取 focusPosition 缓存(json格式)
     */
    public static JSONArray getFocusPosition() {
        // Parsing runs even on the empty default, which throws and is caught, so a key that was
        // never set yields null with a printed stack trace.
        String focusPosition = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getString("focusPosition", "");
        JSONArray cachePositionList = null;
        try {
            cachePositionList = new JSONArray(focusPosition);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return cachePositionList;
    }

    public static void setFocusPosition(JSONArray focusPosition) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        // focusPosition must be non-null for the same reason: its toString is stored directly.
        editor.putString("focusPosition", focusPosition.toString());
        editor.apply();
    }

    // ======================== 地址缓存 ========================

    public static PoiInfo getHomeAddress() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        String city = sharedPreferences.getString("homeAddressCity", "");
        String address = sharedPreferences.getString("homeAddress", "");
        String addressName = sharedPreferences.getString("homeAddressName", "");
        String lat = sharedPreferences.getString("homeAddressLat", "");
        String lng = sharedPreferences.getString("homeAddressLng", "");
        // All five keys must be non-empty for an address to be returned; if any one is missing or
        // empty the method returns null.
        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(lat)
                && !TextUtils.isEmpty(lng) && !TextUtils.isEmpty(addressName)) {
            PoiInfo poiInfo = new PoiInfo();
            poiInfo.city = city;
            poiInfo.address = address;
            poiInfo.name = addressName;
            // Coordinates are stored as text and parsed back with Double.parseDouble, for example
            // "31.23" becomes 31.23.
            poiInfo.location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            return poiInfo;
        }
        return null;
    }

    public static void setHomeAddress(PoiInfo homeAddressPoi) {
        // A null PoiInfo writes nothing and leaves any earlier address in place; a non-null one
        // needs a non-null location, whose latitude and longitude are saved with String.valueOf so
        // getHomeAddress can parse them back.
        if (homeAddressPoi != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
            editor.putString("homeAddressCity", homeAddressPoi.city);
            editor.putString("homeAddressName", homeAddressPoi.name);
            editor.putString("homeAddress", homeAddressPoi.address);
            editor.putString("homeAddressLat", String.valueOf(homeAddressPoi.location.latitude));
            editor.putString("homeAddressLng", String.valueOf(homeAddressPoi.location.longitude));
            editor.apply();
        }
    }

    // ======================== 代码表/版本管理 ========================

    /** 缓存的代码表版本号 */
    public static void setCacheCodeTableVersion(String version) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        // CommonDataManager reads this value before each common-data request and overwrites it
        // with each item's server version, or with an empty string after a parse failure.
        editor.putString("cacheCodeTableVersion", version);
        editor.apply();
    }

    public static String getCacheCodeTableVersion() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getString("cacheCodeTableVersion", "");
    }

    public static String getUserScopedString() {
        // Reads only while a login token is stored; without one it returns an empty string without
        // touching preferences, so the key from AppUtils.getUserScopedKey is consulted only for a
        // logged-in session.
        if (!TextUtils.isEmpty(PreferenceUtils.getLoginToken())) {
            return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                    .getString(AppUtils.getUserScopedKey(), "");
        }

        return "";
    }

    public static void setUserScopedString(String value) {
        // Without a stored login token the value is dropped and nothing is written.
        if (!TextUtils.isEmpty(PreferenceUtils.getLoginToken())) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
            editor.putString(AppUtils.getUserScopedKey(), value);
            editor.apply();
        }
    }

    // ======================== 软键盘 ========================

    public static int getSoftKeyboardHeight() {
        // Returns 0 when no keyboard height has been recorded yet.
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).getInt("softKeyboardHeight", 0);
    }

    public static void setSoftKeyboardHeight(int softKeyboardHeight) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).edit();
        editor.putInt("softKeyboardHeight", softKeyboardHeight);
        editor.apply();
    }
}
