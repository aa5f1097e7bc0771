/*
 * Shows an app-update prompt and tracks the download either inside the dialog or in a status-bar
 * notification, depending on the force flag given at construction. onCreate inflates the layout,
 * and initViews wires the two buttons and hides the progress bar. Pressing update calls the
 * callback. It then either swaps the button area for the in-dialog progress bar (forced) or posts
 * a notification and dismisses (optional). The caller afterwards feeds percentages to
 * updateProgress, which routes them to the bar or to the notification kept in the shared
 * notification fields.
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

public class CheckUpdateAppDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnKeyListener {
    /**
     * Invoked by the update button; when it is null the button does nothing at all, not even
     * dismiss.
     */
    private CheckUpdateAppDialog.UpdateCheckCallback callback;

    /**
     * Null until onCreate runs initViews, which is why updateProgress checks it.
     */
    private UpdateAppProgress progressBar;
    private FrameLayout updateLayout;

    // 强制更新还是可取消 false可取消 true强制
    private boolean forceUpdate;

    // 通知
    private Notification recallProjectNotice;
    /**
     * Set only in showNotification; while null, updateNotification ignores progress.
     */
    private NotificationManager notificationManager;

    private Activity activity;

    /**
     * Only stores arguments; views are looked up later, when onCreate runs on first show.
     */
    public CheckUpdateAppDialog(Activity activity, String newContent, boolean forceUpdateFlag, CheckUpdateAppDialog.UpdateCheckCallback updateCallback) {
        super(activity, R.style.basic_Alert_Dialog);
        this.callback = updateCallback;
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
        findViewById(R.id.tv_checkUpdateAppCancel).setOnClickListener(this);
        // 升级btn
        findViewById(R.id.btn_updateApp).setOnClickListener(this);

        // textView
        TextView contentText = findViewById(R.id.tv_updateContent);
        progressBar = findViewById(R.id.updateProgress);
        updateLayout = findViewById(R.id.fl_updateApp);

        // Starts in button mode; the progress bar appears only once a forced update begins.
        updateLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Lets onKey swallow the back key so the dialog cannot be closed that way.
        setOnKeyListener(this);
    }

    /**
     * 显示通知
     * 强制更新 false
     */
    @SuppressLint("ObsoleteSdkInt")
    private void showNotification() {
        // Assigning the manager here is what enables updateNotification from this point on.
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0支持通知渠道
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Channels exist only from API 26; low importance keeps each progress refresh silent,
            // and the Builder below must use the same id.
            NotificationChannel notificationChannel = new NotificationChannel("channel_001", "星辰下载",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        recallProjectNotice = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                ? new Notification.Builder(activity, "channel_001").setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker("下载").setWhen(System.currentTimeMillis()).build()
                : new Notification(R.mipmap.ic_launcher, "下载", System.currentTimeMillis());
        // 指定个性化视图
        recallProjectNotice.contentView = new RemoteViews(activity.getPackageName(), R.layout.notification_tools_bar);
        // Id 1 is reused by updateNotification, so progress replaces this notification rather than
        // adding new ones.
        notificationManager.notify(1, recallProjectNotice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 取消更新app
            case R.id.tv_checkUpdateAppCancel:
                // 强制更新   点击退出app
                if (forceUpdate && MainActivity.isActivityAlive()) {
                    // Refusing a forced update finishes the main screen and ends the process; if
                    // no main activity is alive, the dialog just dismisses.
                    MainActivity.currentInstance.finish();
                    System.exit(0);
                }
                dismiss();
                break;
            //更新app
            case R.id.btn_updateApp:
                if (null != callback) {
                    // The callback starts the download before the UI changes; in forced mode the
                    // dialog stays up to show progress.
                    callback.ok();
                    //如果设置为强制更新 则点击更新按钮后不让消失
                    if (forceUpdate) {
                        updateLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        // Posted before dismissing so later updateProgress calls have a
                        // notification to update.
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
        setContentView(R.layout.dialog_check_app_update);
        initViews();
    }

    /**
     * Returns true for back-key events with no repeat count, covering both press and release, so
     * the dialog stays open; held-key repeats are not consumed.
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
        // Returns early in forced mode, or before the update button was pressed, since no
        // notification exists yet.
        if (notificationManager == null) {
            return;
        }
        String content;
        // Exactly 100 shows the finished text; for example 42 shows the progress text ending in
        // "42%".
        if (progress == 100) {
            content = "下载完成";
        } else {
            content = "下载进度:" + progress + "%";
        }
        recallProjectNotice.contentView.setTextViewText(R.id.tv_noticeText, content);
        // Max is fixed at 100, so progress is read as a percentage on a determinate bar.
        recallProjectNotice.contentView.setProgressBar(R.id.progressBarNotice, 100, progress, false);
        notificationManager.notify(1, recallProjectNotice);
    }

    /**
     * 更新进度ui
     *
     * @param progress 下载进度
     */
    public void updateProgress(int progress) {
        // Forced mode with views ready goes to the dialog bar, clamping negatives (-1 becomes 0);
        // every other case goes to the notification path, which drops calls made before it exists.
        if (progressBar != null && forceUpdate) {
            progressBar.setProgress(progress < 0 ? 0 : progress);
        } else {
            updateNotification(progress);
        }
    }

    public interface UpdateCheckCallback {
        void ok();
    }

}
