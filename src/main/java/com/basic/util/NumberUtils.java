/*
 * Checks whether a string is an unsigned decimal number, either integer or fraction.
 */
package com.basic.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数字工具类
 */
public class NumberUtils {

    /**
     * 判断字符串是否为数字(包括整型和浮点数)
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Accepts "12", "1.5" and ".5", but rejects signs, exponents and a trailing dot, such as
        // "-1", "1e5" or "1.".
        String pattern = "[0-9]*\\.?[0-9]+";
        Pattern p = Pattern.compile(pattern);
        Matcher matcher = p.matcher(str);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

}
