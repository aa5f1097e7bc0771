/*
 * A holder-based singleton that, once started, sends set_person_is_online with is_online=1 right
 * away and then every five minutes on a background Timer. start does nothing while running is set.
 * destroy cancels the timer and clears the flag, so a later start builds a new Timer and begins
 * again.
 */
package com.lorrera.bluecollar.utils;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class OnlineStatusTimer {
    private boolean running;

    private static class OnlineStatusTimerHolder {
        private final static OnlineStatusTimer INSTANCE = new OnlineStatusTimer();
    }

    public static OnlineStatusTimer getInstance() {
        return OnlineStatusTimerHolder.INSTANCE;
    }

    private OnlineStatusTimer() {
    }

    private Timer timer = new Timer();

    public void destroy() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
            Log.v("timer--", "timer  cancel");
        }
        this.running = false;
        Log.v("timer--", "timer  destroy");
    }
    public void start() {
        if (this.running) {
            Log.v("timer--", "timer  isRunning");
            return;
        }
        this.running = true;
        Log.v("timer--", "timer  start  timer == null? :"+(this.timer == null));
        if (this.timer == null) {
            this.timer = new Timer();
        }
        // A fixed-delay schedule: the first run is immediate, and each later run comes 5*60*1000 =
        // 300000 ms after the previous one.
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
              String  secodApi = "set_person_is_online&is_online=1";
              NetWorkRequestUtils.sendRequest(null,secodApi ,null, null);
            }
        },0,5*60*1000);

    }
}
