/*
 * Exposes the shared Preconditions argument check under a project-local name.
 */
package com.basic.utils.common;

import com.basic.util.Preconditions;

public class CheckUtils {

    /**
     * 条件成立时抛出异常（同 Preconditions.checkArgument）
     */
    public static void throwIf(boolean condition, String message) {
        Preconditions.checkArgument(condition, message);
    }
}
