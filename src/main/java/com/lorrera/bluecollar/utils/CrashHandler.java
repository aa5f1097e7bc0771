/*
 * Replaces the process-wide default uncaught-exception handler with one shared instance. On a
 * crash it starts the welcome screen in a new task on a separate thread, records account, app and
 * device details in extraInfo, and appends them with the full stack trace chain to the crash log
 * file. It then waits three seconds and kills the process. init must run first, because it stores
 * the context used for the restart and keeps the handler that was installed before.
 * collectDeviceInfo fills extraInfo and saveCrashLog reads it, so collection has to come before
 * saving.
 */
package com.lorrera.bluecollar.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.lorrera.bluecollar.activity.WelcomeActivity;
import com.lorrera.bluecollar.entity.AppContextHolder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler INSTANCE = new CrashHandler();
    private Context appContext;
    /**
     * Handler installed before init; it receives the crash only when handleException declines it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Map<String, String> extraInfo = new HashMap<>();
    /**
     * Formats the time written in front of each stack trace, with hyphens between all fields.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Returns false and starts nothing when init has not supplied a context. The flags make
     * WelcomeActivity the root of a new task and clear any existing task; a new-task flag is
     * required when starting an activity from a non-Activity context.
     */
    private boolean restartApp() {
        if (appContext != null) {
            Intent intent = new Intent(AppContextHolder.getContext(), WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appContext.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // handleException declines only a null throwable, so every real crash skips the previous
        // handler and goes to the pause and kill below; with no previous handler, a null one does
        // too.
        if (!handleException(e) && defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            try {
                // The pause leaves the restart thread time to start its activity before the
                // process is killed.
                Thread.sleep(3000);
            } catch (InterruptedException ie) {
                AppLog.logException(ie.getLocalizedMessage());
            }

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void saveCrashLog(Throwable e) {
        StringBuffer sb = new StringBuffer("----------------当前crash日志所属App：ExampleApp\n---------------");
        // The earlier crashes are kept: the new entry goes after the old log.
        sb.append(CacheUtils.readFile(AppFilePaths.crashLogPath));

        for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + " :" + value + "\n");
        }
        sb.append("=========================\n");

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        // After the top-level trace, each cause in the chain is printed again as its own trace.
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(dateFormat.format(new Date()) + result + "=========================");

        try {
            CacheUtils.writeFile(AppFilePaths.crashLogPath, sb.toString());
        } catch (Exception e1) {
            e1.getLocalizedMessage();
        }
    }

    /**
     * Must run once, before any crash, with a context. Calling it a second time makes this
     * instance its own previous handler.
     */
    public void init(Context context) {
        this.appContext = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Returns true for every non-null throwable; the restart thread runs at the same time as the
     * device collection and the log write.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        // 在新线程中重新启动应用
        new Thread() {
            @Override
            public void run() {
                // The new thread needs its own Looper before anything there can use a message
                // queue; loop() then blocks that thread until the process is killed.
                Looper.prepare();
                restartApp();
                Looper.loop();
            }
        }.start();

        collectDeviceInfo();
        saveCrashLog(ex);
        return true;
    }

    /**
     * Public, so it can also run outside a crash; each put overwrites the earlier entry under the
     * same key. An exception stops the remaining puts but keeps the entries already added.
     */
    public void collectDeviceInfo() {
        try {
            extraInfo.put("账号名称", PreferenceUtils.getLoginUserName());
            extraInfo.put("App版本名称", AppUtils.getVersionName());
            extraInfo.put("App版本号", AppUtils.getVersionCode() + "");
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String androidVersion = Build.VERSION.RELEASE;

            String phoneBrand = manufacturer + " " + model;
            extraInfo.put("手机型号", phoneBrand);
            extraInfo.put("手机系统版本号", androidVersion);
            extraInfo.put("用户名", "" + PreferenceUtils.getLoginUserName());
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }
}
