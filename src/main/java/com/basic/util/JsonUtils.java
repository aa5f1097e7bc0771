/*
 * Copies a string map into an org.json JSONObject, with one entry per map key and its value read
 * through MapUtils.getString.
 */
package com.basic.util;

import java.util.Map;

import org.json.JSONObject;

import com.basic.utils.log.LogUtils;
import com.basic.map.MapUtils;

/**
 * Json的工具类
 */
public class JsonUtils {

    /**
     * 将Map转成JsonObject
     */
    public static JSONObject toJsonObject(Map<String, String> data) {
        if (MapUtils.isEmpty(data)) {
            // Callers get null, not an empty object, both for an empty map and when building
            // fails.
            return null;
        }
        try {
            JSONObject params = new JSONObject();
            for (String name : data.keySet()) {
                String value = MapUtils.getString(data, name);
                params.put(name, value);
            }
            return params;
        } catch (Exception e) {
            LogUtils.logExceptionWithTag("BasicJsonUtils", e);
            return null;
        }
    }


}
