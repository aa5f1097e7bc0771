/*
 * Shows a modal spinner with a message. dismissWithResult swaps the spinner for a result text, and
 * after one second closes the dialog and, when asked, its activity.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrera.bluecollar.R;

/**
 * 加载对话框：转圈加提示文字；结束时可先显示结果文字再关闭。
 */
public class LoadingDialog extends BaseDialog {

    /** 结果文字停留的时间 */
    private static final long RESULT_SHOW_TIME = 1000;

    /**
     * Kept so dismissWithResult can finish the owner when it is an Activity.
     */
    private Context context;
    private ProgressBar progressBar;
    private TextView messageView;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.basic_Alert_Dialog);
        this.context = context;
        // The content is set in the constructor, so the views can be used before show().
        setContentView(R.layout.dialog_loading);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        messageView = (TextView) findViewById(R.id.tv_loadingMessage);
        // A null or empty message falls back to 加载中....
        messageView.setText(TextUtils.isEmpty(message) ? "加载中..." : message);
    }

    /**
     * Shows the result text in place of the spinner, then closes; after a success with finishOwner
     * the activity that owns the dialog is closed too.
     */
    public void dismissWithResult(String result, boolean success, boolean finishOwner) {
        progressBar.setVisibility(View.GONE);
        messageView.setText(result);
        // Posting on the message view delays the close by RESULT_SHOW_TIME (1000 ms) while the
        // result stays readable.
        messageView.postDelayed(() -> {
            // The dialog may already be closed by then; the check avoids dismissing it twice.
            if (isShowing()) {
                dismiss();
            }
            // The owner is finished only on success, only when requested, and only if the context
            // is an Activity.
            if (success && finishOwner && context instanceof Activity) {
                ((Activity) context).finish();
            }
        }, RESULT_SHOW_TIME);
    }
}
