/*
 * Shows a full-screen popup with one labelled group of industry tags, filled from the get_callings
 * request that the constructor starts. Tapping a tag makes it the single choice, and tapping the
 * chosen tag again clears it. Every tap rebuilds the whole label group, so only one tag is ever
 * highlighted. The clear button resets the choice and reports onClear but leaves the popup open.
 * The confirm button passes the current code to onSelect, which may be the empty string when
 * nothing is chosen, and then dismisses.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 行业筛选：单选行业（get_callings），清除或确定后回传 calling_id
 */
public class CallingFilterPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Used for inflating, for resources, for the network call and for the window frame in
     * showAsDropDown.
     */
    private Activity activity;
    private CallingSelectListener listener;
    private XAutoLineFeedWidget labelContainer;
    /**
     * Stays null until a successful response arrives, so label binding before then draws nothing.
     */
    private JSONArray callings;
    /**
     * Holds the code of the chosen industry, or "" for no choice; null is never stored.
     */
    private String selectedCalling;

    public interface CallingSelectListener {
        void onSelect(String callingId);

        void onClear();
    }

    public CallingFilterPopup(Activity activity, String selectedCalling, CallingSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.selectedCalling = selectedCalling == null ? "" : selectedCalling;
        // The content view fills the whole window on a transparent background. The section with
        // the tags is inflated separately and added into ll_addItem.
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_common_search_list_more_condition, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View group = LayoutInflater.from(activity).inflate(R.layout.common_item_popup_search_list_more_condition, null);
        ((TextView) group.findViewById(R.id.tv_title)).setText("行业");
        labelContainer = group.findViewById(R.id.autoLineFeedWidget);
        labelContainer.setSpacing(15, 12);
        ((LinearLayout) view.findViewById(R.id.ll_addItem)).addView(group);
        ((TextView) view.findViewById(R.id.btn_cancel)).setText("清除");
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        // The request is asynchronous, so the popup can be shown before any tags exist; they
        // appear once the response has been bound.
        loadCallings();
    }

    private void loadCallings() {
        // Only a response whose success flag is true replaces the list and rebinds it. A parse
        // error is logged and the earlier labels stay as they were.
        NetWorkRequestUtils.sendRequest(activity, "get_callings&parentcode=", null, response -> {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.optBoolean("success")) {
                    callings = obj.optJSONArray("data");
                    bindLabels();
                }
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        });
    }

    private void bindLabels() {
        // Clears the old views first, because each call rebuilds every label from callings and
        // from the current selectedCalling.
        labelContainer.removeAllViews();
        if (callings == null) {
            return;
        }
        for (int i = 0; i < callings.length(); i++) {
            JSONObject calling = callings.optJSONObject(i);
            final String code = calling.optString("code");
            View labelItem = LayoutInflater.from(activity).inflate(R.layout.common_item_popup_search_list_more_condition_label, null);
            TextView label = labelItem.findViewById(R.id.tv_label);
            label.setText(calling.optString("name"));
            // A tag is highlighted when its code equals selectedCalling, so with an empty choice
            // no tag is highlighted.
            setLabelSelected(label, TextUtils.equals(code, selectedCalling));
            labelItem.setOnClickListener(v -> {
                // 单选：再次点击已选中的行业取消选择
                selectedCalling = TextUtils.equals(code, selectedCalling) ? "" : code;
                // Rebinding redraws every label, which is how the previously chosen tag loses its
                // highlight.
                bindLabels();
            });
            labelContainer.addView(labelItem);
        }
    }

    /**
     * Can be called before the data arrives; the value is kept and applied when loadCallings binds
     * the labels.
     */
    public void setSelectedCalling(String selectedCalling) {
        this.selectedCalling = selectedCalling == null ? "" : selectedCalling;
        bindLabels();
    }

    private void setLabelSelected(TextView label, boolean selected) {
        // A selected tag gets text colour #ff583d and the selected background; any other tag gets
        // #333333 and the no_click background.
        label.setTextColor(Color.parseColor(selected ? "#ff583d" : "#333333"));
        label.setBackground(activity.getResources().getDrawable(selected
                ? R.drawable.position_category_extra_label_selected : R.drawable.position_category_extra_label_no_click));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Clearing rebinds immediately so the highlight disappears while the popup stays
                // open.
                selectedCalling = "";
                bindLabels();
                if (listener != null) {
                    listener.onClear();
                }
                break;
            case R.id.btn_submit:
                if (listener != null) {
                    listener.onSelect(selectedCalling);
                }
                // Dismisses even when there is no listener.
                dismiss();
                break;
        }
    }

    /**
     * The popup reaches from the anchor's bottom edge to the screen bottom. For example, with a
     * 2000 px screen and an anchor ending at 400 px the height is 1600, plus the status bar height
     * when the visible frame's bottom differs from the display height. Below API 24 the
     * MATCH_PARENT height set in the constructor is kept.
     */
    @Override
    public void showAsDropDown(View anchor) {
        // 与其他筛选弹窗相同：高度从锚点底部到屏幕底部
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            boolean showNavigation = rect.bottom != AppUtils.getDisplayMetrics(activity).heightPixels;
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height + (showNavigation ? AppUtils.getStatusBarHeight(activity) : 0));
        }
        super.showAsDropDown(anchor);
    }
}
