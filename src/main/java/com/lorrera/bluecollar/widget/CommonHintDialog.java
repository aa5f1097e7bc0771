/*
 * Generic message dialog offering either a confirm/cancel pair or a single confirm button.
 * Constructors only store the message, mode and labels. On first show, onCreate inflates the
 * layout, initViews finds and wires the views, and refreshContent applies text and visibility.
 * Setters therefore take effect only if called before the dialog is first shown. Each button
 * reports to the optional ConfirmCallback and then dismisses, and the dialog can be told to close
 * itself when its window loses focus.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.bluecollar.R;

public class CommonHintDialog extends BaseDialog implements View.OnClickListener {
    // 失去焦点（有其他弹框弹出）时是否销毁
    private boolean dismissOnFocusLost = false;
    // 提示
    private CharSequence message;
    // 是否是一个按钮  默认是false
    private boolean singleButtonMode = false;
    // 按钮文字为空时使用默认值
    private CharSequence okText;
    private CharSequence cancelText;
    private CharSequence singleOkText;
    private ConfirmCallback callback;

    private TextView okButton;
    private TextView cancelButton;
    private TextView singleOkButton;
    private TextView hintMessageView;
    private View divider;

    /**
     * Read only by refreshContent; when non-empty it replaces the constructor message.
     */
    private CharSequence hintMessageOverride;
    /**
     * -1 is the sentinel for leaving the layout's own gravity untouched.
     */
    private int gravity = -1;

    public interface ConfirmCallback {
        void onConfirm();
        void onCancel();
    }

    /**
     * Two-button dialog; the empty labels make refreshContent fall back to the default texts.
     */
    public CommonHintDialog(Activity activity, String message) {
        this(activity, message, false, "", "", "");
    }

    public CommonHintDialog(Activity activity, String message, boolean singleButtonMode) {
        this(activity, message, singleButtonMode, "", "", "");
    }

    /**
     * Passing a single-button label implies single-button mode.
     */
    public CommonHintDialog(Activity activity, String message, String singleOkText) {
        this(activity, message, true, "", "", singleOkText);
    }

    public CommonHintDialog(Activity activity, CharSequence message, boolean singleButtonMode,
                            CharSequence okText, CharSequence cancelText, CharSequence singleOkText) {
        super(activity, R.style.basic_Alert_Dialog);
        this.message = message;
        this.singleButtonMode = singleButtonMode;
        this.okText = okText;
        this.cancelText = cancelText;
        this.singleOkText = singleOkText;
    }

    public void setDismissOnFocusLost(boolean dismissOnFocusLost) {
        this.dismissOnFocusLost = dismissOnFocusLost;
    }

    /**
     * Two-button dialog with custom labels; either label may be empty to get the default.
     */
    public CommonHintDialog(Activity activity, CharSequence message, CharSequence okText, CharSequence cancelText) {
        this(activity, message, false, okText, cancelText, "");
    }

    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    private void refreshContent() {
        // A null or empty message shows as empty text.
        hintMessageView.setText(TextUtils.isEmpty(message) ? "" : message);
        // Single mode shows only singleOkButton; two-button mode shows ok, cancel and the divider
        // between them.
        singleOkButton.setVisibility(singleButtonMode ? View.VISIBLE : View.GONE);
        okButton.setVisibility(singleButtonMode ? View.GONE : View.VISIBLE);
        cancelButton.setVisibility(singleButtonMode ? View.GONE : View.VISIBLE);
        divider.setVisibility(singleButtonMode ? View.GONE : View.VISIBLE);
        // Empty or null labels fall back to default confirm and cancel texts.
        singleOkButton.setText(TextUtils.isEmpty(singleOkText) ? "确定" : singleOkText);
        okButton.setText(TextUtils.isEmpty(okText) ? "确定" : okText);
        cancelButton.setText(TextUtils.isEmpty(cancelText) ? "取消" : cancelText);

        // Applied last so an override wins over the constructor message.
        if (!TextUtils.isEmpty(hintMessageOverride)) {
            hintMessageView.setText(hintMessageOverride);
        }
    }

    private void initViews() {
        setWindowDim(0.7f);

        okButton = findViewById(R.id.tv_ok);
        cancelButton = findViewById(R.id.tv_cancel);
        singleOkButton = findViewById(R.id.tv_singleOk);

        hintMessageView = findViewById(R.id.tv_hintMessage);
        divider = findViewById(R.id.view_line);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        singleOkButton.setOnClickListener(this);

        //修改内容展示位置
        if (gravity != -1) {
            hintMessageView.setGravity(gravity);
        }
    }

    @Override
    public void onClick(View v) {
        // Both confirm buttons call onConfirm, and every button dismisses even with no callback
        // set.
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
                break;
            case R.id.tv_ok:
                if (callback != null) {
                    callback.onConfirm();
                }
                dismiss();
                break;
            case R.id.tv_singleOk:
                if (callback != null) {
                    callback.onConfirm();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_hint);
        // initViews must run first because refreshContent uses the views it looks up.
        initViews();
        refreshContent();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus loss closes the dialog only when the flag is on, and isShowing keeps it from
        // dismissing a dialog that is already closed.
        if (dismissOnFocusLost && !hasFocus && isShowing()) {
            dismiss();
        }
    }

    /**
     * Must be called before the first show, since the text is applied only from onCreate.
     */
    public void setHintMessage(CharSequence message) {
        this.hintMessageOverride = message;
    }

}
