/*
 * Provides helpers for org.json arrays and objects, plus two persisted recent-position lists kept
 * through PreferenceUtils. Each list entry holds positionId, time in milliseconds and userName.
 * Saving refreshes an existing entry with the same id, or else appends one, then writes the whole
 * array back. isPositionExpired treats an entry as valid only when the id matches,
 * AppUtils.isWithinTimeLimit accepts its time, and its user equals the current login user. The
 * array helpers branch on API 19, where JSONArray.remove exists: they change the input in place
 * there and build a copy below it.
 */
package com.lorrera.bluecollar.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * 从数组中移除指定位置的元素
     */
    public static JSONArray removeItemAt(JSONArray arr, int position) {
        // A negative position, a null array or a position at or past the end all give null rather
        // than an unchanged array.
        if (position < 0 || arr == null) {
            return null;
        }

        if (position < arr.length()) {
            JSONArray res = null;
            boolean sdk19 = Build.VERSION.SDK_INT >= 19;
            // On API 19+ the caller's array itself is changed and returned. Below that, a new
            // array is built from optJSONObject, so elements that are not objects are put as null.
            if (sdk19) {
                arr.remove(position);
                res = arr;
            } else {
                res = new JSONArray();
                for (int i = 0; i < arr.length(); i++) {
                    if (i != position) {
                        res.put(arr.optJSONObject(i));
                    }
                }
            }
            return res;
        } else {
            return null;
        }
    }

    /**
     * 使用连接符号连接 array#key 对应的value值
     */
    public static String joinFieldValues(JSONArray array, String connector, String key) {
        // Example: [{"n":"a"},{"n":"b"}] with "," and key "n" gives "a,b"; a null or empty array
        // gives "".
        String res = "";
        try {
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    // getString throws when the key is absent. The exception is logged and the
                    // text built so far is returned, e.g. "a," if the second element fails.
                    String value = json.getString(key);
                    if (i == array.length() - 1) {
                        res += value;
                    } else {
                        res += value + connector;
                    }
                }
            }

        } catch (JSONException e) {
            AppLog.logException(e.getLocalizedMessage());
        }
        return res;
    }

    /**
     * 缓存职位记录（职位id、时间、用户名）
     */
    public static void saveRecentPosition(String positionId) {
        try {
            // Writes to the getFocusListPosition list, which isCachedPositionExpired reads.
            JSONArray arr = PreferenceUtils.getFocusListPosition();
            if (arr == null) {
                arr = new JSONArray();
            }

            boolean contains = false;
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.optJSONObject(i);
                String savedPositionId = json.optString("positionId");
                // Entries without a positionId never match, and an empty positionId argument never
                // matches either, so it always appends a new entry.
                if (!TextUtils.isEmpty(savedPositionId) && TextUtils.equals(savedPositionId, positionId)) {
                    contains = true;
                    json.put("positionId", positionId);
                    json.put("time", System.currentTimeMillis());
                    json.put("userName", PreferenceUtils.getLoginUserName());
                    break;
                }
            }

            if (!contains) {
                JSONObject json = new JSONObject();
                json.put("positionId", positionId);
                json.put("time", System.currentTimeMillis());
                json.put("userName", PreferenceUtils.getLoginUserName());
                arr.put(json);
            }
            // Written back even when an entry was only updated in place, because the updated
            // object lives inside arr.
            PreferenceUtils.setFocusListPosition(arr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存职位记录（职位id、时间、用户名）
     */
    public static void saveRecentPositionCache(String positionId) {
        try {
            // Writes to the getFocusPosition list, which isRecentPositionExpired reads; otherwise
            // it is identical to saveRecentPosition.
            JSONArray arr = PreferenceUtils.getFocusPosition();
            if (arr == null) {
                arr = new JSONArray();
            }

            boolean contains = false;
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.optJSONObject(i);
                String savedPositionId = json.optString("positionId");
                if (!TextUtils.isEmpty(savedPositionId) && TextUtils.equals(savedPositionId, positionId)) {
                    contains = true;
                    json.put("positionId", positionId);
                    json.put("time", System.currentTimeMillis());
                    json.put("userName", PreferenceUtils.getLoginUserName());
                    break;
                }
            }

            if (!contains) {
                JSONObject json = new JSONObject();
                json.put("positionId", positionId);
                json.put("time", System.currentTimeMillis());
                json.put("userName", PreferenceUtils.getLoginUserName());
                arr.put(json);
            }
            PreferenceUtils.setFocusPosition(arr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从json数组中删除指定的对象
     *
     * @param arr   json数组
     * @param field 匹配字段
     * @return json
     */
    public static JSONArray removeObjectByField(JSONArray arr, String field, String value) {
        // A null array, an empty field or an empty value gives null.
        if (arr == null || arr.length() < 0 || TextUtils.isEmpty(field) || TextUtils.isEmpty(value)) {
            return null;
        }
        JSONArray arrNew = null;
        boolean sdk19 = Build.VERSION.SDK_INT >= 19;

        if (!sdk19) {
            arrNew = new JSONArray();
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            String vTemp = obj.optString(field);

            // The result differs by API level. On 19+ only the first matching entry is removed
            // from the original array. Below that, a new array leaves out every match: with "x" at
            // indices 0 and 2, API 19 removes index 0 only, while the older path drops both.
            if (Build.VERSION.SDK_INT >= 19) {
                if (vTemp.equals(value)) {
                    arr.remove(i);
                    break;
                }
            } else {
                if (!vTemp.equals(value) && arrNew != null) {
                    arrNew.put(obj);
                }
            }
        }

        return sdk19 ? arr : arrNew;
    }

    /**
     * 判断该职位的缓存记录是否已失效
     */
    public static boolean isRecentPositionExpired(String positionId) {
        JSONArray arr = PreferenceUtils.getFocusPosition();
        return isPositionExpired(arr, positionId);
    }

    public static boolean isPositionExpired(JSONArray arr, String positionId) {
        // A null or empty list counts as expired.
        if (arr != null && arr.length() != 0) {
            JSONObject target = null;
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.optJSONObject(i);
                String savedPositionId = json.optString("positionId");
                if (!TextUtils.isEmpty(savedPositionId) && TextUtils.equals(savedPositionId, positionId)) {
                    target = json;
                    break;
                }
            }
            // No entry for this id counts as expired.
            if (target == null) {
                return true;
            }

            String savedPositionId = target.optString("positionId");
            String timeStr = target.optString("time");
            String userName = target.optString("userName");
            boolean isSamePositionId = TextUtils.equals(savedPositionId, positionId);
            // The stored time is a long, so optString yields its digits for parsing.
            boolean isLegalTime = AppUtils.isWithinTimeLimit(System.currentTimeMillis(), Long.parseLong(timeStr));
            boolean isSameUserName = TextUtils.equals(PreferenceUtils.getLoginUserName(), userName);

            // The entry is fresh only when all three checks pass; any single failure, including a
            // different logged-in user, reports it as expired.
            return !(isSamePositionId && isLegalTime && isSameUserName);

        } else {
            return true;
        }
    }

    /**
     * 判断该职位的缓存记录是否已失效
     */
    public static boolean isCachedPositionExpired(String positionId) {
        JSONArray arr = PreferenceUtils.getFocusListPosition();
        return isPositionExpired(arr, positionId);
    }

    public static JSONArray appendArray(JSONArray arr1, JSONArray arr2) {
        // With both arrays present, arr2's elements are appended into arr1 itself, which is
        // returned; an exception gives null instead.
        if (arr1 != null && arr2 != null) {
            try {
                for (int i = 0; i < arr2.length(); i++) {
                    arr1.put(arr2.optJSONObject(i));
                }
                return arr1;
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            }
            return null;
        }
        // If only one array is null, the other is returned as is; if both are null, the result is
        // null.
        if (arr1 == null) {
            return arr2;
        }
        return arr1;
    }

    /**
     * Builds a new array in which every element whose field string equals newObj's is replaced by
     * newObj. An element lacking the field matches when newObj also lacks it, since optString
     * gives "" for both. A null input or an exception gives null.
     */
    public static JSONArray replaceByField(JSONArray arr, JSONObject newObj, String field) {
        if (arr != null && newObj != null) {
            try {
                JSONArray res = new JSONArray();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject json = arr.optJSONObject(i);
                    String value = json.optString(field);
                    String newValue = newObj.optString(field);
                    if (value.equals(newValue)) {
                        res.put(newObj);
                    } else {
                        res.put(json);
                    }
                }
                return res;
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        }
        return null;
    }

    public static JSONObject mapToJson(HashMap<String, String> map) {
        // A null or empty map gives null, not an empty object.
        if (map == null || map.size() == 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            return json;
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
        return null;
    }

    public static Map<String,String> jsonToMap(JSONObject json) {
        if (json == null) {
            return null;
        }

        Map<String, String> params = new HashMap<>();

        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns every value, numbers and nested JSON included, into a string.
            params.put(key, json.optString(key));
        }

        return params;
    }
}
