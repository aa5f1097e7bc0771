/*
 * Settings screen with rows for the message list, feedback, the customer phone line and logout,
 * all handled in onClick. The unread badge starts from the newMessageCount intent extra and is
 * cleared when SystemMessageActivity returns RESULT_OK for requestCode. Logout unbinds the push
 * token, sends the logout request without waiting for a reply and opens LoginActivity.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.entity.AppContext;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PushTokenUploader;

/**
 * @description 设置界面Activity
 */
public class SystemSettingActivity extends BaseActivity {

    /**
     * The same constant is both displayed in tv_customerPhone and dialled by callPhone, so they
     * cannot differ.
     */
    private final String customerPhone = "023-55550100"; /* 客服电话 */
    private TextView tvNewMessageCount;

    /**
     * Tags the SystemMessageActivity launch. onActivityResult's parameter shadows this field,
     * hence the comparison with this.requestCode.
     */
    private final int requestCode = 0x101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);
        initViews();
        initData();
    }

    private void initViews() {
        initTitleBar();
        findViewWithClick(R.id.rl_messageInfo, true);
        findViewWithClick(R.id.rl_feedback, true);
        findViewWithClick(R.id.rl_customerPhone, true);
        findViewWithClick(R.id.btn_loginOut, true);
        tvNewMessageCount = (TextView) findView(R.id.tv_newMessageCount);
        ((TextView) findView(R.id.tv_customerPhone)).setText(customerPhone);
    }

    private void initData() {
        setTitleText("\u8bbe\u7f6e");
        Intent intent = getIntent();
        String newMessageCount = intent.getStringExtra("newMessageCount");
        showNewMessageCount(newMessageCount);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_messageInfo:
                // Started for a result so the badge can be cleared when the message list has been
                // loaded.
                AppUtils.startActivityForResult(this, SystemMessageActivity.class, requestCode);
                break;
            case R.id.rl_feedback:
                AppUtils.startActivity(this, FeedbackActivity.class);
                break;
            case R.id.rl_customerPhone:
                AppUtils.callPhone(customerPhone, this);
                break;
            case R.id.btn_loginOut:
                logout();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // An empty count takes the hide branch of showNewMessageCount.
            showNewMessageCount("");
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /**
     * 注销方法
     */
    public void logout() {
        // The push token is unbound before the logout request goes out.
        PushTokenUploader.unbind(AppUtils.getToken());
        // With a null context and a null callback, the reply is not handled at all.
        NetWorkRequestUtils.sendRequest(null, "logout", null, null);
        // This activity is not finished here, so it stays on the back stack under LoginActivity.
        AppUtils.startActivity(this, LoginActivity.class);
    }

    /**
     * 显示消息数量红点
     * @param newMessageCount 新消息数量
     */
    private void showNewMessageCount(String newMessageCount) {
        // A null or empty count hides the badge.
        if (TextUtils.isEmpty(newMessageCount)) {
            tvNewMessageCount.setVisibility(View.GONE);
        } else {
            // Integer.valueOf throws NumberFormatException on non-numeric text, and nothing here
            // catches it.
            int count = Integer.valueOf(newMessageCount);
            if (count > 0) {
                tvNewMessageCount.setVisibility(View.VISIBLE);
            } else {
                // Zero or negative counts return without changing visibility, so the badge keeps
                // whatever state it had.
                return;
            }
            tvNewMessageCount.setText(String.valueOf(count));
            // Counts 1 to 9 use red_rang, 10 to 98 use red_rang_ellipse2, and 99 or more use
            // red_rang_ellipse3 with the text replaced by "99+". For example, 98 shows "98" and 99
            // shows "99+".
            if(count < 10){
                tvNewMessageCount.setBackground(AppContext.get().getResources().getDrawable(R.drawable.red_rang));
            }else if(count >= 10 && count <99){
                tvNewMessageCount.setBackground(AppContext.get().getResources().getDrawable(R.drawable.red_rang_ellipse2));
            }else{
                tvNewMessageCount.setBackground(AppContext.get().getResources().getDrawable(R.drawable.red_rang_ellipse3));
                tvNewMessageCount.setText("99+");
            }
        }
    }
}
