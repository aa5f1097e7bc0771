/*
 * Shows a reminder before applying for a job, with a title, a message and two buttons. The texts
 * may be set before the dialog is created, in which case onCreate applies the stored values.
 * Either button dismisses first and then reports continue-to-apply or complete-resume to the
 * listener.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrera.bluecollar.R;

/**
 * 投递前提醒完善简历或添加工作经历
 */
public class ResumeTipDialog extends BaseDialog implements View.OnClickListener {

    public interface ResumeTipListener {
        void onContinueApply();

        void onCompleteResume();
    }

    private ResumeTipListener resumeTipListener;
    /**
     * Starts as "" so that onCreate shows blank text when no setter has been called.
     */
    private String titleText = "";
    private String messageText = "";
    private TextView titleView;
    private TextView messageView;

    public ResumeTipDialog(Activity activity) {
        super(activity, R.style.basic_Alert_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_resume_tip);
        setWindowDim(0.7f);
        titleView = findViewById(R.id.tv_resumeTipTitle);
        messageView = findViewById(R.id.tv_resumeTipMessage);
        findViewById(R.id.tv_resumeTipContinue).setOnClickListener(this);
        findViewById(R.id.tv_resumeTipComplete).setOnClickListener(this);
        // Applies any text stored before the views existed.
        titleView.setText(titleText);
        messageView.setText(messageText);
    }

    // The texts may be set before or after show().
    public void setTitleText(String text) {
        titleText = text;
        // Views are null until onCreate, so the text is only stored until then.
        if (titleView != null) titleView.setText(text);
    }

    public void setMessageText(String text) {
        messageText = text;
        if (messageView != null) messageView.setText(text);
    }

    public void setResumeTipListener(ResumeTipListener resumeTipListener) {
        this.resumeTipListener = resumeTipListener;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before the callback, so the dialog is already closing even without a listener.
        dismiss();
        if (resumeTipListener == null) return;
        // Any button other than continue counts as complete-resume.
        if (v.getId() == R.id.tv_resumeTipContinue) {
            resumeTipListener.onContinueApply();
        } else {
            resumeTipListener.onCompleteResume();
        }
    }
}
