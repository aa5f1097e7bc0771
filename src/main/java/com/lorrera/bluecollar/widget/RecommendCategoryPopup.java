/*
 * Lets the user choose up to five wanted positions from two groups of wrapped labels: categories
 * already held and categories offered for adding. Every held category starts selected in the
 * shared selectedItems list. Each label tap toggles its JSON object in or out of that list and
 * refreshes the "N/5" counter. Submit sends the selection, in the order it was made, as a new
 * JSONArray. Close reports onClose only in update mode, and updateMode also switches the title
 * texts and the hint's visibility. show() anchors the popup to the bottom of the activity window.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendCategoryPopup extends PopupWindow implements View.OnClickListener{

    private TextView titleText;
    private TextView hasCategoryTitleText;
    private TextView addTitleText;
    private TextView submitButton;
    private AutoLineFeedWidget addCategoryLayout;
    private AutoLineFeedWidget hasCategoryLayout;
    private LayoutInflater inflater;
    private TextView hintText;
    private Activity activity;
    /**
     * Both arrays stay empty when a constructor receives null for them.
     */
    private JSONArray hasCategories = new JSONArray();
    private JSONArray addCategories = new JSONArray();
    private OnPositionSelectListener listener;
    /**
     * true gives the update wording, shows the hint and lets close notify the listener. false
     * gives the "full, please replace" wording.
     */
    private boolean updateMode = true;
    /**
     * Holds the same JSONObject instances as the arrays. contains and remove therefore match by
     * instance, since JSONObject does not override equals.
     */
    private List<JSONObject> selectedItems = new ArrayList<>();

    /**
     * Single-object variant: it wraps addCategoryData into a one-element list of addable
     * categories.
     */
    public RecommendCategoryPopup(Activity context, JSONArray hasCategories, JSONObject addCategoryData, boolean updateMode) {
        this.activity = context;
        if (hasCategories != null) {
            this.hasCategories = hasCategories;
        }
        if (addCategoryData != null) {
            this.addCategories.put(addCategoryData);
        }
        this.updateMode = updateMode;
        // initView must run before bindView, because bindView needs the inflater and the layouts
        // that initView sets up. The fields assigned above must be set before either call.
        initView();
        bindView();
    }

    public RecommendCategoryPopup(Activity context, JSONArray hasCategories, JSONArray addCategories, boolean updateMode) {
        this.activity = context;
        if (hasCategories != null) {
            this.hasCategories = hasCategories;
        }
        if (addCategories != null) {
            this.addCategories = addCategories;
        }
        this.updateMode = updateMode;
        initView();
        bindView();
    }

    private void bindView() {
        hintText.setVisibility(updateMode ? View.VISIBLE : View.GONE);
        titleText.setText(updateMode ? "更新意向岗位" : "意向岗位已选满，请替换");
        addTitleText.setText(updateMode ? "关注岗位" : "新增意向岗位");

        populateHasCategories();
        populateAddCategories();
    }

    private void populateHasCategories() {
        hasCategoryLayout.removeAllViews();
        for (int i = 0; i < hasCategories.length(); i++) {
            final View label = inflater.inflate(R.layout.item_position_category_selected, hasCategoryLayout, false);
            TextView tv_label = (TextView) label.findViewById(R.id.tv_label);
            JSONObject jobData = hasCategories.optJSONObject(i);
            // Each held category is preselected as its label is built, so the counter starts at
            // the length of hasCategories.
            selectedItems.add(jobData);
            tv_label.setText(jobData.optString("name"));
            // A tap on a selected label deselects it. A tap on an unselected label adds it only
            // while fewer than five are selected; with five already selected, a toast refuses it
            // and the count stays at 5.
            tv_label.setOnClickListener((View v) -> {
                if (selectedItems.contains(jobData)) {
                    styleLabel(tv_label, false);
                    selectedItems.remove(jobData);
                } else {
                    if (selectedItems.size() == 5) {
                        ToastUtils.showShortToast("意向岗位最多选择5个");
                    } else {
                        selectedItems.add(jobData);
                        styleLabel(tv_label, true);
                    }
                }
                updateCountText();
            });
            hasCategoryLayout.addView(label);
        }
        updateCountText();
    }

    private void initView() {
        View popUpView = LayoutInflater.from(activity).inflate(R.layout.popup_home_page_recommend_category, null);
        setContentView(popUpView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.popup_anim_style);

        inflater = LayoutInflater.from(activity);

        titleText = (TextView) popUpView.findViewById(R.id.tv_title);
        hasCategoryTitleText = (TextView) popUpView.findViewById(R.id.tv_hasCategoryTitle);
        addTitleText = (TextView) popUpView.findViewById(R.id.tv_addTitle);
        submitButton = (TextView) popUpView.findViewById(R.id.tv_submit);
        TextView closeButton = (TextView) popUpView.findViewById(R.id.tv_close);

        addCategoryLayout = (AutoLineFeedWidget) popUpView.findViewById(R.id.al_addCategory);
        hasCategoryLayout = (AutoLineFeedWidget) popUpView.findViewById(R.id.al_hasCategory);
        hintText = popUpView.findViewById(R.id.tv_popupUpdatePositionHintText);

        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // 15 dp is converted to pixels, and the same spacing goes to both label groups.
        int gap = AppUtils.dp2px(15f);
        addCategoryLayout.setSpacing(gap, gap, 0);
        hasCategoryLayout.setSpacing(gap, gap, 0);
    }

    private void updateCountText() {
        // For example, three selected items show "已选意向岗位3/5" with the 3 colored #ff583d.
        hasCategoryTitleText.setText(Html.fromHtml("已选意向岗位<font color=\"#ff583d\">" + selectedItems.size() + "</font>/5"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                if (updateMode && listener != null) {
                    listener.onClose();
                }
                dismiss();
                break;
            case R.id.tv_submit:
                // An empty selection is refused with a toast, and the popup stays open.
                if (selectedItems.size() == 0) {
                    ToastUtils.showShortToast("请选择意向岗位");
                    return;
                }
                if (listener != null) {
                    // The selection is copied into a fresh JSONArray, so the listener never holds
                    // selectedItems itself. This branch does not dismiss the popup.
                    JSONArray positions = new JSONArray();
                    for (JSONObject label : selectedItems) {
                        positions.put(label);
                    }
                    listener.onSubmit(positions);
                }
                break;
        }
    }

    /**
     * Selected labels get the selected background, the base color and a close icon at the end.
     * Unselected labels get the plain background, dark text and no icon.
     */
    private void styleLabel(TextView label, boolean selected) {
        Context context = label.getContext();
        label.setBackground(context.getResources().getDrawable(selected ? R.drawable.position_category_selected
                    : R.drawable.position_category_extra_label_no_click));
        label.setTextColor(context.getResources().getColor(selected ? R.color.base_color : R.color.color_333333));
        label.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, selected ? R.mipmap.close_tag_area_position : 0, 0);
    }

    private void populateAddCategories() {
        addCategoryLayout.removeAllViews();
        for (int i = 0; i < addCategories.length(); i++) {
            // Addable labels start unselected and use the same toggle and five-item limit as the
            // held ones.
            final View label = inflater.inflate(R.layout.common_item_popup_search_more_condition_label_no_min,
                    hasCategoryLayout, false);
            TextView tv_label = (TextView) label.findViewById(R.id.tv_label);
            JSONObject jobData = addCategories.optJSONObject(i);
            tv_label.setText(jobData.optString("name"));
            tv_label.setOnClickListener((View v) -> {
                if (selectedItems.contains(jobData)) {
                    styleLabel(tv_label, false);
                    selectedItems.remove(jobData);
                } else {
                    if (selectedItems.size() == 5) {
                        ToastUtils.showShortToast("意向岗位最多选择5个");
                    } else {
                        selectedItems.add(jobData);
                        styleLabel(tv_label,true);
                    }
                }
                updateCountText();
            });
            addCategoryLayout.addView(label);
        }
    }

    public interface OnPositionSelectListener {
        void onSubmit(JSONArray label);
        void onClose();
    }

    public void show() {
        // Shows at the bottom of the activity's decor view with no offset. The width is
        // MATCH_PARENT and the height wraps its content.
        this.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void setOnPositionSelectListener(OnPositionSelectListener listener) {
        this.listener = listener;
    }
}
