/*
 * Answers the withdrawal dialog: confirm calls the adapter's deleteApply with the stored position
 * and apply id, and both confirm and cancel then call a() on the row's swipe menu.
 */
package com.lorrera.bluecollar.activity.adapter;

import com.lorrera.bluecollar.widget.CommonHintDialog;

/**
 * 描述：删除弹窗按钮被点击时的回调
 */
class DeleteConfirmCallback implements CommonHintDialog.ConfirmCallback {
    final DeleteClickListener clickListener;

    DeleteConfirmCallback(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }



    @Override
    public void onCancel() {
        clickListener.holder.swipeMenu.a();
    }



    @Override
    public void onConfirm() {
        clickListener.adapter.deleteApply(clickListener.position, clickListener.applyId);
        clickListener.holder.swipeMenu.a();
    }
}
