/*
 * Shows a form for real name, sex, birth date and education, prefilled from a JSON string passed
 * in the launching intent under "basicData". Sex and education each keep a display label as the
 * view's text and a code as its tag. fillFromJson sets both from the incoming JSON, and submit
 * sends the codes, the name and the birthday text to "save_person". validateInput must pass before
 * any request is sent, and a successful save returns RESULT_OK to the caller and closes the page.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.OptionPickerHelper;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费申请——完善信息页面
 */
public class PerfectInformationActivity extends BaseActivity {

    /**
     * Sex and education carry a label as text and a code as tag, while the birthday view uses only
     * its text.
     */
    private TextView sexText, birthdayText, eduText; //性别，出生年月，学历
    private EditText nameEdit;//真实姓名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_information);
        initViews();
        initData();
    }

    private void initViews() {
        initTitleBar();
        eduText = (TextView) findView(R.id.tv_edu);
        sexText = (TextView) findView(R.id.tv_sex);
        birthdayText= (TextView) findView(R.id.tv_birthday);
        nameEdit = (EditText) findView(R.id.et_name);

        findViewWithClick(R.id.rl_sex, true);
        findViewWithClick(R.id.rl_edu, true);
        findViewWithClick(R.id.rl_birthday, true);
        findViewWithClick(R.id.btn_submit, true);
        findViewWithClick(R.id.btn_cancel, true);

    }

    private void initData() {
        String basicData = getIntent().getStringExtra("basicData");
        setTitleText("免费申请");
        fillFromJson(basicData);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden first, so it is not left open over a picker or over the next
        // screen after a click.
        hideSoftInput();
        switch (v.getId()) {
            case R.id.rl_sex:
                // The picker is handed the target TextView itself, and the chosen option is shown
                // in that view.
                OptionPickerHelper.getInstance().showOptionPicker(this, sexText, "3", "性别");
                break;
            case R.id.rl_birthday:
                OptionPickerHelper.getInstance().showPicker(this, birthdayText ,1, "1", "出生日期");
                break;
            case R.id.rl_edu:
                OptionPickerHelper.getInstance().showOptionPicker(this, eduText, "4", "学历");
                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.btn_cancel:
                finish();
                break;


        }
    }

    /**
     * Only forwards to BaseActivity, because this page starts no activity for a result of its own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 接收从其他Activity传递而来的JSON数据，填充控件内容
     */
    private void fillFromJson(String json) {
        // A missing or empty extra leaves every field blank. optString yields "" for any absent
        // key, so a partial object blanks only those fields. Malformed JSON fails in the
        // constructor, is logged, and fills nothing.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject dataObject = new JSONObject(json);
                nameEdit.setText(dataObject.optString("user_name"));
                sexText.setText(dataObject.optString("sex_text"));
                sexText.setTag(dataObject.optString("sex"));
                birthdayText.setText(dataObject.optString("birthday"));
                eduText.setText(dataObject.optString("degree_text"));
                eduText.setTag(dataObject.optString("degree_id"));
            } catch (JSONException e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /**
     * 提交表单
     */
    private void submit() {
        // Nothing is sent until validateInput passes. Sex and degree are read from the view tags
        // rather than the visible labels, so they carry whatever code was stored there.
        if (validateInput()) {
            HashMap<String, String> param = new HashMap<>();
            param.put("user_name", nameEdit.getText().toString());
            param.put("sex", sexText.getTag().toString());
            param.put("birthday", birthdayText.getText().toString());
            param.put("degree_id", eduText.getTag().toString());
            // The fixed value "basic" is sent with every save from this page.
            param.put("part", "basic");

            showLoadingDialog("保存中...");
            NetWorkRequestUtils.sendRequest(this, "save_person", param, new NetWorkRequestUtils.ResultCallback() {
                @Override
                public void onResult(String json) {
                    try {
                        JSONObject resultObj = new JSONObject(json);
                        if (resultObj.optBoolean("success")) {
                            // RESULT_OK tells the launching activity that the data was saved
                            // before this page closes.
                            setResult(RESULT_OK);
                            ToastUtils.showShortToast("保存成功");
                            finish();
                        } else {
                            ToastUtils.showShortToast(resultObj.optString("msg"));
                        }
                    } catch (Exception ex) {
                        AppLog.logException(ex.getLocalizedMessage());
                    } finally {
                        // This runs on success, on a server error and on an unparsable reply
                        // alike, so the loading dialog is closed once a reply is handled.
                        dismissLoadingDialog();
                    }
                }
            });
        }
    }

    /**
     * 校验输入框内容
     */
    private boolean validateInput() {
        // Checks run in order and only the first failure is reported. For example, a trimmed name
        // of one character such as "王" shows the 2-6 message even when sex is also empty. Only the
        // visible texts are checked, not the tags that submit sends.
        boolean b = false;
        String name = nameEdit.getText().toString().trim();
        String sex = sexText.getText().toString();
        String birth = birthdayText.getText().toString();
        String edu = eduText.getText().toString();

        if (TextUtils.isEmpty(name)) {
            showMessageDialog("请输入你的姓名");
        } else if (name.length() < 2 || name.length() > 6) {
            showMessageDialog("姓名为2-6个中文");
        } else if (TextUtils.isEmpty(sex)) {
            showMessageDialog("请选择你的性别");
        } else if (TextUtils.isEmpty(birth)) {
            showMessageDialog("请选择你的出生年月日");
        } else if (TextUtils.isEmpty(edu)) {
            showMessageDialog("请选择你的学历");
        } else {
            b = true;
        }
        return b;
    }
}
