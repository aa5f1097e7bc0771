/*
 * Drives a 60-second resend countdown on a verification-code button and sends the code request.
 * startCountdown builds a CountdownController and registers this helper, so the activity's
 * ON_DESTROY cancels its timer. sendCode checks the phone number, starts the Timer and queues the
 * request; each tick posts to the UI thread, where remainingSeconds counts down and is reset.
 */
package com.lorrera.bluecollar.recruit.utils;

import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.basic.util.ToastUtils;
import com.lorrera.bluecollar.recruit.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码请求倒计时帮助类
 */
public class VerificationCodeHelper implements LifecycleObserver {

    private CountdownController countdown;

    /**
     * Nothing counts yet: the controller starts only when sendCode is called. A second call
     * replaces the stored controller, and only the latest one is released on destroy.
     */
    public CountdownController startCountdown(FragmentActivity activity, EditText phoneInput, TextView sendButton, String url) {
        countdown = new CountdownController(activity, phoneInput, sendButton, url);
        activity.getLifecycle().addObserver(this);
        return countdown;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        if (countdown != null) {
            Log.v("VerificationCode--", "release---------");
            countdown.cancelTimer();
            countdown = null;
        }
    }

    public static class CountdownController {
        private Timer timer;
        private FragmentActivity activity;
        private EditText phoneInput;
        private TextView sendButton;
        private int idleColor;
        private int countdownColor;
        private String idleText = "重新获取";
        private String baseUrl;
        private int remainingSeconds = 60;
        private int initialSeconds = 60;

        public CountdownController(FragmentActivity activity, EditText phoneInput, TextView sendButton, String url) {
            this.activity = activity;
            this.phoneInput = phoneInput;
            this.sendButton = sendButton;
            this.baseUrl = url;
            this.idleColor = activity.getResources().getColor(R.color.color_999999);
            this.countdownColor = idleColor;
        }

        private void cancelTimer() {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }

        private void scheduleTimer() {
            // An existing timer is reused; a finished run nulls it, so the next sendCode creates a
            // fresh one.
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(() -> {
                        // The first tick comes after 100 ms, then one each 1000 ms: "60s" down to
                        // "1s" show in turn. On the 61st tick "0s" is set, remaining drops to -1,
                        // and the block below restores the idle text at once, about 60.1 s after
                        // start.
                        if (remainingSeconds >= 0) {
                            sendButton.setText(remainingSeconds + "s");
                            sendButton.setEnabled(false);
                            sendButton.setTextColor(countdownColor);
                            remainingSeconds--;
                        }
                        if (remainingSeconds < 0) {
                            sendButton.setEnabled(true);
                            sendButton.setText(idleText);
                            sendButton.setTextColor(idleColor);
                            remainingSeconds = initialSeconds;
                            // Cancelling inside the task stops further ticks, and resetting to 60
                            // gives the next sendCode a full run.
                            timer.cancel();
                            timer = null;
                        }
                    });
                }
            }, 100, 1000);
        }

        public void sendCode() {
            String phone = this.phoneInput.getText().toString();
            // Only the length is checked, so any 11 characters pass; anything else shows a toast
            // and starts no timer and no request.
            if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                scheduleTimer();
                requestCode(phone);
            } else {
                ToastUtils.showToast("请输入正确的手机号");
            }
        }

        private void requestCode(String phone) {
            // The phone pair rides in the API name, so it lands after "apiname=" in the URL; with
            // a null callback the reply is ignored apart from session-expiry handling.
            String requestUrl = baseUrl + "&phone=" + phone;
            NetWorkRequestUtils.sendRequest(activity, requestUrl, null, null);
        }
    }
}
