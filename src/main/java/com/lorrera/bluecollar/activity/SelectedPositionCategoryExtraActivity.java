/*
 * Lets the user pick label values for each job category they chose earlier, then hands the picks
 * back or saves them. Label definitions come from an intent extra, or are fetched through
 * JobSortRequests when only the categories are given. renderLabels builds one row per category
 * parameter with clickable chips, and seeds the shared selectedLabels map either from an earlier
 * selection or from each item's is_select flag. Chip clicks change that map under rules set by
 * param_type and value_type. On submit, every row must hold at least one pick; the picks are then
 * grouped per category and parameter into JSON and, depending on fromPage, saved to the server,
 * returned as an activity result or posted to a shared LiveData.
 */
package com.lorrera.bluecollar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.JobSortRequests;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.utils.ViewModelStateUtils;
import com.lorrera.bluecollar.widget.AutoLineFeedWidget;
import com.lorrera.bluecollar.widget.CommonHintDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：选择岗位
 */
public class SelectedPositionCategoryExtraActivity extends BaseActivity {

    /**
     * One holder per rendered parameter row, in render order; submit validation walks it to find
     * the first row with no pick and to recolour row titles.
     */
    private List<LabelRowHolder> labelItems = new ArrayList<>();
    private Button submitButton;
    private ScrollView scrollView;
    private LinearLayout labelContainer;
    /**
     * The live selection, keyed by jobSortId concatenated with valueId, which is the same string
     * each chip carries as its tag, so a chip's tag can be used directly to remove its entry.
     */
    private HashMap<String, SelectedLabel> selectedLabels = new HashMap<>();
    private String fromPage;
    private boolean fromPositionCategoryPage;
    /**
     * Selected categories as received; their "code" fields build the label request, and the array
     * is sent back unchanged on submit.
     */
    private JSONArray selectedCategoryData = null;
    /**
     * Array of category objects, each with jobsort_id, jobsort_name, is_all_selected and
     * custom_field_data (the parameter rows).
     */
    private JSONArray positionLabelData = null;
    /**
     * Earlier picks, in the same shape submitSelection produces: jobsort_id, param_id and a
     * comma-joined person_input_value; when non-empty it decides the initial chip state instead of
     * is_select.
     */
    private JSONArray selectedLabelData = null;
    /**
     * When true, the back icon is hidden and back presses are ignored, so the page can only be
     * left by submitting.
     */
    private boolean fromHomePage;


    /**
     * One picked chip. The jobSortName argument is not stored, and the bindId argument (the item's
     * value_type) is kept as valueType; value_type "1" in a param_type "3" group marks a value
     * that excludes every other value in that group.
     */
    public static class SelectedLabel {
        private String jobSortId;
        private String paramId;
        private String valueId;
        private String paramType;
        private String valueType;
        private TextView labelView;

        public SelectedLabel(String jobSortId, String jobSortName, String paramId, String valueId, String paramType, String bindId, TextView labelView) {
            this.jobSortId = jobSortId;
            this.paramId = paramId;
            this.valueId = valueId;
            this.paramType = paramType;
            this.valueType = bindId;
            this.labelView = labelView;
        }

        public String getValueId() {
            return valueId;
        }

        public String getJobSortId() {
            return jobSortId;
        }

        public String getParamId() {
            return paramId;
        }

        public TextView getLabelView() {
            return labelView;
        }

        public String getValueType() {
            return valueType;
        }
    }

    /**
     * One parameter row: valueText is the row title text used in the "not selected" toast, and
     * labelView is that title view, which validation paints red or back to the default colour.
     */
    private class LabelRowHolder {
        private String jobSortName;
        private String paramId;
        private String valueText;
        private String jobSortId;
        private TextView labelView;

        public LabelRowHolder(String jobSortId, String jobSortName, String paramId, String valueText, TextView labelView) {
            this.jobSortName = jobSortName;
            this.paramId = paramId;
            this.valueText = valueText;
            this.jobSortId = jobSortId;
            this.labelView = labelView;
        }

        public String getJobSortId() {
            return jobSortId;
        }

        public String getJobSortName() {
            return jobSortName;
        }

        public String getValueText() {
            return valueText;
        }

        public String getParamId() {
            return paramId;
        }

        public TextView getLabelView() {
            return labelView;
        }

    }

    /**
     * initViews must run before loadIntentData, because loadIntentData can call renderLabels and
     * showStateOnly straight away, and both use the container, scroll view and submit button found
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_position_category_extra);

        initViews();
        loadIntentData();
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        this.initLoadFailViews();
        this.initLoadingViews();
        this.initTitleBar();

        // 标题栏
        setTitleLineVisible(false);
        // Read here because the title, the back icon and onBackPressed all depend on it.
        fromHomePage = getIntent().getBooleanExtra("fromHomePage", false);
        setBackIconVisible(fromHomePage ? false : true);
        setTitleText(fromHomePage ? "请完善岗位标签" : "选择岗位标签");

        labelContainer = (LinearLayout) findView(R.id.ll_addLabelItem);
        scrollView = (ScrollView) findView(R.id.scrollView);
        submitButton = (Button) findViewWithClick(R.id.btn_submit, true);

        // Rows are only ever appended by addCategoryRows, so the container starts empty.
        labelContainer.removeAllViews();
    }

    /**
     * 加载岗位标签
     */
    private void loadLabelData() {
        // Category codes are comma-joined, e.g. codes "A1" and "B2" give "A1,B2". On success the
        // array is stored before renderLabels runs, since rendering iterates positionLabelData; on
        // an empty result a failure state with a message is shown instead.
        JobSortRequests.getCustomField(JsonUtils.joinFieldValues(selectedCategoryData, ",", "code"), this,
                new JobSortRequests.CustomFieldCallback() {
                    @Override
                    public void onLoaded(JSONArray jsonArr, boolean isAllSelected) {
                        positionLabelData = jsonArr;
                        // State 2312 is the only state in which showStateOnly makes the scroll
                        // view and submit button visible.
                        showStateOnly(2312);
                        renderLabels();
                    }

                    @Override
                    public void onEmpty() {
                        showState(2313, "获取职位标签数据失败");
                    }
                });
    }

    /**
     * Chooses the start path: with label data in the extras it renders at once; with only
     * categories it shows state 2311 and fetches labels; with neither it closes. Parse errors are
     * logged and also close the page.
     */
    private void loadIntentData() {
        String selectedCategoryData = getIntent().getStringExtra("selectedPositionCategoryData");
        String selectedLabelData = getIntent().getStringExtra("selectedPositionLabelData");
        String positionLabelData = getIntent().getStringExtra("positionLabelData");
        fromPage = getIntent().getStringExtra("fromPage");
        fromPositionCategoryPage = getIntent().getBooleanExtra("fromPositionCategoryPage", false);
        try {
            // Both selection arrays are parsed before any rendering, because addLabelChips reads
            // selectedLabelData while building the chips.
            if (!TextUtils.isEmpty(selectedLabelData))
                this.selectedLabelData = new JSONArray(selectedLabelData);
            if (!TextUtils.isEmpty(selectedCategoryData))
                this.selectedCategoryData = new JSONArray(selectedCategoryData);
            if (!TextUtils.isEmpty(positionLabelData)) {
                this.positionLabelData = new JSONArray(positionLabelData);
                renderLabels();
                showStateOnly(2312);
            } else {
                if (this.selectedCategoryData != null) {
                    showStateOnly(2311);
                    loadLabelData();
                } else {
                    finish();
                }
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
            finish();
        }
    }

    /**
     * 按已选标签恢复各标签的显示状态
     */
    private void restoreSelection() {
        // Reapplies chip styles from selectedLabels once every row exists. Each entry finds its
        // row by the tag "tag"+jobSortId+paramId set in addCategoryRows; e.g. jobSortId "5" and
        // paramId "9" give "tag59". It then visits every chip in that row and uses findViewWithTag
        // inside that chip alone, so labelView1 is non-null only for the chip whose tag matches
        // the picked value.
        if (selectedLabels.size() != 0) {
            for (String key : selectedLabels.keySet()) {
                SelectedLabel selectedLabel = selectedLabels.get(key);
                String bindId = selectedLabel.valueType;
                String jobSortId = selectedLabel.jobSortId;
                String paramId = selectedLabel.paramId;
                String paramType = selectedLabel.paramType;
                String valueId = selectedLabel.valueId;

                String tagName = "tag" + jobSortId + paramId;
                LinearLayout flowView = labelContainer.findViewWithTag(tagName);
                AutoLineFeedWidget autoLineFeedWidget = flowView.findViewById(R.id.autoLineFeedWidget);

                int count = autoLineFeedWidget.getChildCount();
                for (int i = 0; i < count; i++) {
                    View relativeLayout = autoLineFeedWidget.getChildAt(i);
                    TextView labelView0 = relativeLayout.findViewById(R.id.tv_label);
                    // Handles a comma-joined value; entries built in this class hold a single id,
                    // so this normally yields one element.
                    String[] valueIds = valueId.split(",");
                    for (String newValueId : valueIds) {
                        TextView labelView1 = relativeLayout.findViewWithTag(jobSortId + newValueId);
                        // In an exclusive param_type "3" pick, the picked chip is highlighted and
                        // every other chip gets the disabled look. Otherwise only the matching
                        // chip is highlighted, because setLabelSelected ignores the null lookups
                        // of the others.
                        if (TextUtils.equals(paramType, "3")) {
                            if (TextUtils.equals(bindId, "1")) {
                                if (labelView0 == labelView1) {
                                    setLabelSelected(true, labelView0);
                                } else {
                                    setDisabledStyle(labelView0);
                                }
                            } else {
                                setLabelSelected(true, labelView1);
                            }
                        } else if (TextUtils.equals(paramType, "2")) {
                            if (TextUtils.equals(bindId, "1")) {
                                if (labelView0 == labelView1) {
                                    setLabelSelected(true, labelView0);
                                } else {
                                    setDisabledStyle(labelView0);
                                }
                            } else {
                                if (labelView0 == labelView1) {
                                    setLabelSelected(true, labelView0);
                                } else {
                                    setLabelSelected(false, labelView0);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 职位标签
     */
    private void renderLabels() {
        // Rebuilds the holder list and adds rows for every category in positionLabelData;
        // restoreSelection runs last so that every row tag it looks up already exists.
        labelItems.clear();

        for (int i = 0; i < positionLabelData.length(); i++) {
            JSONObject selectedObj = positionLabelData.optJSONObject(i);
            JSONArray items = selectedObj.optJSONArray("custom_field_data");
            // Passed down so that rows of a fully selected category can be hidden for most
            // callers.
            boolean isAllSelected = selectedObj.optBoolean("is_all_selected");
            addCategoryRows(items, selectedObj.optString("jobsort_id"), selectedObj.optString("jobsort_name"), i, isAllSelected);
        }
        restoreSelection();
    }

    @Override
    public void showStateOnly(int state) {
        super.showStateOnly(state);
        // Any state other than 2312 (loading or failure) hides the list and the submit button.
        boolean isFinish = state == 2312;
        scrollView.setVisibility(isFinish ? View.VISIBLE : View.GONE);
        submitButton.setVisibility(isFinish ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackClick() {
        // The title-bar back button goes through the same path as the system back key, so it also
        // gets the confirmation dialog.
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (fromHomePage) {
            return;
        }
        // Confirming closes the page without saving anything; cancelling leaves it open with the
        // current picks.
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
        int vid = v.getId();
        if (vid == R.id.btn_submit) {
            // Row titles are first reset to the default colour, so a row flagged red on an earlier
            // attempt is cleared before this check runs.
            for (int i = 0; i < labelItems.size(); i++) {
                LabelRowHolder itemHolder = labelItems.get(i);
                itemHolder.getLabelView().setTextColor(getResources().getColor(R.color.color_222222));
            }

            if (checkAllCategoriesSelected()) {
                submitSelection();
            }
        }
    }

    /**
     * Checks the rows in order for at least one entry in selectedLabels with the same jobSortId
     * and paramId. At the first row with none it shows a toast with that row's title and stops,
     * leaving that row's ids in jobSortId and paramId, so the second loop paints that title red
     * and all others default. With no rows the loop never runs and true is returned.
     */
    private boolean checkAllCategoriesSelected() {
        // select at least one of ItemPositionCategoryExtraLabelBig widget
        boolean isAllSelected = true;
        String jobSortId = "";
        String paramId = "";
        for (int i = 0; i < labelItems.size(); i++) {
            LabelRowHolder labelRowHolder = labelItems.get(i);
            jobSortId = labelRowHolder.getJobSortId();
            String jobSortName = labelRowHolder.getJobSortName();
            paramId = labelRowHolder.getParamId();
            String valueText = labelRowHolder.getValueText();
            // Reset for each row; it becomes true only if a matching pick is found.
            isAllSelected = false;

            for (String key : selectedLabels.keySet()) {
                SelectedLabel selectedLabel = selectedLabels.get(key);
                String selectedJobSortId = selectedLabel.getJobSortId();
                String selectedParamId = selectedLabel.getParamId();
                if (TextUtils.equals(selectedJobSortId, jobSortId) && TextUtils.equals(selectedParamId, paramId)) {
                    isAllSelected = true;
                    break;
                }
            }

            if (!isAllSelected) {
                ToastUtils.showShortToast(valueText + "未选择");
                isAllSelected = false;
                break;
            }
        }
        // 全部已选时不标红任何一行
        if (isAllSelected) {
            jobSortId = "";
            paramId = "";
        }
        for (int i = 0; i < labelItems.size(); i++) {
            LabelRowHolder labelRowHolder = labelItems.get(i);
            String selectedJobSortId = labelRowHolder.getJobSortId();
            String selectedParamId = labelRowHolder.getParamId();
            if (TextUtils.equals(jobSortId, selectedJobSortId) && TextUtils.equals(paramId, selectedParamId)) {
                labelRowHolder.getLabelView().setTextColor(getResources().getColor(R.color.color_ff0000));
            } else {
                labelRowHolder.getLabelView().setTextColor(getResources().getColor(R.color.color_222222));
            }
        }
        return isAllSelected;
    }

    /**
     * Turns selectedLabels into the output. The chip texts are comma-joined into a display string,
     * and the picks are grouped per (jobsort_id, param_id) with their value ids comma-joined.
     * Example: picks 11 and 12 in sort 5, param 9 give one object with person_input_value "11,12"
     * or "12,11", since HashMap iteration order is not fixed. Any exception is logged and the page
     * stays open.
     */
    private void submitSelection() {
        try {
            StringBuilder labelStr = new StringBuilder();
            JSONArray selectedLabelArr = new JSONArray();
            for (String key : selectedLabels.keySet()) {
                SelectedLabel label = selectedLabels.get(key);
                labelStr.append(label.getLabelView().getText().toString()).append(",");
                // The first pick always starts a new group; later picks either append to a group
                // with the same sort and param or start a new one.
                if (selectedLabelArr.length() == 0) {
                    JSONObject labelJson = onBusEvent(label);
                    if (labelJson != null) {
                        selectedLabelArr.put(labelJson);
                    }
                } else {
                    boolean isAddLabel = true;
                    for (int j = 0; j < selectedLabelArr.length(); j++) {
                        JSONObject newSelectedLabel = selectedLabelArr.optJSONObject(j);
                        if (TextUtils.equals(newSelectedLabel.optString("jobsort_id"), label.getJobSortId())) {
                            if (TextUtils.equals(newSelectedLabel.optString("param_id"), label.getParamId())) {
                                // Appends with a leading comma, which matches the split(",") in
                                // restoreSelectedLabel, so this output can be passed back in as
                                // selectedPositionLabelData.
                                newSelectedLabel.put("person_input_value",
                                        newSelectedLabel.optString("person_input_value") + "," + label.getValueId());
                                isAddLabel = false;
                                break;
                            }
                        }
                    }
                    if (isAddLabel) {
                        JSONObject labelJson = onBusEvent(label);
                        if (labelJson != null) {
                            selectedLabelArr.put(labelJson);
                        }
                    }
                }
            }
            String strIcon = labelStr.toString();
            if (!TextUtils.isEmpty(strIcon)) {
                // Drops the trailing comma, e.g. "Welder,Fitter," becomes "Welder,Fitter"; an
                // empty string is left as it is.
                strIcon = strIcon.substring(0, strIcon.lastIndexOf(","));
            }
            // This envelope is used only by the CompleteInfo result path and the shared LiveData
            // path; the save paths send the category and label arrays as separate strings.
            JSONObject submitJson = new JSONObject();
            submitJson.put("selectedPositionCategoryData", selectedCategoryData);
            submitJson.put("selectedPositionLabelData", selectedLabelArr);
            submitJson.put("selectedPositionLabelString", strIcon);
            if (!TextUtils.isEmpty(fromPage)) {
                submitJson.put("fromPage", fromPage);
            }

            if (!TextUtils.isEmpty(fromPage) && TextUtils.equals(fromPage, PositionCategoryGuideActivity.class.getSimpleName())) {
                saveIntentionJobs(selectedCategoryData.toString(), selectedLabelArr.toString(), fromPage);
            } else if (!TextUtils.isEmpty(fromPage) && TextUtils.equals(fromPage, JobDetailsFragment.class.getSimpleName())) {
                saveIntentionJobs(selectedCategoryData.toString(), selectedLabelArr.toString(), fromPage);
            } else if (!TextUtils.isEmpty(fromPage) && TextUtils.equals(fromPage, HomePageJobListFragment.class.getSimpleName())) {
                saveIntentionJobs(selectedCategoryData.toString(), selectedLabelArr.toString(), fromPage);
            } else if (!TextUtils.isEmpty(fromPage) && TextUtils.equals(fromPage, HomePageFragment.class.getSimpleName())) {
                saveIntentionJobs(selectedCategoryData.toString(), selectedLabelArr.toString(), fromPage);
            } else if (!TextUtils.isEmpty(fromPage) && TextUtils.equals(fromPage, CompleteInfoActivity.class.getSimpleName())) {
                // From CompleteInfoActivity the labels are saved only when the caller set
                // jobLabelNoCompleteFlag; otherwise the JSON is returned as the activity result,
                // together with a fromCompleteInfo marker.
                boolean jobLabelNoComplete = getIntent().getBooleanExtra("jobLabelNoCompleteFlag", false);
                if (jobLabelNoComplete) {
                    saveIntentionJobs(selectedCategoryData.toString(), selectedLabelArr.toString(), fromPage);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("result", submitJson.toString());
                    intent.putExtra("fromCompleteInfo", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } else {
                // All other callers receive the JSON through the shared ViewModelStateUtils.shared().
                ViewModelStateUtils.shared().getStringData().postValue(submitJson.toString());
                // This result carries no data; the picks travel only through the LiveData posted
                // above.
                if (fromPositionCategoryPage) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * Adds one row per parameter of a category and tags each row "tag"+categoryId+param_id for
     * restoreSelection. A row is shown unless the category is fully selected and fromPage is not
     * one of the four resume or info pages. Only the first row shows the category name and gets
     * 20dp top and left margins on its title. A divider appears only under the last row of a
     * category that is not the last category.
     */
    private void addCategoryRows(JSONArray subcategories, String categoryId, String categoryName, int position, boolean isAllLabelSelected) {
        boolean isFromResumeActivity = !TextUtils.isEmpty(fromPage) && TextUtils.equals(fromPage, ResumeJobIntentActivity.class.getSimpleName());
        boolean isFromWorkExp = !TextUtils.isEmpty(fromPage) && TextUtils.equals(fromPage, ResumeWorkExperienceActivity.class.getSimpleName());
        boolean isFromCompleteResume = !TextUtils.isEmpty(fromPage) && TextUtils.equals(fromPage, CompleteResumeActivity.class.getSimpleName());
        boolean isFromCompleteInfo = !TextUtils.isEmpty(fromPage) && TextUtils.equals(fromPage, CompleteInfoActivity.class.getSimpleName());

        for (int i = 0; i < subcategories.length(); i++) {
            JSONObject jsonItem = subcategories.optJSONObject(i);
            JSONArray items = jsonItem.optJSONArray("param_items");
            String categoryCode = jsonItem.optString("param_id");

            View itemView = LayoutInflater.from(this).inflate(R.layout.item_position_category_extra_label_big, labelContainer, false);
            TextView tvCategoryName = itemView.findViewById(R.id.tv_jobSortName);
            TextView tvCategoryLabelTitle = itemView.findViewById(R.id.tv_labelTitle);
            AutoLineFeedWidget autoLineFeedWidget = itemView.findViewById(R.id.autoLineFeedWidget);
            View viewLine = itemView.findViewById(R.id.view_line);
            autoLineFeedWidget.setSpacing(AppUtils.dip2px(10.0F), AppUtils.dip2px(10.0F), 0);
            itemView.setTag("tag" + categoryId + categoryCode);
            if (isAllLabelSelected) {
                if (isFromResumeActivity || isFromWorkExp || isFromCompleteResume || isFromCompleteInfo) {
                    itemView.setVisibility(View.VISIBLE);
                } else {
                    itemView.setVisibility(View.GONE);
                }
            } else {
                itemView.setVisibility(View.VISIBLE);
            }
            tvCategoryName.setVisibility(View.GONE);
            tvCategoryLabelTitle.setText(jsonItem.optString("show_person_name"));
            if (i == 0) {
                tvCategoryName.setText(categoryName);
                tvCategoryName.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = AppUtils.dip2px(20.0F);
                params.leftMargin = AppUtils.dip2px(20.0F);
                tvCategoryLabelTitle.setLayoutParams(params);
            }
            if (i == (subcategories.length() - 1)) {
                // Compares against positionLabelData, so the array passed in must come from the
                // positionLabelData being rendered.
                if (position == (positionLabelData.length() - 1)) {
                    viewLine.setVisibility(View.GONE);
                } else {
                    viewLine.setVisibility(View.VISIBLE);
                }
            } else {
                viewLine.setVisibility(View.GONE);
            }
            // Chips are added before the holder is built, and the holder records the title text
            // set just above.
            addLabelChips(items, autoLineFeedWidget, categoryId, categoryName, jsonItem.optString("param_type"), tvCategoryLabelTitle);
            LabelRowHolder itemHolder = new LabelRowHolder(categoryId, categoryName, jsonItem.optString("param_id"), tvCategoryLabelTitle.getText().toString(), tvCategoryLabelTitle);
            labelItems.add(itemHolder);
            labelContainer.addView(itemView);
        }
    }

    /**
     * Inflates one chip per item with its select_value text and decides its initial state. When
     * earlier picks exist, only restoreSelectedLabel marks chips and is_select is ignored;
     * otherwise is_select both highlights the chip and records it in selectedLabels. Each chip's
     * tag is set to the same jobSortId+valueId string used as its map key.
     */
    private void addLabelChips(JSONArray labelsArray, AutoLineFeedWidget flowView, String jobSortId, String jobSortName, String paramType, TextView labelTitle) {
        for (int i = 0; i < labelsArray.length(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_position_categroy_extra_label, flowView, false);
            TextView labelView = view.findViewById(R.id.tv_label);
            JSONObject jsonObject = labelsArray.optJSONObject(i);
            labelView.setText(jsonObject.optString("select_value"));
            String valueId = jsonObject.optString("id");
            String paramId = jsonObject.optString("param_id");
            String bindId = jsonObject.optString("value_type");

            if (selectedLabelData != null && selectedLabelData.length() != 0) {
                restoreSelectedLabel(jobSortId, jobSortName, paramId, valueId, paramType, bindId, labelView);
            } else {
                boolean isSelected = jsonObject.optBoolean("is_select");
                setLabelSelected(isSelected, labelView);
                if (isSelected) {
                    selectedLabels.put(jobSortId + valueId, new SelectedLabel(jobSortId, jobSortName, paramId, valueId, paramType, bindId, labelView));
                }
            }

            // Toggling an already picked chip removes it. For an exclusive param_type "3" value,
            // every chip in the row is reset, which clears the disabled look the exclusive pick
            // applied; otherwise only this chip is reset.
            labelView.setOnClickListener(view1 -> {
                boolean isSelected = selectedLabels.get(jobSortId + valueId) != null;
                if (isSelected) {
                    selectedLabels.remove(jobSortId + valueId);
                    if (TextUtils.equals("1", bindId) && TextUtils.equals("3", paramType)) {
                        int count = flowView.getChildCount();
                        for (int j = 0; j < count; j++) {
                            View relativeLayout = flowView.getChildAt(j);
                            setLabelSelected(false, relativeLayout.findViewById(R.id.tv_label));
                        }
                    } else {
                        setLabelSelected(false, labelView);
                    }
                } else {
                    // A new pick goes through canSelectLabel first. The row title is reset to the
                    // default colour after any selection attempt, including a refused one.
                    boolean canSelected = canSelectLabel(jobSortId, paramId, paramType, bindId, valueId);
                    if (canSelected) {
                        setLabelSelected(true, labelView);
                        SelectedLabel itemHolder = new SelectedLabel(jobSortId, jobSortName, paramId, valueId, paramType, bindId, labelView);
                        selectedLabels.put(jobSortId + valueId, itemHolder);
                        // 分单选的话就遍历查看是否有相同的选项
                        if (TextUtils.equals("2", paramType)) {
                            int count = flowView.getChildCount();
                            for (int j = 0; j < count; j++) {
                                View relativeLayout = flowView.getChildAt(j);
                                TextView textView = relativeLayout.findViewById(R.id.tv_label);
                                String tag = (String) textView.getTag();
                                // Chip tags are always strings set by this method, so the cast
                                // holds; removing the other keys keeps at most one pick in a
                                // single-choice row.
                                if (!TextUtils.equals(jobSortId + valueId, tag)) {
                                    selectedLabels.remove(tag);
                                    setLabelSelected(false, textView);
                                }
                            }
                        }
                        // canSelectLabel has already removed this group's other picks from the map
                        // for an exclusive value; here the other chips only get the disabled look.
                        if (TextUtils.equals("1", bindId) && TextUtils.equals("3", paramType)) {
                            int count = flowView.getChildCount();
                            for (int j = 0; j < count; j++) {
                                View relativeLayout = flowView.getChildAt(j);
                                TextView textView = relativeLayout.findViewById(R.id.tv_label);
                                String tag = (String) textView.getTag();
                                if (!TextUtils.equals(jobSortId + valueId, tag)) {
                                    setDisabledStyle(textView);
                                }
                            }
                        }
                    }
                    labelTitle.setTextColor(getResources().getColor(R.color.color_222222));
                }
            });

            labelView.setTag(jobSortId + valueId);
            flowView.addView(view);
        }
    }

    /**
     * Only changes appearance: the grey text and the unselected background. The chip stays
     * clickable, and hasExclusiveSelection is what refuses taps on it.
     */
    private void setDisabledStyle(TextView textView) {
        textView.setTextColor(ContextCompat.getColor(this, R.color.color_cbcbcb));
        textView.setBackgroundResource(R.drawable.position_category_extra_label_no_click);
    }

    /**
     * Rules for a new pick. An empty map or any param_type other than "3" is always allowed
     * (single choice for "2" is enforced by the click handler). In a "3" group, a pick is refused
     * once an exclusive value is held or five values are held. An exclusive value clears the
     * group's existing picks first: e.g. with three picks held, tapping an exclusive chip resets
     * and removes those three and returns true.
     */
    private boolean canSelectLabel(String jobSortId, String paramId, String paramType, String bindId, String valueId) {
        if (selectedLabels.size() == 0) {
            return true;
        }
        if (!TextUtils.equals(paramType, "3")) {
            return true;
        }
        if (hasExclusiveSelection(paramId, jobSortId)) {
            ToastUtils.showShortToast("只能选择一个");
            return false;
        }
        // Picks are added one at a time and this check runs before each one, so a group never goes
        // past five and the equality test is enough.
        if (countSelectedLabels(paramId, jobSortId) == 5) {
            ToastUtils.showShortToast("最多可选5项");
            return false;
        }

        if (TextUtils.equals(bindId, "1")) {
            // The entries are removed through the iterator because removing through the map while
            // iterating its entry set would throw ConcurrentModificationException.
            Iterator<Map.Entry<String, SelectedLabel>> iterator = selectedLabels.entrySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next().getKey();
                if (key != null) {
                    SelectedLabel labelRowHolder = selectedLabels.get(key);
                    if (labelRowHolder != null) {
                        if (TextUtils.equals(labelRowHolder.getParamId(), paramId) && TextUtils.equals(labelRowHolder.getJobSortId(), jobSortId)) {
                            setLabelSelected(false, labelRowHolder.getLabelView());
                            iterator.remove();
                        }
                    }
                }
            }

        }
        return true;
    }

    /**
     * Counts the picks in one group, meaning entries with both the same paramId and the same
     * jobSortId.
     */
    private int countSelectedLabels(String paramId, String jobSortId) {
        int count = 0;
        for (String key : selectedLabels.keySet()) {
            SelectedLabel selectedLabel = selectedLabels.get(key);
            String selectedParamId = selectedLabel.getParamId();
            String selectedJobSortId = selectedLabel.getJobSortId();

            if (TextUtils.equals(selectedParamId, paramId) && TextUtils.equals(jobSortId, selectedJobSortId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * True when the group already holds a pick whose value_type is "1", i.e. an exclusive value.
     */
    private boolean hasExclusiveSelection(String paramId, String jobSortId) {
        for (String key : selectedLabels.keySet()) {
            SelectedLabel selectedLabel = selectedLabels.get(key);
            String selectedJobSortId = selectedLabel.getJobSortId();
            String selectedParamId = selectedLabel.getParamId();
            String bindId = selectedLabel.getValueType();

            if (TextUtils.equals(jobSortId, selectedJobSortId) &&
                    TextUtils.equals(selectedParamId, paramId) && TextUtils.equals(bindId, "1")) {
                return true;
            }
        }
        return false;
    }

    private void setLabelSelected(boolean selected, TextView labelView) {
        // restoreSelection passes the results of tag lookups, which are null for chips that do not
        // match, so those calls do nothing.
        if (labelView == null) {
            return;
        }
        labelView.setTextColor(ContextCompat.getColor(this, selected ? R.color.base_color : R.color.color_333333));
        labelView.setBackgroundResource(selected ? R.drawable.position_category_extra_label_selected : R.drawable.position_category_extra_label_no_click);

    }

    /**
     * Marks the chip if any earlier pick has the same sort, param and one matching piece of
     * person_input_value. Example: {"jobsort_id":"5","param_id":"9","person_input_value":"11,12"}
     * matches the chip with valueId "12" on its second piece and stores it under key "512".
     */
    private void restoreSelectedLabel(String jobSortId, String jobSortName, String paramId, String valueId, String paramType, String bindId, TextView labelView) {
        for (int i = 0; i < selectedLabelData.length(); i++) {
            JSONObject jsonObject = selectedLabelData.optJSONObject(i);
            String selectedJobSortId = jsonObject.optString("jobsort_id");
            String selectedParamId = jsonObject.optString("param_id");
            String personInputValue = jsonObject.optString("person_input_value");
            String[] personInputValues = personInputValue.split(",");
            for (String selectedValueId : personInputValues) {
                if (TextUtils.equals(jobSortId, selectedJobSortId) && TextUtils.equals(selectedParamId, paramId) && TextUtils.equals(selectedValueId, valueId)) {
                    setLabelSelected(true, labelView);
                    String key = jobSortId + valueId;
                    SelectedLabel itemHolder = new SelectedLabel(jobSortId, jobSortName, paramId, valueId, paramType, bindId, labelView);
                    selectedLabels.put(key, itemHolder);
                }
            }
        }
    }

    private void saveIntentionJobs(String jobSortsCategoryCode, String jobSortsValueCode, String pageName) {
        // Both outcomes show a toast, set RESULT_OK and finish. Callers from the guide page or
        // CompleteInfo also open MainActivity, and a successful save started from HomePageFragment
        // sets MainActivity.pendingRefresh.
        JobSortRequests.saveJobSorts(this, jobSortsCategoryCode, jobSortsValueCode, new JobSortRequests.SaveCallback() {
            @Override
            public void onFailure() {
                if (!TextUtils.isEmpty(pageName) && TextUtils.equals(pageName, PositionCategoryGuideActivity.class.getSimpleName())) {
                    AppUtils.startActivity(SelectedPositionCategoryExtraActivity.this, MainActivity.class);
                } else if (!TextUtils.isEmpty(pageName) && TextUtils.equals(pageName, CompleteInfoActivity.class.getSimpleName())) {
                    AppUtils.startActivity(SelectedPositionCategoryExtraActivity.this, MainActivity.class);
                }
                ToastUtils.showShortToast("意向岗位保存失败");
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onSuccess() {
                if (!TextUtils.isEmpty(pageName) && TextUtils.equals(pageName, PositionCategoryGuideActivity.class.getSimpleName())) {
                    AppUtils.startActivity(SelectedPositionCategoryExtraActivity.this, MainActivity.class);
                } else if (!TextUtils.isEmpty(pageName) && TextUtils.equals(pageName, HomePageFragment.class.getSimpleName())) {
                    MainActivity.pendingRefresh = true;
                } else if (!TextUtils.isEmpty(pageName) && TextUtils.equals(pageName, CompleteInfoActivity.class.getSimpleName())) {
                    AppUtils.startActivity(SelectedPositionCategoryExtraActivity.this, MainActivity.class);
                }
                ToastUtils.showShortToast("保存成功");
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Starts a group object whose person_input_value holds a single value id; on a JSON error it
     * logs and returns null, and submitSelection then skips the pick.
     */
    private JSONObject onBusEvent(SelectedLabel selectedLabel) {
        try {
            JSONObject newSelectedLabel = new JSONObject();
            newSelectedLabel.put("param_id", selectedLabel.getParamId());
            newSelectedLabel.put("jobsort_id", selectedLabel.getJobSortId());
            String personInputValue = selectedLabel.getValueId();
            newSelectedLabel.put("person_input_value", personInputValue);
            return newSelectedLabel;
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
        return null;
    }
}
