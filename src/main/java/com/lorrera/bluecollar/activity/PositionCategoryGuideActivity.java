/*
 * Lets the user pick up to five job categories from a grid and saves them as job intentions.
 * onCreate sets up a three-column grid, then loadCategories fills the shared categories array from
 * cached condition data and appends a "more" entry whose empty code opens the full category list.
 * Tapping cells toggles entries in selectedCategories, which drives both the cell styling and
 * whether the skip text or the next button is visible. Next asks JobSortRequests for custom fields
 * of the selection, then either saves directly through saveIntention or hands off to an
 * extra-field page. Skip only sends a request and navigates. A RESULT_OK from either child page
 * finishes this guide.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CommonDataManager;
import com.lorrera.bluecollar.utils.CustomFieldCollector;
import com.lorrera.bluecollar.utils.JobSortRequests;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.CategorySelectView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 求职意向岗位分类引导
 */
public class PositionCategoryGuideActivity extends BaseActivity {

    /**
     * Null until loadCategories finds the matching parent entry. The adapter reads it by position,
     * and getItemCount treats null as zero rows.
     */
    JSONArray categories = null;
    /**
     * Holds the same JSONObject instances stored in categories, in tap order, at most five.
     * contains and remove compare by identity because JSONObject does not override equals.
     */
    List<JSONObject> selectedCategories = new ArrayList<>(); // 选中的分类
    private RecyclerView guideRecycler;
    private Button nextButton;
    private TextView lookFirstText;

    /**
     * Overwritten from the launching Intent and may become null. Every check below tests it with
     * TextUtils, which accepts null, against HomePageFragment's simple name.
     */
    private String fromWhichPage = "";

    /**
     * @desc 列表选项适配器
     */
    public class PositionGuideAdapter extends RecyclerView.Adapter<PositionGuideAdapter.PositionGuideViewHolder> {

        @NonNull
        @Override
        public PositionGuideViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(PositionCategoryGuideActivity.this).inflate(R.layout.item_position_category_guide, null);
            return new PositionGuideViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PositionGuideViewHolder holder, int position) {
            JSONObject object = categories.optJSONObject(position);
            String code = object.optString("code");
            String name = object.optString("name");
            holder.labelView.setText(name);
            // Styling is recomputed on every bind from selection membership, so after a toggle the
            // whole list is rebound through notifyDataSetChanged.
            if (!selectedCategories.contains(object)) {
                holder.itemLayout.setBackground(getResources().getDrawable(R.drawable.similar_homepage_welfare));
                holder.labelView.setTextColor(getResources().getColor(R.color.color_666666));
                holder.labelView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.itemLayout.setBackground(getResources().getDrawable(R.drawable.position_category_selected_big_radius));
                holder.labelView.setTextColor(getResources().getColor(R.color.base_color));
                holder.labelView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_intention_job_guide, 0);
            }

            holder.itemView.setOnClickListener(v -> {
                // Any entry whose code is empty or missing, which includes the appended "more"
                // entry, opens the full list instead of toggling.
                if (TextUtils.isEmpty(code)) {
                    openPositionCategoryList();
                } else {
                    if (selectedCategories.contains(object)) {
                        selectedCategories.remove(object);
                    } else {
                        // With five already selected, tapping another unselected cell shows the
                        // toast and returns before the refresh below, so nothing changes.
                        // Deselecting still works at five.
                        if (selectedCategories.size() == 5) {
                            ToastUtils.showShortToast("最多选择5个岗位");
                            return;
                        }
                        selectedCategories.add(object);
                    }
                }

                updateButtonVisibility();
                notifyDataSetChanged();
            });

        }

        @Override
        public int getItemCount() {
            if (categories == null) {
                return 0;
            }
            return categories.length();
        }

        public class PositionGuideViewHolder extends RecyclerView.ViewHolder {
            TextView labelView;
            LinearLayout itemLayout;

            public PositionGuideViewHolder(@NonNull View itemView) {
                super(itemView);
                labelView = itemView.findViewById(R.id.tv_label);
                itemLayout = itemView.findViewById(R.id.ll_item_positionGuide);
            }
        }
    }


    /**
     * @desc 保存选择的求职意向（不带标签数据）
     */
    private void saveWithoutPositions(String saveCodes) {
        saveIntention(saveCodes, null);
    }

    /**
     * @desc 展示岗位列表
     */
    private void openPositionCategoryList() {
        Intent intent = new Intent(this, PositionCategoryListActivity.class);
        // The child receives HomePageFragment's name only when this guide was opened from there,
        // otherwise this class's name. Request code 2 is matched in onActivityResult.
        if (!TextUtils.isEmpty(fromWhichPage) && TextUtils.equals(fromWhichPage, HomePageFragment.class.getSimpleName())) { // 从首页过来，传递参数
            intent.putExtra("fromWhichPage", HomePageFragment.class.getSimpleName());
        } else {
            intent.putExtra("fromWhichPage", PositionCategoryGuideActivity.class.getSimpleName());
        }
        startActivityForResult(intent, 2);
    }

    /**
     * @desc 保存意向岗位
     */
    private void submitSelectedCategories() {
        // Copies the selection into a JSONArray in tap order. The codes are joined with "," for
        // the field lookup, and the array's string form is passed on to the save or the child
        // page.
        JSONArray selectedArray = buildSelectedArray();

        String selectedCodeStr = JsonUtils.joinFieldValues(selectedArray, ",", "code");

        showLoadingDialog("加载中...");
        JobSortRequests.getCustomField(selectedCodeStr, PositionCategoryGuideActivity.this, new JobSortRequests.CustomFieldCallback() {
            @Override
            public void onLoaded(JSONArray fields, boolean noExtraField) {
                // With no extra fields, the selection is saved at once, with the collected field
                // data as the second argument. Otherwise the fields and the selection are sent as
                // strings to SelectedPositionCategoryExtraActivity under request code 1.
                if (noExtraField) { // 没有额外标签，则直接跳转结束
                    String salaryField = new CustomFieldCollector().collectSelectedFields(fields, null).toString();  // 获取选择标签的数据
                    saveIntention(selectedArray.toString(), salaryField);
                } else { // 有额外标签，跳转到选择页面去补充
                    Intent intent = new Intent(PositionCategoryGuideActivity.this, SelectedPositionCategoryExtraActivity.class);
                    intent.putExtra("positionLabelData", fields.toString());
                    intent.putExtra("selectedPositionCategoryData", selectedArray.toString());
                    if (!TextUtils.isEmpty(fromWhichPage) && TextUtils.equals(fromWhichPage, HomePageFragment.class.getSimpleName())) { // 从首页过来，传递参数
                        // This page gets the origin under the key fromPage, not fromWhichPage as
                        // the category list does.
                        intent.putExtra("fromPage", HomePageFragment.class.getSimpleName());
                    } else {
                        intent.putExtra("fromPage", PositionCategoryGuideActivity.class.getSimpleName());
                    }

                    startActivityForResult(intent, 1);
                }
                // The dialog closes right after the save or the child page is started, not when
                // the save callback runs.
                dismissLoadingDialog();
            }

            // onEmpty saves the selection with null as the extra data, the same call as the
            // no-extra case but without collected fields.
            @Override
            public void onEmpty() {
                //获取标签失败，直接保存
                saveWithoutPositions(selectedArray.toString());
                dismissLoadingDialog();
            }
        });
    }

    private JSONArray buildSelectedArray() {
        JSONArray array = new JSONArray();

        for (JSONObject item : selectedCategories) {
            array.put(item);
        }

        return array;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either child page reporting RESULT_OK finishes this guide. Any other result, such as the
        // user backing out, leaves it open for another choice.
        if (requestCode == 1 && resultCode == RESULT_OK) { //SelectedPositionCategoryExtraActivity  页面回调
            finish();
        }

        if (requestCode == 2 && resultCode == RESULT_OK) { //PositionCategoryListActivity  页面回调
            finish();
        }
    }


    /**
     * @desc 加载选择标签
     */
    private void loadCategories() {
        try {
            // Looks up the cached tree under CategorySelectView's simple name and keeps only the
            // children of the first top-level entry whose code is 1600.
            JSONArray jobCats = CommonDataManager.getInstance().getConditionData(CategorySelectView.class.getSimpleName());
            for (int i = 0; i < jobCats.length(); i++) {
                JSONObject object = jobCats.optJSONObject(i);
                String formCode = object.optString("code");
                String formName = object.optString("name");
                if (TextUtils.equals(formCode, "1600")) { // 只显示code为 1600 的分类
                    categories = object.optJSONArray("children");
                    break;
                }
            }

            //增加一个"更多岗位"的显示
            JSONObject object = new JSONObject();
            object.put("code", "");
            object.put("name", "+更多岗位");
            // If no entry matched, categories is still null here and put throws. The catch below
            // prints the error, no adapter is set and the grid stays empty.
            categories.put(object);

            PositionGuideAdapter adapter = new PositionGuideAdapter();
            guideRecycler.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read after the try, so the origin is known even when loading fails.
        Intent intent = getIntent();
        fromWhichPage = intent.getStringExtra("fromWhichPage");
    }

    /**
     * @desc 初始化视图
     */
    private void initViews() {
        lookFirstText = (TextView) findViewWithClick(R.id.tv_positionGuideLookFirst, true);
        nextButton = (Button) findViewWithClick(R.id.btn_positionGuideNext, true);
        // findViewWithClick is also given the RecyclerView, but onClick only handles the skip and
        // next ids.
        guideRecycler = (RecyclerView) findViewWithClick(R.id.rv_positionGuide, true);
        guideRecycler.setLayoutManager(new GridLayoutManager(this, 3));
    }

    /**
     * @desc 跳过引导
     */
    private void skipGuide() {
        // The request is sent with no parameters, and the navigation below does not wait for its
        // response.
        NetWorkRequestUtils.sendRequest(this, "set_hotjobsort_guide", null, result -> {
            try {
                JSONObject object = new JSONObject(result);
                boolean success = object.optBoolean("success");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // From the home page the guide just closes. Otherwise MainActivity is started and this
        // activity is not finished here.
        if (!TextUtils.isEmpty(fromWhichPage) && TextUtils.equals(fromWhichPage, HomePageFragment.class.getSimpleName())) { // 从首页过来，返回显示
            finish();
        } else { // 否则进入主页
            AppUtils.startActivity(this, MainActivity.class);
        }

    }

    private void updateButtonVisibility() {
        // Zero selections shows the skip text and hides the next button; any selection reverses
        // this.
        lookFirstText.setVisibility(selectedCategories.size() == 0 ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(selectedCategories.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_positionGuideLookFirst:
                skipGuide();
                break;

            case R.id.btn_positionGuideNext:
                submitSelectedCategories();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_position_category_guide);
        initViews();
        loadCategories();
    }


    /**
     * 保存意向岗位
     */
    private void saveIntention(String jobIntent, String data) {
        // jobIntent is the selected array as JSON text; data is the collected field string or
        // null.
        JobSortRequests.saveJobSorts(this, jobIntent, data, new JobSortRequests.SaveCallback() {
            @Override
            public void onSuccess() {
                // A home-page origin only sets MainActivity.pendingRefresh, while other origins
                // open MainActivity. Both cases then finish this guide.
                if (!TextUtils.isEmpty(fromWhichPage) && TextUtils.equals(fromWhichPage, HomePageFragment.class.getSimpleName())) { // 从首页过来，返回显示
                    MainActivity.pendingRefresh = true;
                } else {
                    AppUtils.startActivity(PositionCategoryGuideActivity.this, MainActivity.class);
                }
                finish();
            }

            @Override
            public void onFailure() {
                // On failure, non-home origins still open MainActivity so the user leaves the
                // guide. The toast shows in every case before finishing.
                if (TextUtils.isEmpty(fromWhichPage) || !TextUtils.equals(fromWhichPage, HomePageFragment.class.getSimpleName())) { // 不是从首页过来，进入主页
                    AppUtils.startActivity(PositionCategoryGuideActivity.this, MainActivity.class);
                }
                ToastUtils.showShortToast("意向岗位保存失败");
                finish();
            }
        });
    }
}
