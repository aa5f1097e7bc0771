/*
 * Lets the user change a bound phone number. onCreate inflates the layout, initViews binds the two
 * inputs and two buttons, and loadPhoneNumber fills in the number passed in the launching Intent.
 * Taps reach onClick, which sends the code button to requestVerificationCode and the submit button
 * to submitPhoneNumber. Both methods overwrite the shared phoneNumber field from the input. When
 * the submit response succeeds, its callback reads that field again and returns it to the caller
 * through setResult before finishing.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ServiceFactory;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberEditActivity extends BaseActivity {
    private EditText verificationCodeEdit; // 验证码输入框
    private EditText phoneNumberEdit;      // 手机号输入框
    private Button verificationButton;    // 点击获取验证码按钮
    /**
     * Starts as an empty string. loadPhoneNumber replaces it with the Intent extra, which may be
     * null, and each later button tap replaces it with whatever the input holds at that moment.
     */
    private String phoneNumber = "";      // 存储用户输入的手机号

    /**
     * 请求发送验证码的方法
     * 验证手机号格式，调用接口发送验证码
     */
    private void requestVerificationCode() {
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showShortToast("网络不给力，请稍候再试！");
            return;
        }
        // 获取用户输入的手机号
        phoneNumber = phoneNumberEdit.getText().toString();
        // 验证手机号合法性（非空且长度11位）
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
            showMessageDialog("请输入正确的手机号码");
            return;
        }
        // 开始倒计时（60秒，绑定验证码按钮）
        ServiceFactory.getInstance().createCountdownHelper().start(this, 60, verificationButton);
        // 调用验证码服务发送验证码
        ServiceFactory.getInstance().createSecondaryHelper().sendVerifyCode(this, phoneNumber);
    }

    /**
     * 加载并显示手机号
     * 设置标题并从Intent中获取传入的手机号，填充到输入框
     */
    private void loadPhoneNumber() {
        setTitleText("修改手机号码");
        // 从Intent中获取传入的手机号
        Intent it = getIntent();
        // getStringExtra returns null when the extra is absent. TextUtils.isEmpty below accepts
        // null, so the cursor step is simply skipped in that case.
        phoneNumber = it.getStringExtra("phoneNumber");
        phoneNumberEdit.setText(phoneNumber);
        // 手机号不为空时，将光标置于末尾
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumberEdit.setSelection(phoneNumber.length());
        }
    }

    /**
     * 初始化页面视图并设置点击事件
     */
    private void initViews() {
        initTitleBar(); // 初始化标题栏
        // 获取并设置验证码按钮的点击事件
        verificationButton = (Button) findViewWithClick(R.id.btn_getVerificationCode, true);
        // 获取验证码输入框
        verificationCodeEdit = (EditText) findView(R.id.et_verificationCode);
        // 获取手机号输入框
        phoneNumberEdit = (EditText) findView(R.id.et_phoneNumber);
        // 获取并设置提交按钮的点击事件
        findViewWithClick(R.id.btn_submit, true);
    }

    /**
     * 提交手机号修改请求
     * 验证手机号和验证码合法性，调用接口修改手机号
     */
    private void submitPhoneNumber() {
        // 获取验证码并去空格
        String verificationCode = verificationCodeEdit.getText().toString().trim();
        // 获取手机号并去空格
        phoneNumber = phoneNumberEdit.getText().toString().trim();

        // 验证手机号合法性
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
            showMessageDialog("请输入正确的手机号码");
            return;
        }
        // 验证验证码合法性（非空且长度6位）
        if (TextUtils.isEmpty(verificationCode) || verificationCode.length() != 6) {
            showMessageDialog("请输入6位验证码");
            return;
        }
        // 显示加载中提示
        showLoadingDialog("保存中...");
        // 参数
        HashMap<String, String> params = new HashMap<>();
        // 手机号
        params.put("mobile", phoneNumber);
        // 验证码
        params.put("vcode", verificationCode);
        // 发送修改手机号请求
        NetWorkRequestUtils.sendRequest(this, "change_mobile", params, new NetWorkRequestUtils.ResultCallback() {
            // The loading dialog shown above is closed in the finally block below, whether the
            // response is a success, a failure message or unreadable JSON.
            @Override
            public void onResult(String response) {
                // getBoolean throws JSONException when success is missing or cannot be read as a
                // boolean, and the same applies to getString for msg. The catch logs it, the
                // dialog still closes and the page stays open. On success, phoneNumber is read at
                // the moment the response arrives.
                try {
                    // 解析响应结果
                    JSONObject body = new JSONObject(response);
                    // 根据返回结果处理
                    if (body.getBoolean("success")) {
                        // 提交成功
                        Intent it = new Intent();
                        // 传递新手机号
                        it.putExtra("phoneNumber", phoneNumber);
                        // 设置回调
                        setResult(RESULT_OK, it);
                        // 标记个人中心为需要刷新状态
                        MyCenterFragment.needRefresh = true;
                        // 关闭当前页面
                        finish();
                    } else {
                        // 提交失败，显示提示
                        String msg = body.getString("msg");
                        ToastUtils.showShortToast(msg);
                    }
                } catch (JSONException e) {
                    AppLog.logException(e.getLocalizedMessage());
                } finally {
                    // 关闭加载中提示
                    dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // 关闭当前页面
        finish();
    }

    /**
     * Only delegates to the base class; no request code is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 点击获取验证码
            case R.id.btn_getVerificationCode:
                requestVerificationCode();
                break;
            // 点击提交按钮
            case R.id.btn_submit:
                submitPhoneNumber();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_phone_number_edit);
        initViews();    // 初始化视图
        loadPhoneNumber(); // 加载手机号
    }
}
