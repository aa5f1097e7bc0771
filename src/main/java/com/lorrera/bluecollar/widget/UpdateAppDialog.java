/*
 * Presents the new version's release notes with an update button and a cancel icon, then follows
 * the download either inside the dialog or in a status-bar notification. The force flag fixed at
 * construction decides the path. Forced mode keeps the dialog open, swaps the button area for a
 * progress bar and lets cancel end the app. Optional mode posts a notification and closes. Views
 * exist only after onCreate runs on first show; after the update button, the caller pushes
 * percentages into updateProgress, which uses either the progress bar or the notification fields
 * shared with showNotification.
 */
package com.lorrera.bluecollar.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.MainActivity;

/**
 * 更新App弹框
 */
public class UpdateAppDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnKeyListener {
    /**
     * Release notes text; the constructor value replaces the empty default and is applied once in
     * initViews.
     */
    private String content = "";

    /**
     * Called by the update button; when null, pressing update changes nothing.
     */
    private UpdateCallback callback;

    /**
     * Stays null until initViews runs, which updateProgress guards against.
     */
    private UpdateAppProgress progressBar;
    private FrameLayout updateLayout;

    // 强制更新还是可取消 false可取消 true强制
    private boolean forceUpdate;

    // 通知
    private Notification recallProjectNotice;
    /**
     * Assigned only by showNotification; null tells updateNotification to skip.
     */
    private NotificationManager notificationManager;

    private Activity activity;

    /**
     * Stores arguments only; no views exist until onCreate.
     */
    public UpdateAppDialog(Activity activity, String newContent, boolean forceUpdateFlag, UpdateCallback updateCallback) {
        super(activity, R.style.basic_Alert_Dialog);
        this.callback = updateCallback;
        this.content = newContent;
        this.forceUpdate = forceUpdateFlag;
        this.activity = activity;
    }

    /**
     * 初始化
     */
    private void initViews() {
        setWindowDim(0.7f);
        // 位置
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
        // 不可以点击dialog之外部分取消
        setCanceledOnTouchOutside(false);

        // 取消
        findViewById(R.id.iv_cancelUpdateApp).setOnClickListener(this);
        // 升级btn
        findViewById(R.id.btn_updateApp).setOnClickListener(this);

        // textView
        TextView contentText = findViewById(R.id.tv_updateContent);
        progressBar = findViewById(R.id.updateProgress);
        updateLayout = findViewById(R.id.fl_updateApp);

        contentText.setText(content);
        // Starts in button mode with the notes shown; the progress bar replaces the buttons only
        // in a forced update.
        updateLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Routes key events to onKey so back cannot close the dialog.
        setOnKeyListener(this);
    }

    /**
     * 显示通知
     * 强制更新 false
     */
    @SuppressLint("ObsoleteSdkInt")
    private void showNotification() {
        // Fetched here, so updateNotification has nothing to update until the optional path runs.
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0支持通知渠道
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Channels are required from API 26 on; low importance avoids sound on each progress
            // refresh.
            NotificationChannel notificationChannel = new NotificationChannel("channel_001", "星辰下载",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The Builder must use the channel id created above; older releases use the deprecated
        // constructor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            recallProjectNotice = new Notification.Builder(activity, "channel_001")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker("下载")
                    .setWhen(System.currentTimeMillis())
                    .build();
        } else {
            recallProjectNotice = new Notification(R.mipmap.ic_launcher, "下载", System.currentTimeMillis());
        }
        // 指定个性化视图
        recallProjectNotice.contentView = new RemoteViews(activity.getPackageName(), R.layout.notification_tools_bar);
        // Id 1 is shared with updateNotification so each update replaces this notification.
        notificationManager.notify(1, recallProjectNotice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 取消更新app
            case R.id.iv_cancelUpdateApp:
                // 强制更新   点击退出app
                if (forceUpdate && MainActivity.isActivityAlive()) {
                    // Cancelling a forced update finishes the main screen and ends the process;
                    // without a live main activity it only dismisses.
                    MainActivity.currentInstance.finish();
                    System.exit(0);
                }
                dismiss();
                break;
            //更新app
            case R.id.btn_updateApp:
                if (null != callback) {
                    // Starts the download through the caller before switching the UI.
                    callback.ok();
                    //如果设置为强制更新 则点击更新按钮后不让消失
                    if (forceUpdate) {
                        updateLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        // The notification must exist before dismissing so later progress has
                        // somewhere to go.
                        showNotification();
                        dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_updata_app);
        initViews();
    }

    /**
     * Consumes back-key events whose repeat count is 0, both down and up, so the dialog stays;
     * held-key repeats pass through.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //屏蔽物理返回键不让dialog消失
        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
    }

    /**
     * 更新通知显示的进度
     * 强制更新 false
     *
     * @param progress 下载进度
     */
    private void updateNotification(int progress) {
        // Forced mode and calls before the update button land here with no notification, so they
        // are ignored.
        if (notificationManager == null) {
            return;
        }
        String content;
        // Only exactly 100 shows the completed text; for example 75 shows the progress text ending
        // in "75%".
        if (progress == 100) {
            content = "下载完成";
        } else {
            content = "下载进度:" + progress + "%";
        }
        recallProjectNotice.contentView.setTextViewText(R.id.tv_noticeText, content);
        // Determinate bar with max 100, so progress must be a percentage.
        recallProjectNotice.contentView.setProgressBar(R.id.progressBarNotice, 100, progress, false);
        notificationManager.notify(1, recallProjectNotice);
    }

    /**
     * 更新进度ui
     *
     * @param progress 下载进度
     */
    public void updateProgress(int progress) {
        // Negative values are clamped to 0 on the in-dialog bar only; the notification path
        // receives them unchanged.
        if (progressBar != null && forceUpdate) {
            progressBar.setProgress(progress < 0 ? 0 : progress);
        } else {
            updateNotification(progress);
        }
    }

    public interface UpdateCallback {
        void ok();
    }
}
