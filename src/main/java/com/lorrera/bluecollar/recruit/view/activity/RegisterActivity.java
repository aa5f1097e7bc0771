/*
 * Company registration form that validates the fields in order and posts them as a
 * company_register request, finishing on success. A phone number passed in the phoneNumber extra
 * pre-fills the phone field, and the get-code button sends an SMS code for that field. imgCodeMode
 * decides whether the image code row or the SMS code row shows, and which of the two codes
 * validateInput checks.
 */
package com.lorrera.bluecollar.recruit.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.basic.switchapp.LaunchCallback;
import com.basic.switchapp.SwitchAppHelper;
import com.basic.util.ToastUtils;
import com.lorrera.bluecollar.recruit.R;
import com.lorrera.bluecollar.recruit.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.recruit.utils.VerificationCodeHelper;
import com.lorrera.bluecollar.recruit.view.base.BaseActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业注册页.
 */
public class RegisterActivity extends BaseActivity {
    private EditText companyNameInput;
    private TextView callingView;
    private EditText contactInput;
    private EditText phoneInput;
    private RelativeLayout imgCodeLayout;
    private EditText imgCodeInput;
    private RelativeLayout messageCodeLayout;
    private EditText messageCodeInput;
    private TextView getCodeButton;
    private EditText accountInput;
    private EditText passwordInput;
    /**
     * Starts false, so the SMS code row is shown and checked and the image code row is hidden.
     */
    private boolean imgCodeMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_register);
        initData();
        // Runs after initData because it uses the layouts and the phone field found there.
        setupCodeLayout();
    }

    @Override
    public void onViewClicked(View v, int id) {
        // Clicks on the industry row and the image code view pass through without action; only
        // get-code and publish do something.
        if (id != R.id.ll_enpRegisterCalling && id != R.id.iv_enpRegisterImgCode) {
            if (id == R.id.tv_enpRegisterGetCode) {
                requestVerificationCode();
            } else if (id == R.id.tv_enpRegisterPublish) {
                submitRegistration();
            }
        }
    }

    @Override
    public void initData() {
        companyNameInput = (EditText) findViewById(R.id.et_enpRegisterCompanyName);
        bindView(R.id.ll_enpRegisterCalling, true);
        callingView = findViewById(R.id.tv_enpRegisterCalling);
        contactInput = findViewById(R.id.et_enpRegisterContact);
        phoneInput = findViewById(R.id.et_enpRegisterPhoneNumber);
        imgCodeLayout = findViewById(R.id.rl_enpRegisterImgCodeLayout);
        ImageView imgCodeView = (ImageView) bindView(R.id.iv_enpRegisterImgCode, true);
        imgCodeInput = findViewById(R.id.et_enpRegisterImgCode);
        messageCodeLayout = findViewById(R.id.rl_enpRegisterMessageCodeLayout);
        messageCodeInput = findViewById(R.id.et_enpRegisterMessageCode);
        getCodeButton = (TextView) bindView(R.id.tv_enpRegisterGetCode, true);
        accountInput = findViewById(R.id.et_enpRegisterAccount);
        passwordInput = findViewById(R.id.et_enpRegisterPassword);
        bindView(R.id.tv_enpRegisterPublish, true);
    }

    private void setupCodeLayout() {
        // Exactly one of the two code rows is visible at a time.
        imgCodeLayout.setVisibility(imgCodeMode ? View.VISIBLE : View.GONE);
        messageCodeLayout.setVisibility(imgCodeMode ? View.GONE : View.VISIBLE);
        String phone = getIntent().getStringExtra("phoneNumber");
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
        }
    }

    private void requestVerificationCode() {
        // Counts down on the get-code button and sends a code for the phone field, passing
        // getvcode.
        new VerificationCodeHelper().startCountdown(this, phoneInput, getCodeButton, "getvcode").sendCode();
    }

    private void submitRegistration() {
        // launch runs before validation, so it is called on every submit attempt, even when
        // the input is rejected.
        SwitchAppHelper.getInstance().getAppLauncher().launch(this, new LaunchCallback() {
        });
        // Returning here means an invalid form sends nothing; the failing field's toast has
        // already been shown.
        if (!validateInput()) {
            return;
        }
        // Values go out as typed, without trimming.
        HashMap<String, String> params = new HashMap<>();
        params.put("company_name", companyNameInput.getText().toString());
        params.put("calling", callingView.getText().toString());
        params.put("contact", contactInput.getText().toString());
        params.put("mobile_phone", phoneInput.getText().toString());
        params.put("validate_code", messageCodeInput.getText().toString());
        params.put("user_id", accountInput.getText().toString());
        params.put("password", passwordInput.getText().toString());
        // On success a toast shows and the page finishes; otherwise the server msg shows, and a
        // body that is not JSON only prints the stack trace.
        NetWorkRequestUtils.sendRequest(this, "company_register", params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    ToastUtils.showToast("账号创建成功");
                    finish();
                } else {
                    ToastUtils.showToast(json.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Checks the fields top to bottom and toasts the first failure, returning false. Only
     * emptiness is checked, except for the phone, which must be exactly 11 characters, so a
     * 10-digit number fails. True is returned only when every check passes and the password is
     * non-empty.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(companyNameInput.getText().toString())) {
            ToastUtils.showToast("请输入正确的企业名称");
            return false;
        } else if (TextUtils.isEmpty(callingView.getText().toString())) {
            ToastUtils.showToast("请选择所属行业");
            return false;
        } else if (TextUtils.isEmpty(contactInput.getText().toString())) {
            ToastUtils.showToast("请输入联系人");
            return false;
        } else {
            String phone = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                ToastUtils.showToast("请输入正确的手机号");
                return false;
            } else if (imgCodeMode) {
                if (TextUtils.isEmpty(imgCodeInput.getText().toString())) {
                    ToastUtils.showToast("请输入正确的图形验证码");
                    return false;
                }
            } else if (TextUtils.isEmpty(messageCodeInput.getText().toString())) {
                ToastUtils.showToast("请输入正确的短信验证码");
                return false;
            }
            if (TextUtils.isEmpty(accountInput.getText().toString())) {
                ToastUtils.showToast("用户名为6~30数字、字母");
                return false;
            } else if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                return true;
            } else {
                ToastUtils.showToast("密码为6~18位字母与数字组合");
                return false;
            }
        }
    }
}
