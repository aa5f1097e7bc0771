/*
 * Shows the text passed in the "scan_result" extra under a fixed title; a missing extra leaves the
 * text empty.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lorrera.bluecollar.R;

/**
 * 扫描结果：显示扫到的内容
 */
public class ScanResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        initTitleBar();
        setTitleText("扫描结果");
        TextView resultText = findView(R.id.tv_scanResult);
        resultText.setText(getIntent().getStringExtra("scan_result"));
    }

    @Override
    public void onBackClick() {
        // finish runs after the base back handling, so pressing back always closes this screen.
        super.onBackClick();
        finish();
    }
}
