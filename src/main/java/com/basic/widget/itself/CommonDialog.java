/*
 * Shows a titled message with ok, cancel and close buttons, configured through chained setters.
 * The setters only store values in fields; onCreate binds the views and copies the fields into
 * them once, so changes made after that do not reach the screen. Each button runs its listener, if
 * any, then dismisses, and dismiss notifies the dismiss listener after the dialog itself has
 * closed.
 */
package com.basic.widget.itself;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.basic.tools.basic.BasicDialog;
import com.lorrera.basic.R;

//公共消息对话框

public class CommonDialog extends BasicDialog {

    private TextView closeView;
    private TextView messageView;

    private TextView cancelView;
    private TextView okView;
    private TextView titleView;
    /**
     * Defaults stay in effect when the matching setter is never called or gets empty text.
     */
    private String message = "";
    private String title = "提示";
    private String okText = "确定";
    private String cancelText = "取消";
    /**
     * Applied in refreshViews; false uses GONE, so the hidden button takes no space.
     */
    private boolean closeVisible = true;
    private boolean cancelVisible = true;
    private DismissListener dismissListener;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;
    private CloseListener closeListener;

    @Override
    public void dismiss() {
        // Every dismissal through this method reaches the dismiss listener, including those the
        // buttons trigger.
        super.dismiss();
        if (dismissListener != null) {

            dismissListener.dismiss();
        }
    }

    public CommonDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_close) {
            if (closeListener != null) {
                closeListener.onClose();
            }
            // Listener first, then dismiss, so the dismiss listener always fires after the
            // button's own callback.
            dismiss();
        } else if (id == R.id.tv_cancel) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        } else if (id == R.id.tv_ok) {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_common_dialog);
        bindViews();
        refreshViews();
    }


    private void refreshViews() {
        titleView.setText(title);
        cancelView.setText(cancelText);
        okView.setText(okText);
        closeView.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
        cancelView.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        messageView.setText(message);
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_hintMessageTitle);
        closeView = (TextView) findView(R.id.tv_close, true);
        messageView = findViewById(R.id.tv_hintMessage);
        cancelView = (TextView) findView(R.id.tv_cancel, true);
        okView = (TextView) findView(R.id.tv_ok, true);
    }

    public CommonDialog setOkText(String okText) {
        // Null or empty text is ignored and the previous value kept.
        if (!TextUtils.isEmpty(okText)) {
            this.okText = okText;
        }
        return this;
    }

    /**
     * Forwards to Dialog.setCanceledOnTouchOutside and returns this so it chains with the other
     * setters.
     */
    public CommonDialog setCancelableOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CommonDialog setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            this.message = message;
        }
        return this;
    }

    public CommonDialog setCloseVisible(boolean b) {
        closeVisible = b;
        return this;
    }

    // The listener handles both the cancel and the confirm button
    public CommonDialog setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
        confirmListener = listener;
        return this;
    }

    public CommonDialog setDismissListener(DismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Extending ConfirmListener lets one object serve both buttons through setCancelListener;
     * CloseListener extends this again to add the close callback.
     */
    public interface CancelListener extends ConfirmListener {
        void onCancel();
    }

    public interface CloseListener extends CancelListener {
        void onClose();
    }

    public interface DismissListener {
        void dismiss();
    }
}
