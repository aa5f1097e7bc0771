/*
 * Edits the job-intention section of a resume and saves it to the server as the "expect" part. The
 * form data comes from intent extras, either a whole resume's "expect" object or a bare intent
 * object, or from PersonInfoHelper when no extra supplies it; fillFields then copies it into the
 * views. The user changes values through the category and area screens, whose results arrive in
 * onActivityResult, through option pickers, and through a label screen that reports back via a
 * shared ViewModel string. saveJobIntent validates the form, writes the views back into expectData
 * with collectFormData, and sends it. On success it either opens the work-experience screen or
 * returns the updated JSON as the result.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppCache;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CustomFieldCollector;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.OptionPickerHelper;
import com.lorrera.bluecollar.utils.PersonInfoHelper;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.utils.ViewModelStateUtils;
import com.lorrera.bluecollar.widget.CommonHintDialog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求职意向编辑页面
 */
public class ResumeJobIntentActivity extends BaseActivity {
    /**
     * The job state and salary views show text, while collectFormData reads the codes to submit
     * from their tags.
     */
    private TextView jobStateView; // 求职状态
    private TextView positionView; //期望岗位
    private TextView addressView; //期望地区
    private TextView salaryView; //期望薪资
    // 选中的岗位标签的显示控件
    private TextView labelView;
    /**
     * Stays null until intent extras or loadExpect supply it; collectFormData creates an empty
     * object if it is still null at save time.
     */
    private JSONObject expectData; //求职意向json数据
    /**
     * Replaced by fillFields, by the ViewModel observer and by a category result; reset to null
     * when a category result has no structure data.
     */
    private JSONArray labelData; //岗位标签选中数据（提交使用）
    /** 期望地区数据 */
    private JSONArray areaData = null;
    /** 期望岗位数据（提交使用） */
    private JSONArray categoryData = null;
    // 从首页进入求职意向编辑页面的标记（保存成功后跳转工作经历使用）
    private boolean fromWorkExperienceComplete = false;
    /**
     * Also hides the back icon and, together with fromWorkExperienceComplete, decides where a
     * successful save goes.
     */
    boolean fromHomeCompleteResume = false; // 从首页完善简历的标记（数据由上个页面传入）
    private LinearLayout labelLayout;// 岗位标签布局
    private View labelLine;// 岗位标签下面的线

    /**
     * Created in bindViews, which onCreate runs before loadIntentData, so fillFields can use it.
     */
    private CustomFieldCollector customFieldHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_job_intent);
        // Must run first: loadIntentData may call fillFields at once, and fillFields writes into
        // these views.
        bindViews();
        loadIntentData();
    }

    /**
     * 填充求职意向字段
     */
    private void fillFields() {
        try {
            // Only the first entry is used, as a fallback. For example, a job_state_id of "0" with
            // text "X" shows "X" but tags the view with code "1".
            JSONArray defaultJobStateArray = new JSONArray("[{'code':'1','name':'不在职，正在找工作'},{'code':'2','name':'在职，打算换工作'},{'code':'3','name':'在职，考虑机会'},{'code':'4','name':'不考虑换工作'}]");
            String defaultContent = defaultJobStateArray.optJSONObject(0).optString("name");
            String defaultJobStateCode = defaultJobStateArray.optJSONObject(0).optString("code");

            // If the person data has no "expect" object, expectData is null here, and the
            // exception is caught below with the views left unchanged.
            String jobStateString = expectData.optString("job_state_text");
            String jobStateCode = expectData.optString("job_state_id");
            jobStateView.setText(!TextUtils.isEmpty(jobStateString) ? jobStateString : defaultContent);
            if (!TextUtils.isEmpty(jobStateCode) && !TextUtils.equals(jobStateCode, "0")) {
                // 有效数据
                jobStateView.setTag(jobStateCode);
            } else {
                jobStateView.setTag(defaultJobStateCode);
            }
            // 填充岗位分类
            categoryData = expectData.optJSONArray("jobsorts");
            // categoryData keeps the raw array for submission, while the view only shows the
            // joined names.
            positionView.setText(JsonUtils.joinFieldValues(categoryData, ",", "name"));

            // 填充地区
            areaData = expectData.optJSONArray("areas");
            addressView.setText(JsonUtils.joinFieldValues(areaData, ",", "name"));
            // 填充薪资
            salaryView.setText(expectData.optString("exp_salary_text"));
            salaryView.setTag(expectData.optString("exp_salary"));
            // 岗位标签（custom_field字段）
            JSONArray customArray = expectData.optJSONArray("custom_field");
            // The helper both returns the selected label data and fills labelView with its text.
            labelData = customFieldHelper.collectSelectedFields(customArray, labelView);
            // 岗位标签布局
            if (customArray != null && customArray.length() != 0) {
                labelLayout.setVisibility(View.VISIBLE);
                labelLine.setVisibility(View.VISIBLE);
            } else {
                labelLayout.setVisibility(View.GONE);
                labelLine.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收集求职意向最新数据（用于保存）
     */
    private void collectFormData() {
        try {
            // Keys are written into the loaded object itself, so any other keys from the server
            // are carried into the save parameters.
            if (expectData == null) {
                // 本地null，创建新实例填充最新数据（保存时发送给后台）
                expectData = new JSONObject();
            }
            // 求职状态
            expectData.put("job_state_id", AppUtils.getTagString(jobStateView));
            expectData.put("job_state_text", jobStateView.getText().toString());
            // 岗位标签（custom_field字段）
            expectData.put("custom_field", labelData);
            // 薪资
            expectData.put("exp_salary", AppUtils.getTagString(salaryView));
            expectData.put("exp_salary_text", salaryView.getText().toString());
            // 地区和岗位分类
            expectData.put("areas", areaData);
            expectData.put("jobsorts", categoryData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 表单校验
     *
     * @return false 表单不合法
     */
    private boolean validateForm() {
        // Checks run in form order, and the first empty field shows a toast and stops the save.
        if (TextUtils.isEmpty(jobStateView.getText().toString())) {
            ToastUtils.showShortToast("请选择求职状态");
            return false;
        }
        if (TextUtils.isEmpty(positionView.getText().toString())) {
            ToastUtils.showShortToast("请选择期望岗位");
            return false;
        }
        // 岗位标签可见就要校验
        if (labelLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(labelView.getText().toString())) {
            ToastUtils.showShortToast("请选择岗位标签");
            return false;
        }
        if (TextUtils.isEmpty(salaryView.getText().toString())) {
            ToastUtils.showShortToast("请选择期望薪资");
            return false;
        }
        if (TextUtils.isEmpty(addressView.getText().toString())) {
            ToastUtils.showShortToast("请选择期望地区");
            return false;
        }
        return true;
    }

    private void loadExpect() {
        PersonInfoHelper.getPersonInfo(this, new PersonInfoHelper.PersonCallback() {
            @Override
            public void onSuccess(JSONObject personData) {
                // Used only when no intent extra gave data; onError does nothing, so the form
                // keeps the defaults from bindViews.
                expectData = personData.optJSONObject("expect");
                fillFields();
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * 请求/读取简历数据并初始化UI
     */
    private void loadIntentData() {
        // 默认false（上个页面没传值）
        fromWorkExperienceComplete = getIntent().getBooleanExtra("fromHomeWorkExperienceComplete", false);
        // 默认false（上个页面没传值）
        fromHomeCompleteResume = getIntent().getBooleanExtra("fromHomeCompleteResume", false);
        // 从首页完善简历进入时隐藏返回
        setBackIconVisible(!fromHomeCompleteResume);

        try {
            String resumeData;
            // The flag chooses which extra key is read and whether the "expect" object must be
            // taken out of a full resume.
            if (fromHomeCompleteResume) {
                // 首页完善简历：使用上个页面传入的全部简历数据
                resumeData = getIntent().getStringExtra("getAllResumeData");
                if (!TextUtils.isEmpty(resumeData)) {
                    JSONObject allResumeData = new JSONObject(resumeData);
                    expectData = allResumeData.optJSONObject("expect"); // 求职意向
                }
            } else {
                // 上个页面传入的求职意向数据
                resumeData = getIntent().getStringExtra("getResumeJobIntentData");
                if (!TextUtils.isEmpty(resumeData)) {
                    expectData = new JSONObject(resumeData);
                }
            }
        } catch (Exception e) {
            // A parse failure is only logged; the finally block still falls back to loadExpect,
            // because expectData is then still null.
            AppLog.logException(e.getLocalizedMessage());
        } finally {
            if (expectData != null) {
                fillFields(); // 已有数据直接填充
            } else {
                loadExpect();  // 自请求一次
            }
        }
        // Registered on every path, whether the data came from extras or a request.
        observeLabelSelection(); // 总归要监听岗位分类和标签改变
    }

    private void bindViews() {
        initTitleBar();
        // 显示标题分界线
        setTitleLineVisible(true);
        setTitleText("求职意向");
        positionView = findView(R.id.tv_hopePosition);
        salaryView = findView(R.id.tv_hopeSalary);
        addressView = findView(R.id.tv_hopeWorkAddress);
        labelView = findView(R.id.tv_hopePositionLabel);
        labelLine = findView(R.id.v_labelLineResumeJobIntent);
        // 岗位标签布局
        labelLayout = findViewWithClick(R.id.ll_hopePositionLabel, true);

        findViewWithClick(R.id.btn_saveJobIntentData, true);
        findViewWithClick(R.id.ll_hopePosition, true);
        findViewWithClick(R.id.ll_hopeSalary, true);
        findViewWithClick(R.id.ll_hopeWorkAddress, true);
        // 求职状态布局
        findViewWithClick(R.id.ll_hopePositionJobStateLayout, true);
        // 求职状态
        jobStateView = findView(R.id.tv_hopePositionJobState);
        // 默认隐藏岗位标签布局
        labelLayout.setVisibility(View.GONE);
        labelLine.setVisibility(View.GONE);

        customFieldHelper = new CustomFieldCollector();

    }

    /**
     * 岗位分类和标签选择数据监听
     */
    private void observeLabelSelection() {
        // The shared ViewModelStateUtils.shared(), so the value outlives this activity and can be set by
        // another screen.
        ViewModelStateUtils viewModel = ViewModelStateUtils.shared();
        // Observed with this activity as lifecycle owner, so values set by the label screen are
        // delivered when this screen becomes active again.
        viewModel.getStringData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String jsonStr) {
                try {
                    // The empty string is the cleared value that this observer posts itself, so it
                    // is ignored.
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONObject data = new JSONObject(jsonStr);
                        // 岗位标签选择的数据（提交使用）
                        labelData = data.optJSONArray("selectedPositionLabelData");
                        // 岗位分类选择的数据（提交使用）
                        categoryData = data.optJSONArray("selectedPositionCategoryData");
                        // 岗位标签显示文字
                        labelView.setText(data.optString("selectedPositionLabelString"));
                        // 岗位分类显示文字
                        positionView.setText(JsonUtils.joinFieldValues(categoryData, ",", "name"));
                        // 可选岗位标签布局
                        if (labelData != null && labelData.length() > 0) {
                            labelLayout.setVisibility(View.VISIBLE);
                            labelLine.setVisibility(View.VISIBLE);
                        } else {
                            labelLayout.setVisibility(View.GONE);
                            labelLine.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e.getLocalizedMessage());
                } finally {
                    // 清空数据（只在收到数据后清空，否则清空本身又回到这里）
                    if (!TextUtils.isEmpty(jsonStr)) ViewModelStateUtils.shared().getStringData().postValue("");
                }
            }
        });
    }

    /**
     * 保存求职意向（简历接口）
     */
    private void saveJobIntent() {
        // Validation runs before collection, so an invalid form leaves expectData untouched.
        if (!validateForm()) {
            return;
        }
        collectFormData();
        // The save parameters are expectData flattened into a map, plus two fixed keys naming the
        // part and asking for the job state.
        Map params = JsonUtils.jsonToMap(expectData);
        params.put("part", "expect");
        params.put("need_job_state", "true");
        showLoadingDialog("保存中...");
        NetWorkRequestUtils.sendRequest(this, "save_person", params, result -> {
            try {
                JSONObject bean = new JSONObject(result);
                if (bean.optBoolean("success")) {
                    // 保存成功更新本地缓存
                    AppCache.putCached("8", categoryData == null ? "" : categoryData.toString());
                    // 获取自定义标签（便于回传）
                    JSONArray customFieldArray = bean.optJSONObject("data").optJSONObject("person_data").optJSONObject("expect").optJSONArray("custom_field");
                    // Only when both entry flags are set does the save go on to work experience,
                    // and that path sets no result.
                    if (fromWorkExperienceComplete && fromHomeCompleteResume) {
                        // 跳转工作经历
                        Intent intent = new Intent(ResumeJobIntentActivity.this, ResumeWorkExperienceActivity.class);
                        // 工作经历页面需要的岗位标签数据
                        intent.putExtra("jobIntentCustomExtraData", labelData != null ? labelData.toString() : "");
                        intent.putExtra("fromHomePageJobIntentComplete", fromWorkExperienceComplete);
                        startActivity(intent);
                    } else {
                        // 保存成功直接返回
                        Intent intent = new Intent();
                        // The returned data carries custom_field from the server response, not the
                        // local labelData.
                        expectData.put("custom_field", customFieldArray);
                        intent.putExtra("getResumeJobIntentData", expectData.toString());
                        setResult(RESULT_OK, intent);
                    }
                    // 已经编辑（保存）成功求职意向
                    MainActivity.pendingRefresh = true;
                    //需要我的中心刷新
                    MyCenterFragment.needRefresh = true;
                    MainActivity.shouldRefreshTabs = true;
                    ToastUtils.showShortToast("保存成功");
                    finish();
                } else {
                    // 保存失败
                    ToastUtils.showShortToast(bean.optString("msg"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Routes the title-bar back button to the same confirmation dialog as the system back key.
        onBackPressed();
    }

    /**
     * 处理期望岗位和期望地区选择的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 岗位分类选择返回
        if (requestCode == 260 && resultCode == RESULT_OK && data != null) {
            // 岗位分类变动时更新岗位标签，没变动时岗位标签不受影响
            String lastPositionCategoryString = positionView.getText().toString();
            String newCategoryData = data.getStringExtra("selectedPositionCategoryData");
            String newCategoryDataStructure = data.getStringExtra("selectedPositionCategoryDataStructure");
            // 岗位分类选择
            if (!TextUtils.isEmpty(newCategoryData)) {
                try {
                    categoryData = new JSONArray(newCategoryData);
                    positionView.setText(JsonUtils.joinFieldValues(categoryData, ",", "name"));
                    // 没有岗位分类结构数据时重置岗位标签
                    if (TextUtils.isEmpty(newCategoryDataStructure)) {
                        // 岗位标签重置
                        labelData = null;
                        labelView.setText("");
                        labelLayout.setVisibility(View.GONE);
                        labelLine.setVisibility(View.GONE);
                    } else {
                        // 岗位分类发生改变才更新岗位标签
                        if (!TextUtils.equals(lastPositionCategoryString, positionView.getText().toString())) {
                            JSONArray newPositionCategoryStructureData = new JSONArray(newCategoryDataStructure);
                            labelData = customFieldHelper.collectSelectedFields(newPositionCategoryStructureData, labelView);
                            // 显示岗位标签布局
                            labelLayout.setVisibility(View.VISIBLE);
                            labelLine.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // 地区选择返回
        if (requestCode == 259 && resultCode == RESULT_OK && data != null) {
            String jsonAreaString = data.getStringExtra("selectedAddressData");
            // 地区选择
            if (!TextUtils.isEmpty(jsonAreaString)) {
                try {
                    areaData = new JSONArray(jsonAreaString);
                    addressView.setText(JsonUtils.joinFieldValues(areaData, ",", "name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 退出前确认
     */
    @Override
    public void onBackPressed() {
        hideSoftInput();
        // 编辑状态退出提示
        CommonHintDialog hintDialog2 = new CommonHintDialog(ResumeJobIntentActivity.this, "正在修改，是否直接退出");
        hintDialog2.setCallback(new CommonHintDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        hintDialog2.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // 隐藏软键盘
        hideSoftInput();
        int id = v.getId();
        if (id == R.id.btn_saveJobIntentData) {
            // 保存求职意向
            saveJobIntent();
        } else if (id == R.id.ll_hopePosition) {
            // 期望岗位
            Intent intent = new Intent(ResumeJobIntentActivity.this, PositionCategoryListActivity.class);
            // 已选择的岗位分类
            intent.putExtra("selectedPositionCategoryData", categoryData == null ? "" : categoryData.toString());
            // 岗位标签数据处理
            intent.putExtra("jobIntentExtraData", labelData != null ? labelData.toString() : "");
            // 意向岗位来源标识
            intent.putExtra("intentionPositionFlag", "valueIntentionPositionFlag");
            intent.putExtra("fromWhichPage", ResumeJobIntentActivity.class.getSimpleName());
            startActivityForResult(intent, 260);
        } else if (id == R.id.ll_hopeWorkAddress) {
            // 工作地点
            Intent intent = new Intent(ResumeJobIntentActivity.this, JobIntentionSelectAreaActivity.class);
            intent.putExtra("addressDataMultilevelSelected", "1");
            // 回显已选择的地区数据
            intent.putExtra("selectedAddressData", areaData != null ? areaData.toString() : "");
            AppUtils.startActivityForResult(this, intent, 259);
        } else if (id == R.id.ll_hopeSalary) {
            // 期望薪资
            OptionPickerHelper.getInstance().showOptionPicker(this, salaryView, "8", "期望薪资");
        }
        // 求职状态选择
        else if (id == R.id.ll_hopePositionJobStateLayout) {
            OptionPickerHelper.getInstance().showOptionPicker(this, jobStateView, "5", "求职状态");
        } else if (id == R.id.ll_hopePositionLabel) {
            // 岗位标签选择
            Intent intent = new Intent(ResumeJobIntentActivity.this, SelectedPositionCategoryExtraActivity.class);
            // 已选择的岗位标签
            intent.putExtra("selectedPositionLabelData", labelData == null ? "" : labelData.toString());
            // 岗位分类选择的数据（提交使用）
            intent.putExtra("selectedPositionCategoryData", categoryData != null ? categoryData.toString() : "");
            // 来源页面标识
            intent.putExtra("fromPage", ResumeJobIntentActivity.class.getSimpleName());
            // Started without a result; the chosen labels come back through the shared ViewModel
            // observer instead.
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
