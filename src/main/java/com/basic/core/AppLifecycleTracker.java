/*
 * Counts activities between start and stop across the whole app. It tells registered listeners
 * when that count leaves zero (the app becomes visible) or returns to zero (the app is hidden).
 * The singleton registers itself with the Application on the first getInstance, which needs
 * AppContext to be set by then; activities started before that are never counted.
 */
package com.basic.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.basic.config.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用前后台状态跟踪：统计已启动未停止的 Activity 数，0 与非 0 之间切换时通知监听者。
 * 首次 getInstance 时向 Application 注册。
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static AppLifecycleTracker instance;

    private final List<ForegroundListener> listeners = new ArrayList<>();
    private int startedCount = 0;

    public interface ForegroundListener {
        void onForegroundChanged(boolean visible);
    }

    public static synchronized AppLifecycleTracker getInstance() {
        if (instance == null) {
            instance = new AppLifecycleTracker();
            ((Application) AppContext.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addForegroundListener(ForegroundListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old value: going from 0 to 1 notifies true, while going from
        // 1 to 2 notifies nothing.
        if (startedCount++ == 0) {
            notifyListeners(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The positive check keeps the count from going negative when an activity started before
        // registration stops; only the step from 1 to 0 notifies false.
        if (startedCount > 0 && --startedCount == 0) {
            notifyListeners(false);
        }
    }

    private void notifyListeners(boolean visible) {
        // A copy is iterated so a listener may add listeners during the callback.
        for (ForegroundListener listener : new ArrayList<>(listeners)) {
            listener.onForegroundChanged(visible);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
