package com.basic.utils.common;

public class CheckUtils {

    /**
     * 条件成立时抛出异常
     */
    public static void throwIf(boolean condition, String message) {
        if (condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
