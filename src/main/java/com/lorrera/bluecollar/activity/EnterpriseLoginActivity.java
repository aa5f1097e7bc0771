/*
 * Signs in an enterprise account. login() checks the trimmed account and password and posts them
 * to "company_login"; on success, clearSession wipes the previous session before handleLoginData
 * stores the new token and IM fields, logs into ImManager and opens EnterpriseScanActivity. The
 * same screen can switch to the personal login and save a bundled QR image into the device
 * gallery. A quick double press of key code 4 moves the task to the back.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppCache;
import com.lorrera.bluecollar.utils.AppFilePaths;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImManager;
import com.lorrera.bluecollar.utils.ImageUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONObject;

// 企业端登录
public class EnterpriseLoginActivity extends BaseActivity {
    private EditText accountEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eneterprise_login);
        initViews();
        initData();
    }

    private void initViews() {
        accountEdit = (EditText) findView(R.id.et_enterpriseAccount);
        passwordEdit = (EditText) findView(R.id.et_enterprisePassword);
        findViewWithClick(R.id.btn_login, true);
        // 前往登录
        findViewWithClick(R.id.tv_loginType, true);
        // 企业二维码
        ImageView enterpriseQRCode = (ImageView) findView(R.id.iv_enterpriseQRCode);

        // 保存企业二维码
        Button enterpriseSave = (Button) findViewWithClick(R.id.btn_enterpriseSave, true);
    }

    private void initData() {
    }

    /**
     * Together these track the double-press exit: the number of presses in the current window and
     * when that window began.
     */
    private int exitPressCount;
    private long lastBackTime;

    /* 监听按钮 */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The first press arms a 2000 ms window, and a second press inside it resets both fields
        // and moves the task to the back without finishing. Example: presses at 0 and 1500 ms
        // exit; presses at 0 and 2500 ms reach the last branch, which rearms the window with a
        // count of 1.
        if (4 == keyCode) {
            hideSoftInput();
            if (exitPressCount == 0) {
                lastBackTime = System.currentTimeMillis();
                exitPressCount++;
                ToastUtils.showShortToast("再按一次退出示例应用");
            } else if (exitPressCount > 0 && System.currentTimeMillis() - lastBackTime < 2000) {
                exitPressCount = 0;
                lastBackTime = 0;
                moveTaskToBack(true);
            } else {
                exitPressCount = 0;
                lastBackTime = System.currentTimeMillis();
                exitPressCount++;
                ToastUtils.showShortToast("再按一次退出示例应用");
            }
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /********************************************** EventListener **********************************************/

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int ID = v.getId();
        // 前往登录
        if (ID == R.id.tv_loginType) {
            // 游客进入
            if (TextUtils.isEmpty(PreferenceUtils.getLoginToken())) {
                // An empty stored token means there is no personal session, so the login screen
                // opens; with a token, this screen just finishes and reveals the activity beneath.
                LoginActivity.launch(this, true);
            } else {
                // 登录过的
                finish();
            }
        } else if (ID == R.id.btn_login) {
            login();
        } else if (ID == R.id.btn_enterpriseSave) {
            // 保存二维码
            saveQrCode();
        }
    }

    /**
     * Called only after company_login succeeds and before handleLoginData. It sets the stored
     * token to an empty string, so running it afterwards would wipe the new token.
     */
    private void clearSession() {
        // 注销
        NetWorkRequestUtils.sendRequest(null, "logout", null, null);
        ImManager.getInstance().logout();
        PreferenceUtils.setLoginType(false);
        PreferenceUtils.setLoginToken("");
        // 保存的消息记录
        AppCache.putCached("8", "");
        AppCache.putCached("5", "");
    }

    private void login() {
        // 用户名
        String account = accountEdit.getText().toString().trim();
        // 密码
        String password = passwordEdit.getText().toString().trim();
        // 验证
        if (TextUtils.isEmpty(account)) {
            // The checks stop at the first empty field, and whitespace-only input counts as empty
            // because both values were trimmed.
            showMessageDialog("请输入账号");
            return;
        }
        // 验证
        if (TextUtils.isEmpty(password)) {
            showMessageDialog("请输入正确的密码");
            return;
        }
        // 构造params
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", account);
        params.put("password", password);
        // 加载框
        showLoadingDialog("登录中...");
        // Whatever the response, the finally block dismisses the dialog; a malformed reply is only
        // logged and leaves the user on this screen.
        NetWorkRequestUtils.sendRequest(this, "company_login", params,
                new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String content) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // optBoolean reads a missing "success" as false, so such a reply shows
                            // the "msg" toast, which is empty when that key is missing too.
                            if (jsonObject.optBoolean("success")) {
                                // 清除session
                                clearSession();
                                // 登录成功
                                AppLog.logRemote("登录成功...");
                                JSONObject data = jsonObject.optJSONObject("data");
                                handleLoginData(data);
                            } else {
                                ToastUtils.showShortToast(jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            AppLog.logException(e.getLocalizedMessage());
                        } finally {
                            dismissLoadingDialog();
                        }
                    }
                }, "1");
    }

    // 保存二维码
    private void saveQrCode() {
        // The file name is fixed, so each save overwrites the previous copy in
        // AppFilePaths.imageDir.
        File file = new File(AppFilePaths.imageDir + "/enterprise_code.jpg");
        // 将Drawable转换成Bitmap
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.enterprise_login_qr_code);
        boolean result = ImageUtils.saveBitmap(bitmap, file);
        if (!result) {
            ToastUtils.showShortToast("二维码保存失败");
            return;
        }
        // 把文件插入到系统图库
        try {
            // A FileNotFoundException here is only printed; the scan broadcast and the success
            // toast still follow.
            MediaStore.Images.Media.insertImage(getApplication().getContentResolver(),
                    file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 通知图库更新
        Uri uri = Uri.fromFile(file);
        // The media-scanner broadcast for the file Uri asks the gallery to index the saved file.
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        getApplication().sendBroadcast(scannerIntent);

        ToastUtils.showShortToast("二维码已保存到手机");
    }

    // 处理数据
    private void handleLoginData(JSONObject data) {
        // 登录标志
        PreferenceUtils.setLoginType(true);
        // 登录Token
        String loginToken = data.optString("token");
        // 存储
        PreferenceUtils.setLoginToken(loginToken);
        // rong_data is optional; when it is absent, the previously stored IM signature,
        // identifier, name and head stay as they were, and ImManager login still runs. Keys
        // missing inside it are stored as empty strings, since optString returns "" for them.
        JSONObject rongData = data.optJSONObject("rong_data");
        if (rongData != null) {
            // signature
            PreferenceUtils.setNeteaseIMUserSig(rongData.optString("qcloud_usersig"));
            // user identifier
            PreferenceUtils.setNeteaseIMUserId(rongData.optString("qcloud_identifier"));
            // user name
            PreferenceUtils.setResumeUserName(rongData.optString("rong_name"));
            // user head
            PreferenceUtils.setUserHead(rongData.optString("rong_photo"));
        }
        // 登录并监听消息
        ImManager.getInstance().login();
        // 跳转扫一扫界面
        AppUtils.openActivity(this, EnterpriseScanActivity.class);
        // 提示
        ToastUtils.showShortToast("登录成功");
    }


}
