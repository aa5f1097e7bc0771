/*
 * Landing screen after an enterprise login. On creation it signs into ImManager, sets NIM
 * status-bar notifications from ImManager's inBackground flag and starts observing messages. From
 * here the user can switch to the personal login, go back, or open the code scanner.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.basic.permission.PermissionHelper;
import com.basic.permission.PermissionRequester;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImManager;
import com.netease.nimlib.sdk.NIMClient;

// 企业扫一扫
public class EnterpriseScanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_scan);
        initViews();
    }

    private void initViews() {
        findViewWithClick(R.id.iv_back, true);
        findViewWithClick(R.id.tv_loginType, true);
        findViewWithClick(R.id.rl_scan, true);
        // 登录
        ImManager.getInstance().login();
        //开启后台监听消息 震动/声音提示
        NIMClient.toggleNotification(ImManager.getInstance().inBackground); // 注册/注销状态栏通知
        //注册新消息提醒
        ImManager.getInstance().observeMessages(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int ID = v.getId();
        if (ID == R.id.tv_loginType) {
            AppUtils.openActivity(this, LoginActivity.class);
            // Finished after opening LoginActivity, so this screen does not stay behind it.
            finish();
        } else if (ID == R.id.iv_back) {
            onBackPressed();
        } else if (ID == R.id.rl_scan) {
            PermissionRequester.PermissionRequest request = getTools().createRequest();
            request.setPermissions(PermissionHelper.getCameraPermissions());
            // The scanner opens only when every camera permission is granted; a denial does
            // nothing here.
            request.request((allGranted, deniedPermissions) -> {
                if (allGranted) {
                    AppUtils.openActivity(this, ErWeiMaScanActivity.class);
                }
            });
        }
    }

    /* 监听按钮 */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Delegates unchanged, so the double-press exit of EnterpriseLoginActivity does not apply
        // on this screen.
        return super.onKeyUp(keyCode, event);
    }

}
