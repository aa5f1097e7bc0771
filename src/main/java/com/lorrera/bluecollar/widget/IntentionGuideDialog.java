/*
 * Shows a bottom popup that asks whether to add a job sort to the user's intended jobs. The
 * content view is built on the first showAt, from the parent view's context. bindText fills the
 * title and message from delivered and jobsortName whenever the views exist, so the info can be
 * set before or after showing. The add button only notifies the listener, while the close button
 * notifies and dismisses.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.bluecollar.R;

/**
 * 意向岗位引导弹窗：提示把当前职位的岗位加入意向岗位
 */
public class IntentionGuideDialog extends PopupWindow implements View.OnClickListener {

    public interface IntentionGuideListener {
        void onAdd();

        void onClose();
    }

    private IntentionGuideListener guideListener;
    /**
     * Inserted as-is into the message text.
     */
    private String jobsortName;
    // 是否刚投递成功
    private boolean delivered;
    private TextView titleView;
    private TextView messageView;

    /**
     * Only stores the values; the views are not built until showAt.
     */
    public IntentionGuideDialog(Activity activity, String jobsortName, boolean delivered) {
        super(activity);
        this.jobsortName = jobsortName;
        this.delivered = delivered;
    }

    /**
     * Without a context: the content is built from the parent view in showAt.
     */
    protected IntentionGuideDialog() {
        super();
    }

    private void initViews(View parent) {
        // Inflated with no root, so the popup's own width and height settings size the content.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_intention_guide, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        titleView = rootView.findViewById(R.id.tv_guideTitle);
        messageView = rootView.findViewById(R.id.tv_guideMessage);
        rootView.findViewById(R.id.tv_guideAdd).setOnClickListener(this);
        rootView.findViewById(R.id.tv_guideClose).setOnClickListener(this);
        bindText();
    }

    private void bindText() {
        // Before the first showAt the views are null. The values set so far are kept, and
        // initViews applies them through this method.
        if (titleView == null) return;
        // Delivered true gives the title 投递成功; otherwise the title is 添加意向岗位.
        titleView.setText(delivered ? "投递成功" : "添加意向岗位");
        messageView.setText("是否将【" + jobsortName + "】加入意向岗位？加入后将为你推荐更多相关职位");
    }

    public void setGuideListener(IntentionGuideListener guideListener) {
        this.guideListener = guideListener;
    }

    /**
     * Can be called after the popup is shown, and the visible text updates at once.
     */
    public void setJobsortInfo(boolean delivered, String jobsortName) {
        this.delivered = delivered;
        this.jobsortName = jobsortName;
        bindText();
    }

    public void showAt(View parent) {
        // Only the first call builds the content, so later calls reuse the views and the context
        // of the first parent.
        if (getContentView() == null) {
            initViews(parent);
        }
        // Anchors to the bottom of the parent's window with no offset.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_guideAdd:
                // Stays open until the host has saved the job sort and dismisses it.
                if (guideListener != null) guideListener.onAdd();
                break;
            case R.id.tv_guideClose:
                if (guideListener != null) guideListener.onClose();
                dismiss();
                break;
        }
    }
}
