/*
 * A process-wide debug switch, off by default, that gates LogUtils' verbose and error output.
 */
package com.basic.config;

/**
 * 调试信息输出相关配置
 */
public class DebugConfig {
    private static boolean debug = false;


    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        DebugConfig.debug = debug;
    }
}
