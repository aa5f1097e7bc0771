/*
 * Lets the user pick job categories, either from a category picker or from a keyword search
 * against the server, and hands the choice back in a way that depends on which page opened it.
 * Launch extras set the caller (fromWhichPage), single or multi choice, the preselected categories
 * and any earlier job-intent data. initViews must run before initData, because initData writes to
 * the views. The picker (categorySelectView) owns the selection: each add or remove calls
 * refreshSelectedCategories, which rebuilds the removable labels and the count shown against a
 * limit of 5. Confirming loads custom fields for the chosen codes, then returns the result, saves
 * it through JobSortRequests, or opens SelectedPositionCategoryExtraActivity with request code 1
 * and finishes once that page answers RESULT_OK.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.PositionCategorySearchAdapter;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CustomFieldCollector;
import com.lorrera.bluecollar.utils.JobSortRequests;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.AutoLineFeedWidget;
import com.lorrera.bluecollar.widget.CategorySelectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TextWatcher so that every edit of the search box reaches searchPositions through
 * afterTextChanged.
 */
public class PositionCategoryListActivity extends BaseActivity implements TextWatcher {
    private EditText searchEditText;
    private TextView cancelSearchView;
    private ListView resultListView;
    private TextView noPositionView;
    private AutoLineFeedWidget selectedCategoryLayout;
    private TextView selectMoreTitleView;
    private TextView updateHintView;
    private CategorySelectView categorySelectView;
    private PositionCategorySearchAdapter positionAdapter;
    /**
     * Rows of the latest search reply; cleared before each new search and then handed to the
     * adapter.
     */
    private List<JSONObject> searchResults = new ArrayList<>();
    /**
     * One map reused for every search request, cleared before the keyword is put in.
     */
    private HashMap<String, String> searchParams = new HashMap<>();
    /**
     * Incremented on every search, even with an empty box. A reply whose captured number no longer
     * matches is dropped: typing "a" then "ab" gives 1 and 2, so a late reply for 1 is ignored.
     */
    private int searchSeq = 0;
    /**
     * Simple class name of the opening page, compared against activity names to choose the title,
     * the prompts and where the result goes; it may be null, so every compare first checks
     * TextUtils.isEmpty.
     */
    private String fromPage = "";
    private boolean fromResumeWorkExperience;
    private boolean fromCompleteResume;
    /**
     * Text placed in the hint banner; the banner is shown only when this is non-empty.
     */
    private String updateCategoryHint = "";
    /**
     * True only when the extra singleChoiceIsSupported equals "1"; it caps the picker at 1 and
     * keeps the selected-label strip hidden.
     */
    private boolean singleChoice = false;
    /**
     * Earlier job-intent JSON, forwarded as label data when the extra page is opened with labels.
     */
    private JSONArray jobIntentData;
    /**
     * Categories preselected at launch; their codes are compared with the new choice to tell
     * whether the selection changed.
     */
    private JSONArray selectedCategoryData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_category_list);
        // Views are looked up first because initData writes to them and to categorySelectView.
        initViews();
        initData();
    }

    private void initViews() {
        initTitleBar();
        fromPage = getIntent().getStringExtra("fromWhichPage");
        // Both flags compare against activity simple names, so renaming those activities changes
        // which branch runs here and in the prompts.
        fromResumeWorkExperience = !TextUtils.isEmpty(fromPage) && TextUtils.equals(fromPage, ResumeWorkExperienceActivity.class.getSimpleName());
        fromCompleteResume = !TextUtils.isEmpty(fromPage) && TextUtils.equals(fromPage, CompleteResumeActivity.class.getSimpleName());
        if (fromCompleteResume || fromResumeWorkExperience) {
            setTitleText("选择您做过的工作");
        } else {
            setTitleText("选择您想做的工作");
        }

        // Registered for clicks so that onClick handles taps on the search box and on the confirm
        // button.
        searchEditText = findViewWithClick(R.id.et_searchKey, true);
        findViewWithClick(R.id.btn_positionCategorySure, true);
        resultListView = findView(R.id.listView);
        selectMoreTitleView = findView(R.id.tv_selectMoreTitle);
        updateHintView = findView(R.id.tv_updateCategoryHint);
        noPositionView = findView(R.id.tv_searchNoPosition);
        selectedCategoryLayout = findView(R.id.al_selectPosition);
        RelativeLayout rl_searchPositionCategory = findView(R.id.rl_searchPositionCategory);
        View lineView = findView(R.id.view_line);
        // Clears any labels before the first refresh fills the strip.
        selectedCategoryLayout.removeAllViews();
        selectedCategoryLayout.setSpacing(AppUtils.dp2px(10.0F), AppUtils.dp2px(10.0F), 0);

        categorySelectView = findView(R.id.csv_selectCategory);
        // Every change in the picker rebuilds the label strip, which keeps labels and count in
        // step with the picker's map.
        categorySelectView.setOnCategoryChangeListener(new CategorySelectView.OnCategoryChangeListener() {
            @Override
            public void onCategoryAdded(String code, JSONObject categoryData) {
                refreshSelectedCategories();
            }

            @Override
            public void onCategoryRemoved(String code) {
                refreshSelectedCategories();
            }
        });

        cancelSearchView = findViewWithClick(R.id.tv_cancelSearch, true);
        positionAdapter = new PositionCategorySearchAdapter(this);
        resultListView.setAdapter(positionAdapter);
        cancelSearchView.setVisibility(View.GONE);
        // Added after the adapter is set, since afterTextChanged ends up calling setData on it.
        searchEditText.addTextChangedListener(this);
    }

    private void initData() {
        try {
            // jobIntentExtraData is parsed first; a non-empty workExperienceExtraData array then
            // replaces it. An empty "[]" in the second extra keeps the first value.
            String positionIntentResult = this.getIntent().getStringExtra("jobIntentExtraData");
            if (!TextUtils.isEmpty(positionIntentResult)) {
                jobIntentData = new JSONArray(positionIntentResult);
            }
            String extraDataResult = getIntent().getStringExtra("workExperienceExtraData");
            if (!TextUtils.isEmpty(extraDataResult)) {
                JSONArray extraDataResultList = new JSONArray(extraDataResult);
                if (extraDataResultList.length() > 0) {
                    jobIntentData = extraDataResultList;
                }
            }
        } catch (Exception e) {
            // On malformed JSON the failure is only logged, and jobIntentData keeps whatever was
            // assigned before the failure.
            AppLog.logException(e.getLocalizedMessage());
        }

        this.singleChoice = TextUtils.equals(getIntent().getStringExtra("singleChoiceIsSupported"), "1");

        updateCategoryHint = getIntent().getStringExtra("key_update_category_hint");

        String selectPositionCategoryData = getIntent().getStringExtra("selectedPositionCategoryData");
        if (!TextUtils.isEmpty(selectPositionCategoryData)) {
            try {
                selectedCategoryData = new JSONArray(selectPositionCategoryData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String positionIntentResult = this.getIntent().getStringExtra("completeResumePageSelectedIntentionPosition");
        if (!TextUtils.isEmpty(positionIntentResult)) {
            try {
                JSONArray valueIntentResultList = new JSONArray(selectPositionCategoryData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The title bar's confirm text is set but hidden; confirming goes through
        // btn_positionCategorySure, which onClick sends to onRightClick.
        setRightTitleText("确定");
        setRightTitleVisible(false);
        // All optional areas start hidden; refreshSelectedCategories and showUpdateHint reveal the
        // ones that apply.
        updateHintView.setVisibility(View.GONE);
        selectMoreTitleView.setVisibility(View.GONE);
        this.selectedCategoryLayout.setVisibility(View.GONE);

        // Seeds the picker with the preselected codes, then builds the labels from its map.
        setSelectedCategories(selectPositionCategoryData);
        refreshSelectedCategories();

        showUpdateHint();

        // 设置最大选择数量;
        categorySelectView.setMaxSelectedCount(singleChoice ? 1 : 5);
    }

    /**
     * Expects a JSON array of objects that each have a code field; it collects the codes in array
     * order and passes them to the picker. An empty or null string passes "" instead, and an array
     * that fails to parse leaves the picker unchanged.
     */
    private void setSelectedCategories(String selectedData) {
        if (!TextUtils.isEmpty(selectedData)) {
            try {
                JSONArray dataArrays = new JSONArray(selectedData);
                List<String> codes = new ArrayList<>(dataArrays.length());
                for (int i = 0; i < dataArrays.length(); i++) {
                    JSONObject nameAndCodeObject = dataArrays.optJSONObject(i);
                    codes.add(nameAndCodeObject.optString("code"));
                }
                categorySelectView.setSelectedData(codes);
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        } else {
            categorySelectView.setSelectedData("");
        }
    }

    /**
     * Rebuilds one label per selected code. Tapping a label removes that code from the picker,
     * which fires onCategoryRemoved and so calls back into this method. The strip is hidden in
     * single-choice mode or when nothing is selected.
     */
    private void refreshSelectedCategories() {
        selectedCategoryLayout.removeAllViews();
        Map<String, JSONObject> selectedMap = categorySelectView.getSelectedCategoryMap();
        for (String key : selectedMap.keySet()) {
            View labelView = LayoutInflater.from(this).inflate(R.layout.item_position_category_selected, null);
            TextView categoryLabel = labelView.findViewById(R.id.tv_label);
            categoryLabel.setText(selectedMap.get(key).optString("name"));
            // key is captured per iteration, so each label removes its own category.
            labelView.setOnClickListener(v -> {
                categorySelectView.removeCategory(key);
            });
            selectedCategoryLayout.addView(labelView);
        }
        if (singleChoice) {
            selectedCategoryLayout.setVisibility(View.GONE);
            selectMoreTitleView.setVisibility(View.GONE);
        } else {
            if (selectedMap.size() == 0) {
                selectedCategoryLayout.setVisibility(View.GONE);
                selectMoreTitleView.setVisibility(View.GONE);
            } else {
                selectedCategoryLayout.setVisibility(View.VISIBLE);
                selectMoreTitleView.setVisibility(View.VISIBLE);
            }
        }
        // The counter always shows a limit of 5; with 2 selected it reads 已选岗位2/5, with the 2 in
        // the highlight colour.
        selectMoreTitleView.setText(Html.fromHtml("已选岗位<font color=#ff583d>" + selectedMap.size() + "</font>/5"));
        // Guards calls made before the adapter exists; the selected count is passed on to it.
        if (positionAdapter != null) {
            positionAdapter.setSelectedCount(selectedMap.size());
        }
    }

    /**
     * Runs only when the hint extra was given; otherwise the banner stays hidden as initData left
     * it.
     */
    private void showUpdateHint() {
        if (!TextUtils.isEmpty(updateCategoryHint)) {
            String hint = "系统检测到您最近更加关注" + updateCategoryHint + "建议您更新意向职位内容便于获取更精准的职位信息。";
            updateHintView.setText(hint);
            updateHintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public entry for picking a search result. It closes the keyboard, clears and hides the
     * results, and adds the category to the picker unless its code is already selected; in that
     * case only the strip is shown again, in multi-choice mode. The search text is left as typed.
     */
    public void selectCategory(String categoryName, String categoryCode) {
        hideSoftInput();
        searchResults.clear();
        resultListView.setVisibility(View.GONE);
        noPositionView.setVisibility(View.GONE);
        cancelSearchView.setVisibility(View.GONE);
        if (categorySelectView.getSelectedCategoryMap().get(categoryCode) == null) {
            // The refresh is called directly after handing the name and code to the picker.
            categorySelectView.restoreSelection(categoryName, categoryCode);
            refreshSelectedCategories();
        } else {
            if (!singleChoice) {
                selectedCategoryLayout.setVisibility(View.VISIBLE);
                selectMoreTitleView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every change, including clearing the box, runs a full search pass.
        searchPositions();
    }

    /**
     * The strip is hidden while a search is shown. The sequence number rises before the empty
     * check, so clearing the box also discards any reply still on its way.
     */
    public void searchPositions() { //搜索功能方法
        selectedCategoryLayout.setVisibility(View.GONE);
        selectMoreTitleView.setVisibility(View.GONE);
        searchResults.clear();
        final int requestSeq = ++searchSeq;
        if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
            resultListView.setVisibility(View.VISIBLE);
            cancelSearchView.setVisibility(View.VISIBLE);
            searchParams.clear();
            searchParams.put("keyword", searchEditText.getText().toString());
            searchParams.put("topnum", "15");
            // The callback runs when the reply arrives; requestSeq is the number captured for this
            // keyword.
            NetWorkRequestUtils.sendRequest(this, "searchjobsortbyname", searchParams, result -> {
                // Only the reply to the latest search is shown; earlier replies are dropped.
                if (requestSeq != searchSeq) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without a success field throws JSONException, which is caught here,
                    // so the list stays empty and the no-result text shows.
                    if (jsonObject.getBoolean("success")) {
                        JSONArray searchArray = jsonObject.optJSONArray("data");
                        for (int i = 0; i < searchArray.length(); i++) {
                            searchResults.add(searchArray.optJSONObject(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after a parse error too, so the adapter always gets the current list,
                    // the text now in the box, the selected count and the cap (1 or 5).
                    positionAdapter.setData(searchResults, searchEditText.getText().toString(), categorySelectView.getSelectedCount(), singleChoice ? 1 : 5);
                    if (searchResults.size() == 0) {
                        // On no results the cancel control stays visible so the user can clear the
                        // search.
                        noPositionView.setVisibility(View.VISIBLE);
                        resultListView.setVisibility(View.GONE);
                        cancelSearchView.setVisibility(View.VISIBLE);
                    } else {
                        noPositionView.setVisibility(View.GONE);
                        resultListView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // With an empty box, results are hidden and the strip comes back in multi-choice mode.
            resultListView.setVisibility(View.GONE);
            noPositionView.setVisibility(View.GONE);
            if (noPositionView.getVisibility() == View.VISIBLE) {
                cancelSearchView.setVisibility(View.VISIBLE);
            } else {
                cancelSearchView.setVisibility(View.GONE);
            }
            if (!singleChoice) {
                selectedCategoryLayout.setVisibility(View.VISIBLE);
                selectMoreTitleView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /**
     * joinSelectedCodes fills results with the selected entries and returns their codes; non-empty
     * codes go to saveCategories. With nothing selected, a complete-resume caller in single-choice
     * mode finishes with RESULT_OK and no data: true and true make the test !true || !true false.
     * Every other caller gets a prompt to choose.
     */
    @Override
    public void onRightClick() {
        super.onRightClick();
        try {
            final JSONArray results = new JSONArray();
            String codes = categorySelectView.joinSelectedCodes(results);
            if (!TextUtils.isEmpty(codes)) {
                saveCategories(results, codes);
            } else {
                if (!fromCompleteResume || !singleChoice) {
                    if (fromResumeWorkExperience || fromCompleteResume) {
                        ToastUtils.showShortToast("选择您做过的工作");
                    } else {
                        ToastUtils.showShortToast("请选择您想做的工作");
                    }
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, and the page stays open.
            AppLog.logException(e.getLocalizedMessage());
        }
    }


    /**
     * Request 1 is the extra page. Only a RESULT_OK from it finishes this page. With no data, a
     * HomePageFragment caller gets RESULT_OK. With data flagged fromCompleteInfo, its result
     * string is passed on. Other results keep this page open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data == null) {
                if (!TextUtils.isEmpty(fromPage) && TextUtils.equals(fromPage, HomePageFragment.class.getSimpleName())) {
                    setResult(RESULT_OK);
                }
            } else {
                boolean formCompleteInfo = data.getBooleanExtra("fromCompleteInfo", false);
                if (formCompleteInfo) {
                    Intent intent = new Intent();
                    intent.putExtra("result", data.getStringExtra("result"));
                    intent.putExtra("fromCompleteInfo", true);
                    setResult(RESULT_OK, intent);
                }
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The confirm button uses the same path as the title-bar confirm.
            case R.id.btn_positionCategorySure:
                onRightClick();
                break;
            // Tapping the box rewrites the same text and moves the cursor to the end; setText
            // fires afterTextChanged, so the search runs again.
            case R.id.et_searchKey:
                String searchKey = searchEditText.getText().toString();
                if (!TextUtils.isEmpty(searchKey)) {
                    searchEditText.setText("" + searchKey);
                    searchEditText.setSelection(searchKey.length());
                }
                break;
            case R.id.tv_cancelSearch:
                searchResults.clear();
                // setText("") fires afterTextChanged, so searchPositions runs with an empty box
                // and drops pending replies; the lines after it then set the final visibility.
                searchEditText.setText("");
                resultListView.setVisibility(View.GONE);
                noPositionView.setVisibility(View.GONE);
                cancelSearchView.setVisibility(View.GONE);
                // The strip comes back only in multi-choice mode with at least one category
                // selected.
                if (singleChoice || categorySelectView.getSelectedCategoryMap().size() == 0) {
                    selectedCategoryLayout.setVisibility(View.GONE);
                    selectMoreTitleView.setVisibility(View.GONE);
                } else {
                    selectedCategoryLayout.setVisibility(View.VISIBLE);
                    selectMoreTitleView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Routes the final choice by caller. The guide page saves and moves to the main screen. The
     * home page saves with custom fields and finishes with RESULT_OK whether the save fails or
     * succeeds. Any other caller gets the category JSON and the field structure ("" when null) as
     * its result.
     */
    private void returnCategoryResult(JSONArray selectedPositionCategoryData, JSONArray collectedFields) {
        if (!TextUtils.isEmpty(fromPage) && TextUtils.equals(fromPage, PositionCategoryGuideActivity.class.getSimpleName())) {
            saveAndGoMain(selectedPositionCategoryData);
        } else if (!TextUtils.isEmpty(fromPage) && TextUtils.equals(fromPage, HomePageFragment.class.getSimpleName())) {
            // 保存意向岗位，成功后标记首页需刷新
            JSONArray customFields = collectedFields != null ? new CustomFieldCollector().collectSelectedFields(collectedFields, null) : null;
            JobSortRequests.saveJobSorts(this, selectedPositionCategoryData, customFields, new JobSortRequests.SaveCallback() {
                @Override
                public void onFailure() {
                    ToastUtils.showShortToast("意向岗位保存失败");
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onSuccess() {
                    // Set only on a successful save; the failure path finishes without it.
                    MainActivity.pendingRefresh = true;
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            Intent result = new Intent();
            result.putExtra("selectedPositionCategoryData", selectedPositionCategoryData.toString());
            result.putExtra("selectedPositionCategoryDataStructure", collectedFields != null ? collectedFields.toString() : "");
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Shows a loading dialog and asks for custom fields for the comma-joined codes. onLoaded
     * routes by caller and by whether fields came back, and onEmpty returns the choice with no
     * fields. The dialog is closed after routing in both callbacks.
     */
    private void saveCategories(JSONArray selectedPositionCategoryData, String codesVal) {
        showLoadingDialog("加载中...");
        JobSortRequests.getCustomField(codesVal, this, new JobSortRequests.CustomFieldCallback() {
            @Override
            public void onLoaded(JSONArray selectedData, boolean hasResult) {
                boolean fromEditIntentPage = !TextUtils.isEmpty(fromPage) && TextUtils.equals(fromPage, ResumeJobIntentActivity.class.getSimpleName());
                boolean fromWorkExperiencePage = !TextUtils.isEmpty(fromPage) && TextUtils.equals(fromPage, ResumeWorkExperienceActivity.class.getSimpleName());
                boolean fromCompleteResumePage = !TextUtils.isEmpty(fromPage) && TextUtils.equals(fromPage, CompleteResumeActivity.class.getSimpleName());
                String intentionFlag = getIntent().getStringExtra("intentionPositionFlag");
                // True only when intentionPositionFlag equals valueIntentionPositionFlag.
                boolean isValueIntentionFlag = !TextUtils.isEmpty(intentionFlag) && TextUtils.equals(intentionFlag, "valueIntentionPositionFlag");
                String originCodes = "";
                // 原岗位范畴的code集合
                if (selectedCategoryData != null) {
                    // Stays "" when nothing was preselected, so any new choice counts as changed.
                    originCodes = JsonUtils.joinFieldValues(selectedCategoryData, ",", "code");
                }
                // 选择岗位范畴的code集合
                String newCodes = JsonUtils.joinFieldValues(selectedPositionCategoryData, ",", "code");
                if (hasResult) {
                    // The edit-intent page always goes on to the extra page with labels when
                    // fields exist.
                    if (fromEditIntentPage) {
                        openExtraPageWithLabels(selectedPositionCategoryData, selectedData);
                    } else if (fromWorkExperiencePage || fromCompleteResumePage) {
                        // Work-experience and complete-resume callers return at once if the codes
                        // are unchanged, and otherwise fill in fields on the extra page.
                        if (TextUtils.equals(originCodes, newCodes)) {
                            returnCategoryResult(selectedPositionCategoryData, selectedData);
                        } else {
                            openExtraPage(selectedPositionCategoryData);
                        }
                    } else {
                        returnCategoryResult(selectedPositionCategoryData, selectedData);
                    }
                } else {
                    // Without field results, most callers go to the extra page with labels. The
                    // two resume pages, and callers with the value-intention flag, first check
                    // whether the codes changed.
                    if (!fromWorkExperiencePage && !fromCompleteResumePage && !isValueIntentionFlag) {
                        //跳转扩展字段页面
                        openExtraPageWithLabels(selectedPositionCategoryData, selectedData);
                    } else {
                        if (TextUtils.equals(originCodes, newCodes)) {
                            returnCategoryResult(selectedPositionCategoryData, selectedData);
                        } else {
                            if (isValueIntentionFlag) {
                                openExtraPageWithLabels(selectedPositionCategoryData, jobIntentData);
                            } else {
                                openExtraPage(selectedPositionCategoryData);
                            }
                        }
                    }
                }
                dismissLoadingDialog();
            }

            @Override
            public void onEmpty() {
                // 返回选择的内容;
                returnCategoryResult(selectedPositionCategoryData, null);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Like openExtraPage, but it also passes jobIntentData as label data ("" when null). Both
     * start request code 1, whose answer onActivityResult handles.
     */
    private void openExtraPageWithLabels(JSONArray selectedPositionCategoryData, JSONArray valueIntentResultList) {
        Intent intent = new Intent(PositionCategoryListActivity.this, SelectedPositionCategoryExtraActivity.class);
        intent.putExtra("selectedPositionCategoryData", selectedPositionCategoryData != null ? selectedPositionCategoryData.toString() : "");
        intent.putExtra("selectedPositionLabelData", jobIntentData != null ? jobIntentData.toString() : "");
        intent.putExtra("fromPage", fromPage);
        intent.putExtra("fromPositionCategoryPage", true);
        startActivityForResult(intent, 1);
    }

    /**
     * Launches the main screen, returns RESULT_OK and finishes whatever the save outcome.
     */
    private void saveAndGoMain(JSONArray selectedPositionCategoryData) {
        JobSortRequests.saveJobSorts(this, selectedPositionCategoryData, null, new JobSortRequests.SaveCallback() {
            @Override
            public void onFailure() {
                AppUtils.launchActivity(PositionCategoryListActivity.this, MainActivity.class);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onSuccess() {
                AppUtils.launchActivity(PositionCategoryListActivity.this, MainActivity.class);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Opens the extra page with only the selected categories and the caller; no label data is
     * sent.
     */
    private void openExtraPage(JSONArray selectedPositionCategoryData) {
        Intent intent = new Intent(PositionCategoryListActivity.this, SelectedPositionCategoryExtraActivity.class);
        intent.putExtra("selectedPositionCategoryData",selectedPositionCategoryData != null ? selectedPositionCategoryData.toString() : "");
        intent.putExtra("fromPage", fromPage);
        intent.putExtra("fromPositionCategoryPage", true);
        startActivityForResult(intent, 1);
    }

    /**
     * Left empty; searching is driven only by afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
