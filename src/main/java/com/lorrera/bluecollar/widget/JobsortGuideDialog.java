/*
 * Detail-page subclass built with no context, so its content is created on the first showAt call.
 */
package com.lorrera.bluecollar.widget;

/**
 * 职位详情页的意向岗位引导弹窗，岗位信息在显示后通过 setJobsortInfo 设置
 */
public class JobsortGuideDialog extends IntentionGuideDialog {

    public interface JobsortGuideListener extends IntentionGuideListener {
    }

    public static JobsortGuideDialog newInstance() {
        return new JobsortGuideDialog();
    }
}
