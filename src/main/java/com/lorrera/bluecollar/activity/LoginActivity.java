/*
 * Runs the phone-number and SMS-code login screen. Creating it first ends any existing session: it
 * sends a server logout, logs out of IM, clears the login token and two cached values, and resets
 * the main tab indices. It then wires the inputs, pre-filling the phone field with the last login
 * name. The code button starts a 60-second countdown and requests an SMS code, while the login
 * button validates both fields and passes them to LoginRequester. The back key needs two presses
 * within 2 seconds to move the task to the background, and every static launch helper funnels into
 * LoginHelper.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.login.LoginRequester;
import com.lorrera.bluecollar.utils.AppCache;
import com.lorrera.bluecollar.utils.AppConfig;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImManager;
import com.lorrera.bluecollar.utils.LoginHelper;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.ServiceFactory;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.util.HashMap;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

    private EditText phoneEdit;// 手机号码
    private EditText codeEdit;// 验证码
    private Button getCodeButton;
    public static boolean loggedOut = false;
    /**
     * Last phone number read from the input; both login and sendVerificationCode overwrite it
     * before checking it.
     */
    private String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runs before initViews on every creation, so opening this screen always clears the
        // current session first.
        logout();
        initViews();
    }

    private void initViews() {
        getCodeButton = (Button) findViewWithClick(R.id.btn_getVerificationCode, true);
        codeEdit = (EditText) findView(R.id.et_verificationCode);
        phoneEdit = (EditText) findView(R.id.et_phoneNumber);
        findViewWithClick(R.id.btn_login, true);
        findViewWithClick(R.id.tv_loginType, true);
        findViewWithClick(R.id.tv_loginKMAgreement, true);
        findViewWithClick(R.id.tv_loginOneKey, true);
        phoneEdit.setText(PreferenceUtils.getLoginUserName());
        // smsCodeHelper is assigned only here, so login must not run before initViews.
        smsCodeHelper = new LoginRequester(this);
    }

    /**
     * 登录
     */
    private void login() {
        String verificationCode = codeEdit.getText().toString().trim();//验证码
        String phone = phoneEdit.getText().toString().trim();//手机号码
        this.phoneNumber = phone;
        // Only emptiness and a length of exactly 11 are checked, not the characters: "1380013800"
        // (10 chars) is rejected, while any 11 characters pass.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
            ToastUtils.showShortToast("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(verificationCode)) {
            ToastUtils.showShortToast("请输入正确的验证码");
            return;
        }
        // A non-empty code must be exactly 6 characters; "12345" fails here with a different toast
        // from the empty case.
        if (verificationCode.length() != 6) {
            ToastUtils.showShortToast("验证码错误");
            return;
        }
        HashMap<String, String> p = new HashMap<>();
        p.put("mobile_phone", phone);
        p.put("validate_code", verificationCode);
        p.put("thirdtype", "1");
        smsCodeHelper.requestLogin(p, new LoginRequester.Callback() {

            // Nothing happens here on finish; the shown code only reports errors, as a toast.
            @Override
            public void onFinish() {
            }

            // Shows the message passed back by LoginRequester.
            @Override
            public void onError(String msg) {
                ToastUtils.showShortToast(msg);
            }
        });
    }

    private LoginRequester smsCodeHelper;
    /**
     * Time of the first back press in the current two-press window; 0 after an exit.
     */
    private long lastBackTime;//上一次点击返回的时间
    /**
     * Number of back presses counted in the current window, either 0 or 1.
     */
    private int exitPressCount;//退出按键的次数

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_getVerificationCode://获取验证码
                sendVerificationCode();
                break;
            case R.id.btn_login://登录
                login();
                break;
            case R.id.tv_loginType://企业登录
                // Finishes this screen after opening enterprise login, so back does not return
                // here.
                AppUtils.openActivity(this, EnterpriseLoginActivity.class);
                finish();
                break;
            case R.id.tv_loginKMAgreement://用户协议
                Intent intent = new Intent(LoginActivity.this, PrivacyContentActivity.class);
                // The agreement screen receives privacy_type "service" as an extra.
                intent.putExtra("privacy_type", "service");
                startActivity(intent);
                break;
        }
    }

    /**
     * 请求验证码
     */
    private void sendVerificationCode() {
        // With no network, neither the countdown nor the request starts. Otherwise a valid number
        // first starts a 60-second countdown on getCodeButton, then sends the code request for
        // that number.
        if (AppUtils.isNetworkAvailable()) {
            phoneNumber = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                ToastUtils.showShortToast("请输入正确的手机号");
                return;
            }
            //获取验证码倒计时
            ServiceFactory.getInstance().createCountdownHelper().start(this, 60, getCodeButton);
            //获取验证码网络请求
            ServiceFactory.getInstance().createSecondaryHelper().sendVerifyCode(this, phoneNumber);
        } else {
            ToastUtils.showShortToast("网络不给力，请稍候再试！");
        }
    }


    /**
     * 退出登录
     */
    private void logout() {
        // Fire-and-forget request with null context, params and callback; the local clearing below
        // does not wait for it.
        NetWorkRequestUtils.sendRequest(null, "logout", null, null);
        ImManager.getInstance().logout();//退出登录
        PreferenceUtils.setLoginType(false);
        PreferenceUtils.setLoginToken("");
        // Clears the cached values under keys "8" and "5" by writing empty strings.
        AppCache.putCached("8", "");
        AppCache.putCached("5", "");
        // Tab indices go back to 0 so the main screen opens on its first tab after the next login.
        AppConfig.mainTabSubIndex = 0;
        AppConfig.mainTabIndex = 0;
        HomePageFragment.cashUrl = "";
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            hideSoftInput();
            // Trace: a press at t=0 sets the count to 1 and shows the toast. A press at t=1500 ms
            // (under 2000) resets the state and backgrounds the task. A press at t=2500 ms instead
            // takes the else branch, which restarts the window as if it were the first press.
            if (exitPressCount == 0) {
                lastBackTime = System.currentTimeMillis();
                exitPressCount++;
                ToastUtils.showShortToast("再按一次退出快米工作");
            } else if (exitPressCount > 0 && System.currentTimeMillis() - lastBackTime < 2000) {
                exitPressCount = 0;
                lastBackTime = 0;
                // moveTaskToBack(true) keeps the activity alive in the background rather than
                // finishing it.
                moveTaskToBack(true);
            } else {
                exitPressCount = 0;
                lastBackTime = System.currentTimeMillis();
                exitPressCount++;
                ToastUtils.showShortToast("再按一次退出快米工作");
            }
            // The back key never reaches super.onKeyUp, so this method alone decides what
            // releasing back does.
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Builds the intent from whatever AppUtils.toContext derives from object, with request code 0
     * and no callback.
     */
    public static void launch(Object object, boolean finish) {
        Intent intent = new Intent(AppUtils.toContext(object), LoginActivity.class);
        launchWithCallbackAndFlag(object, intent, 0, finish, null);
    }

    public static void launchForResult(Object object, Intent intent, int requestCode) {
        launchWithCallback(object, intent, requestCode, null);
    }

    public static void launchWithCallback(Object object, Intent intent, int requestCode, LoginRequester.Callback callback) {
        launchWithCallbackAndFlag(object, intent, requestCode, false, callback);
    }

    /**
     * Every launch variant ends here and passes the same five arguments on to LoginHelper.
     */
    public static void launchWithCallbackAndFlag(final Object object, final Intent intent, final int requestCode, final boolean finish, final LoginRequester.Callback callback) {
        LoginHelper.getInstance().login(object, intent, requestCode, finish, callback);
    }

}
