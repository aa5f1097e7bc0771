package com.lorrera.bluecollar.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Older names of the JsonUtils array helpers, kept for the screens that still call them.
 */
public class JsonArrayUtils {
    public static String join(JSONArray array, String connector, String key) {
        return JsonUtils.joinFieldValues(array, connector, key);
    }

    public static JSONArray removeItem(JSONArray arr, String field, String value) {
        return JsonUtils.removeObjectByField(arr, field, value);
    }

    public static JSONArray removeByKey(JSONArray arr, String field, String value) {
        return JsonUtils.removeObjectByField(arr, field, value);
    }

    public static JSONArray replaceItem(JSONArray arr, JSONObject newObj, String field) {
        return JsonUtils.replaceByField(arr, newObj, field);
    }

    public static JSONArray replaceByKey(JSONArray arr, JSONObject newObj, String field) {
        return JsonUtils.replaceByField(arr, newObj, field);
    }

    public static JSONArray merge(JSONArray arr1, JSONArray arr2) {
        return JsonUtils.appendArray(arr1, arr2);
    }
}
