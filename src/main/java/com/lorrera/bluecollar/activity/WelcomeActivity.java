package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.basic.permission.PermissionHelper;
import com.basic.permission.PermissionRequester;
import com.basic.tools.basic.BasicActivity;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.widget.PrivacyDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BasicActivity {

    /**
     * 程序一安装就打开，则调用接口回传日志数据
     */
    private void reportInstall() {
        // 检测标记
        boolean has_flag = PreferenceUtils.isInstallOpenedApp();
        // The flag is set only after the server reports success, so a failed upload is sent again
        // on the next launch.
        if (!has_flag) {
            // 上传日志
            NetWorkRequestUtils.sendRequest(this, "add_install_log",
                    null, str -> {
                        try {
                            JSONObject json = new JSONObject(str);
                            if (json.optBoolean("success")) {
                                PreferenceUtils.setInstallOpenedApp(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
        }
    }

    private void requestPermissions() {
        PermissionRequester.PermissionRequest request = getTools().createRequest();
        request.setPermissions(PermissionHelper.getStoragePermissions());
        // Navigation waits for storage to be granted; the second request, with its rationale
        // turned off, then moves on to jumpNext whatever its result.
        request.request((granted, permissions) -> {
            if (granted) {
                PermissionRequester.PermissionRequest r = getTools().createRequest();
                r.setShowRationale(false);
                r.setPermissions(PermissionHelper.getRequiredPermissions(true));
                r.request((granted1, permissions1) -> jumpNext());
            }
        });
    }

    private void checkPrivacy() {
        boolean shown = PreferenceUtils.isPrivacyPolicyAccepted();
        if (!shown) {
            PrivacyDialog dialog = new PrivacyDialog(this);
            // The choice is saved either way: declining closes the screen, while accepting closes
            // the dialog and goes on to the permission requests.
            dialog.setListener(accepted -> {
                PreferenceUtils.setPrivacyPolicy(accepted);
                if (accepted) {
                    dialog.dismiss();
                    requestPermissions();
                } else {
                    finish();
                }
            });
            dialog.show();
        } else {
            requestPermissions();
        }
    }

    /**
     * 显示版权信息
     */
    private void showVersion(){
        TextView textView = findViewById(R.id.tv_version);
        if (null == textView) {
            return;
        }
        // The year comes from the current date formatted with the "yyyy" pattern.
        String copyright = "by示例招聘\n©" + AppUtils.getCurrentDate("yyyy") + "Example Recruit";
        textView.setText(copyright);
    }

    private void jumpNext() {
        // Navigation runs one second later, posted on a Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stays true for the guide and main routes and on any exception, so this screen
                // closes; only the login route leaves it open.
                boolean is_finish = true;
                try {
                    boolean flag = PreferenceUtils.isGuideFlag();
                    if (!flag) {
                        AppUtils.startActivity(WelcomeActivity.this, GuideActivity.class);
                    } else {
                        String token = PreferenceUtils.getLoginToken();
                        if (!TextUtils.isEmpty(token)) {
                            AppUtils.startActivity(WelcomeActivity.this, MainActivity.class);
                        } else {
                            is_finish = false;
                            // 启动登录界面
                            LoginActivity.launch(WelcomeActivity.this, true);
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e.getLocalizedMessage());
                } finally {
                    if (is_finish) {
                        finish();
                    }
                }
            }
        }, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        showVersion();
        // A MAIN/LAUNCHER intent on a task where this is not the root activity makes this extra
        // welcome screen close itself.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return; // finish()之后该活动会继续执行后面的代码，加return避免可能的exception
            }
        }
        checkPrivacy();
        // The install report starts next to the consent flow and does not wait for it.
        reportInstall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen repeats the permission requests, but only after consent has
        // been saved.
        if (PreferenceUtils.isPrivacyPolicyAccepted()) {
            requestPermissions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
