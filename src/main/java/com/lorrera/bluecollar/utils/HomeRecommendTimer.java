/*
 * A lazily created singleton that schedules a single home_recommend_job request 15 seconds after
 * it is called from any page except the welcome, login and guide screens. Once a response parses
 * as JSON, it marks the recommendation loaded so later calls do nothing. A call from one of those
 * three screens cancels the pending request and clears the loaded flag.
 */
package com.lorrera.bluecollar.utils;

import android.text.TextUtils;

import com.lorrera.bluecollar.activity.GuideActivity;
import com.lorrera.bluecollar.activity.LoginActivity;
import com.lorrera.bluecollar.activity.WelcomeActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HomeRecommendTimer {
    private boolean recommendLoaded = false;
    /**
     * Shared and static, and set to null after cancelling so that the next call creates a new
     * Timer, since a cancelled Timer rejects new tasks.
     */
    private static Timer timer;
    private static HomeRecommendTimer instance;

    private HomeRecommendTimer() {
    }

    public static HomeRecommendTimer getInstance() {
        if (instance == null) {
            synchronized (HomeRecommendTimer.class) {
                if (instance == null) {
                    instance = new HomeRecommendTimer();
                }
            }
        }
        return instance;
    }

    public void scheduleRecommend(String pageName) {
        if (recommendLoaded) {
            return;
        }

        if (TextUtils.equals(pageName, WelcomeActivity.class.getSimpleName())
                || TextUtils.equals(pageName, LoginActivity.class.getSimpleName())
                || TextUtils.equals(pageName, GuideActivity.class.getSimpleName())) {
            cancel();
            return;
        }

        if (timer == null) {
            timer = new Timer();
        }

        // Each call made before a response arrives adds another one-shot task to the same timer,
        // so several requests can be sent.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                NetWorkRequestUtils.sendRequest(null, "home_recommend_job", null, response -> {
                    try {
                        // Only a response that parses as a JSON object marks the recommendation
                        // loaded; a parse failure leaves the flag false, so the next call
                        // schedules again.
                        JSONObject jo = new JSONObject(response);
                        recommendLoaded = true;
                        timer.cancel();
                        timer = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }, 15000);
    }

    public void cancel() {
        recommendLoaded = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
