/*
 * Shows a dialog of expected-area labels in two groups: areas the user already has, and areas that
 * can be added. Construction only stores the data. onCreate inflates the layout, finds the views,
 * and binds the existing group before the addable group. Both groups toggle entries in the one
 * selectedItems list, which tap handlers cap at 5, and the counter text is refreshed after every
 * tap. Submit sends the selection to the callback without dismissing. Close calls onClose and then
 * dismisses.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user pick up to 5 expected areas. hasJson entries start selected, and addJson entries
 * can be toggled in.
 */
public class ExpectAreaMultiSelectDialog extends BaseDialog implements View.OnClickListener {
    // json
    private JSONArray hasCategoryData;
    /**
     * Read without a null check when the labels are bound, so both arrays must be supplied.
     */
    private JSONArray addCategoryData;

    private ExpectAreaCallback callback;

    /**
     * Shared by both label groups, so the limit of 5 counts pre-selected and newly picked areas
     * together.
     */
    private List<JSONObject> selectedItems = new ArrayList<>();
    /**
     * Created in the constructor from the dialog context and reused for every label.
     */
    private LayoutInflater inflater;

    // 已选个数
    private TextView hasCategoryTitle;

    // 可选的label
    private AutoLineFeedWidget addCategoryLayout;
    // 已有的label
    private AutoLineFeedWidget hasCategoryLayout;

    /**
     * Views do not exist yet; they are looked up in onCreate once the content view is set.
     */
    public ExpectAreaMultiSelectDialog(Context context, JSONArray hasJson, JSONArray addJson, ExpectAreaCallback callback) {
        super(context, R.style.basic_Alert_Dialog);
        this.hasCategoryData = hasJson;
        this.addCategoryData = addJson;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 添加更多选项时使用
     */
    private void bindAddCategories() {
        // Cleared first so a rebind does not stack duplicate labels.
        addCategoryLayout.removeAllViews();
        for (int i = 0; i < addCategoryData.length(); i++) {
            final View labelView = inflater.inflate(
                    R.layout.common_item_popup_search_more_condition_label_no_min, hasCategoryLayout, false);
            final TextView label = labelView.findViewById(R.id.tv_label);
            // The lambda captures this exact object. contains and remove match it by reference, so
            // each label toggles only its own entry.
            final JSONObject categoryData = addCategoryData.optJSONObject(i);

            // Added labels start in their layout's default look, because styleLabel runs only
            // after a tap.
            label.setText(categoryData.optString("name"));

            // 点击切换选中
            label.setOnClickListener(v -> {
                // 已经添加过  去移除
                if (selectedItems.contains(categoryData)) {
                    // The label is restyled before its entry is removed, so the look and the list
                    // change together.
                    styleLabel(label, false);
                    selectedItems.remove(categoryData);
                }
                // 还没添加过 判断已经选择的数目是不是到五个了
                else {
                    // 如果已经五个
                    if (selectedItems.size() == 5) {
                        ToastUtils.showShortToast("期望地区最多选择5个");
                    } else {
                        selectedItems.add(categoryData);
                        // 选中则显示个删除icon
                        styleLabel(label, true);
                    }
                }
                // 刷新个数
                updateCountText();
            });
            // Labels are appended in array order, so the on-screen order follows addJson.
            addCategoryLayout.addView(labelView);
        }
    }


    /**
     * 刷新label数据
     */
    private void refreshLabels() {
        // Order matters: bindHasCategories fills selectedItems before add labels can be tapped, so
        // the count starts with the pre-selected areas.
        bindHasCategories();
        bindAddCategories();
    }

    /**
     * 添加已选的期望地区
     */
    private void bindHasCategories() {
        // Existing areas appear in hasJson order, and the pre-selected part of selectedItems
        // follows that same order.
        hasCategoryLayout.removeAllViews();
        for (int i = 0; i < hasCategoryData.length(); i++) {
            final View labelView = inflater.inflate(R.layout.item_position_category_selected, hasCategoryLayout, false);
            final TextView label = labelView.findViewById(R.id.tv_label);
            final JSONObject categoryData = hasCategoryData.optJSONObject(i);
            // Every existing area begins selected and counts toward the 5.
            selectedItems.add(categoryData);
            label.setText(categoryData.optString("name"));

            // 点击切换选中
            label.setOnClickListener(v -> {
                // 已经添加过  去移除
                if (selectedItems.contains(categoryData)) {
                    styleLabel(label, false);
                    selectedItems.remove(categoryData);
                }
                // 还没添加过 判断已经选择的数目是不是到五个了
                else {
                    // 如果已经五个
                    if (selectedItems.size() == 5) {
                        ToastUtils.showShortToast("期望地区最多选择5个");
                    } else {
                        selectedItems.add(categoryData);
                        // 选中则显示个删除icon
                        styleLabel(label, true);
                    }
                }
                // 刷新个数
                updateCountText();
            });
            hasCategoryLayout.addView(labelView);
        }
        // Shows the starting count, e.g. 2 pre-selected areas gives 2/5.
        updateCountText();
    }

    /**
     * Must run after setContentView, because every lookup here searches the inflated dialog
     * layout.
     */
    private void initViews() {
        TextView titleText = findViewById(R.id.tv_title);
        hasCategoryTitle = findViewById(R.id.tv_hasCategoryTitle);
        TextView addCategoryTitle = findViewById(R.id.tv_addTitle);
        TextView submitText = findViewById(R.id.tv_submit);
        TextView closeText = findViewById(R.id.tv_close);
        addCategoryLayout = findViewById(R.id.al_addCategory);
        hasCategoryLayout = findViewById(R.id.al_hasCategory);
        TextView hintText = findViewById(R.id.tv_popupUpdatePositionHintText);

        //布局间距
        int space = AppUtils.dpToPx(15);
        addCategoryLayout.setSpacing(space, space, 0);
        hasCategoryLayout.setSpacing(space, space, 0);

        // Only close and submit are wired; the label taps are set up while binding.
        closeText.setOnClickListener(this);
        submitText.setOnClickListener(this);
    }

    /**
     * 更新选中个数
     */
    private void updateCountText() {
        // The count is coloured through HTML, e.g. 3 selected renders as 已选期望地区3/5 with the 3
        // highlighted.
        hasCategoryTitle.setText(Html.fromHtml("已选期望地区<font color=\"#ff583d\">" + selectedItems.size() + "</font>"
                + "/" + 5));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                if (null != callback) {
                    callback.onClose();
                }
                dismiss();
                break;
            case R.id.tv_submit:
                // An empty selection shows a toast and does not call back.
                if (selectedItems.size() == 0) {
                    ToastUtils.showShortToast("请选择期望地区");
                    return;
                }
                // Items are sent in the order selected. This branch does not dismiss, so closing
                // is left to the caller.
                if (null != callback) {
                    JSONArray array = new JSONArray();
                    // Pre-selected areas come first in hasJson order, followed by later picks. An
                    // area removed and picked again moves to the end.
                    for (JSONObject item : selectedItems) {
                        array.put(item);
                    }
                    callback.done(array);
                }
                break;
        }
    }

    /**
     * The order is required: the content view must exist before initViews finds the views, and the
     * layouts and title must exist before refreshLabels binds into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_expect_area_layout);
        initViews();
        refreshLabels();
    }

    private void styleLabel(TextView label, boolean selected) {
        Context context = label.getContext();
        // Selected labels get the selected background, base_color text and a close icon at the
        // end. Unselected labels get the no_click background, #333-style text and no icon.
        label.setBackground(context.getResources().getDrawable(selected ?
                R.drawable.position_category_selected : R.drawable.position_category_extra_label_no_click));
        label.setTextColor(context.getResources().getColor(selected ? R.color.base_color : R.color.color_333333));
        label.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, selected ? R.mipmap.close_tag_area_position : 0, 0);
    }

    @Override
    public void setWindowDimAndGravity(float dim, int gravity) {
        Window window = this.getWindow();
        // Decor padding is removed so the full-width attributes fill the screen edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // -1 is WindowManager.LayoutParams.MATCH_PARENT, so the dialog spans the full width.
        attributes.width = -1;
        attributes.dimAmount = dim;
        window.setAttributes(attributes);
        // Flag 2 is FLAG_DIM_BEHIND, which makes the dimAmount set above take effect.
        window.addFlags(2);
        window.setGravity(gravity);
    }

    /**
     * done receives a fresh JSONArray of the chosen area objects. onClose is called only from the
     * close button.
     */
    public interface ExpectAreaCallback {
        void done(JSONArray item);

        void onClose();
    }
}
