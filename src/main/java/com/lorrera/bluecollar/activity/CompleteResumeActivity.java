/*
 * Lets a user complete a resume (basic details, job intention and one optional work experience)
 * and save it with the save_person_part request. After saving it either finishes, applies to a
 * job, opens a chat or returns to the caller so the caller can place a phone call, depending on
 * which button was tapped. Resume data comes from the resumeData extra or, when that extra is
 * empty, from the get_person request. parseResumeData then spreads it over the views and into
 * basicObject, expectObject and workArray. Picker results arrive in onActivityResult under request
 * codes 257 to 263, and tag selections made on SelectedPositionCategoryExtraActivity come back
 * through the shared ViewModel observed in observeSelectedPositions. Each save and each apply
 * first passes validateForm, and buildSaveParams then reads the views back into the JSON objects,
 * so at save time the view texts and tags are what gets sent.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CustomFieldCollector;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.OptionPickerHelper;
import com.lorrera.bluecollar.utils.ShapeDrawableUtils;
import com.lorrera.bluecollar.utils.StringMappingUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.utils.ViewModelStateUtils;
import com.lorrera.bluecollar.widget.CommonHintDialog;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteResumeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Display views for values chosen in pickers. Several of them also hold a code set with setTag
     * next to their text, and buildSaveParams passes those views to AppUtils.getTagText for the id
     * fields.
     */
    private TextView jobIntentionPositionText;
    private TextView jobIntentionAreaText;
    private TextView hopeSalaryText;
    private TextView workExperiencePositionText;
    private TextView workStartTimeText;
    private TextView workEndTimeText;
    private TextView workContentText;
    private EditText companyNameEdit;
    private EditText weightEdit;
    private TextView jobIntentionPositionTagText;
    private LinearLayout jobIntentionPositionTagLayout;
    private LinearLayout workExperiencePositionTagLayout;
    private TextView workExperiencePositionTagText;
    /**
     * One helper serves both the intention tags and the work-experience tags. It is called with a
     * tag array and the TextView to update, and its return value becomes customFieldArray or
     * workExperienceLabelArray.
     */
    private CustomFieldCollector positionTagHelper = new CustomFieldCollector();
    /**
     * Gender code, "1" or "2", written only by onCheckedChanged. It stays empty until a radio
     * button is checked, and validateForm rejects that empty state.
     */
    private String sex = "";
    private RadioGroup genderRadioGroup;
    private LinearLayout workExperienceLayout;
    private TextView jobStateText;
    /**
     * Intention position tags. They are sent as custom_field of the expect part and are also
     * passed to the tag and work-position screens as initial data.
     */
    private JSONArray customFieldArray;
    /**
     * Intention position categories. They are sent as jobsorts and returned to the caller as
     * intentionPositionArrayString whenever the screen finishes with a result.
     */
    private JSONArray jobSortsArray;
    /**
     * Intention areas. They are replaced as a whole by the result of request 259 and sent as the
     * areas of the expect part.
     */
    private JSONArray areasArray;
    private TextView liveAddressText;
    /**
     * Parsed from the dataJobDetail extra. It stays null when no job details were passed, and then
     * applyJob sends no job fields and updateActionButtons only applies its highlight rules.
     */
    private JSONObject jobDetailObject;
    /**
     * Map passed in by the caller under AppUtils.PARAM_MAP and forwarded unchanged to
     * ChatActivity. It is null if the caller did not provide it.
     */
    private HashMap<String, String> paramMap;
    /**
     * Becomes true after a successful save. When the screen was opened from a job detail,
     * onBackPressed reports it to the caller.
     */
    private boolean resumeSaved = false;
    /**
     * Basic part of the loaded resume. buildSaveParams writes into it in place, or creates it when
     * no resume was loaded.
     */
    JSONObject basicObject;
    /**
     * Expect part of the loaded resume. It is updated in place by buildSaveParams in the same way
     * as basicObject.
     */
    JSONObject expectObject;
    /**
     * Work entries of the loaded resume. They are never edited here; they only decide whether the
     * work section is shown and whether a new entry is submitted.
     */
    JSONArray workArray;
    /**
     * Work-experience tags, filled by request 262 or by the ViewModel observer, and sent as
     * custom_field of the work entry.
     */
    private JSONArray workExperienceLabelArray;
    /**
     * Work-experience categories. Their codes become jobsort_id and their names the position text.
     */
    private JSONArray workExperienceCategoryArray;
    /**
     * Set from the fromPageJobDetail extra. It switches between the single save button and the
     * job-detail action bar, and it decides whether backing out sets a result.
     */
    private boolean fromJobDetail;
    private Button saveButton;
    private LinearLayout jobDetailLayout;
    private TextView sendResumeText;
    private TextView chatText;
    private TextView callPhoneText;
    private EditText nameEdit;
    private TextView genderText;
    private TextView phoneText;
    private TextView birthdayText;
    private TextView educationText;
    private TextView heightText;

    /**
     * Fetches the resume asynchronously. On success the data object goes through the same
     * parseResumeData path as the resumeData extra, so the views fill in only after the response
     * arrives. A missing data object throws inside the try and is only logged.
     */
    private void loadPersonInfo() {
        NetWorkRequestUtils.sendRequest(this, "get_person", null, result -> {
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.getBoolean("success")) {
                    JSONObject dataObj = resultObj.optJSONObject("data");
                    parseResumeData(dataObj.toString());
                }
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        });
    }

    /**
     * Sets the job-detail action buttons from the job flags. apply_button false hides send-resume,
     * allow_online_talk "1" shows chat, and phone_button 3 hides call. A stopped job turns
     * send-resume into a disabled grey button; otherwise its label depends on whether can_apply
     * equals "1".
     */
    private void updateActionButtons() {
        if (jobDetailObject != null) {
            String allowOnlineTalk = jobDetailObject.optString("allow_online_talk");
            String applyTelPhone = jobDetailObject.optString("apply_tel_phone");
            boolean isJobStopped = jobDetailObject.optBoolean("is_stop");
            String canApply = jobDetailObject.optString("can_apply");
            boolean showResumeButton = jobDetailObject.optBoolean("apply_button");
            int showPhoneButton = jobDetailObject.optInt("phone_button");
            sendResumeText.setVisibility(showResumeButton ? View.VISIBLE : View.GONE);
            chatText.setVisibility(TextUtils.equals("1", allowOnlineTalk) ? View.VISIBLE : View.GONE);
            callPhoneText.setVisibility(showPhoneButton == 3 ? View.GONE : View.VISIBLE);
            if (isJobStopped) {
                sendResumeText.setText("\u5df2\u505c\u62db");
                sendResumeText.setTextColor(getResources().getColor(R.color.white));
                sendResumeText.setBackground(ShapeDrawableUtils.createDrawable(R.color.color_c6c6c6, 18));
                sendResumeText.setEnabled(false);
            } else {
                sendResumeText.setText(TextUtils.equals("1", canApply) ? "\u7b80\u5386\u6295\u9012" : "\u5df2\u6295\u9012");
            }
        }
        // A single remaining button gets the highlighted style
        boolean resumeVisible = sendResumeText.getVisibility() == View.VISIBLE;
        // The highlight check runs even without job details, so it then acts on whatever
        // visibility the layout gave these views.
        boolean phoneVisible = callPhoneText.getVisibility() == View.VISIBLE;
        if (resumeVisible && !phoneVisible) {
            sendResumeText.setBackground(getResources().getDrawable(R.drawable.shape_common_btn_select));
            sendResumeText.setTextColor(getResources().getColor(R.color.white));
        }
        // Mirror case: when send-resume is hidden and call is visible, the call button takes the
        // highlighted style instead.
        if (sendResumeText.getVisibility() == View.GONE && callPhoneText.getVisibility() == View.VISIBLE) {
            callPhoneText.setBackground(getResources().getDrawable(R.drawable.shape_common_btn_select));
            callPhoneText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Builds one request parameter named json whose value holds basic, basic_expect and,
     * sometimes, work. The values are read back from the views, not from the loaded JSON. Any
     * exception is logged and the map comes back without the json key, because that key is only
     * put at the very end.
     */
    private HashMap<String, String> buildSaveParams() {
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject requestJson = new JSONObject();
            if (basicObject == null) {
                basicObject = new JSONObject();
            }
            // basicObject is updated in place, so keys from the loaded resume that are not
            // overwritten here are sent back as they arrived.
            basicObject.put("user_name", nameEdit.getText().toString());
            basicObject.put("sex", sex);
            basicObject.put("sex_text", sex.equals("1") ? "\u7537" : "\u5973");
            basicObject.put("birthday", AppUtils.formatBirthday(birthdayText.getText().toString()));
            basicObject.put("degree_id", AppUtils.getTagText(educationText));
            basicObject.put("degree_text", educationText.getText().toString());
            // The unit suffix shown by fillBasicInfo is stripped, so "60kg" is sent as "60".
            basicObject.put("weight", weightEdit.getText().toString().replace("kg", ""));
            basicObject.put("mobile_phone", phoneText.getText().toString());
            // Height is shown with a unit; the first three characters are kept, so "170cm" becomes
            // "170".
            String heightTextValue = heightText.getText().toString();
            if (!TextUtils.isEmpty(heightTextValue)) {
                basicObject.put("stature", heightTextValue.substring(0, 3));
            } else {
                basicObject.put("stature", "");
            }
            // The id comes from the tag set by request 263 or by fillBasicInfo; the text is what
            // the user sees.
            basicObject.put("cur_area_id", AppUtils.getTagText(liveAddressText));
            basicObject.put("cur_area_text", liveAddressText.getText().toString());

            if (expectObject == null) {
                expectObject = new JSONObject();
            }
            expectObject.put("job_state_id", AppUtils.getTagText(jobStateText));
            expectObject.put("job_state_text", jobStateText.getText().toString());
            expectObject.put("exp_salary", AppUtils.getTagText(hopeSalaryText));
            expectObject.put("exp_salary_text", hopeSalaryText.getText().toString());
            // These arrays can be null, and org.json's put with a null value removes the key
            // instead of storing null.
            expectObject.put("areas", areasArray);
            expectObject.put("jobsorts", jobSortsArray);
            expectObject.put("custom_field", customFieldArray);
            expectObject.put("need_job_state", "true");
            expectObject.put("part", "expect");
            // The work fields are read again here because validateForm kept none of its values.
            String position = workExperiencePositionText.getText().toString();
            String company = companyNameEdit.getText().toString();
            String startTime = workStartTimeText.getText().toString();
            String endTime = workEndTimeText.getText().toString();
            boolean emptyPosition = TextUtils.isEmpty(position);
            boolean emptyCompany = TextUtils.isEmpty(company);
            boolean emptyStart = TextUtils.isEmpty(startTime);
            boolean emptyEnd = TextUtils.isEmpty(endTime);
            // Only submit a work experience when the resume has none yet
            if (workArray == null || workArray.length() == 0) {
                // savePersonPart has already run validateForm, which rejects partial entries, so
                // at this point the four fields are either all empty or all filled.
                if (!emptyPosition && !emptyCompany && !emptyStart && !emptyEnd) {
                    JSONObject workObject = new JSONObject();
                    workObject.put("start_time", startTime);
                    // The extra option offered by the end-time picker is sent as an empty end_time
                    // rather than as a date.
                    workObject.put("end_time", endTime.equals("\u81f3\u4eca") ? "" : endTime);
                    workObject.put("company_name", company);
                    workObject.put("summary", workContentText.getText().toString());
                    workObject.put("custom_field", workExperienceLabelArray);
                    workObject.put("jobsort_text", position);
                    // The category codes are joined with commas, so codes "12" and "34" give
                    // "12,34"; the displayed names are joined the same way in the position text.
                    workObject.put("jobsort_id", JsonUtils.joinFieldValues(workExperienceCategoryArray, ",", "code"));
                    workObject.put("part", "work");
                    workObject.put("div_id", "");
                    workObject.put("work_id", "");
                    requestJson.put("work", workObject);
                }
            }
            // basic and basic_expect are always present; work appears only when the condition
            // above holds.
            requestJson.put("basic", basicObject);
            requestJson.put("basic_expect", expectObject);
            params.put("json", requestJson.toString());
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
        return params;
    }

    /**
     * Returns to the caller with the call-phone action and resumeSaveSuccessFlag true. No call is
     * placed here, so dialing is left to the caller.
     */
    private void finishWithCallPhone() {
        Intent intent = new Intent();
        intent.putExtra("completeResumeAction", "actionCompleteResumeCallPhone");
        intent.putExtra("resumeSaveSuccessFlag", true);
        // An empty string is sent when no intention positions are set, so the extra is never
        // missing.
        intent.putExtra("intentionPositionArrayString", jobSortsArray != null ? jobSortsArray.toString() : "");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Checks the fields in screen order and stops at the first failure with a toast. It returns
     * true only when every required field is set and any started work entry is complete.
     */
    private boolean validateForm() {
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShortToast("\u8bf7\u8f93\u5165\u59d3\u540d");
            return false;
        }
        // Length is counted in Java chars: a 1-char or a 7-char name is rejected, a 2- to 6-char
        // name passes.
        if (!TextUtils.isEmpty(name) && (name.length() < 2 || name.length() > 6)) {
            ToastUtils.showShortToast("\u59d3\u540d\u4e3a2-6\u4e2a\u4e2d\u6587");
            return false;
        }
        if (TextUtils.isEmpty(sex)) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u6027\u522b");
            return false;
        }
        if (TextUtils.isEmpty(birthdayText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u51fa\u751f\u5e74\u4efd");
            return false;
        }
        if (TextUtils.isEmpty(heightText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u8eab\u9ad8");
            return false;
        }
        if (TextUtils.isEmpty(educationText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u5b66\u5386");
            return false;
        }
        if (TextUtils.isEmpty(liveAddressText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u73b0\u5c45\u5730");
            return false;
        }
        if (TextUtils.isEmpty(jobStateText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u6c42\u804c\u72b6\u6001");
            return false;
        }
        if (TextUtils.isEmpty(jobIntentionPositionText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u5c97\u4f4d");
            return false;
        }
        // The tag is required only while the tag row is visible, which happens when the chosen
        // positions came with tags.
        if (jobIntentionPositionTagLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(jobIntentionPositionTagText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u5c97\u4f4d\u6807\u7b7e");
            return false;
        }
        if (TextUtils.isEmpty(jobIntentionAreaText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u5730\u533a");
            return false;
        }
        if (TextUtils.isEmpty(hopeSalaryText.getText().toString())) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u671f\u671b\u85aa\u8d44");
            return false;
        }
        String position = workExperiencePositionText.getText().toString();
        String company = companyNameEdit.getText().toString();
        String startTime = workStartTimeText.getText().toString();
        String endTime = workEndTimeText.getText().toString();
        boolean emptyPosition = TextUtils.isEmpty(position);
        boolean emptyCompany = TextUtils.isEmpty(company);
        boolean emptyStart = TextUtils.isEmpty(startTime);
        boolean emptyEnd = TextUtils.isEmpty(endTime);
        // Work experience is optional, but once any field is filled the whole entry is validated
        if (!emptyPosition) {
            // All four branches make the same call; together they mean that filling any one of the
            // four fields makes all four required.
            return validateWorkExperience(position, company, startTime, endTime);
        } else if (!emptyCompany) {
            return validateWorkExperience(position, company, startTime, endTime);
        } else if (!emptyStart) {
            return validateWorkExperience(position, company, startTime, endTime);
        } else if (!emptyEnd) {
            return validateWorkExperience(position, company, startTime, endTime);
        }
        return true;
    }

    /**
     * Validates one work entry in a fixed order and shows the first failing message. The date
     * check needs both times to be digits separated by dashes, in the form the month picker
     * produces.
     */
    private boolean validateWorkExperience(String position, String company, String startTime, String endTime) {
        if (TextUtils.isEmpty(position)) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u5c97\u4f4d\u540d\u79f0");
            return false;
        }
        if (TextUtils.isEmpty(company)) {
            ToastUtils.showShortToast("\u8bf7\u8f93\u5165\u516c\u53f8\u540d\u79f0");
            return false;
        }
        // The company name is measured after trimming, so "  A " counts as one character and
        // fails, while "AB" passes; the upper limit is 20.
        if (!TextUtils.isEmpty(company) && (company.trim().length() < 2 || company.trim().length() > 20)) {
            ToastUtils.showShortToast("\u8bf7\u8f93\u51652-20\u4e2a\u5b57\u7b26\u7684\u516c\u53f8\u540d\u79f0");
            return false;
        }
        if (TextUtils.isEmpty(startTime)) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u5165\u804c\u65f6\u95f4");
            return false;
        }
        if (TextUtils.isEmpty(endTime)) {
            ToastUtils.showShortToast("\u8bf7\u9009\u62e9\u79bb\u804c\u65f6\u95f4");
            return false;
        }
        // Dates are compared as numbers after turning "yyyy-MM" into digits
        String trimStartTime = startTime.trim().replaceAll("-", "0");
        // Each dash becomes a zero, so "2019-03" becomes 2019003 and "2020-11" becomes 2020011.
        // These keep calendar order for same-width year-month strings. The open-ended option is
        // first replaced by the current month.
        String trimEndTime = endTime.equals("\u81f3\u4eca") ? AppUtils.formatCurrentDate("yyyy-MM").trim().replaceAll("-", "0") : endTime.trim().replaceAll("-", "0");
        // The end must be strictly later: start "2020-05" with end "2020-05" gives equal numbers
        // and is rejected.
        if (Integer.parseInt(trimStartTime) >= Integer.parseInt(trimEndTime)) {
            ToastUtils.showShortToast("\u79bb\u804c\u65f6\u95f4\u5fc5\u987b\u5927\u4e8e\u5165\u804c\u65f6\u95f4");
            return false;
        }
        return true;
    }

    /**
     * Opens the chat with the caller's parameter map; the outcome returns as request 261, where
     * this screen finishes with the chat action.
     */
    private void openChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra(AppUtils.PARAM_MAP, paramMap);
        startActivityForResult(intent, 261);
    }

    /**
     * Reads the launch extras into the screen's state. It needs bindViews to have run, because it
     * writes into the views straight away.
     */
    private void initFromIntent() {
        fromJobDetail = getIntent().getBooleanExtra("fromPageJobDetail", false);
        setTitleText(fromJobDetail ? "\u8bf7\u5148\u5b8c\u5584\u7b80\u5386\u4fe1\u606f" : "\u5b8c\u5584\u7b80\u5386");
        jobDetailLayout.setVisibility(fromJobDetail ? View.VISIBLE : View.GONE);
        saveButton.setVisibility(fromJobDetail ? View.GONE : View.VISIBLE);

        String resumeData = getIntent().getStringExtra("resumeData");
        // parseResumeData ignores an empty string, so when the extra is missing the views stay
        // empty until loadPersonInfo's response fills them.
        parseResumeData(resumeData);
        if (TextUtils.isEmpty(resumeData)) {
            loadPersonInfo();
        }

        String dataJobDetail = this.getIntent().getStringExtra("dataJobDetail");
        if (!TextUtils.isEmpty(dataJobDetail)) {
            try {
                jobDetailObject = new JSONObject(dataJobDetail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Must come after jobDetailObject is parsed, because the button states are read from it.
        updateActionButtons();
        paramMap = (HashMap<String, String>) this.getIntent().getSerializableExtra(AppUtils.PARAM_MAP);
    }

    /**
     * Looks up every view. Rows are looked up with findViewWithClick, and their ids are the ones
     * onClick switches on; views that only show values use findView.
     */
    private void bindViews() {
        initTitleBar();
        setTitleLineVisible(true);
        setBackIconVisible(true);
        saveButton = (Button) findViewWithClick(R.id.btn_completeResumeSave, true);
        jobDetailLayout = (LinearLayout) findView(R.id.ll_completeResumeJobDetailLayout);
        chatText = (TextView) findViewWithClick(R.id.tv_completeResumeChat, true);
        sendResumeText = (TextView) findViewWithClick(R.id.tv_completeResumeSendResume, true);
        callPhoneText = (TextView) findViewWithClick(R.id.tv_completeResumeCallPhone, true);
        nameEdit = (EditText) findView(R.id.et_completeResumeName);
        findViewWithClick(R.id.ll_completeResumeGender, true);
        genderText = (TextView) findView(R.id.tv_completeResumeGender);
        findViewWithClick(R.id.ll_completeResumePhone, true);
        phoneText = (TextView) findView(R.id.tv_completeResumePhone);
        findViewWithClick(R.id.ll_completeResumeBirthday, true);
        birthdayText = (TextView) findView(R.id.tv_completeResumeBirthday);
        findViewWithClick(R.id.ll_completeResumeEducation, true);
        educationText = (TextView) findView(R.id.tv_completeResumeEducation);
        findViewWithClick(R.id.ll_completeResumeHeight, true);
        heightText = (TextView) findView(R.id.tv_completeResumeHeight);
        findViewWithClick(R.id.ll_completeResumeJobIntentionPosition, true);
        jobIntentionPositionText = (TextView) findView(R.id.tv_completeResumeJobIntentionPosition);
        findViewWithClick(R.id.ll_completeResumeJobIntentionArea, true);
        jobIntentionAreaText = (TextView) findView(R.id.tv_completeResumeJobIntentionArea);
        findViewWithClick(R.id.ll_completeResumeJobIntentionHopeSalary, true);
        hopeSalaryText = (TextView) findView(R.id.tv_completeResumeJobIntentionHopeSalary);
        findViewWithClick(R.id.ll_completeResumeWorkExperiencePosition, true);
        workExperiencePositionText = (TextView) findView(R.id.tv_completeResumeWorkExperiencePosition);
        findViewWithClick(R.id.ll_completeResumeWorkExperienceStartWorkTime, true);
        workStartTimeText = (TextView) findView(R.id.tv_completeResumeWorkExperienceStartWorkTime);
        findViewWithClick(R.id.ll_completeResumeWorkExperienceEndWorkTime, true);
        workEndTimeText = (TextView) findView(R.id.tv_completeResumeWorkExperienceEndWorkTime);
        findViewWithClick(R.id.ll_completeResumeWorkExperienceWorkContent, true);
        workContentText = (TextView) findView(R.id.tv_completeResumeWorkExperienceWorkContent);
        companyNameEdit = (EditText) findView(R.id.et_completeResumeWorkExperienceCompanyName);
        weightEdit = (EditText) findView(R.id.et_completeResumeWeight);
        jobIntentionPositionTagLayout = (LinearLayout) findViewWithClick(R.id.ll_completeResumeJobIntentionPositionTag, true);
        jobIntentionPositionTagText = (TextView) findView(R.id.tv_completeResumeJobIntentionPositionTag);
        workExperiencePositionTagLayout = (LinearLayout) findViewWithClick(R.id.ll_completeResumeWorkExperiencePositionTag, true);
        workExperiencePositionTagText = (TextView) findView(R.id.tv_completeResumeWorkExperiencePositionTag);
        genderRadioGroup = (RadioGroup) findView(R.id.rg_completeResumeGender);
        workExperienceLayout = (LinearLayout) findView(R.id.ll_showWorkExperienceLayout);
        findViewWithClick(R.id.ll_completeResumeJobIntentionJobState, true);
        jobStateText = (TextView) findView(R.id.tv_completeResumeJobIntentionJobState);
        findViewWithClick(R.id.ll_completeResumeLiveAddress, true);
        liveAddressText = (TextView) findView(R.id.tv_completeResumeLiveAddress);
        // The listener is registered here, before parseResumeData can check a radio button, so a
        // loaded gender also sets the sex field.
        genderRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Listens for tag selections posted by screens started without a result, such as
     * SelectedPositionCategoryExtraActivity opened from the two tag rows.
     */
    private void observeSelectedPositions() {
        // The shared ViewModel, so selections made in other activities reach this screen through it.
        ViewModelStateUtils viewModelStateUtils = ViewModelStateUtils.shared();
        viewModelStateUtils.getStringData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String selectedData) {
                try {
                    if (!TextUtils.isEmpty(selectedData)) {
                        JSONObject obj = new JSONObject(selectedData);
                        // A fromPage equal to this class's simple name means work-experience tags.
                        // Any other value, including the ResumeJobIntentActivity name sent by the
                        // intention tag row, updates the intention fields.
                        if (TextUtils.equals(obj.optString("fromPage"), CompleteResumeActivity.class.getSimpleName())) {
                            workExperienceLabelArray = obj.optJSONArray("selectedPositionLabelData");
                            workExperienceCategoryArray = obj.optJSONArray("selectedPositionCategoryData");
                            workExperiencePositionTagText.setText(obj.optString("selectedPositionLabelString"));
                            // The position text is rebuilt from the category names, so it always
                            // matches the array that buildSaveParams sends.
                            workExperiencePositionText.setText(JsonUtils.joinFieldValues(workExperienceCategoryArray, ",", "name"));
                            // The tag row stays visible only while at least one tag is selected;
                            // an empty or missing array hides it.
                            if (workExperienceLabelArray != null && workExperienceLabelArray.length() > 0) {
                                workExperiencePositionTagLayout.setVisibility(View.VISIBLE);
                            } else {
                                workExperiencePositionTagLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // Same update as the work branch, but it writes the intention arrays,
                            // which end up in the expect part.
                            customFieldArray = obj.optJSONArray("selectedPositionLabelData");
                            jobSortsArray = obj.optJSONArray("selectedPositionCategoryData");
                            jobIntentionPositionTagText.setText(obj.optString("selectedPositionLabelString"));
                            jobIntentionPositionText.setText(JsonUtils.joinFieldValues(jobSortsArray, ",", "name"));
                            if (customFieldArray != null && customFieldArray.length() > 0) {
                                jobIntentionPositionTagLayout.setVisibility(View.VISIBLE);
                            } else {
                                jobIntentionPositionTagLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e.getLocalizedMessage());
                } finally {
                    // 清空数据（只在收到数据后清空，否则清空本身又回到这里）
                    if (!TextUtils.isEmpty(selectedData)) ViewModelStateUtils.shared().getStringData().postValue("");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Each branch reacts only to RESULT_OK. Cancelled pickers leave every field as it was,
        // except that a cancelled chat does nothing at all.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 257 && resultCode == RESULT_OK) {
            if (data != null) {
                // Request 257 returns the edited phone number, which is shown as is and sent as
                // mobile_phone on save.
                String phoneNumber = data.getStringExtra("phoneNumber");
                phoneText.setText(phoneNumber);
            }
        } else if (requestCode == 259 && resultCode == RESULT_OK) {
            if (data != null) {
                // Request 259 returns the areas as a JSON array. A string that fails to parse
                // leaves the previous areas untouched, because the assignment is inside the try.
                String addressData = data.getStringExtra("selectedAddressData");
                if (!TextUtils.isEmpty(addressData)) {
                    try {
                        areasArray = new JSONArray(addressData);
                        jobIntentionAreaText.setText(JsonUtils.joinFieldValues(areasArray, ",", "name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 258 && resultCode == RESULT_OK) {
            if (data != null) {
                // Request 258 returns the work description; an empty result clears the field.
                String workContent = data.getStringExtra("workExperienceContent");
                if (!TextUtils.isEmpty(workContent)) {
                    workContentText.setText(workContent);
                } else {
                    workContentText.setText("");
                }
            }
        } else if (requestCode == 260 && resultCode == RESULT_OK) {
            if (data != null) {
                // Request 260: the old text is captured before the update so that a change of
                // positions can be detected afterwards.
                String oldPosition = jobIntentionPositionText.getText().toString();
                String selectedCategoryData = data.getStringExtra("selectedPositionCategoryData");
                String selectedTagData = data.getStringExtra("selectedPositionCategoryDataStructure");
                if (!TextUtils.isEmpty(selectedCategoryData)) {
                    try {
                        jobSortsArray = new JSONArray(selectedCategoryData);
                        jobIntentionPositionText.setText(JsonUtils.joinFieldValues(jobSortsArray, ",", "name"));
                        // When no tag structure comes back, the old intention tags are dropped so
                        // they are not sent with categories they no longer belong to.
                        if (TextUtils.isEmpty(selectedTagData)) {
                            customFieldArray = null;
                            jobIntentionPositionTagText.setText("");
                            jobIntentionPositionTagLayout.setVisibility(View.GONE);
                        } else {
                            String newPosition = jobIntentionPositionText.getText().toString();
                            // Tags are rebuilt only when the joined names differ, so choosing the
                            // same positions again, for example "A,B" again, keeps the tags
                            // already picked.
                            if (!TextUtils.equals(newPosition, oldPosition)) {
                                JSONArray tagArray = new JSONArray(selectedTagData);
                                customFieldArray = positionTagHelper.collectSelectedFields(tagArray, jobIntentionPositionTagText);
                                jobIntentionPositionTagLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 261 && resultCode == RESULT_OK) {
            // Request 261: the chat has finished, so the message template in the forwarded map is
            // cleared.
            paramMap.put("msg_template_content", "");
            if (data != null) {
                String deliverType = data.getStringExtra("canDeliver");
                // Any returned label other than the one excluded value replaces the send-resume
                // text.
                if (!TextUtils.isEmpty(deliverType) && !deliverType.equals("\u7acb\u5373\u7533\u8bf7")) {
                    sendResumeText.setText(deliverType);
                }
                // Like finishWithCallPhone, but it reports the chat action and passes canDeliver
                // back to the caller.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("canDeliver", deliverType);
                resultIntent.putExtra("completeResumeAction", "actionCompleteResumeChat");
                resultIntent.putExtra("resumeSaveSuccessFlag", true);
                resultIntent.putExtra("intentionPositionArrayString", jobSortsArray != null ? jobSortsArray.toString() : "");
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        } else if (requestCode == 262 && resultCode == RESULT_OK) {
            if (data != null) {
                // Request 262 follows the same rules as request 260, applied to the
                // work-experience position and its tags.
                String oldPosition = workExperiencePositionText.getText().toString();
                String selectedCategoryData = data.getStringExtra("selectedPositionCategoryData");
                String selectedTagData = data.getStringExtra("selectedPositionCategoryDataStructure");
                if (!TextUtils.isEmpty(selectedCategoryData)) {
                    try {
                        workExperienceCategoryArray = new JSONArray(selectedCategoryData);
                        workExperiencePositionText.setText(JsonUtils.joinFieldValues(workExperienceCategoryArray, ",", "name"));
                        if (TextUtils.isEmpty(selectedTagData)) {
                            workExperiencePositionTagText.setText("");
                            workExperiencePositionTagLayout.setVisibility(View.GONE);
                            workExperienceLabelArray = null;
                        } else {
                            String newPosition = workExperiencePositionText.getText().toString();
                            if (!TextUtils.equals(oldPosition, newPosition)) {
                                JSONArray tagArray = new JSONArray(selectedTagData);
                                workExperienceLabelArray = positionTagHelper.collectSelectedFields(tagArray, workExperiencePositionTagText);
                                workExperiencePositionTagLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A RESULT_OK without data clears the work position and its tags.
                workExperiencePositionText.setText("");
                workExperiencePositionTagText.setText("");
                workExperiencePositionTagLayout.setVisibility(View.GONE);
                workExperienceLabelArray = null;
            }
        } else if (requestCode == 263 && resultCode == RESULT_OK) {
            if (data != null) {
                // Request 263 returns one address: its name goes to the text and its code to the
                // tag, which buildSaveParams sends as cur_area_id.
                String name = data.getStringExtra("name");
                String code = data.getStringExtra("code");
                liveAddressText.setText(name);
                liveAddressText.setTag(code);
            }
        }
    }

    @Override
    public void onBackPressed() {
        hideSoftInput();
        CommonHintDialog hintDialog = new CommonHintDialog(this, "\u6b63\u5728\u4fee\u6539\uff0c\u662f\u5426\u76f4\u63a5\u9000\u51fa");
        hintDialog.setCallback(new CommonHintDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Only a caller that opened the screen from a job detail gets a result, and it
                // shows whether a save already succeeded.
                if (fromJobDetail) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("resumeSaveSuccessFlag", resumeSaved);
                    setResult(RESULT_OK, resultIntent);
                }
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        hintDialog.show();
    }

    /**
     * Maps the two radio buttons to codes "1" and "2"; any other id leaves sex unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rb_completeResumeGenderMan:
                sex = "1";
                break;
            case R.id.rb_completeResumeGenderWoman:
                sex = "2";
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideSoftInput();
        int id = v.getId();
        switch (id) {
            case R.id.btn_completeResumeSave:
                savePersonPart(1);
                break;
            case R.id.tv_completeResumeSendResume:
                savePersonPart(2);
                break;
            case R.id.tv_completeResumeChat:
                savePersonPart(3);
                break;
            case R.id.tv_completeResumeCallPhone:
                savePersonPart(4);
                break;
            case R.id.ll_completeResumeGender:
                OptionPickerHelper.getInstance().showOptionPicker(this, genderText, "3", "", "\u6027\u522b");
                break;
            case R.id.ll_completeResumePhone:
                AppUtils.startActivityForResultWithExtra(this, PhoneNumberEditActivity.class, "phoneNumber", phoneText.getText().toString(), 257);
                break;
            case R.id.ll_completeResumeBirthday:
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                // The birthday picker opens at the year twenty years before the current one.
                OptionPickerHelper.getInstance().showPicker(this, birthdayText, 3, "1", "", String.valueOf(currentYear - 20), "\u51fa\u751f\u5e74\u4efd");
                break;
            case R.id.ll_completeResumeEducation:
                String tagValue = (String) educationText.getTag();
                // The education picker starts at code "02" until a degree has been chosen or
                // loaded.
                if (TextUtils.isEmpty(tagValue)) {
                    tagValue = "02";
                }
                OptionPickerHelper.getInstance().showOptionPicker(this, educationText, "4", tagValue, "\u5b66\u5386");
                break;
            case R.id.ll_completeResumeHeight:
                String genderValue = genderText.getText().toString();
                // The height picker starts at "170" unless the gender text equals the second
                // literal (the one buildSaveParams writes as sex_text for any sex other than "1"),
                // in which case it starts at "160".
                String height = TextUtils.equals(genderValue, "\u7537") || !TextUtils.equals(genderValue, "\u5973") ? "170" : "160";
                OptionPickerHelper.getInstance().showPicker(this, heightText, 3, "6", "", height, "\u8eab\u9ad8");
                break;
            case R.id.ll_completeResumeJobIntentionPosition:
                Intent selectPositionIntent = new Intent(this, PositionCategoryListActivity.class);
                // The current intention arrays are passed as strings, with an empty string when
                // they are null, so the list can preselect them; the result returns as request
                // 260.
                selectPositionIntent.putExtra("selectedPositionCategoryData", jobSortsArray == null ? "" : jobSortsArray.toString());
                selectPositionIntent.putExtra("jobIntentExtraData", customFieldArray != null ? customFieldArray.toString() : "");
                selectPositionIntent.putExtra("intentionPositionFlag", "valueIntentionPositionFlag");
                startActivityForResult(selectPositionIntent, 260);
                break;
            case R.id.ll_completeResumeJobIntentionArea:
                Intent areaIntent = new Intent(this, JobIntentionSelectAreaActivity.class);
                areaIntent.putExtra("selectedAddressData", areasArray != null ? areasArray.toString() : "");
                // The area selection returns as request 259 with the whole selected array.
                AppUtils.startForResult(this, areaIntent, 259);
                break;
            case R.id.ll_completeResumeJobIntentionHopeSalary:
                OptionPickerHelper.getInstance().showOptionPicker(this, hopeSalaryText, "8", "\u671f\u671b\u85aa\u8d44");
                break;
            case R.id.ll_completeResumeWorkExperiencePosition:
                Intent workPositionIntent = new Intent(this, PositionCategoryListActivity.class);
                // Work position in single-choice mode. The tag data falls back to the intention
                // tags until work tags exist, and the intention positions are passed along as
                // well; the result returns as request 262.
                workPositionIntent.putExtra("selectedPositionCategoryData", workExperienceCategoryArray == null ? "" : workExperienceCategoryArray.toString());
                workPositionIntent.putExtra("singleChoiceIsSupported", "1");
                if (workExperienceLabelArray == null) {
                    workPositionIntent.putExtra("workExperienceExtraData", customFieldArray == null ? "" : customFieldArray.toString());
                } else {
                    workPositionIntent.putExtra("workExperienceExtraData", workExperienceLabelArray.toString());
                }
                workPositionIntent.putExtra("completeResumePageSelectedIntentionPosition", jobSortsArray != null ? jobSortsArray.toString() : "");
                workPositionIntent.putExtra("fromWhichPage", CompleteResumeActivity.class.getSimpleName());
                startActivityForResult(workPositionIntent, 262);
                break;
            case R.id.ll_completeResumeWorkExperiencePositionTag:
                // Started without a result: the chosen tags come back through the ViewModel with
                // fromPage set to this class, which the observer routes to the work fields.
                Intent workTagIntent = new Intent(this, SelectedPositionCategoryExtraActivity.class);
                workTagIntent.putExtra("selectedPositionLabelData", workExperienceLabelArray == null ? "" : workExperienceLabelArray.toString());
                workTagIntent.putExtra("selectedPositionCategoryData", workExperienceCategoryArray != null ? workExperienceCategoryArray.toString() : "");
                workTagIntent.putExtra("fromPage", CompleteResumeActivity.class.getSimpleName());
                startActivity(workTagIntent);
                break;
            case R.id.ll_completeResumeWorkExperienceStartWorkTime:
                OptionPickerHelper.getInstance().showPicker(this, workStartTimeText, 2, "2", "", "\u5165\u804c\u65f6\u95f4");
                break;
            case R.id.ll_completeResumeWorkExperienceEndWorkTime:
                // The end-time picker offers one extra option beside the months; buildSaveParams
                // and validateWorkExperience treat that option as open-ended.
                OptionPickerHelper.getInstance().showPicker(this, workEndTimeText, 2, "2", "\u81f3\u4eca", "\u79bb\u804c\u65f6\u95f4");
                break;
            case R.id.ll_completeResumeWorkExperienceWorkContent:
                Intent workContentIntent = new Intent(this, EditWorkContentActivity.class);
                workContentIntent.putExtra("workExperienceContent", workContentText.getText().toString());
                startActivityForResult(workContentIntent, 258);
                break;
            case R.id.ll_completeResumeJobIntentionPositionTag:
                // The fromPage value here is another class's name, which makes the observer route
                // the returned tags to the intention fields.
                Intent positionTagIntent = new Intent(this, SelectedPositionCategoryExtraActivity.class);
                positionTagIntent.putExtra("selectedPositionLabelData", customFieldArray == null ? "" : customFieldArray.toString());
                positionTagIntent.putExtra("selectedPositionCategoryData", jobSortsArray != null ? jobSortsArray.toString() : "");
                positionTagIntent.putExtra("fromPage", ResumeJobIntentActivity.class.getSimpleName());
                startActivity(positionTagIntent);
                break;
            case R.id.ll_completeResumeJobIntentionJobState:
                OptionPickerHelper.getInstance().showOptionPicker(this, jobStateText, "5", "\u6c42\u804c\u72b6\u6001");
                break;
            case R.id.ll_completeResumeLiveAddress:
                // The live-address screen gets its request name, title and selection mode through
                // the parameter map; it returns one name and code as request 263.
                HashMap<String, String> addressParams = new HashMap<>();
                addressParams.clear();
                addressParams.put("apiName", "get_resume_area");
                addressParams.put("titleName", "\u9009\u62e9\u73b0\u5c45\u5730");
                addressParams.put("widgetSelectedKey", "singleSelectedMultilevel");
                Intent liveAddressIntent = new Intent(this, CommonCodeMultiSelectActivity.class);
                liveAddressIntent.putExtra(AppUtils.PARAM_MAP, addressParams);
                startActivityForResult(liveAddressIntent, 263);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before initFromIntent, which fills views. The observer is attached
        // last, after the initial data is shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_resume);
        bindViews();
        initFromIntent();
        observeSelectedPositions();
    }

    /**
     * Sends apply_job for the current job. mustApply is "0" on the first attempt and "1" when the
     * apply is being forced. The local map hides the paramMap field, so the chat parameters are
     * not sent. The form is validated again on every attempt.
     */
    private void applyJob(String mustApply) {
        if (!validateForm()) return;
        HashMap<String, String> paramMap = new HashMap<>();
        if (jobDetailObject != null) {
            paramMap.put("job_flag", jobDetailObject.optString("job_flag"));
            paramMap.put("apply_type", jobDetailObject.optString("apply_type"));
            paramMap.put("must_apply", mustApply);
            paramMap.put("recommend_msg_id", jobDetailObject.optString("recommend_msg_id"));
            paramMap.put("expose_site", jobDetailObject.optString("expose_site"));
        }
        // Logs the value used for expose_site, or an empty string when there are no job details.
        AppLog.logDefault("--expose_site--" + (jobDetailObject != null ? jobDetailObject.optString("expose_site") : ""));
        showLoadingDialog("");
        NetWorkRequestUtils.sendRequest(CompleteResumeActivity.this, "apply_job", paramMap, result -> {
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.optBoolean("success")) {
                    JSONObject dataObj = resultObj.optJSONObject("data");
                    handleApplyResult(dataObj, mustApply);
                } else {
                    ToastUtils.showShortToast(resultObj.optString("msg"));
                }
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            } finally {
                // The loading dialog is dismissed in finally, so it closes even when the response
                // fails to parse.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Shows the mismatch reasons from the server in highlighted colour inside an HTML message.
     * Confirming sends the application again with must_apply "1"; cancelling does nothing. Losing
     * focus also dismisses the dialog.
     */
    private void showMismatchDialog(String msg) {
        CommonHintDialog common = new CommonHintDialog(this, AppUtils.fromHtml("\u4f60\u7b80\u5386\u4e2d\u7684\u4fe1\u606f\u4e0e\u804c\u4f4d\u8981\u6c42<font color=#ff583d>" + msg + "</font>\u4e0d\u76f8\u7b26\uff0c\u6295\u9012\u540e\u53ef\u80fd\u4e0d\u4f1a\u53d7\u5230\u4f01\u4e1a\u5173\u6ce8\u3002"), "\u7ee7\u7eed\u6295\u9012", "\u53d6\u6d88");
        common.setDismissOnFocusLost(true);
        common.setCallback(new CommonHintDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                applyJob("1");
            }

            @Override
            public void onCancel() {
            }
        });
        common.show();
    }

    /**
     * Spreads a resume JSON over the views. An empty string is ignored. A missing basic part
     * throws inside fillBasicInfo, so the expect fill and the work visibility update are then
     * skipped, and the exception is only printed.
     */
    private void parseResumeData(String resumeData) {
        try {
            if (!TextUtils.isEmpty(resumeData)) {
                JSONObject resumeJson = new JSONObject(resumeData);
                basicObject = resumeJson.optJSONObject("basic");
                expectObject = resumeJson.optJSONObject("expect");
                workArray = resumeJson.optJSONArray("work");
                fillBasicInfo(basicObject);
                fillExpectInfo(expectObject);
                updateWorkExperienceVisibility(workArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title bar's back icon uses the same confirm dialog as the system back key.
     */
    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    /**
     * Fills the job-intention views. The job state falls back to the first entry of an inline list
     * of four code/name pairs, so a job_state_id of "0" or "" gets tag "1" and that entry's name.
     */
    private void fillExpectInfo(JSONObject expectObject) {
        try {
            JSONArray jobStates = new JSONArray("[{'code':'1','name':'\u4e0d\u5728\u804c\uff0c\u6b63\u5728\u627e\u5de5\u4f5c'},{'code':'2','name':'\u5728\u804c\uff0c\u6253\u7b97\u6362\u5de5\u4f5c'},{'code':'3','name':'\u5728\u804c\uff0c\u8003\u8651\u673a\u4f1a'},{'code':'4','name':'\u4e0d\u8003\u8651\u6362\u5de5\u4f5c'}]");
            String defaultStateName = jobStates.optJSONObject(0).optString("name");
            String defaultStateCode = jobStates.optJSONObject(0).optString("code");
            String jobStateText = expectObject.optString("job_state_text");
            String jobStateId = expectObject.optString("job_state_id");
            this.jobStateText.setText(TextUtils.isEmpty(jobStateText) ? defaultStateName : jobStateText);
            if (TextUtils.isEmpty(jobStateId) || TextUtils.equals(jobStateId, "0")) {
                this.jobStateText.setTag(defaultStateCode);
            } else {
                this.jobStateText.setTag(jobStateId);
            }

            // The positions, tags and areas are kept as arrays so that a save can send them back
            // without rebuilding them from the view texts.
            jobSortsArray = expectObject.optJSONArray("jobsorts");
            jobIntentionPositionText.setText(JsonUtils.joinFieldValues(jobSortsArray, ",", "name"));

            JSONArray customFields = expectObject.optJSONArray("custom_field");
            // The tag row is shown only when the loaded custom_field array has entries, matching
            // the rule used for new selections.
            customFieldArray = positionTagHelper.collectSelectedFields(customFields, jobIntentionPositionTagText);
            if (customFields == null || customFields.length() == 0) {
                jobIntentionPositionTagLayout.setVisibility(View.GONE);
            } else {
                jobIntentionPositionTagLayout.setVisibility(View.VISIBLE);
            }

            areasArray = expectObject.optJSONArray("areas");
            jobIntentionAreaText.setText(JsonUtils.joinFieldValues(areasArray, ",", "name"));

            // The salary text and code are copied separately; the code goes to the tag read by
            // buildSaveParams.
            hopeSalaryText.setText(expectObject.optString("exp_salary_text"));
            hopeSalaryText.setTag(expectObject.optString("exp_salary"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after a successful save. Type 1 finishes, type 2 applies with must_apply "0", type 3
     * opens the chat and type 4 returns for a call; any other value does nothing.
     */
    private void handleSaveAction(int btn_type) {
        if (btn_type != 1) {
            if (btn_type != 2) {
                if (btn_type != 3) {
                    if (btn_type == 4) {
                        finishWithCallPhone();
                    }
                } else {
                    openChat();
                }
            } else {
                applyJob("0");
            }
        } else {
            // A result is set only for a caller that says it is MainActivity; any other caller
            // gets no result.
            String fromWhichPage = getIntent().getStringExtra("fromWhichPage");
            if (!TextUtils.isEmpty(fromWhichPage) && TextUtils.equals(fromWhichPage, MainActivity.class.getSimpleName())) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("saveResumeSuccessFlag", true);
                setResult(RESULT_OK, resultIntent);
            }
            finish();
        }
    }

    /**
     * Validates, saves, then updates MainActivity's static prompt flags and notice text from the
     * response before carrying out the button's action. A failed save shows the server message and
     * skips the action.
     */
    private void savePersonPart(int btn_type) {
        if (!validateForm()) return;
        HashMap<String, String> paramMap = buildSaveParams();
        showLoadingDialog("");
        NetWorkRequestUtils.sendRequest(this, "save_person_part", paramMap, result -> {
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.optBoolean("success")) {
                    JSONObject dataObj = resultObj.optJSONObject("data");
                    // index_complete_type 1 asks for a fuller resume and 2 asks for a work
                    // experience; 0 and any other value clear both flags.
                    int index_complete_type = dataObj.optInt("index_complete_type");
                    MyCenterFragment.needRefresh = true;
                    if (index_complete_type == 0) {
                        MainActivity.needWorkExperience = false;
                        MainActivity.needCompleteResume = false;
                    } else if (index_complete_type == 1) {
                        MainActivity.needWorkExperience = false;
                        MainActivity.needCompleteResume = true;
                        MainActivity.currentInstance.setNoticeText("\u5b8c\u5584\u7b80\u5386\u4fe1\u606f\uff0c\u66f4\u591a\u7cbe\u51c6\u804c\u4f4d\u63a8\u8350");
                    } else if (index_complete_type == 2) {
                        MainActivity.needWorkExperience = true;
                        MainActivity.needCompleteResume = false;
                        MainActivity.currentInstance.setNoticeText("\u586b\u5199\u6700\u8fd1\u4e00\u4efd\u5de5\u4f5c\u7ecf\u5386\uff0c\u66f4\u591a\u7cbe\u51c6\u804c\u4f4d\u63a8\u8350");
                    } else {
                        MainActivity.needWorkExperience = false;
                        MainActivity.needCompleteResume = false;
                    }
                    // Visibility is refreshed only after both flags have been set, so it reflects
                    // the final pair.
                    MainActivity.currentInstance.updateNoticeVisibility();
                    MainActivity.shouldRefreshTabs = true;
                    MainActivity.pendingRefresh = true;
                    // The flag is set before handleSaveAction, which may finish the screen or
                    // start another request.
                    resumeSaved = true;
                    handleSaveAction(btn_type);
                } else {
                    ToastUtils.showShortToast(resultObj.optString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Decides the next step after an apply. On a first attempt, need_notice or need_complete equal
     * to "1" makes it send again with "1" straight away, mismatch reasons open the dialog, and
     * otherwise the apply is finished. A forced attempt always finishes.
     */
    private void handleApplyResult(JSONObject dataObj, String mustApply) {
        String notPregParams = dataObj.optString("not_preg_params");
        String needNotice = dataObj.optString("need_notice");
        String needComplete = dataObj.optString("need_complete");
        boolean isShowAddJobCategory = dataObj.optBoolean("is_show_jobsort");
        boolean isNeedJumpJoblist = dataObj.optBoolean("is_need_jump_joblist");
        // Example: the first attempt returns need_notice "1", so applyJob("1") runs without
        // asking; whatever that second response says, it goes to finishApplyPosition.
        if (TextUtils.equals(mustApply, "0")) {
            if (TextUtils.equals(needNotice, "1")) {
                applyJob("1");
            } else if (TextUtils.equals(needComplete, "1")) {
                applyJob("1");
            } else if (!TextUtils.isEmpty(notPregParams)) {
                showMismatchDialog(notPregParams);
            } else {
                finishApplyPosition(isShowAddJobCategory, isNeedJumpJoblist);
            }
        } else {
            finishApplyPosition(isShowAddJobCategory, isNeedJumpJoblist);
        }
    }

    /**
     * Sets the result before finishing, so the caller sees the apply action, the tag-popup flag
     * and the intention positions. If the server asks for it, OneKeyDeliverActivity is opened with
     * the job's job_flag; otherwise a success toast is shown.
     */
    private void finishApplyPosition(boolean isShowAddJobCategory, boolean isNeedJumpJoblist) {
        sendResumeText.setText("\u5df2\u6295\u9012");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("showAddIntentionPositionPopup", isShowAddJobCategory);
        resultIntent.putExtra("resumeSaveSuccessFlag", true);
        resultIntent.putExtra("completeResumeAction", "actionCompleteResumeApplyPosition");
        resultIntent.putExtra("intentionPositionArrayString", jobSortsArray != null ? jobSortsArray.toString() : "");
        setResult(RESULT_OK, resultIntent);
        if (isNeedJumpJoblist) {
            OneKeyDeliverActivity.start(this, jobDetailObject.optString("job_flag"));
        } else {
            ToastUtils.showShortToast("\u6295\u9012\u6210\u529f");
        }
        finish();
    }

    /**
     * Fills the basic-info views from the resume's basic part.
     */
    private void fillBasicInfo(JSONObject basicObject) {
        nameEdit.setText(basicObject.optString("user_name"));
        genderText.setText(basicObject.optString("sex_text"));
        genderText.setTag(basicObject.optString("sex"));
        String sex = basicObject.optString("sex");
        // Only sex "1" selects the first button; any other value selects the second. The change
        // reaches the sex field through onCheckedChanged.
        genderRadioGroup.check(TextUtils.equals("1", sex) ? R.id.rb_completeResumeGenderMan : R.id.rb_completeResumeGenderWoman);
        String psw = basicObject.optString("password_stream");
        String mobilePhone = basicObject.optString("mobile_phone");
        // A non-numeric phone number arrives encoded and is decoded with the stream key
        if (!TextUtils.isEmpty(mobilePhone) && TextUtils.isDigitsOnly(mobilePhone)) {
            phoneText.setText(mobilePhone);
        } else {
            // An empty phone also takes this branch, because only a non-empty, all-digit value is
            // shown directly.
            phoneText.setText(StringMappingUtils.translate(mobilePhone, psw));
        }
        birthdayText.setText(basicObject.optString("birthday"));
        educationText.setText(basicObject.optString("degree_text"));
        educationText.setTag(basicObject.optString("degree_id"));
        // These two read the field instead of the parameter; when called from parseResumeData they
        // are the same object.
        liveAddressText.setText(this.basicObject.optString("cur_area_text"));
        liveAddressText.setTag(this.basicObject.optString("cur_area_id"));
        String stature = basicObject.optString("stature");
        // The unit is added for display, so stature "170" shows as "170cm"; buildSaveParams strips
        // it again.
        heightText.setText(TextUtils.isEmpty(stature) ? "" : (stature + "cm"));
        String weight = basicObject.optString("weight");
        // Weight "60" shows as "60kg"; an empty value shows nothing.
        weightEdit.setText(!TextUtils.isEmpty(weight) ? (weight + "kg") : "");
    }

    /**
     * The work-experience section is offered only while the resume has no work entries, the same
     * condition buildSaveParams uses to decide whether to submit one.
     */
    private void updateWorkExperienceVisibility(JSONArray workArray) {
        if (workArray == null || workArray.length() == 0) {
            workExperienceLayout.setVisibility(View.VISIBLE);
        } else {
            workExperienceLayout.setVisibility(View.GONE);
        }
    }
}
