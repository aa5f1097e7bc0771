/*
 * Replaces the process-wide uncaught exception handler with one eagerly created instance. For any
 * non-null throwable it starts a Looper thread, waits three seconds and then kills the process.
 * install must run before crashes occur; it keeps the previous default handler, which is used only
 * when the throwable is null.
 */
package com.basic.utils.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;

import com.basic.config.AppContext;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    @SuppressLint("StaticFieldLeak")
    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
        new HashMap<>();
        new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * The three-second sleep gives the Looper thread started in handleException time to run before
     * the process is killed.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ie) {
                ie.getLocalizedMessage();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    public void install() {
        Context context = AppContext.getContext();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private boolean handleException(final Throwable exc) {
        if (exc == null) {
            return false;
        }
        collectDeviceInfo();

        saveCrashLog(exc);
        // Looper.prepare lets this thread run code that needs a Looper, and loop then blocks until
        // the process is killed.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                shouldIgnoreCrash();

                Looper.loop();

            }
        }.start();

        return true;
    }

    private boolean shouldIgnoreCrash() {
        return false;
    }


    private void saveCrashLog(Throwable exc) {
    }

    private void collectDeviceInfo() {
    }

}
