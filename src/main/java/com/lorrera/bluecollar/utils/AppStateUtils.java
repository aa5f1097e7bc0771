/*
 * Listens to activity lifecycle events and tracks whether any of the app's activities is started
 * by counting starts against stops. When the count drops to zero, it marks the app as
 * backgrounded, flags the IM manager, resets the profile-check and area-tip flags and destroys the
 * online status timer. The next start reverses the foreground flags. On each activity start, while
 * a login token exists and MainActivity has an instance, it asks PersonInfoHelper whether the
 * profile needs completing and starts the online status timer.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorrera.bluecollar.activity.CompleteInfoActivity;
import com.lorrera.bluecollar.activity.HomePageFragment;
import com.lorrera.bluecollar.activity.MainActivity;

public class AppStateUtils implements Application.ActivityLifecycleCallbacks {


    /**
     * Number of activities between onStart and onStop; zero means none is visible.
     */
    private int startedCount = 0;
    private boolean wasBackgrounded;
    /**
     * Set true only when the app returns from background, so it stays false after a fresh launch
     * until the app has been backgrounded once and reopened.
     */
    public static boolean isAppForeground;


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    /**
     * Opens CompleteInfoActivity from the started activity when the check reports missing data,
     * passing whether the job label also needs completing. Errors are ignored, and the activity's
     * simple class name is passed as the caller label.
     */
    private void checkCompleteInfo(final Activity activity) {
        if (TextUtils.isEmpty(PreferenceUtils.getLoginToken()) || MainActivity.currentInstance == null) {
            return;
        }

        PersonInfoHelper.checkCompleteInfo(activity, new PersonInfoHelper.CompleteCheckCallback() {
            @Override
            public void onResult(boolean needComplete, boolean jobLabelNeedComplete) {
                if (needComplete){
                    Intent intent = new Intent(activity, CompleteInfoActivity.class);
                    intent.putExtra("jobLabelComplete",jobLabelNeedComplete);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onError(String msg) {

            }
        },activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (wasBackgrounded) {
            wasBackgrounded = false;
            isAppForeground = true;
            ImManager.getInstance().inBackground = false;
        }
        checkCompleteInfo(activity);
        restartSession();
    }

    @Override
    public void onActivityResumed(final Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0) {
            wasBackgrounded = true;
            isAppForeground = false;
            ImManager.getInstance().inBackground = true;
            HomePageFragment.areaTipChecked = false;
            PersonInfoHelper.resetCompleteFlag();
            OnlineStatusTimer.getInstance().destroy();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    // 已登录时启动在线状态计时
    private void restartSession() {
        if (TextUtils.isEmpty(PreferenceUtils.getLoginToken()) || MainActivity.currentInstance == null) {
            return;
        }
        OnlineStatusTimer.getInstance().start();
    }
}
