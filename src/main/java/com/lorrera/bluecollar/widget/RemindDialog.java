/*
 * Displays a fixed-layout notice after a successful video interview application. Five strings from
 * the constructor are written into labelled fields in onCreate, and the single confirm button
 * closes the dialog.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lorrera.bluecollar.R;

/**
 * 视频面试申请成功：职位、面试序号、还需等待人数、预计面试时间与提示语
 */
public class RemindDialog extends BaseDialog {
    private String station;
    private String number;
    private String preCount;
    private String interviewTime;
    private String remindWord;

    /**
     * All values are shown as given, each after its Chinese label prefix; no formatting is
     * applied.
     */
    public RemindDialog(Activity context, String station, String number, String preCount, String interviewTime, String remindWord) {
        super(context, R.style.basic_Alert_Dialog);
        this.station = station;
        this.number = number;
        this.preCount = preCount;
        this.interviewTime = interviewTime;
        this.remindWord = remindWord;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_interview_remind);
        // Applied after setContentView, while the window for this dialog exists.
        setWindowDim(0.7f);
        ((TextView) findViewById(R.id.tv_remindStation)).setText("申请职位：" + station);
        ((TextView) findViewById(R.id.tv_remindNumber)).setText("当前面试序号：" + number);
        ((TextView) findViewById(R.id.tv_remindPreCount)).setText("还需等待人数：" + preCount);
        ((TextView) findViewById(R.id.tv_remindInterviewTime)).setText("预计面试时间：" + interviewTime);
        ((TextView) findViewById(R.id.tv_remindWord)).setText(remindWord);
        // Confirming only dismisses; the caller gets no callback.
        findViewById(R.id.tv_remindConfirm).setOnClickListener(v -> dismiss());
    }
}
