/*
 * Splits an '&'-separated string into a map. A leading segment without '=' is stored under the key
 * "apiname", and the other segments are stored as key=value pairs.
 */
package com.basic.util;

import android.text.TextUtils;

import com.basic.utils.log.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Url的工具类
 */
public class UrlUtils {

    /**
     * 解析字符串成Map
     */
    public static Map<String, String> parseUrlParams(String url) {
        Map<String, String> map = null;
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            map = new HashMap<>();
            // Without '&' the whole string becomes "apiname", even if it holds '='.
            if (!url.contains("&")) {
                map.put("apiname", url);
            } else {
                String[] keyValues = url.split("&");
                for (int i = 0; i < keyValues.length; i++) {
                    if (TextUtils.isEmpty(keyValues[i])) {
                        continue;
                    }
                    // For example, "login&id=5&flag" gives apiname=login, id=5 and flag="".
                    if (i == 0 && !keyValues[i].contains("=")) {
                        map.put("apiname", keyValues[i]);
                    } else {
                        // A segment with more than one '=' falls to the empty-value branch, so
                        // "a=b=c" stores a with ""; an empty key such as "=x" is skipped.
                        String[] indexValues = keyValues[i].split("=");
                        if (TextUtils.isEmpty(indexValues[0])) {
                            continue;
                        } else if (indexValues.length == 2) {
                            map.put(indexValues[0], indexValues[1]);
                        } else {
                            map.put(indexValues[0], "");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On an error the map built so far is returned.
            LogUtils.logExceptionWithTag("BasicUrlUtils", e);
        }
        return map;
    }
}
