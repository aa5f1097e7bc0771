/*
 * Adds a new work-experience entry to a résumé, or edits one passed in as JSON, and hands the
 * result back to the page that opened it. onCreate builds the views, fills the form from intent
 * extras, then subscribes to a shared string LiveData through which a label page reports its
 * picks. Category and summary come from child screens (request codes 257 and 258), and the times
 * come from pickers. validateForm checks the fields and writes them into workJson, which
 * saveWorkExperience posts to "save_person". After a successful save the page applies to a job,
 * returns a flag to MainActivity, or returns the record tagged "add" or "edit"; deletion posts
 * "delete_person" and returns "del".
 */
package com.lorrera.bluecollar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.ViewModelStateUtils;
import com.lorrera.bluecollar.utils.AppCache;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CustomFieldCollector;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.OptionPickerHelper;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.CommonHintDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作经验编辑页面
 */

public class ResumeWorkExperienceActivity extends BaseActivity {

    private TextView summaryView, startTimeView, endTimeView, positionCategoryView, positionLabelView;
    private EditText companyNameEditText;
    private LinearLayout positionLabelLayout;
    private View dividerView;
    private Button deleteButton, submitButton;

    /**
     * The record being edited, parsed from the workExperienceData extra. When adding, it stays
     * null until validateForm creates it. The same object then serves as the save payload and the
     * returned result.
     */
    private JSONObject workJson = null;
    /**
     * Server id of the record. Empty means a new record, which makes saveWorkExperience tag the
     * result "add" instead of "edit"; after a save it is replaced by the id the server returns.
     */
    private String workId = "";
    /**
     * Selected labels, selected categories (objects with "code" and "name") and the job-intent
     * extra data from the launch intent. Any of them may be null, and every intent extra built
     * from them sends "" for null.
     */
    private JSONArray positionLabelArray, positionCategoryArray, jobIntentExtraArray;
    private CustomFieldCollector labelHelper = null;
    /**
     * fromJobDetailPage is read only in the add branch of initIntentData, so it stays false when
     * an existing record is edited.
     */
    private boolean fromHomePageJobIntent = false, fromJobDetailPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_work_experience);
        // initViews must run first, because initIntentData calls fillForm, which writes into the
        // views and uses labelHelper; both are created in initViews.
        initViews();
        initIntentData();
        observeSelectedLabels();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Routing the title-bar back button through onBackPressed makes it ask for confirmation as
        // well.
        onBackPressed();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // The right title shows a skip label only in the home-page job-intent flow; it closes the
        // page with no confirmation and no result.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 257 && resultCode == RESULT_OK && data != null) {
            // The old category text is read before it is overwritten, so the check below can tell
            // whether the category changed; picking "A" again while "A" is shown keeps the current
            // labels.
            String oldPositionCategoryString = positionCategoryView.getText().toString();
            String categoryData = data.getStringExtra("selectedPositionCategoryData"), categoryStructureData = data.getStringExtra("selectedPositionCategoryDataStructure");
            if (!TextUtils.isEmpty(categoryData)) {
                try {
                    positionCategoryArray = new JSONArray(categoryData);
                    positionCategoryView.setText(JsonUtils.joinFieldValues(positionCategoryArray, ",", "name"));
                    // The new category has no label structure, so the labels are cleared and the
                    // label row and divider are hidden.
                    if (TextUtils.isEmpty(categoryStructureData)) {
                        positionLabelView.setText("");
                        positionLabelLayout.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);
                        positionLabelArray = null;
                    } else {
                        // 不相等的情况重新填充新的自定义标签信息
                        if (!TextUtils.equals(oldPositionCategoryString, positionCategoryView.getText().toString())) {
                            JSONArray fieldArray = new JSONArray(categoryStructureData);
                            positionLabelArray = labelHelper.collectSelectedFields(fieldArray, positionLabelView);
                            // The category has a label structure, so the label row is shown even
                            // with nothing picked yet.
                            positionLabelLayout.setVisibility(View.VISIBLE);
                            dividerView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Request 258 is the summary editor opened from ll_workContent; an empty or missing text
        // clears the summary.
        if (requestCode == 258 && resultCode == RESULT_OK && data != null) {
            String content = data.getStringExtra("workExperienceContent");
            if (!TextUtils.isEmpty(content)) summaryView.setText(content);
            else summaryView.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        hideSoftInput();
        // Every back press shows this dialog. Only onConfirm finishes the page; cancelling leaves
        // the form open with its edits.
        CommonHintDialog commonHintDialog = new CommonHintDialog(this, "正在修改，是否直接退出");
        commonHintDialog.setCallback(new CommonHintDialog.ConfirmCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                finish();
            }
        });
        commonHintDialog.show();
    }

    @Override
    public void onClick(View v) {
        hideSoftInput();
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.ll_startWorkTime) {
            // The pickers write straight into startTimeView and endTimeView. The end-time picker
            // adds a "至今" option, which validateForm treats as the current month and stores as an
            // empty end_time.
            OptionPickerHelper.getInstance().showPicker(this, startTimeView, 2, "2", "入职时间");
        } else if (id == R.id.ll_endWorkTime) {
            OptionPickerHelper.getInstance().showPicker(this, endTimeView, 2, "2", "至今", "离职时间");
        } else if (id == R.id.ll_positionCategory) {
            Intent intent = new Intent(this, PositionCategoryListActivity.class);
            intent.putExtra("selectedPositionCategoryData", positionCategoryArray == null ? "" : positionCategoryArray.toString());
            intent.putExtra("singleChoiceIsSupported", "1");
            // deleteButton is GONE only when adding, because fillForm shows it for an existing
            // record, so the job-intent extra data is forwarded only for a new record.
            if (deleteButton.getVisibility() == View.GONE)
                intent.putExtra("jobIntentExtraData", jobIntentExtraArray == null ? "" : jobIntentExtraArray.toString());
            intent.putExtra("workExperienceExtraData", positionLabelArray == null ? "" : positionLabelArray.toString());
            intent.putExtra("fromWhichPage", ResumeWorkExperienceActivity.class.getSimpleName());
            startActivityForResult(intent, 257);
        } else if (id == R.id.ll_workContent) {
            Intent intent = new Intent(this, EditWorkContentActivity.class);
            intent.putExtra("workExperienceContent", summaryView.getText().toString());
            startActivityForResult(intent, 258);
        } else if (id == R.id.ll_hopePositionLabel) {
            // The label page is started without a result; its choices come back through the shared
            // LiveData handled in observeSelectedLabels.
            Intent intent = new Intent(this, SelectedPositionCategoryExtraActivity.class);
            intent.putExtra("selectedPositionLabelData", positionLabelArray == null ? "" : positionLabelArray.toString());
            intent.putExtra("selectedPositionCategoryData", positionCategoryArray == null ? "" : positionCategoryArray.toString());
            intent.putExtra("fromPage", ResumeWorkExperienceActivity.class.getSimpleName());
            startActivity(intent);
        } else if (id == R.id.btn_del) {
            confirmDelete();
        } else if (id == R.id.btn_submit) {
            saveWorkExperience();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        initTitleBar();
        setTitleLineVisible(true);
        setRightTitleColor(R.color.color_999999);
        // When this extra is true, the title bar shows a skip entry handled by onRightClick.
        fromHomePageJobIntent = getIntent().getBooleanExtra("fromHomePageJobIntentComplete", false);
        if (fromHomePageJobIntent) {
            setRightTitle(true, "跳过");
            setRightTitleSize(15.0F);
        }
        // 岗位名称
        positionCategoryView = findView(R.id.tv_positionCategory);
        // 公司名称
        companyNameEditText = findView(R.id.et_companyName);
        // 开始时间
        startTimeView = findView(R.id.tv_startWorkTime);
        // 结束时间
        endTimeView = findView(R.id.tv_endWorkTime);
        // 工作总结
        summaryView = findView(R.id.tv_workContent);
        // 岗位标签
        positionLabelView = findView(R.id.tv_hopePositionLabel);
        // 删除按钮
        deleteButton = findViewWithClick(R.id.btn_del, true);
        // 保存按钮
        submitButton = findViewWithClick(R.id.btn_submit, true);

        positionLabelLayout = findViewWithClick(R.id.ll_hopePositionLabel, true);
        findViewWithClick(R.id.ll_workContent, true);
        findViewWithClick(R.id.ll_startWorkTime, true);
        findViewWithClick(R.id.ll_endWorkTime, true);
        findViewWithClick(R.id.ll_positionCategory, true);
        positionLabelLayout = findViewWithClick(R.id.ll_hopePositionLabel, true);
        // 标签、岗位分割线
        dividerView = findViewWithClick(R.id.v_labelLineWorkExperience, true);
        // 默认隐藏岗位标签
        positionLabelLayout.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        // labelHelper is created here because fillForm and onActivityResult call it to turn field
        // arrays into label text.
        labelHelper = new CustomFieldCollector();

        // 默认隐藏删除按钮
        deleteButton.setVisibility(View.GONE);
    }

    private void initIntentData() {
        try {
            String customExtraData = getIntent().getStringExtra("jobIntentCustomExtraData");
            // Invalid JSON in either extra throws into the catch, so the remaining setup below,
            // including the title, is not reached.
            if (!TextUtils.isEmpty(customExtraData)) jobIntentExtraArray = new JSONArray(customExtraData);
            String data = getIntent().getStringExtra("workExperienceData");
            if (!TextUtils.isEmpty(data)) {
                // Edit mode: the record is parsed and the form is filled from it.
                workJson = new JSONObject(data);
                fillForm();
                setTitleText("编辑工作经历");
            } else {
                setTitleText("添加工作经历");
                // 默认隐藏岗位标签
                positionLabelLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);

                fromJobDetailPage = getIntent().getBooleanExtra("fromJobDetailPage", false);
                // When opened from a job detail page, the button reads as a résumé submission, and
                // a successful save goes on to submitApplyJob.
                submitButton.setText(fromJobDetailPage ? "投递简历" : "保存");
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * 观察已经选中的标签
     */
    private void observeSelectedLabels() {
        // The shared ViewModelStateUtils.shared(), so the value is shared across pages rather than
        // owned by this activity.
        ViewModelStateUtils.shared()
                .getStringData().observe(this, str -> {
                    try {
                        // Empty values are ignored; the finally block below posts "" only after a
                        // value, so the reset does not come back here without end.
                        if (!TextUtils.isEmpty(str)) {
                            JSONObject data = new JSONObject(str);
                            // optJSONArray returns null for a missing key, and a null or empty
                            // label array hides the label row below.
                            positionLabelArray = data.optJSONArray("selectedPositionLabelData");
                            positionCategoryArray = data.optJSONArray("selectedPositionCategoryData");

                            // The label text arrives already joined in the payload, while the
                            // category text is built by joining the "name" fields.
                            positionLabelView.setText(data.optString("selectedPositionLabelString"));
                            positionCategoryView.setText(JsonUtils.joinFieldValues(positionCategoryArray, ",", "name"));

                            // 设置是否显示岗位标签
                            if (positionLabelArray != null && positionLabelArray.length() > 0) {
                                positionLabelLayout.setVisibility(View.VISIBLE);
                                dividerView.setVisibility(View.VISIBLE);
                            } else {
                                positionLabelLayout.setVisibility(View.GONE);
                                dividerView.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        AppLog.logException(e.getLocalizedMessage());
                    }
                    // 清空最后一次的值，避免重复显示
                    finally {
                        if (!TextUtils.isEmpty(str)) ViewModelStateUtils.shared()
                                .getStringData().postValue("");
                    }
                });
    }

    /**
     * 表单填充
     */
    private void fillForm() {
        try {
            if (workJson == null) {
                // 默认隐藏删除按钮
                deleteButton.setVisibility(View.GONE);
                return;
            }
            // 显示删除按钮
            deleteButton.setVisibility(View.VISIBLE);
            // Only a non-empty work_field array is turned into labels; labelHelper also writes
            // their text into positionLabelView.
            if (workJson.optJSONArray("work_field") != null && workJson.optJSONArray("work_field").length() != 0)
                positionLabelArray = labelHelper.collectSelectedFields(workJson.optJSONArray("work_field"), positionLabelView);
            if (positionLabelArray != null && positionLabelArray.length() > 0) {
                positionLabelLayout.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            } else {
                positionLabelLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }
            String startTime = workJson.optString("start_time"), endTime = workJson.optString("end_time");
            summaryView.setText(workJson.optString("summary"));
            startTimeView.setText(AppUtils.formatToYearMonth(startTime));
            // An empty end_time means the job is ongoing and is shown as "至今", which validateForm
            // turns back into an empty value.
            endTimeView.setText(TextUtils.isEmpty(endTime) ? "至今" : AppUtils.formatToYearMonth(endTime));
            companyNameEditText.setText(workJson.optString("company_name"));

            // Moves the cursor to the end of the prefilled company name.
            String companyNameString = companyNameEditText.getText().toString();
            if (!TextUtils.isEmpty(companyNameString))
                companyNameEditText.setSelection(companyNameString.length());
            // Taking the id here makes a later save an "edit" and gives delete an id to send.
            workId = workJson.optString("work_id");

            positionCategoryView.setText(workJson.optString("jobsort_text"));
            String jobSortIdString = workJson.optString("jobsort_id");
            // The category is rebuilt as a one-item array with code and name. validateForm then
            // joins "code" back into jobsort_id, and the category page receives the current
            // choice.
            if (!TextUtils.isEmpty(jobSortIdString)) {
                positionCategoryArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", jobSortIdString);
                jsonObject.put("name", positionCategoryView.getText().toString());
                positionCategoryArray.put(jsonObject);
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    private boolean validateForm() {
        String positionCategoryString = positionCategoryView.getText().toString();
        if (TextUtils.isEmpty(positionCategoryString)) {
            ToastUtils.showShortToast("请选择岗位名称");
            return false;
        }
        String companyNameString = companyNameEditText.getText().toString();
        if (TextUtils.isEmpty(companyNameString)) {
            ToastUtils.showShortToast("请输入公司名称");
            return false;
        } else if (!TextUtils.isEmpty(companyNameString) && (companyNameString.trim().length() < 2 || companyNameString.trim().length() > 20)) {
            ToastUtils.showShortToast("请输入2-20个字符的公司名称");
            return false;
        }
        String startTimeString = startTimeView.getText().toString();
        if (TextUtils.isEmpty(startTimeString)) {
            ToastUtils.showShortToast("请选择入职时间");
            return false;
        }
        String endTimeString = endTimeView.getText().toString();
        if (TextUtils.isEmpty(endTimeString)) {
            ToastUtils.showShortToast("请选择离职时间");
            return false;
        }

        // Each "-" becomes "0" so the dates can be compared as integers. For example, "2020-05"
        // becomes 2020005 and "2021-03" becomes 2021003, so the check passes. The same month on
        // both sides gives min == max and is rejected.
        String minTime = startTimeString.trim().replaceAll("-", "0");
        String maxTime;
        if (endTimeString.equals("至今"))
            maxTime = AppUtils.getCurrentTime("yyyy-MM").trim().replaceAll("-", "0");
        else maxTime = endTimeString.trim().replaceAll("-", "0");

        int min = Integer.valueOf(minTime);
        int max = Integer.valueOf(maxTime);
        if (min >= max) {
            ToastUtils.showShortToast("离职时间必须大于入职时间");
            return false;
        }
        // Once the checks pass, the form is copied into workJson as the save payload. A
        // JSONException here is only logged, and the method still returns true.
        String summaryString = summaryView.getText().toString();
        try {
            if (workJson == null) workJson = new JSONObject();

            workJson.put("start_time", startTimeString);
            // "至今" is stored as an empty end_time, the same form fillForm reads as an ongoing job.
            workJson.put("end_time", endTimeString.equals("至今") ? "" : endTimeString);
            workJson.put("company_name", companyNameString);
            workJson.put("summary", summaryString);
            workJson.put("custom_field", positionLabelArray);

            workJson.put("jobsort_text", positionCategoryString);
            // jobsort_id is the comma-joined "code" values of the selected categories.
            workJson.put("jobsort_id", JsonUtils.joinFieldValues(positionCategoryArray, ",", "code"));

            workJson.put("part", "work");
            // div_id and work_id both carry workId, which is empty for a new record; the delete
            // request sends the same pair.
            workJson.put("div_id", workId);
            workJson.put("work_id", workId);
        } catch (JSONException e) {
            AppLog.logException(e.getLocalizedMessage());
        }
        return true;
    }

    private void confirmDelete() {
        // Delete can only be reached in edit mode, because the button is hidden when adding.
        CommonHintDialog commonHintDialog = new CommonHintDialog(this, "是否确定删除此工作经历", "确定", "取消");
        commonHintDialog.show();
        commonHintDialog.setCallback(new CommonHintDialog.ConfirmCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                showLoadingDialog("删除中...");
                NetWorkRequestUtils.sendRequest(ResumeWorkExperienceActivity.this,
                        "delete_person&part=work&div_id=" + workId + "&work_id=" + workId, null, new NetWorkRequestUtils.ResultCallback() {
                            @Override
                            public void onResult(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.optBoolean("success")) {
                                        ToastUtils.showShortToast("删除工作经历成功");
                                        // A deletion returns the record tagged "del". No array is
                                        // passed, so its work_field is reset to empty.
                                        finishWithWorkData("del", null);
                                    } else ToastUtils.showShortToast(jsonObject.optString("msg"));
                                } catch (Exception e) {
                                    AppLog.logException(e.getLocalizedMessage());
                                } finally {
                                    dismissLoadingDialog();
                                }
                            }
                        });
            }
        });
    }

    private void saveWorkExperience() {
        if (!validateForm()) return;
        // workJson was filled in by validateForm just above and is sent as flat request
        // parameters.
        Map map = JsonUtils.jsonToMap(workJson);
        // The operation is decided before the request because the success handler replaces workId
        // with the server's id.
        String operation = TextUtils.isEmpty(workId) ? "add" : "edit";
        showLoadingDialog("保存中...");
        NetWorkRequestUtils.sendRequest(this, "save_person", map, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("success")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    JSONArray customFieldArray = data.optJSONArray("custom_field");
                    workId = data.optString("work_id");
                    MainActivity.needWorkExperience = false;
                    // Clears the global reminder that work experience is missing, then refreshes
                    // MainActivity's notice when it is alive.
                    if (MainActivity.currentInstance != null) MainActivity.currentInstance.updateNoticeVisibility();

                    // A successful save takes one of three paths: apply to the job, report success
                    // to MainActivity, or return the updated record.
                    String fromWhichPage = getIntent().getStringExtra("fromWhichPage");
                    if (fromJobDetailPage) {
                        // Applying makes a second request; the page finishes in handleApplyResult
                        // only when that request succeeds.
                        submitApplyJob();
                    } else if (!TextUtils.isEmpty(fromWhichPage) && TextUtils.equals(fromWhichPage, MainActivity.class.getSimpleName())) {
                        // MainActivity opened this page through start() with request code 1, and
                        // it gets only a success flag, not the record.
                        Intent intent = new Intent();
                        intent.putExtra("saveResumeSuccessFlag", true);
                        setResult(RESULT_OK, intent);
                        finish();
                        ToastUtils.showShortToast("工作经历保存成功");
                    } else {
                        finishWithWorkData(operation, customFieldArray);
                        ToastUtils.showShortToast("工作经历保存成功");
                    }
                } else ToastUtils.showShortToast(jsonObject.optString("msg"));
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            } finally {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 保存后直接投递简历
     */
    private void submitApplyJob() {
        // The apply parameters are copied from the launch intent. A missing string extra goes in
        // as null, expose_site defaults to 0, and must_apply is always "0".
        Map map = new HashMap();
        map.put("job_flag", getIntent().getStringExtra("job_flag"));
        map.put("apply_type", getIntent().getStringExtra("apply_type"));
        map.put("must_apply", "0");
        map.put("recommend_msg_id", getIntent().getStringExtra("recommend_msg_id"));
        map.put("expose_site", String.valueOf(getIntent().getIntExtra("expose_site", 0)));
        showLoadingDialog("");
        NetWorkRequestUtils.sendRequest(this, "apply_job", map, response -> {
            try {
                JSONObject jobJSONObject = new JSONObject(response);
                if (jobJSONObject.optBoolean("success")) handleApplyResult(jobJSONObject.optJSONObject("data"));
                else ToastUtils.showShortToast(jobJSONObject.optString("msg"));
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            } finally {
                dismissLoadingDialog();
            }
        });
    }

    private void handleApplyResult(JSONObject data) {
        // A null data object counts as no jump and no popup.
        boolean isNeedJump = data != null && data.optBoolean("is_need_jump_joblist");
        Intent intent = new Intent();
        boolean showAddIntentionPositionPopup = data != null ? data.optBoolean("is_show_jobsort") : false;
        intent.putExtra("submitResumeSuccess", true);
        intent.putExtra("showAddIntentionPositionPopup", showAddIntentionPositionPopup);
        // The result is set before OneKeyDeliverActivity may be started, and the page finishes on
        // both paths.
        setResult(RESULT_OK, intent);
        if (isNeedJump) OneKeyDeliverActivity.start(this, getIntent().getStringExtra("job_flag"));
        else ToastUtils.showShortToast("投递成功");
        finish();
    }

    /**
     * allExperienceArray is the custom_field array from the save response, or null for a deletion.
     */
    private void finishWithWorkData(String operation, JSONArray allExperienceArray) {
        try {
            if (workJson != null) {
                workJson.put("work_id", workId);
                workJson.put("operation", operation);
                // 从返回的列表中找出与当前经历匹配的标签数据
                if (allExperienceArray != null && allExperienceArray.length() > 0) {
                    for (int i = 0; i < allExperienceArray.length(); i++) {
                        JSONObject workData = allExperienceArray.optJSONObject(i);
                        String workIdString = workData.optString("work_id");
                        String workJobSortId = workData.optString("jobsort_id");
                        if (TextUtils.equals(workIdString, workJson.optString("work_id")) &&
                                TextUtils.equals(workJobSortId, workJson.optString("jobsort_id"))) {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(workData);
                            workJson.put("work_field", jsonArray);
                            break;
                        }
                    }
                } else {
                    // A null or empty server array resets work_field to an empty array.
                    workJson.put("work_field", new JSONArray());
                }
                Intent intent = new Intent();
                intent.putExtra("workExperienceData", workJson.toString());
                setResult(RESULT_OK, intent);
            }
            // The page finishes even when workJson is null; in that case no result has been set.
            finish();
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    public static void start(Activity activity) {
        if (activity == null) return;
        // The cached value for key "10" is passed as jobIntentCustomExtraData, which
        // initIntentData parses into jobIntentExtraArray.
        String customExtraData = AppCache.getCached("10");
        Intent intent = new Intent(activity, ResumeWorkExperienceActivity.class);
        intent.putExtra("jobIntentCustomExtraData", customExtraData);
        // Only a MainActivity caller starts the page for a result (request code 1) and gets the
        // fromWhichPage tag that saveWorkExperience checks.
        if (activity instanceof MainActivity) {
            intent.putExtra("fromWhichPage", MainActivity.class.getSimpleName());
            activity.startActivityForResult(intent, 1);
        } else activity.startActivity(intent);
    }
}
