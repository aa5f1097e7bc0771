package com.lorrera.bluecollar.utils;

/**
 * Older name of AppLog.logException, kept for the screens that still call it.
 */
public class ErrorLogger {
    public static void log(String reason) {
        AppLog.logException(reason);
    }

    public static void logError(String reason) {
        AppLog.logException(reason);
    }
}
