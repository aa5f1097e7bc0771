/*
 * Edits the basic section of a resume and saves it with the "save_person" request using part
 * "basic". readIntentData loads basicInfo from the "basic" object of the full resume JSON or from
 * a standalone JSON extra, always ending with a non-null object, and showBasicInfo fills the
 * views. Pickers and two child activities change the views, keeping ids in tags and labels in
 * text. On save, validateInput gates the request and collectBasicInfo writes the views back into
 * basicInfo, which is sent as a map. Success continues to ResumeJobIntentActivity or returns the
 * JSON to the caller; back asks for confirmation first.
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
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.OptionPickerHelper;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.StringMappingUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.CommonHintDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 基本信息 Activity
 */
public class ResumeBasicActivity extends BaseActivity {

    // 简历基本信息Json对象
    private JSONObject basicInfo = null;
    // 是否来自工作经历
    boolean fromWorkExperience = false;
    //来自工作经历的填写简历
    boolean fromWorkExperienceComplete = false;
    //来自完善简历的
    boolean fromCompleteResume = false;
    //所有简历的json字符串
    String allResumeData = "";
    private EditText nameEdit;
    private EditText weightEdit;
    private TextView phoneText;
    private TextView sexText;
    private TextView birthdayText;
    private TextView eduText;
    private TextView heightText;
    private TextView liveAddressText;

    /**
     * Writes into the same basicInfo loaded from the intent, so keys not set here, such as
     * password_stream, stay in the object and are sent with the save. Ids come from view tags and
     * labels from view text, the pairs that showBasicInfo and the pickers fill. An exception stops
     * at the failing put and leaves the earlier keys updated.
     */
    private void collectBasicInfo() {

        try {
            basicInfo.put("mobile_phone", phoneText.getText().toString());
            basicInfo.put("cur_area_id", AppUtils.getTagString(liveAddressText));
            basicInfo.put("cur_area_text", liveAddressText.getText().toString());
            basicInfo.put("user_name", nameEdit.getText().toString());
            basicInfo.put("sex", AppUtils.getTagString(sexText));
            // The view shows the year with the "年" suffix added in showBasicInfo;
            // AppUtils.normalizeYear converts that text for storage.
            basicInfo.put("birthday", AppUtils.normalizeYear(birthdayText.getText().toString()));
            basicInfo.put("mobile_phone", phoneText.getText().toString());
            basicInfo.put("degree_id", AppUtils.getTagString(eduText));
            basicInfo.put("weight", weightEdit.getText().toString());
            basicInfo.put("degree_text", eduText.getText().toString());
            basicInfo.put("sex_text", sexText.getText().toString());
            // heightText holds values like "170cm", as showBasicInfo builds them, so the first
            // three characters give "170". An empty height is stored as "".
            String stature = heightText.getText().toString();

            if (!TextUtils.isEmpty(stature)) {
                basicInfo.put("stature", stature.substring(0, 3));
            } else {
                basicInfo.put("stature", "");
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    //验证输入
    private boolean validateInput() {

        // Checks run in order and stop at the first failure with a single toast, so each save
        // attempt shows at most one message.
        String name = nameEdit.getText().toString();

        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShortToast("请填写姓名");
            return false;
        }
        // Length counts characters: "王" (1) fails, "王小明" (3) passes, and a seven-character name
        // fails.
        if (!TextUtils.isEmpty(name) && (name.length() < 2 || name.length() > 6)) {
            ToastUtils.showShortToast("姓名为2-6个中文");
            return false;
        }

        // Sex, birthday, education, address and height are checked by their displayed text, not by
        // their tags.
        if (TextUtils.isEmpty(sexText.getText())) {
            ToastUtils.showShortToast("请选择性别");
            return false;
        }
        if (TextUtils.isEmpty(phoneText.getText().toString())) {
            ToastUtils.showShortToast("请填写手机号");
            return false;
        }
        if (TextUtils.isEmpty(birthdayText.getText())) {
            ToastUtils.showShortToast("请选择出生年份");
            return false;
        }
        if (TextUtils.isEmpty(eduText.getText())) {
            ToastUtils.showShortToast("请选择学历");
            return false;
        }
        //如果地址为空
        if (TextUtils.isEmpty(liveAddressText.getText())) {
            ToastUtils.showShortToast("请选择现居地");
            return false;
        }
        if (TextUtils.isEmpty(heightText.getText())) {
            ToastUtils.showShortToast("请选择身高");
            return false;
        }
        return true;
    }

    /**
     * Must run after initViews, because it ends in showBasicInfo, which writes to the views found
     * there. The back icon is hidden when the screen is opened from the complete-resume flow.
     */
    private void readIntentData() {
        fromWorkExperience = getIntent().getBooleanExtra("fromHomeWorkExperienceComplete", false);
        fromWorkExperienceComplete = getIntent().getBooleanExtra("fromHomeWorkExperienceComplete", false);
        fromCompleteResume = getIntent().getBooleanExtra("fromHomeCompleteResume", false);
        setBackIconVisible(!fromCompleteResume);
            try {
                //如果从完善简历进来的，获取所有简历
                if (fromCompleteResume) {
                    // The full resume JSON is kept in allResumeData so that a successful save can
                    // pass it on to ResumeJobIntentActivity.
                    allResumeData = getIntent().getStringExtra("getAllResumeData");
                    if (!TextUtils.isEmpty(allResumeData)) {
                        basicInfo = new JSONObject(allResumeData).optJSONObject("basic");
                    }
                } else {
                    //如果从列表进来的
                    String basicStr = getIntent().getStringExtra("getResumeBasicData");
                    if (!TextUtils.isEmpty(basicStr)) {
                        basicInfo = new JSONObject(basicStr);
                    }
                }
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            } finally {
                // Guarantees a non-null basicInfo for showBasicInfo and collectBasicInfo when the
                // extra is missing, empty or unparsable, or has no "basic" object.
                if (basicInfo == null) {
                    basicInfo = new JSONObject();
                }
            }
        showBasicInfo();
    }

    private void initViews() {

        initTitleBar();
        setTitleLineVisible(true);
        setTitleText("基本信息");
        nameEdit = (EditText) findView(R.id.et_userName);
        weightEdit = (EditText) findView(R.id.et_weight);

        phoneText = (TextView) findView(R.id.tv_phoneNumber);
        sexText = (TextView) findView(R.id.tv_sex);
        birthdayText = (TextView) findView(R.id.tv_birthday);
        eduText = (TextView) findView(R.id.tv_edu);
        heightText = (TextView) findView(R.id.tv_height);

        findViewWithClick(R.id.ll_phone, true);
        findViewWithClick(R.id.ll_sex, true);
        findViewWithClick(R.id.ll_birthday, true);
        findViewWithClick(R.id.ll_edu, true);
        findViewWithClick(R.id.btn_completeBasicInfoSave, true);
        findViewWithClick(R.id.rl_liveAddress, true);
        liveAddressText = (TextView) findView(R.id.tv_liveAddress);
        findViewWithClick(R.id.ll_height, true);
    }

    private void saveBasicInfo() {
        if (!validateInput()) {
            return;
        }

        collectBasicInfo();
        // 准备请求参数
        Map requestParams = JsonUtils.jsonToMap(basicInfo);
        // The whole basicInfo becomes the request parameters, including keys this screen never
        // edits; "part" names the resume section being saved.
        requestParams.put("part", "basic");
        // 显示进度框
        showLoadingDialog("保存中...");
        NetWorkRequestUtils.sendRequest(this, "save_person", requestParams, result -> {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if (jsonObject.optBoolean("success")) {
                    PreferenceUtils.setResumeUserName(nameEdit.getText().toString());
                    // Continues the chain only when both flags are set. It forwards allResumeData
                    // as it arrived, with fromHomeCompleteResume still true.
                    if (fromCompleteResume && fromWorkExperience) {
                        Intent intentNext = new Intent(ResumeBasicActivity.this, ResumeJobIntentActivity.class);
                        intentNext.putExtra("fromHomeWorkExperienceComplete", fromWorkExperienceComplete);
                        intentNext.putExtra("getAllResumeData", allResumeData);
                        intentNext.putExtra("fromHomeCompleteResume", true);
                        startActivity(intentNext);
                    } else {
                        Intent intent = new Intent();
                        // Returned under the same key that readIntentData reads, so the caller can
                        // open this screen again with the saved data.
                        intent.putExtra("getResumeBasicData", basicInfo.toString());
                        setResult(RESULT_OK, intent);
                    }
                    // These static flags are raised on every successful save, whichever branch ran
                    // above.
                    MyCenterFragment.needRefresh=true;
                    MainActivity.shouldRefreshTabs=true;
                    // 提示保存成功
                    ToastUtils.showShortToast("保存成功");
                    finish();
                } else {
                    // On failure the server message is shown and the screen stays open with the
                    // edits; the loading dialog is closed in finally on every path.
                    ToastUtils.showShortToast(jsonObject.optString("msg"));
                }
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            } finally {
                // 关闭进度框
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Each id goes into the tag of the view showing its label, so collectBasicInfo sends both back
     * unchanged if the user leaves the field alone. One catch covers all steps, so a failure
     * leaves the later views as they were.
     */
    private void showBasicInfo() {
        try {
            weightEdit.setText(basicInfo.optString("weight"));
            nameEdit.setText(basicInfo.optString("user_name"));
            String nameStr = nameEdit.getText().toString();
            if (!TextUtils.isEmpty(nameStr)) {
                // Puts the cursor after the loaded name.
                nameEdit.setSelection(nameStr.length());
            }
            String stature = basicInfo.optString("stature");
            heightText.setText(TextUtils.isEmpty(stature) ? "" : (stature + "cm"));
            String passwordStream = basicInfo.optString("password_stream");
            String phoneNumber = basicInfo.optString("mobile_phone");

            // An all-digit phone is shown as it is. Anything else is passed with "password_stream"
            // to StringMappingUtils.translate.
            if (!TextUtils.isEmpty(phoneNumber) && TextUtils.isDigitsOnly(phoneNumber)) {
                phoneText.setText(phoneNumber);
            } else {
                phoneText.setText(StringMappingUtils.translate(phoneNumber, passwordStream));
            }

            sexText.setText(basicInfo.optString("sex_text"));
            sexText.setTag(basicInfo.optString("sex"));

            String birthdayText = basicInfo.optString("birthday");

            // Appends the suffix only when it is missing: "1990" becomes "1990年", while "1990年" is
            // kept as it is.
            if (!TextUtils.isEmpty(birthdayText) && !birthdayText.contains("年")) {
                birthdayText = birthdayText + "年";
            }

            this.birthdayText.setText(birthdayText);
            eduText.setText(basicInfo.optString("degree_text"));
            eduText.setTag(basicInfo.optString("degree_id"));
            weightEdit.setText(basicInfo.optString("weight"));
            liveAddressText.setText(basicInfo.optString("cur_area_text"));
            liveAddressText.setTag(basicInfo.optString("cur_area_id"));
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        this.onBackPressed();
    }

    @Override
    public void onRightClick() {

        super.onRightClick();
        // The title-bar right action saves the same way as the save button.
        saveBasicInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 257 is the request code used for PhoneNumberEditActivity in onClick and 258 the one for
        // the area picker. Other codes, or results other than RESULT_OK, are ignored.
        if (requestCode == 257 && resultCode == RESULT_OK) {
            if (data != null) {
                phoneText.setText(data.getStringExtra("phoneNumber"));
            }
        } else if (requestCode == 258 && resultCode == RESULT_OK) {
            if (data != null) {
                //修改现居住地
                liveAddressText.setText(data.getStringExtra("name"));
                // The area code goes in the tag and the name in the text, matching cur_area_id and
                // cur_area_text in collectBasicInfo.
                liveAddressText.setTag(data.getStringExtra("code"));
            }
        }
    }

    /**
     * Every back press, including the title-bar back button through onBackClick, shows this
     * dialog. Only confirming finishes, without setting a result; cancelling keeps the edits on
     * screen.
     */
    @Override
    public void onBackPressed() {
        hideSoftInput();
        CommonHintDialog hintDialog = new CommonHintDialog(this, "正在修改，是否直接退出");
        hintDialog.setCallback(new CommonHintDialog.ConfirmCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                finish();
            }
        });
        hintDialog.show();
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        hideSoftInput();
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_height:

                // The picker's default height is 160 for "女", and 170 for "男" or when no sex is
                // chosen yet.
                String defaultHeight = "170";
                String stateUpdateTxt = sexText.getText().toString();

                if (TextUtils.equals(stateUpdateTxt, "男")) {
                    defaultHeight = "170";
                } else if (TextUtils.equals(stateUpdateTxt, "女")) {
                    defaultHeight = "160";
                }

                OptionPickerHelper.getInstance().showPicker(ResumeBasicActivity.this, heightText, 3, "6", "", defaultHeight, "身高");
                break;
            case R.id.rl_liveAddress:
                //进入三级联动选择居住地
                HashMap<String, String> cityMap = new HashMap<>();
                // Parameters for the multi-level picker; its choice comes back through
                // onActivityResult with request code 258 and the extras "name" and "code".
                cityMap.clear();
                cityMap.put("apiName", "get_resume_area");
                cityMap.put("titleName", "选择现居地");
                cityMap.put("widgetSelectedKey", "singleSelectedMultilevel");
                intent = new Intent(ResumeBasicActivity.this, CommonCodeMultiSelectActivity.class);
                intent.putExtra(AppUtils.PARAM_MAP, cityMap);
                startActivityForResult(intent, 258);
                break;
            // Opens PhoneNumberEditActivity with the current number under "phoneNumber"; the new
            // number returns with request code 257.
            case R.id.ll_phone:
                //修改手机号
                AppUtils.startForResult(this, PhoneNumberEditActivity.class, "phoneNumber", phoneText.getText().toString(), 257);
                break;
            case R.id.btn_completeBasicInfoSave:

                saveBasicInfo();
                break;
            case R.id.ll_sex:

                OptionPickerHelper.getInstance().showOptionPicker(this, sexText, "3", "性别");
                break;
            case R.id.ll_birthday:

                // The year picker starts twenty years before the current year.
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);   //当前系统时间年
                OptionPickerHelper.getInstance().showPicker(ResumeBasicActivity.this, birthdayText, 3, "1", "", (currentYear - 20) + "", "出生年份");
                break;
            case R.id.ll_edu:

                String edu = (String) eduText.getTag();
                // With no education tag yet, "02" is passed as the preselected option.
                edu = TextUtils.isEmpty(edu) ? "02" : edu;
                OptionPickerHelper.getInstance().showOptionPicker(this, eduText, "4", edu, "学历");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_basic);
        initViews();
        readIntentData();
    }
}
