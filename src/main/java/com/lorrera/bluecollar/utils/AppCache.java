/*
 * Holds process-wide static state: a string key-value map whose reads turn a missing key into an
 * empty string, and a most-recent list of user names capped at 100 that moves a repeated name to
 * the end. User info lives under the fixed keys "6" and "7", which setUserInfo writes and
 * clearUserInfo removes.
 */
package com.lorrera.bluecollar.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AppCache {
    public static ArrayList<String> recentList = new ArrayList<>();
    private static HashMap<String, String> cacheMap = new HashMap<>();

    /**
     * Never returns null: an empty map, an empty key or an absent key all give "".
     */
    public static String getCached(String key) {
        if (cacheMap.size() == 0 || TextUtils.isEmpty(key)) {
            return "";
        }
        String value = cacheMap.get(key);
        return value == null ? "" : value;
    }

    public static void setUserInfo(String userName, String icon) {
        putCached("6", userName);
        putCached("7", icon);
    }

    /**
     * 添加最近记录，移到列表末尾，最多保留100条
     */
    public static void addRecent(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        int size = recentList.size();
        int index = recentList.indexOf(userName);
        // The name is already the newest entry, so the list stays as it is.
        if (index != -1 && index + 1 == size) {
            return;
        }
        if (size < 100) {
            if (index != -1) {
                recentList.remove(index);
            }
        } else {
            // When the list is full (100 entries) and the name is new, the oldest entry at index 0
            // is dropped, so the size stays at 100 after the add.
            if (index == -1) {
                recentList.remove(0);
            } else {
                recentList.remove(index);
            }
        }
        recentList.add(userName);
    }

    public static void putCached(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // A null value is stored as "", matching the empty-string result of getCached.
        cacheMap.put(key, value == null ? "" : value);
    }

    public static boolean containsRecent(String userName) {
        return !TextUtils.isEmpty(userName) && recentList.contains(userName);
    }

    public static void clearUserInfo() {
        cacheMap.remove("6");
        cacheMap.remove("7");
    }
}
