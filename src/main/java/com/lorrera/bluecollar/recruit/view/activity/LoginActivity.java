/*
 * Company login page with two tabs, phone plus SMS code and account plus password, which share two
 * input fields. switchLoginType rewrites hints, icons, input types, length limits and visible
 * views for the chosen tab. The tab asked for through the loginType intent extra is applied after
 * the views are found. Tapping login hands the trimmed inputs to LoginLauncher, which goes through
 * LoginManager; a successful company login finishes this page from there.
 */
package com.lorrera.bluecollar.recruit.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.basic.util.ToastUtils;
import com.lorrera.bluecollar.recruit.R;
import com.lorrera.bluecollar.recruit.utils.VerificationCodeHelper;
import com.lorrera.bluecollar.recruit.utils.login.LoginLauncher;
import com.lorrera.bluecollar.recruit.view.base.BaseActivity;

/**
 * 企业登录页.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Kept across tab switches, so returning to the account tab keeps the last shown or hidden
     * password state.
     */
    private boolean passwordVisible = false;
    /**
     * 1 is the phone and SMS code tab and 2 the account and password tab; it is also the default
     * when the intent has no loginType.
     */
    private int loginType = 1;

    private TextView phoneTab;
    private TextView accountTab;
    private EditText codeOrPasswordInput;
    private TextView getCodeButton;
    private EditText phoneOrAccountInput;
    private TextView forgetPasswordView;
    private ImageView passwordIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_login);
        initData();
        // Must follow initData, because switchLoginType uses the views found there and would hit
        // null fields otherwise.
        applyRequestedLoginType();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewClicked(View v, int id) {
        super.onClick(v);
        if (id == R.id.ll_enpLoginRegister) {
            openRegister("");
        } else if (id == R.id.tv_enpLoginByPhone) {
            switchLoginType(1);
        } else if (id == R.id.tv_enpLoginByAccount) {
            switchLoginType(2);
        } else if (id == R.id.iv_enpPasswordIcon) {
            togglePasswordVisibility();
        } else if (id == R.id.tv_enpLogin) {
            startLogin();
        } else if (id == R.id.tv_loginKMAgreement) {
            ToastUtils.showToast("用户协议");
        } else if (id == R.id.tv_enpLoginForgetPassword) {
            ToastUtils.showToast("忘记密码");
        } else if (id == R.id.tv_enpLoginGetCode) {
            // Sends a code for the number in the phone field, passing getvcode, and counts down on
            // the get-code button.
            new VerificationCodeHelper().startCountdown(this, phoneOrAccountInput, getCodeButton, "getvcode").sendCode();
        }
    }

    @Override
    public void initData() {
        bindView(R.id.ll_enpLoginRegister, true);
        phoneTab = (TextView) bindView(R.id.tv_enpLoginByPhone, true);
        accountTab = (TextView) bindView(R.id.tv_enpLoginByAccount, true);
        getCodeButton = (TextView) bindView(R.id.tv_enpLoginGetCode, true);
        passwordIcon = (ImageView) bindView(R.id.iv_enpPasswordIcon, true);
        bindView(R.id.tv_loginKMAgreement, true);
        codeOrPasswordInput = (EditText) findViewById(R.id.et_enpVerificationCodeOrPassword);
        phoneOrAccountInput = (EditText) findViewById(R.id.et_enpPhoneNumberOrAccount);
        bindView(R.id.tv_enpLogin, true);
        forgetPasswordView = (TextView) bindView(R.id.tv_enpLoginForgetPassword, true);
    }

    private void applyRequestedLoginType() {
        // LoginManager.switchLoginMode puts 1 or 2 here; without the extra the current loginType,
        // 1, is used.
        switchLoginType(getIntent().getIntExtra("loginType", loginType));
    }

    /**
     * The phoneNumber extra is added only for a non-empty code; the click handler passes an empty
     * string, so it is not set from there. The request code is 100.
     */
    private void openRegister(String code) {
        Intent intent = new Intent(this, RegisterActivity.class);
        if (!TextUtils.isEmpty(code)) {
            intent.putExtra("phoneNumber", code);
        }
        startActivityForResult(intent, 100);
    }

    /**
     * Visibility values are the platform's 0 for visible and 8 for gone, and input types 1, 2 and
     * 3 are the text, number and phone classes. Example: newType 2 shows the eye icon and the
     * forget-password link, hides get-code, and limits the fields to 30 and 18 characters; newType
     * 1 limits them to 11 and 6.
     */
    private void switchLoginType(int newType) {
        loginType = newType;
        boolean isPasswordMode = (loginType == 2);
        phoneTab.setTextColor(getResources().getColor(isPasswordMode ? R.color.color_999999 : R.color.color_333333));
        accountTab.setTextColor(getResources().getColor(isPasswordMode ? R.color.color_333333 : R.color.color_999999));
        phoneOrAccountInput.setHint(isPasswordMode ? "请输入用户名" : "请输入手机号");
        codeOrPasswordInput.setHint(isPasswordMode ? "请输入密码" : "请输入验证码");
        phoneTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, isPasswordMode ? 0 : R.mipmap.activity_piece_icon);
        accountTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, isPasswordMode ? R.mipmap.activity_piece_icon : 0);
        codeOrPasswordInput.setCompoundDrawablesRelativeWithIntrinsicBounds(isPasswordMode ? R.mipmap.login_key_icon : R.mipmap.login_phone_code, 0, 0, 0);
        getCodeButton.setVisibility(isPasswordMode ? 8 : 0);
        passwordIcon.setVisibility(isPasswordMode ? 0 : 8);
        phoneOrAccountInput.setInputType(isPasswordMode ? 1 : 3);
        codeOrPasswordInput.setInputType(isPasswordMode ? 1 : 2);
        // The password is masked only in account mode while passwordVisible is false; phone mode
        // always shows the code.
        codeOrPasswordInput.setTransformationMethod(isPasswordMode && !passwordVisible
                ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
        phoneOrAccountInput.setFilters(new InputFilter[]{isPasswordMode ? new InputFilter.LengthFilter(30) : new InputFilter.LengthFilter(11)});
        codeOrPasswordInput.setFilters(new InputFilter[]{isPasswordMode ? new InputFilter.LengthFilter(18) : new InputFilter.LengthFilter(6)});
        forgetPasswordView.setVisibility(isPasswordMode ? 0 : 8);
    }

    /**
     * Flips passwordVisible and applies the matching eye icon and mask at once; a later tab switch
     * reapplies the mask from the same flag.
     */
    private void togglePasswordVisibility() {
        if (passwordVisible) {
            passwordVisible = false;
            passwordIcon.setImageDrawable(getResources().getDrawable(R.mipmap.enp_eye_off));
            codeOrPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            passwordVisible = true;
            passwordIcon.setImageDrawable(getResources().getDrawable(R.mipmap.enp_eye_on));
            codeOrPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    private void startLogin() {
        ToastUtils.showToast("登录");
        // Phone mode passes the phone and the SMS code, account mode the account and the password.
        String secret = codeOrPasswordInput.getText().toString().trim();
        // isJob is false and loginCode is -1; since this is a LoginActivity, the credential
        // fallback in LoginManager posts these fields instead of reopening the page.
        LoginLauncher.launchLogin(LoginActivity.this, false, phoneOrAccountInput.getText().toString().trim(),
                loginType == 2 ? secret : "", loginType == 2 ? "" : secret, -1);
    }

}
