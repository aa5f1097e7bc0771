/*
 * Counts a button down once per second, disabling it and showing the seconds left, then re-enables
 * it with a retry label. start stores the activity, button and count, then scheduleCountdown
 * replaces any running Timer. Each tick hops to the UI thread, and all state changes happen there.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;
import android.graphics.Color;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码倒计时
 */

public class CountdownHelper {

    /**
     * Reset to 60 when a countdown ends, but every start call overwrites it with its own value.
     */
    private int remainingSeconds = 0;
    private Timer timer;
    private Activity activity;
    private Button button;

    public void start(Activity activity, int remaining, Button button) {
        this.activity = activity;
        this.remainingSeconds = remaining;
        this.button = button;
        this.scheduleCountdown();
    }

    public CountdownHelper() {
    }

    private void scheduleCountdown() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        // Captured so that a tick already posted to the UI thread by a replaced or cancelled timer
        // sees a different timer field and does nothing.
        final Timer current = this.timer;

        // The first tick fires after 1000 ms, so the button keeps its old state for the first
        // second.
        this.timer.schedule(new TimerTask() {
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (timer != current) {
                            return;
                        }
                        // Example with start(…, 2, …): tick 1 shows 2 and decrements to 1; tick 2
                        // shows 1, decrements to 0 and falls into the reset block below. A start
                        // value of 0 skips this block and resets on the first tick.
                        if (remainingSeconds > 0) {
                            button.setText(remainingSeconds + "秒后可重新获取");
                            button.setEnabled(false);
                            button.setTextColor(Color.parseColor("#999999"));
                            --remainingSeconds;
                        }

                        // Runs in the same tick that reached zero, so the retry label replaces the
                        // "1" text immediately. Clearing timer also stops later queued ticks
                        // through the identity check.
                        if (remainingSeconds <= 0) {
                            button.setEnabled(true);
                            button.setText("重新获取");
                            button.setTextColor(Color.parseColor("#4C72F5"));
                            remainingSeconds = 60;
                            timer.cancel();
                            timer = null;
                        }

                    }
                });
            }
        }, 1000L, 1000L);
    }
}
