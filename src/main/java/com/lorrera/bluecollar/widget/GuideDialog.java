/*
 * Shows a guide image chosen by guideType: "1" shows the home-page guide and "2" the near-work
 * guide. Neither the back key nor an outside touch can close it. Only the OK image closes it, and
 * it also clears the matching preference flag so the guide is recorded as seen. For any other
 * guideType no image is set, and OK neither clears a flag nor dismisses.
 */
package com.lorrera.bluecollar.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.PreferenceUtils;

/**
 * 引导弹窗
 */

public class GuideDialog extends Dialog implements View.OnClickListener {

    private String guideType;

    public GuideDialog(Context context, String guideType) {
        super(context, R.style.Theme_BlueCollar);
        this.guideType = guideType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guide);
        this.setCanceledOnTouchOutside(false);
        //dialog界面无法用返回键关闭
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key; every other key is passed on unhandled.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        bindData();
    }

    private void bindData() {
        ImageView iv_guide = findViewById(R.id.iv_guide);
        ImageView iv_ok = findViewById(R.id.iv_ok);
        iv_ok.setOnClickListener(this);
        if ("1".equals(guideType)) {
            iv_guide.setImageResource(R.mipmap.guide_home_page);
        }
        if ("2".equals(guideType)) {
            iv_guide.setImageResource(R.mipmap.guide_near_work);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ok:
                // Each guide type clears only its own preference flag before closing.
                if ("1".equals(guideType)) {
                    PreferenceUtils.setShowHomePageGuide(false);
                    dismiss();
                }
                if ("2".equals(guideType)) {
                    PreferenceUtils.setShowNearWorkGuide(false);
                    dismiss();
                }
                break;
        }
    }
}
