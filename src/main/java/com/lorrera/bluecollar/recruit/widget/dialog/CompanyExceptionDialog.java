package com.lorrera.bluecollar.recruit.widget.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * 企业认证异常提示.
 */
public class CompanyExceptionDialog extends AlertDialog {

    public CompanyExceptionDialog(Activity activity) {
        super(activity);
        setTitle("企业认证异常");
        setMessage("企业认证资料已提交，请耐心等待审核");
        setButton(BUTTON_POSITIVE, "知道了", (dialog, which) -> dismiss());
    }
}
