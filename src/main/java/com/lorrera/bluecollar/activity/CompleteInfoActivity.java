/*
 * Shows a profile-completion form that loads the user's record through the get_person request,
 * lets the user fill job, area, salary and personal fields, and sends the result through
 * save_person_part. fillForm copies the response into the views and keeps the response's expect
 * and basic objects and JSON arrays as shared state. Selections made on other screens come back
 * through onActivityResult, keyed by request codes 257 to 260. Picker rows chain through
 * checkEmptyField and showPickerForField. savePerson runs validateInput, then buildSaveParams,
 * which merges view values into the stored objects. onCreate must call initViews before
 * loadPersonData, because the response callback writes into those views.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CustomFieldCollector;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.OptionPickerHelper;
import com.lorrera.bluecollar.utils.PersonInfoHelper;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompleteInfoActivity extends BaseActivity {

    private ImageView privacySwitch;
    private TextView privacyRemindText;
    private NestedScrollView scrollView;
    private EditText nameEdit;
    private TextView jobStateText;
    private TextView intentionJobText;
    private TextView intentionAreaText;
    private TextView salaryText;
    private TextView foodRoomText;
    private TextView birthdayText;
    private TextView sexText;
    private TextView liveAddressText;
    private LinearLayout intentionJobLabelLayout;
    private TextView intentionJobLabelText;
    private RelativeLayout titleLayout;

    // 业务数据，用于保存
    private boolean showPhone = true;
    /**
     * The expect object from get_person, or a new empty one created in buildSaveParams. It is
     * edited in place and sent back, so keys this screen never touches are still sent with the
     * save.
     */
    private JSONObject expectJson;
    /**
     * The basic object from get_person, kept and reused as the save body in the same way as
     * expectJson.
     */
    private JSONObject basicJson;
    /**
     * Selected job categories. They are set from the load, from request 258 and from label
     * results, and their name fields are joined with commas to fill intentionJobText.
     */
    private JSONArray jobSortsArray;
    /**
     * Selected work areas from the load or request 257. They are passed back to the area screen so
     * that it can preselect them.
     */
    private JSONArray areasArray;
    /**
     * Selected job labels. The value is null when the chosen categories have no label structure,
     * which also hides the label row.
     */
    private JSONArray jobLabelArray;
    /**
     * Created in loadPersonData. It turns a custom field array into the selected labels and writes
     * their text into the given TextView, both in fillForm and in the 258 result.
     */
    private CustomFieldCollector jobLabelHelper;

    /**
     * Read from the launching intent. When true, fillForm forces the label row visible and
     * onRightClick may open the label screen.
     */
    private boolean jobLabelComplete;

    /**
     * 跳转期望岗位选择
     */
    private void startPositionCategorySelect() {
        Intent intent = new Intent(this, PositionCategoryListActivity.class);
        // An empty string is sent instead of null so the category screen always receives an extra.
        // Request 258 is handled in onActivityResult.
        intent.putExtra("selectedPositionCategoryData", jobSortsArray == null ? "" : jobSortsArray.toString());
        // 传递岗位标签参数
        intent.putExtra("jobIntentExtraData", jobLabelArray == null ? "" : jobLabelArray.toString());
        intent.putExtra("fromWhichPage", CompleteInfoActivity.class.getSimpleName());
        startActivityForResult(intent, 258);
    }

    /**
     * 跳转编辑个人信息 - 现居地
     */
    private void startResumeAreaSelect() {
        // The map is passed as one extra under AppUtils.PARAM_MAP. The result comes back under
        // request 260 as a name and a code.
        HashMap<String, String> map = new HashMap<>();
        map.clear();
        map.put("apiName", "get_resume_area");
        map.put("titleName", "\u9009\u62e9\u73b0\u5c45\u5730");
        map.put("widgetSelectedKey", "singleSelectedMultilevel");
        Intent intent = new Intent(this, CommonCodeMultiSelectActivity.class);
        intent.putExtra(AppUtils.PARAM_MAP, map);
        startActivityForResult(intent, 260);
    }

    /**
     * 跳转岗位标签选择
     */
    private void startJobLabelSelect() {
        // Opens the label screen for result 259, sending both the current labels and the
        // categories they belong to.
        Intent intent = new Intent(CompleteInfoActivity.this, SelectedPositionCategoryExtraActivity.class);
        intent.putExtra("selectedPositionLabelData", jobLabelArray == null ? "" : jobLabelArray.toString());
        intent.putExtra("selectedPositionCategoryData", jobSortsArray == null ? "" : jobSortsArray.toString());
        intent.putExtra("fromPage", CompleteInfoActivity.class.getSimpleName());
        startActivityForResult(intent, 259);
    }

    /**
     * 跳转岗位标签选择（岗位标签未完善，不返回结果）
     */
    private void startJobLabelNoCompleteSelect() {
        // Uses startActivity, so no result returns. Its only caller is onRightClick, which
        // finishes this screen straight after.
        Intent intent = new Intent(CompleteInfoActivity.this, SelectedPositionCategoryExtraActivity.class);
        intent.putExtra("selectedPositionLabelData", jobLabelArray == null ? "" : jobLabelArray.toString());
        intent.putExtra("selectedPositionCategoryData", jobSortsArray == null ? "" : jobSortsArray.toString());
        intent.putExtra("fromPage", CompleteInfoActivity.class.getSimpleName());
        intent.putExtra("jobLabelNoCompleteFlag", true);
        intent.putExtra("fromHomePage", true);
        startActivity(intent);
    }

    private void loadPersonData() {
        // Both values are set here, before the request, because fillForm reads jobLabelComplete
        // and calls jobLabelHelper inside the response callback.
        jobLabelComplete = getIntent().getBooleanExtra("jobLabelComplete", false);
        jobLabelHelper = new CustomFieldCollector();

        showLoadingDialog("\u83b7\u53d6\u6570\u636e...");
        // The request is sent with no parameters. The loading dialog is dismissed in finally, so
        // it closes whether the response parses, fails or reports success as false. A false
        // success leaves the form empty.
        NetWorkRequestUtils.sendRequest(this, "get_person", null, message -> {
            try {

                JSONObject json = new JSONObject(message);

                if (json.getBoolean("success")) {
                    fillForm(json.optJSONObject("data"));
                }
            } catch (Exception e) {
                AppLog.logException("\u5b8c\u5584\u4fe1\u606f\u5f02\u5e38---\n" + e.getLocalizedMessage());
            } finally {
                dismissLoadingDialog();
            }
        });
    }

    private void initViews() {

        // The title bar starts hidden. fillForm shows it with a right-side action only when the
        // response sets show_go_company.
        initTitleBar();
        setBackIconVisible(false);
        setTitleLineVisible(false);

        titleLayout = (RelativeLayout) findView(R.id.rl_title);
        titleLayout.setVisibility(View.GONE);

        // Every id passed to findViewWithClick with true in this method has a matching case in
        // onClick.
        findViewWithClick(R.id.ll_completeInfoIntentionJob, true);
        intentionJobText = (TextView) findView(R.id.tv_completeInfoIntentionJob);

        findViewWithClick(R.id.ll_completeInfoIntentionArea, true);
        intentionAreaText = (TextView) findView(R.id.tv_completeInfoIntentionArea);

        findViewWithClick(R.id.ll_completeInfoSalary, true);
        salaryText = (TextView) findView(R.id.tv_completeInfoSalary);
        findViewWithClick(R.id.ll_completeInfoFoodRoomInfo, true);
        foodRoomText = (TextView) findView(R.id.tv_completeInfoFoodRoomInfo);

        findViewWithClick(R.id.ll_completeInfoBirthday, true);
        birthdayText = (TextView) findView(R.id.tv_completeInfoBirthday);
        findViewWithClick(R.id.ll_completeInfoSex, true);
        sexText = (TextView) findView(R.id.tv_completeInfoSex);

        intentionJobLabelLayout = (LinearLayout) findView(R.id.ll_completeInfoIntentionJobLabelLayout);
        findViewWithClick(R.id.ll_completeInfoIntentionJobLabel, true);
        intentionJobLabelText = (TextView) findView(R.id.tv_completeInfoIntentionJobLabel);

        findViewWithClick(R.id.btn_completeInfoSave, true);

        jobStateText = (TextView) findView(R.id.tv_completeInfoJobState);
        findViewWithClick(R.id.ll_completeInfoJobStateLayout, true);
        nameEdit = (EditText) findView(R.id.et_completeInfoName);

        findViewWithClick(R.id.ll_completeInfoLiveAddress, true);
        liveAddressText = (TextView) findView(R.id.tv_completeInfoLiveAddress);
        privacySwitch = (ImageView) findViewWithClick(R.id.iv_completeInfoPrivacySwitch, true);

        privacyRemindText = (TextView) findView(R.id.tv_completeInfoPrivacyRemind);
        scrollView = (NestedScrollView) findView(R.id.scrollView);
    }

    private void savePerson() {
        // A failed check has already shown its own toast, so the method just returns without
        // sending a request.
        if (!validateInput()) {
            return;
        }

        HashMap<String, String> paramsMap = buildSaveParams();
        showLoadingDialog("\u4fdd\u5b58\u4e2d...");
        // The request body is the single json entry built by buildSaveParams. If building threw,
        // the map is empty and is still sent.
        NetWorkRequestUtils.sendRequest(this, "save_person_part", paramsMap, message -> {
            try {
                JSONObject json = new JSONObject(message);
                if (json.optBoolean("success")) {
                    ToastUtils.showShortToast("\u4fdd\u5b58\u6210\u529f");
                    // 保存成功，通知个人中心刷新
                    MyCenterFragment.needRefresh = true;
                    getIntent().getStringExtra("page");
                    AppUtils.startActivity(CompleteInfoActivity.this, MainActivity.class);
                    finish();
                } else {
                    // On failure the toast shows the server's msg text, and the screen stays open
                    // for another try.
                    ToastUtils.showShortToast(json.optString("msg"));
                }
            } catch (Exception e) {
                AppLog.logException("\u4fdd\u5b58\u4fe1\u606f\u5f02\u5e38---" + e.getLocalizedMessage());
            } finally {
                dismissLoadingDialog();
            }
        });
    }

    private void updatePrivacySwitch() {
        // The reminder text is visible only while the phone is hidden, so the image and the text
        // always switch together.
        privacySwitch.setImageResource(showPhone ? R.mipmap.switch_on_internal : R.mipmap.switch_off_internal);
        privacyRemindText.setVisibility(showPhone ? View.GONE : View.VISIBLE);
    }

    private boolean validateInput() {
        // Checks run top to bottom in form order. Only the first empty field gets a toast, and the
        // method returns false at that point.
        if (TextUtils.isEmpty(jobStateText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u6c42\u804c\u72b6\u6001");
            return false;
        }

        if (TextUtils.isEmpty(intentionJobText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u671f\u671b\u5c97\u4f4d");
            return false;
        }
        // A label is required only while its row is shown. A hidden row, such as one for
        // categories with no label structure, is skipped.
        if (intentionJobLabelLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(intentionJobLabelText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u5c97\u4f4d\u6807\u7b7e");
            return false;
        }
        if (TextUtils.isEmpty(intentionAreaText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u5730\u533a");
            return false;
        }
        if (TextUtils.isEmpty(salaryText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u671f\u671b\u85aa\u8d44");
            return false;
        }
        if (TextUtils.isEmpty(foodRoomText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u5403\u4f4f\u8981\u6c42");
            return false;
        }

        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShortToast("\u8bf7\u586b\u5199\u59d3\u540d");
            return false;
        }
        // Length counts Java chars, inclusive from 2 to 6. For example, a 1-char or 7-char name
        // fails, and a 3-char name passes.
        if (!TextUtils.isEmpty(name) && (name.length() < 2 || name.length() > 6)) {
            ToastUtils.showShortToast("\u59d3\u540d\u4e3a2-6\u4e2a\u4e2d\u6587");
            return false;
        }

        if (TextUtils.isEmpty(liveAddressText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u73b0\u5c45\u5730");
            return false;
        }

        if (TextUtils.isEmpty(birthdayText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u51fa\u751f\u5e74\u4efd");
            return false;
        }
        if (TextUtils.isEmpty(sexText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u6027\u522b");
            return false;
        }
        return true;
    }

    /**
     * If data or its expect or basic object is missing, the first dereference throws. The catch
     * only prints the trace, and every view after that point keeps its previous content.
     */
    private void fillForm(JSONObject data) {
        try {
            JSONObject expect = data.optJSONObject("expect");
            expectJson = expect;
            String jobStateName = expect.optString("job_state_text");
            // The display text goes into the view and the id goes into its tag. buildSaveParams
            // later reads the id back with AppUtils.getTagValue.
            String jobState = expect.optString("job_state_id");
            if (!TextUtils.isEmpty(jobStateName)) {
                jobStateText.setText(jobStateName);
                jobStateText.setTag(jobState);
            }

            jobSortsArray = expect.optJSONArray("jobsorts");
            intentionJobText.setText(JsonUtils.joinFieldValues(jobSortsArray, ",", "name"));
            expect.optJSONArray("jobsorts");
            intentionJobText.getText().toString();

            //自定义字段
            JSONArray customFieldArray = expect.optJSONArray("custom_field");
            // The helper fills intentionJobLabelText and returns the selected labels, which become
            // the array that is saved.
            jobLabelArray = jobLabelHelper.collectSelectedFields(customFieldArray, intentionJobLabelText);

            if (customFieldArray == null || customFieldArray.length() == 0) {
                intentionJobLabelLayout.setVisibility(View.GONE);
            } else {
                intentionJobLabelLayout.setVisibility(View.VISIBLE);
            }

            // This runs after the empty-array check, so the intent flag shows the row even when
            // the server sent no custom fields. validateInput then requires a label.
            if (jobLabelComplete) {
                intentionJobLabelLayout.setVisibility(View.VISIBLE);
            }


            jobLabelHelper.collectSelectedFields(customFieldArray, intentionJobLabelText);
            intentionJobLabelText.getText().toString();


            areasArray = expect.optJSONArray("areas");
            intentionAreaText.setText(JsonUtils.joinFieldValues(areasArray, ",", "name"));

            salaryText.setText(expect.optString("exp_salary_text"));
            salaryText.setTag(expect.optString("exp_salary"));

            basicJson = data.optJSONObject("basic");
            nameEdit.setText(basicJson.optString("user_name"));
            liveAddressText.setText(basicJson.optString("cur_area_text"));
            liveAddressText.setTag(basicJson.optString("cur_area_id"));

            String birthday = basicJson.optString("birthday");
            // 生日不为空且不包含"年"时，在后面加上"年"
            if (!TextUtils.isEmpty(birthday) && !birthday.contains("\u5e74")) {
                birthday = birthday + "\u5e74";
            }
            birthdayText.setText(birthday);
            sexText.setText(basicJson.optString("sex_text"));
            sexText.setTag(basicJson.optString("sex"));
            foodRoomText.setText(basicJson.optString("food_house_text"));
            foodRoomText.setTag(basicJson.optString("food_house"));

            // optBoolean yields false when show_phone is absent, so a record without the key
            // starts with the phone hidden and the reminder visible.
            showPhone = basicJson.optBoolean("show_phone");
            updatePrivacySwitch();

            // The right title that becomes visible here is what triggers onRightClick.
            if (data.optBoolean("show_go_company")) {
                titleLayout.setVisibility(View.VISIBLE);
                setRightTitleVisible(true);
                setRightTitleText("\u6211\u8981\u62db\u8058");
                setRightTitleColor(R.color.color_666666);
                setRightTitleSize(15);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is a JSON object holding the label array, the category array and a ready-made
     * label string. It is shared by result 259 and by result 258 when fromCompleteInfo is set.
     */
    private void applySelectedLabelResult(String resultJson) {
        if (TextUtils.isEmpty(resultJson)) return;
        try {
            JSONObject object = new JSONObject(resultJson);
            jobLabelArray = object.optJSONArray("selectedPositionLabelData");
            jobSortsArray = object.optJSONArray("selectedPositionCategoryData");
            intentionJobLabelText.setText(object.optString("selectedPositionLabelString"));
            intentionJobText.setText(JsonUtils.joinFieldValues(jobSortsArray, ",", "name"));
            // Row visibility follows the returned labels: a null or empty array hides the row, so
            // validateInput stops asking for a label.
            if (jobLabelArray != null && jobLabelArray.length() > 0) {
                intentionJobLabelLayout.setVisibility(View.VISIBLE);
            } else {
                intentionJobLabelLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查并返回下一个需要选择的字段
     * @param fromCase 从哪个步骤开始检查
     * @return 下一个需要选择的字段，case值为1-4，为0表示没有需要选择的字段了
     */
    private int checkEmptyField(int fromCase) {
        // Each flag is recomputed from the views on every call, so a value chosen in the picker
        // that just closed counts as filled.
        boolean isSalaryEmpty = TextUtils.isEmpty(salaryText.getText().toString());
        boolean isFoodRoomEmpty = TextUtils.isEmpty(foodRoomText.getText().toString());
        boolean isBirthdayEmpty = TextUtils.isEmpty(birthdayText.getText().toString());
        boolean isSexEmpty = TextUtils.isEmpty(sexText.getText().toString());
        boolean isNameEmpty = TextUtils.isEmpty(nameEdit.getText().toString());
        boolean isLiveAddressEmpty = TextUtils.isEmpty(liveAddressText.getText().toString());

        // 姓名或现居地为空时，出生年份和性别大多不再自动弹出
        boolean shouldCheckName = isNameEmpty || isLiveAddressEmpty;

        // Each case checks the fields after fromCase first, then wraps around. For example,
        // fromCase 2 with birthday and sex filled and salary empty returns 1. Sex is offered after
        // birthday in case 3 even when the name or home area is empty.
        switch (fromCase) {
            case 0:
                if (isSalaryEmpty) return 1;
                if (isFoodRoomEmpty) return 2;
                // For example, from 0 with salary and food filled, birthday empty and name empty,
                // the result is 0, so the chain stops instead of opening the birth-year picker.
                if (isBirthdayEmpty) return shouldCheckName ? 0 : 3;
                if (isSexEmpty) return shouldCheckName ? 0 : 4;
                return 0;

            case 1:
                if (isFoodRoomEmpty) return 2;
                if (isBirthdayEmpty) return shouldCheckName ? 0 : 3;
                if (isSexEmpty) return shouldCheckName ? 0 : 4;
                return 0;

            case 2:
                if (isBirthdayEmpty) return shouldCheckName ? 0 : 3;
                if (isSexEmpty) return shouldCheckName ? 0 : 4;
                if (isSalaryEmpty) return 1;
                return 0;

            case 3:
                if (isSexEmpty) return 4;
                if (isSalaryEmpty) return 1;
                if (isFoodRoomEmpty) return 2;
                return 0;

            case 4:
                if (isSalaryEmpty) return 1;
                if (isFoodRoomEmpty) return 2;
                if (isBirthdayEmpty) return shouldCheckName ? 0 : 3;
                return 0;

            // Any other input, including 0 from a previous call, yields 0, which
            // showPickerForField ignores.
            default:
                return 0;
        }
    }

    private HashMap<String, String> buildSaveParams() {
        HashMap<String, String> paramsMap = new HashMap<>();
        JSONObject jsonObject = new JSONObject();

        // basicJson和expectJson为空时先创建
        if (basicJson == null) {
            basicJson = new JSONObject();
        }
        if (expectJson == null) {
            expectJson = new JSONObject();
        }

        try {
            basicJson.put("food_house_text", foodRoomText.getText().toString());
            // Ids come from the view tags that fillForm and the pickers set. Display texts come
            // from the view text.
            basicJson.put("food_house", AppUtils.getTagValue(foodRoomText));
            basicJson.put("user_name", nameEdit.getText().toString());

            basicJson.put("cur_area_id", AppUtils.getTagValue(liveAddressText));
            basicJson.put("cur_area_text", liveAddressText.getText().toString());

            basicJson.put("birthday", AppUtils.formatBirthday(birthdayText.getText().toString()));
            basicJson.put("sex_text", sexText.getText().toString());
            basicJson.put("sex", AppUtils.getTagValue(sexText));

            basicJson.put("show_phone", showPhone);

            expectJson.put("job_state_id", AppUtils.getTagValue(jobStateText));
            expectJson.put("job_state_text", jobStateText.getText().toString());
            // org.json's put removes the key when the value is null, so a null jobSortsArray or
            // areasArray leaves no such key in the body.
            expectJson.put("jobsorts", jobSortsArray);

            //自定义字段
            if (intentionJobLabelLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(intentionJobLabelText.getText().toString())){
                expectJson.put("custom_field", jobLabelArray);
            }
            expectJson.put("areas", areasArray);

            expectJson.put("exp_salary", AppUtils.getTagValue(salaryText));
            expectJson.put("exp_salary_text", salaryText.getText().toString());
            expectJson.put("need_job_state", "true");
            expectJson.put("part","expect");

            // The server receives both objects wrapped in one JSON string under the json
            // parameter, with expect data under basic_expect.
            jsonObject.put("basic", basicJson);
            jsonObject.put("basic_expect", expectJson);
            paramsMap.put("json", jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return paramsMap;
    }

    /**
     * 跳转期望工作地选择
     */
    private void startAddressSelect() {
        Intent intent = new Intent(this, JobIntentionSelectAreaActivity.class);
        // The result returns under request 257. After that, the picker chain starts from the first
        // empty field.
        intent.putExtra("addressDataMultilevelSelected", "1");
        intent.putExtra("selectedAddressData", areasArray == null ? "" : areasArray.toString());
        AppUtils.startActivityForResult(this, intent, 257);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();

        // page names the screen that launched this one. It is compared against the simple class
        // names of the login and welcome screens.
        String page = getIntent().getStringExtra("page");

        if (!TextUtils.isEmpty(page) && (TextUtils.equals(page, LoginActivity.class.getSimpleName()) || TextUtils.equals(page, WelcomeActivity.class.getSimpleName()))) {
            // When launched from login or welcome, the user goes on to the label screen only if
            // labels are required and categories exist. Otherwise the user goes on to
            // MainActivity.
            if (jobLabelComplete) {
                if (jobSortsArray == null || jobSortsArray.length() == 0) {
                    AppUtils.startActivity(this, MainActivity.class);
                } else {
                    startJobLabelNoCompleteSelect();
                }
            } else {
                AppUtils.startActivity(this, MainActivity.class);
            }

        } else {
            // When launched from anywhere else, no new screen is started unless labels are
            // required and categories exist. Finishing then returns to the previous screen.
            if (jobLabelComplete) {
                if (jobSortsArray != null && jobSortsArray.length() != 0) {
                    startJobLabelNoCompleteSelect();
                }
            }
        }

        // The flag is set on every path before this screen closes, as onResume also does.
        PersonInfoHelper.needCompleteCheck = true;
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 258 && resultCode == RESULT_OK) {
            if (data != null) {
                // The old category text is kept so that label state is rebuilt only when the
                // joined category names actually change.
                String intentJobOldLabel = intentionJobText.getText().toString();
                String extraData = data.getStringExtra("selectedPositionCategoryData");
                // 获取期望岗位的标签结构
                String extraTags = data.getStringExtra("selectedPositionCategoryDataStructure");


                boolean fromCompleteInfo = data.getBooleanExtra("fromCompleteInfo", false);
                // When the category screen already completed the label step, its result has the
                // same shape as a 259 result, so it is applied the same way.
                if (fromCompleteInfo) {

                    String resultJson = data.getStringExtra("result");

                    applySelectedLabelResult(resultJson);

                }else {

                    if (!TextUtils.isEmpty(extraData)) {
                        try {
                            jobSortsArray = new JSONArray(extraData);
                            intentionJobText.setText(JsonUtils.joinFieldValues(jobSortsArray, ",", "name"));
                            String newJobLabel = intentionJobText.getText().toString();
                            // With no tag structure the chosen labels are dropped and the row is
                            // hidden, so validateInput no longer asks for a label and the
                            // loaded custom_field is removed so buildSaveParams does not send it.
                            if (TextUtils.isEmpty(extraTags)) {
                                // 无标签，隐藏期望标签相关字段
                                jobLabelArray = null;
                                if (expectJson != null) {
                                    expectJson.remove("custom_field");
                                }
                                intentionJobLabelText.setText("");
                                intentionJobLabelLayout.setVisibility(View.GONE);
                            } else {
                                // With a label structure present and the joined names unchanged
                                // (for example "A,B" before and after), the existing labels and
                                // row visibility are kept.
                                if (!TextUtils.equals(intentJobOldLabel, newJobLabel)) {
                                    // 有标签，显示期望标签相关字段
                                    JSONArray tagsJson = new JSONArray(extraTags);
                                    jobLabelArray = jobLabelHelper.collectSelectedFields(tagsJson, intentionJobLabelText);
                                    intentionJobLabelLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return;
        }

        if (requestCode == 257 && resultCode == RESULT_OK) {
            if (data != null) {
                String extraData = data.getStringExtra("selectedAddressData");
                if (!TextUtils.isEmpty(extraData)) {
                    try {
                        areasArray = new JSONArray(extraData);
                        intentionAreaText.setText(JsonUtils.joinFieldValues(areasArray, ",", "name"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // This runs even when no area data came back, so returning from the area screen always
            // opens the next empty picker in the sequence.
            showPickerForField(checkEmptyField(0));
            return;
        }

        if (requestCode == 259 && resultCode == RESULT_OK) {
            if (data != null) {
                String resultJson = data.getStringExtra("result");
                applySelectedLabelResult(resultJson);
            }
            return;
        }


        if (requestCode == 260 && resultCode == RESULT_OK) {
            if (data != null) {
                // The name is shown as the home area text and the code is stored in the tag, which
                // buildSaveParams sends as cur_area_id.
                liveAddressText.setText(data.getStringExtra("name"));
                liveAddressText.setTag(data.getStringExtra("code"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_completeInfoSave:
                savePerson();
                break;
            case R.id.iv_completeInfoPrivacySwitch:
                // Toggling only changes local state. The new value reaches the server on the next
                // save through buildSaveParams.
                showPhone = !showPhone;
                updatePrivacySwitch();
                if (!showPhone) {
                    // The scroll is posted so that it runs after the reminder's visibility change,
                    // moving the form by 100 pixels to bring the reminder into view.
                    scrollView.post(() -> scrollView.smoothScrollBy(0, 100));
                }
                break;
            case R.id.ll_completeInfoIntentionJob:
                startPositionCategorySelect();
                break;
            case R.id.ll_completeInfoIntentionJobLabel:
                startJobLabelSelect();
                break;
            case R.id.ll_completeInfoIntentionArea:
                startAddressSelect();
                break;
            case R.id.ll_completeInfoBirthday:
                // Tapping a row starts the chain from that field, so closing its picker can open
                // the next empty field's picker.
                showPickerForField(3);
                break;
            case R.id.ll_completeInfoSex:
                showPickerForField(4);
                break;
            case R.id.ll_completeInfoJobStateLayout:
                // The job state picker has no follow-up callback, so it does not start the picker
                // chain.
                OptionPickerHelper.getInstance().showOptionPicker(this, jobStateText, "5", "\u6c42\u804c\u72b6\u6001");
                break;
            case R.id.ll_completeInfoLiveAddress:
                startResumeAreaSelect();
                break;
            case R.id.ll_completeInfoSalary:
                showPickerForField(1);
                break;
            case R.id.ll_completeInfoFoodRoomInfo:
                showPickerForField(2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info);

        initViews();
        loadPersonData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the default back handling from starting. In
        // this class, finish() is called only from savePerson's success path and from
        // onRightClick.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false; //屏蔽返回键
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This sets the same static flag as onRightClick, each time the screen comes to the
        // foreground.
        PersonInfoHelper.needCompleteCheck = true;
    }

    /**
     * 根据字段序号展示对应的选择器
     * 1=期望薪资, 2=吃住要求, 3=出生年份, 4=性别
     */
    private void showPickerForField(int fieldIndex) {
        // Each picker's callback asks checkEmptyField for the field after its own index and
        // recurses. The chain ends when 0 reaches the default case.
        switch (fieldIndex) {
            case 1:
                // 期望薪资
                OptionPickerHelper.getInstance().showOptionPicker(this, salaryText, "8", "\u671f\u671b\u85aa\u8d44",
                    () -> showPickerForField(checkEmptyField(1)));
                break;
            case 2:
                // 吃住要求
                OptionPickerHelper.getInstance().showOptionPicker(this, foodRoomText, "9", "\u5403\u4f4f\u8981\u6c42",
                    () -> showPickerForField(checkEmptyField(2)));
                break;
            case 3:
                // 出生年份，默认选中20年前
                int nowYear = Calendar.getInstance().get(Calendar.YEAR);
                OptionPickerHelper.getInstance().showPicker(this, birthdayText, 3, "1", "",
                        String.valueOf(nowYear - 20), "\u51fa\u751f\u5e74\u4efd",
                    () -> showPickerForField(checkEmptyField(3)));
                break;
            case 4:
                // 性别
                OptionPickerHelper.getInstance().showOptionPicker(this, sexText, "3", "\u6027\u522b",
                    () -> showPickerForField(checkEmptyField(4)));
                break;
            default:
                break;
        }
    }
}
