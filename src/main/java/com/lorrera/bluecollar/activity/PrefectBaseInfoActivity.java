/*
 * Collects a blue-collar worker's basic profile and job expectations. It pre-fills the form from
 * two JSON strings in the launching intent, then lets the user change each field through pickers
 * or child screens. Choices come back through onActivityResult, which updates the shared JSON
 * arrays and the text and tag of each view. Validation checks the visible text, while the tags
 * carry the codes sent to the server. Submitting validates every field in a fixed order, merges
 * the view values into the basic and expectation objects and posts them as one JSON string. On
 * success it moves on to either the work-experience editor or the main screen.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppCache;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.OptionPickerHelper;
import com.lorrera.bluecollar.utils.PushPreferences;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善蓝领基础信息
 */
public class PrefectBaseInfoActivity extends BaseActivity {
    /**
     * Each picker writes a display text into its view. The sex, education, salary and live address
     * views also hold a code in their tag, which AppUtils.getTagValue reads back when the request
     * is built.
     */
    private TextView positionCategoryView, hopeAreaView, eduView, sexView, birthdayView, heightView, liveAddressView, hopeSalaryView;
    private EditText nameEdit, weightEdit;
    /**
     * Works with lastBackPressTime to drive the double-press exit in onKeyDown; both are reset to
     * 0 once the task is moved to the back.
     */
    private int backPressCount;//按下返回键的次数
    private long lastBackPressTime;//按下返回键的时间。
    /**
     * Starts as the resume basics from the intent. buildSubmitParams writes the edited fields into
     * this same object, so keys it does not touch are sent back unchanged.
     */
    private JSONObject basicData;//简历基本信息

    /**
     * Current selections as JSON arrays of objects with a name field. The views show the names
     * joined with '+', and the arrays themselves go into the submitted expectation object.
     */
    private JSONArray positionCategoryData = null, areaData = null;
    /**
     * Request codes that onActivityResult uses to tell which child screen has returned.
     */
    private final int requestHopeArea = 259, requestPositionCategory = 260, requestSalary = 261,
            requestLiveAddress = 262;
    /**
     * Created on the first submit and reused, so a later submit overwrites the same keys in the
     * same object.
     */
    private JSONObject expectData = null;
    /**
     * Chooses where a successful save leads: true opens the work-experience editor, false returns
     * to the main screen.
     */
    private boolean needCompleteWork = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must run before
        // loadIntentData writes into them.
        setContentView(R.layout.activity_prefect_base_info);
        // 初始化视图控件
        initViews();
        // 初始化，解析其他页面传过来的data
        loadIntentData();
    }


    private void initViews() {
        initTitleBar();
        // The title bar back icon is hidden; the hardware back key is handled separately in
        // onKeyDown.
        setBackIconVisible(false);
        positionCategoryView = (TextView) findView(R.id.tv_positionCategory);
        hopeAreaView = (TextView) findView(R.id.tv_hopeWorkAddress);
        eduView = (TextView) findView(R.id.tv_edu);
        sexView = (TextView) findView(R.id.tv_sex);
        birthdayView = (TextView) findView(R.id.tv_birthday);
        heightView = (TextView) findView(R.id.tv_height);
        liveAddressView = (TextView) findView(R.id.tv_liveAddress);
        hopeSalaryView = (TextView) findView(R.id.tv_hopeSalary);
        weightEdit = (EditText) findView(R.id.et_weight);
        nameEdit = (EditText) findView(R.id.et_name);
        // Each row is registered with the shared click handler so onClick can route it by view id.
        findViewWithClick(R.id.rl_sex, true);
        findViewWithClick(R.id.rl_edu, true);
        findViewWithClick(R.id.rl_birthday, true);
        findViewWithClick(R.id.btn_submit, true);
        findViewWithClick(R.id.btn_cancel, true);
        findViewWithClick(R.id.rl_positionCategory, true);
        findViewWithClick(R.id.rl_hopeWorkAddress, true);
        findViewWithClick(R.id.btn_submit, true);
        findViewWithClick(R.id.rl_height, true);
        findViewWithClick(R.id.rl_liveAddress, true);
        findViewWithClick(R.id.rl_hopeSalary, true);
    }


    /**
     * 初始化，解析其他页面传过来的data
     */
    private void loadIntentData() {
        // A missing or malformed extra throws while parsing. The exception is only logged: fields
        // filled before that point keep their values and later ones stay blank.
        try {
            Intent intent = getIntent();
            String hopeWorkData = intent.getStringExtra("hopeWorkData");
            String resumeBasicData = intent.getStringExtra("resumeBasicData");
            // Only the exact value "1" turns the work step on. Any other non-empty value turns it
            // off, and a missing or empty extra keeps the default true.
            if (!TextUtils.isEmpty(intent.getStringExtra("needCompleteWork"))){
                needCompleteWork = intent.getStringExtra("needCompleteWork").equals("1");
            }

            //解析，获取期望工作地点和期望职位
            JSONObject jsonObject = new JSONObject(hopeWorkData);
            // A missing key leaves the array null, and onClick then sends an empty string in place
            // of a selection.
            areaData = jsonObject.optJSONArray("areas");
            positionCategoryData = jsonObject.optJSONArray("jobsorts");
            hopeAreaView.setText(JsonUtils.joinFieldValues(areaData, "+", "name"));
            positionCategoryView.setText(JsonUtils.joinFieldValues(positionCategoryData, "+", "name"));

            basicData = new JSONObject(resumeBasicData);
            nameEdit.setText(basicData.optString("user_name"));
            birthdayView.setText(basicData.optString("birthday"));
            sexView.setText(basicData.optString("sex_text"));
            // The text is shown and the code goes into the tag for submission; education follows
            // the same pattern.
            sexView.setTag(basicData.optString("sex"));
            eduView.setText(basicData.optString("degree_text"));
            eduView.setTag(basicData.optString("degree_id"));
            String stature = basicData.optString("stature");
            // Height is shown with a 'cm' suffix, so '175' becomes '175cm'. buildSubmitParams
            // strips it again by taking the first three characters.
            heightView.setText(TextUtils.isEmpty(stature) ? "" : (stature + "cm"));
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Closes the keyboard before any picker or child screen opens, since name and weight are
        // typed fields.
        hideSoftInput();
        switch (view.getId()) {
            case R.id.rl_sex:// 选择性别
                // The string arguments are picker type keys passed as they stand to
                // OptionPickerHelper, which writes the picked text into the given view.
                OptionPickerHelper.getInstance().showOptionPicker(this, sexView, "3", "性别");
                break;
            case R.id.rl_edu:// 选择学历
                OptionPickerHelper.getInstance().showOptionPicker(this, eduView, "4", "学历");
                break;
            case R.id.rl_birthday:
                OptionPickerHelper.getInstance().showPicker(this, birthdayView, 1, "1", "出生日期");
                break;
            case R.id.rl_height:
                OptionPickerHelper.getInstance().showPicker(this, heightView, 3, "6", "", "身高");
                break;
            case R.id.rl_positionCategory://选择职位类型
                // Sends the current selection to the list page, or an empty string when there is
                // none; the page returns its result under the same key.
                String positionCategoryDataData = positionCategoryData == null ? "" : positionCategoryData.toString();
                AppUtils.startPage(this, PositionCategoryListActivity.class, "selectedPositionCategoryData", positionCategoryDataData, requestPositionCategory);
                break;
            case R.id.rl_hopeSalary:
                // The child screen returns a JSON object under 'salaryData' with name and code
                // fields, which onActivityResult handles.
                AppUtils.startPage(this, CommonSingleSelectListActivity.class, "showDataKey", "salaryData", requestSalary);
                break;
            case R.id.rl_hopeWorkAddress:
                //选择意向工作地点
                HashMap<String, String> params = new HashMap<>();
                params.put("titleName", "工作地点");
                params.put("apiName", "get_expect_area");
                // The same multi-select screen serves both area pickers. widgetSelectedKey asks
                // for multi selection here and a single multilevel choice for the live address.
                params.put("selectData", areaData == null ? "" : areaData.toString());
                params.put("widgetSelectedKey", "multiSelection");
                AppUtils.startPage(this, CommonCodeMultiSelectActivity.class, params, requestHopeArea);
                break;
            case R.id.rl_liveAddress:
                HashMap<String, String> params2 = new HashMap<>();
                params2.clear();
                params2.put("apiName", "get_resume_area");
                params2.put("titleName", "现居住地");
                params2.put("widgetSelectedKey", "singleSelectedMultilevel");
                AppUtils.startPage(this, CommonCodeMultiSelectActivity.class, params2, requestLiveAddress);
                break;
            case R.id.btn_submit:// 保存
                submitInfo();
                break;
        }
    }


    /**
     * 回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch requires RESULT_OK, so a cancelled child screen leaves the previous
        // selection in place.
        if (requestCode == requestPositionCategory && resultCode == RESULT_OK) {
            try {
                String positionCategoryData = data.getStringExtra("selectedPositionCategoryData");
                if (!TextUtils.isEmpty(positionCategoryData)) {
                    // The raw JSON is also stored in AppCache under key '8' before the field and
                    // the view are replaced.
                    AppCache.putCached("8", positionCategoryData);// 保存到本地
                    this.positionCategoryData = new JSONArray(positionCategoryData);// 重新赋值
                    positionCategoryView.setText(JsonUtils.joinFieldValues(this.positionCategoryData, "+", "name"));// 修改选择的职位类型
                }
            } catch (JSONException e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        } else if (requestCode == requestHopeArea && resultCode == RESULT_OK) {// 期望工作地点的回调
            try {
                String selectedAddressData = data.getStringExtra("selectData");
                // An empty result keeps the previous selection. Malformed JSON throws before the
                // assignment, so it keeps the previous selection too.
                if (!TextUtils.isEmpty(selectedAddressData)) {
                    this.areaData = new JSONArray(selectedAddressData);
                    hopeAreaView.setText(JsonUtils.joinFieldValues(this.areaData, "+", "name"));
                }
            } catch (JSONException e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        } else if (requestCode == requestSalary && resultCode == RESULT_OK) {// 期望薪资
            if (data != null) {
                String hopeSalaryData = data.getStringExtra("salaryData");
                if (!TextUtils.isEmpty(hopeSalaryData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(hopeSalaryData);
                        hopeSalaryView.setText(jsonObject.optString("name"));
                        hopeSalaryView.setTag(jsonObject.optString("code"));
                    } catch (JSONException e) {
                        AppLog.logException(e.getLocalizedMessage());
                    }
                }
            }
        } else if (requestCode == requestLiveAddress && resultCode == RESULT_OK) {
            if (data != null) {
                // The name is displayed and the code is kept in the tag, which is later sent as
                // cur_area_id.
                liveAddressView.setText(data.getStringExtra("name"));
                liveAddressView.setTag(data.getStringExtra("code"));
            }
        }
    }


    /**
     * 提交数据到服务器
     */
    private void submitInfo() {
        // Nothing is sent when a check fails, because validateInputs has already shown its
        // message.
        if (validateInputs()) {
            try {
                showLoadingDialog("数据保存中");
                // 提交到服务器
                NetWorkRequestUtils.sendRequest(this, "save_person_part", buildSubmitParams(), new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // If the response lacks a true 'success' flag, its 'msg' text is shown
                            // and the screen stays open for another try.
                            if (jsonObject.optBoolean("success")) {
                                // Records that basic info is complete before the next screen
                                // opens.
                                PushPreferences.setNeedCompleteBasicInfo(false);// 设置是否完善基本信息
                                ToastUtils.showShortToast("保存成功");
                                if (needCompleteWork) {
                                    Intent intent = new Intent(PrefectBaseInfoActivity.this, ResumeWorkExperienceActivity.class);
                                    intent.putExtra("workExperienceData", "");
                                    intent.putExtra("fromWhichPage", PrefectBaseInfoActivity.class.getSimpleName());  // 通知从哪一个页面来
                                    startActivity(intent);
                                }else {
                                    Intent intent = new Intent(PrefectBaseInfoActivity.this, MainActivity.class);
                                    // CLEAR_TOP brings an existing main screen to the front and
                                    // removes the screens stacked above it; this screen also
                                    // finishes right after.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                                finish();
                            } else {
                                ToastUtils.showShortToast(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            dismissLoadingDialog();
                        }
                    }
                });
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        }
    }


    /**
     * 输入校验
     */
    private boolean validateInputs() {
        // Checks run in screen order and stop at the first failure, so each tap shows at most one
        // message dialog.
        String nameStr = nameEdit.getText().toString().trim();// 姓名
        if (TextUtils.isEmpty(nameStr)) {
            showMessageDialog("请输入你的姓名");
            return false;
        }
        // Length is counted in characters of the trimmed text: a 1-character name fails and a
        // 6-character name passes.
        if (nameStr.length() < 2 || nameStr.length() > 6) {
            showMessageDialog("姓名为2-6个中文");
            return false;
        }
        // Picker fields are judged by their visible text, not by their tag.
        if (TextUtils.isEmpty(sexView.getText().toString())) {
            showMessageDialog("请选择你的性别");
            return false;
        }
        if (TextUtils.isEmpty(birthdayView.getText().toString())) {
            showMessageDialog("请选择你的出生日期");
            return false;
        }
        if (TextUtils.isEmpty(liveAddressView.getText().toString())) {
            showMessageDialog("请选择你的现居地址");
            return false;
        }
        if (TextUtils.isEmpty(eduView.getText().toString())) {
            showMessageDialog("请选择你的学历");
            return false;
        }
        if (TextUtils.isEmpty(heightView.getText().toString())) {
            showMessageDialog("请选择你的身高");
            return false;
        }
        if (TextUtils.isEmpty(weightEdit.getText().toString())) {
            showMessageDialog("请输入你的体重");
            return false;
        }
        if (TextUtils.isEmpty(positionCategoryView.getText().toString())) {
            showMessageDialog("请选择期望职位");
            return false;
        }
        if (TextUtils.isEmpty(hopeSalaryView.getText().toString())) {
            showMessageDialog("请选择期望薪资");
            return false;
        }
        if (TextUtils.isEmpty(hopeAreaView.getText().toString())) {
            showMessageDialog("请选择期望工作地点");
            return false;
        }
        return true;
    }


    /**
     * 构建保存数据的post参数
     */
    private HashMap<String, String> buildSubmitParams() {
        try {
            JSONObject postData = new JSONObject();
            // basicData stays null when the intent's resume JSON fails to parse; the fresh object
            // then carries only the fields set below.
            if (basicData == null) {
                basicData = new JSONObject();
            }
            basicData.put("user_name", nameEdit.getText().toString());
            basicData.put("sex", AppUtils.getTagValue(sexView));
            basicData.put("birthday", birthdayView.getText().toString());
            basicData.put("degree_id", AppUtils.getTagValue(eduView));
            basicData.put("cur_area_id", AppUtils.getTagValue(liveAddressView));
            basicData.put("weight", weightEdit.getText().toString());

            if (TextUtils.isEmpty(heightView.getText().toString())) {
                basicData.put("stature", "");
            } else {
                // Keeps the first three characters of the displayed height, so '175cm' gives
                // '175'.
                basicData.put("stature", heightView.getText().toString().substring(0, 3));
            }

            if (expectData == null) {
                expectData = new JSONObject();
            }
            expectData.put("exp_salary", AppUtils.getTagValue(hopeSalaryView));
            // The arrays are embedded as JSON arrays, not as strings. A null selection leaves the
            // key out, because JSONObject.put with null removes the mapping.
            expectData.put("areas", areaData);
            expectData.put("jobsorts", positionCategoryData);

            postData.put("basic", basicData);
            postData.put("basic_expect", expectData);

            HashMap<String, String> params = new HashMap<>();
            // The server receives the whole payload as one string under 'json', with 'basic' and
            // 'basic_expect' sections.
            params.put("json", postData.toString());
            return params;
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
            return null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press at t=0 shows a toast. A second press at t=1500 ms falls within 2000 ms
        // and moves the task to the background. A second press at t=2500 ms instead restarts the
        // count and shows the toast again.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (backPressCount == 0) {
                lastBackPressTime = System.currentTimeMillis();
                backPressCount++;
                ToastUtils.showShortToast("再按一次退出示例应用");
            } else if (backPressCount > 0 && System.currentTimeMillis() - lastBackPressTime < 2000) {
                backPressCount = 0;
                lastBackPressTime = 0;
                moveTaskToBack(true);
            } else {
                backPressCount = 0;
                lastBackPressTime = System.currentTimeMillis();
                backPressCount++;
                ToastUtils.showShortToast("再按一次退出示例应用");
            }
            // The back key never reaches super.onKeyDown here, so the default back handling does
            // not run.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void showLoadingDialog(String message) {
        // Passes the message unchanged to BaseActivity.
        super.showLoadingDialog(message);
    }


    @Override
    public void onBackClick() {
        // Finishes this screen after the base class handling.
        super.onBackClick();
        finish();
    }
}
