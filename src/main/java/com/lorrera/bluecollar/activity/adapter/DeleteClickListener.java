/*
 * Handles a tap on a delivery-record row's delete button by showing a confirmation dialog with the
 * withdrawal notice and confirm and cancel texts, handing itself to a DeleteConfirmCallback.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.view.View;

import com.lorrera.bluecollar.widget.CommonHintDialog;

/**
 * 描述：删除按钮被点击的监听
 */
class DeleteClickListener implements View.OnClickListener {
    /**
     * Adapter, position, apply id and holder are package-visible so DeleteConfirmCallback can read
     * them when the dialog is answered.
     */
    final ResumeDeliveryRecordAdapter adapter;
    final int position;
    final String applyId;
    final ResumeDeliveryRecordAdapter.ResumeDeliveryHolder holder;

    DeleteClickListener(ResumeDeliveryRecordAdapter adapter, int position, String applyId, ResumeDeliveryRecordAdapter.ResumeDeliveryHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.applyId = applyId;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        CommonHintDialog commonHintDialog = new CommonHintDialog(adapter.activity,
                "撤销后7日内不能再次投递哦，投递后如需修改简历请在简历处直接修改，系统将自动同步给企业",
                "确定", "取消");
        commonHintDialog.setCallback(new DeleteConfirmCallback(this));
        commonHintDialog.show();
    }
}
