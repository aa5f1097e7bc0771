/*
 * Provides a shared Handler for posting work onto the main thread.
 */
package com.basic.core;

import android.os.Handler;
import android.os.Looper;

public class BasicInitializer {

    /**
     * 主线程 Handler
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
