/*
 * Null-tolerant map lookups that return empty defaults for a null or empty map, a null key or a
 * missing value.
 */
package com.basic.map;

import android.text.TextUtils;

import java.util.Map;

public class MapUtils {

    public static boolean isEmpty(Map<?,?>map) {
        return map==null||map.size()==0;
    }

    public static<T,V> V getValue(Map<T,V> map,T value) {
        if (isEmpty(map)||value==null) return null;
        return map.get(value);
    }

    public static<T,V> String getString(Map<T,V> map,T value) {
        V v=getValue(map,value);
        if (v==null||TextUtils.isEmpty(v.toString())) return "";
        // Non-empty values must be Strings, or the cast throws ClassCastException; getLong
        // likewise needs a Long.
        return (String) v;
    }

    public static<T,V> long getLong(Map<T,V> map,T value) {
        V v=getValue(map,value);
        if (v==null) return 0;
        return (Long) v;
    }
}
