/*
 * Shows a full-screen popup of filter groups built from cached condition data, lets the user pick
 * tags, and hands back a map from group key to selected codes. The constructor copies the caller's
 * selections into selectedConditions and inflates the layout. buildConditionItems then drops the
 * groups coded "34" and "35", merges in any extra parameter groups, and renders each group through
 * bindLabels. Ordinary groups are single-choice and write into selectedConditions on every click.
 * Special groups are multi-choice and collect codes in per-group lists in codeSelections, which
 * are folded into selectedConditions only when submit is pressed.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CommonDataManager;
import com.lorrera.bluecollar.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更多条件
 */

public class MoreConditionPopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private MoreConditionListener listener;
    private LinearLayout container;
    private LayoutInflater inflater;
    /**
     * Keys are a group's "code" for ordinary groups and its "jobsort_id" for special groups.
     * Ordinary groups hold one label code here. Special groups hold comma-separated bare ids,
     * which bindLabels reads back when it rebuilds the views.
     */
    private HashMap<String, String> selectedConditions = new HashMap<>();//缓存选中的条件
    /**
     * Per ordinary group key, this holds the label currently shown as selected, so that clicking
     * another label can deselect it. After a deselection the value is null.
     */
    private HashMap<String, TextView> selectedLabelViews = new HashMap<>();//缓存单标签选中的视图
    /**
     * The lists are the same objects that the label click handlers add to and remove from, so
     * submit reads the live selection without walking the views.
     */
    private HashMap<String, List<String>> codeSelections = new HashMap<>();//缓存选中特殊子条件Code及其对应的多选contenttag code集合
    /**
     * Each object in this array gets its "title" set from "param_name" during buildConditionItems,
     * and that is what later marks it as a special group.
     */
    private JSONArray extraData;

    public MoreConditionPopup(Activity activity, HashMap<String, String> selectedConditionCodes, JSONArray data, MoreConditionListener listener) {
        this.activity = activity;
        this.listener = listener;
        // A null map leaves selectedConditions empty. The entries are copied into this popup's own
        // map, so clicks do not write into the caller's map.
        if (selectedConditionCodes != null) {
            this.selectedConditions.clear();
            this.selectedConditions.putAll(selectedConditionCodes);
        }
        extraData = data;
        inflater = LayoutInflater.from(this.activity);
        // initView must run first, because buildConditionItems clears and fills the container that
        // initView looks up.
        initView();

        buildConditionItems();
    }

    /**
     * 根据JSONArray创建器子条件视图
     */
    private void buildConditionItems() {
        try {
            // 先清除之前的数据
            container.removeAllViews();
            // The data is looked up by this class's simple name. A null result leaves the
            // container empty.
            JSONArray jsonArray = CommonDataManager.getInstance().getConditionData(MoreConditionPopup.class.getSimpleName());
            if (jsonArray == null) {
                return;
            }
            // When no group has code "34", the fallback position 3 is removed instead.
            int index = 3;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsobj = jsonArray.optJSONObject(i);
                String code = jsobj.optString("code");
                String title = jsobj.optString("title");
                if (TextUtils.equals(code, "34")) {
                    index = i;
                    break;
                }
            }
            //移除顺便并返回给移除位置的数据
            JSONArray array = JsonUtils.removeItemAt(jsonArray, index);


            // This searches the already reduced array, so the position counts from after the first
            // removal, again with 3 as the fallback.
            int jobIndex = 3;
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsobj = array.optJSONObject(i);
                String code = jsobj.optString("code");
                String title = jsobj.optString("title");
                if (TextUtils.equals(code, "35")) {
                    jobIndex = i;
                    break;
                }
            }

            JSONArray array1 = JsonUtils.removeItemAt(array, jobIndex);


            if (extraData != null && extraData.length() != 0) {
                for (int i = 0; i < extraData.length(); i++) {
                    JSONObject jsobj = extraData.optJSONObject(i);
                    // Copying param_name into title makes the special test below true for these
                    // groups.
                    jsobj.put("title", jsobj.optString("param_name"));
                }
                array1 = JsonUtils.appendArray(extraData, array1);
            }

            // One inflated row is built per remaining group, each with its own title and label
            // container.
            for (int i = 0; i < array1.length(); i++) {
                JSONObject jobj = array1.optJSONObject(i);
                View view = inflater.inflate(R.layout.common_item_popup_search_list_more_condition, null);
                final XAutoLineFeedWidget labelContainer = view.findViewById(R.id.autoLineFeedWidget);
                labelContainer.setSpacing(15, 12);
                TextView titleView = view.findViewById(R.id.tv_title);
                titleView.setText(jobj.optString("title"));
                // Special groups are keyed by "jobsort_id" and take their labels from
                // "param_items". Ordinary groups are keyed by "code" and take their labels from
                // "data".
                String code = jobj.optString("jobsort_id");
                String paramCode = jobj.optString("code");
                JSONArray labels = jobj.optJSONArray("param_items");
                JSONArray labels1 = jobj.optJSONArray("data");


                // A group counts as special when its title equals its param_name.
                boolean special = TextUtils.equals(jobj.optString("title"), jobj.optString("param_name"));

                if (!special) {
                    // 绑定非特殊标签标签
                    bindLabels(labelContainer, labels1, paramCode, false, null);

                } else {
                    //绑定特殊标签(即通过param_name来拉取的标签)。无需根据选中的code记录view
                    bindLabels(labelContainer, labels, code, true, code);
                }
                //添加视图
                container.addView(view);
            }

        } catch (Exception e) {
            // Any JSON or view error stops the build, and the rows added so far stay in place.
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_common_search_list_more_condition, null);
        setContentView(view);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        container = (LinearLayout) view.findViewById(R.id.ll_addItem);
        Button clear = (Button) view.findViewById(R.id.btn_cancel);
        clear.setOnClickListener(this);
        // The cancel button is relabelled and acts as the clear action in onClick.
        clear.setText("清除");
        View sure = view.findViewById(R.id.btn_submit);
        sure.setOnClickListener(this);

    }

    /**
     * 刷新
     */
    public void setConditions(HashMap<String, String> itemCodeDatas) {
        if (itemCodeDatas != null) {
            // Unlike the constructor, this uses the given map directly, so later clicks and submit
            // write into the caller's map.
            selectedConditions = itemCodeDatas;
        }
        // Rebuilding replaces each special group's list in codeSelections with a fresh one
        // preloaded from the map.
        buildConditionItems();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                //清除
                if (listener != null) {
                    // The listener is notified before local state is cleared.
                    listener.onClear();
                }
                // reset swaps in an empty map, so the rebuild shows every label unselected and
                // registers empty lists in codeSelections.
                reset();
                buildConditionItems();

                break;
            case R.id.btn_submit:
                //确定
                if (listener != null) {
                    // Each special group is stored under its own code.
                    for (String codeTag : codeSelections.keySet()) {
                        List<String> groupCodes = codeSelections.get(codeTag);
                        // A group with no picks and no stored value is skipped, so untouched
                        // groups add no entries. A group that had a value but is now empty is
                        // written as "" to clear it.
                        if (groupCodes.size() == 0 && !selectedConditions.containsKey(codeTag)) {
                            continue;
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        // For example, the list ["125", "75"] under key "5" is joined as "12,7".
                        for (int i = 0; i < groupCodes.size(); i++) {

                            // Strips the trailing group code to get the bare id. For example, id
                            // 12 in group 5 is held as "125" and sent as "12".
                            String groupCode = groupCodes.get(i);
                            stringBuilder.append((groupCode.endsWith(codeTag) ? groupCode.substring(0, groupCode.length() - codeTag.length()) : groupCode).trim());

                            if (i != groupCodes.size() - 1) {
                                stringBuilder.append(",");
                            }
                        }
                        // 将选中的代码放入已选条件集
                        selectedConditions.put(codeTag, stringBuilder.toString());
                    }
                    // The listener receives this popup's own map. Ordinary groups that were
                    // deselected hold "" rather than being removed.
                    listener.onSubmit(selectedConditions);
                }
                // The popup closes even when no listener is set.
                dismiss();
                break;
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Android 7.0及以上手动计算弹窗高度
        if (Build.VERSION.SDK_INT >= 24) {
            // The bottom of the visible frame is compared with the full screen height, and any
            // difference is taken to mean the navigation bar is showing.
            int visibleHeight = 0;
            Rect visibleBounds = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleBounds);
            visibleHeight = visibleBounds.bottom;
            //获取底部虚拟按键值
            int virtualBarHeigh = AppUtils.getNavigationBarHeight(activity);

            int screenHeight = AppUtils.getDisplayMetrics(activity).heightPixels;
            boolean isNavigationBarShow = visibleHeight == screenHeight ? false : true;


            Rect locationRect = new Rect();
            //获取View在整个屏幕内的绝对坐标locationRect
            anchor.getGlobalVisibleRect(locationRect);
            int windowHeight = anchor.getResources().getDisplayMetrics().heightPixels;

            // For example, with a screen 2000 px high and the anchor's bottom at 400, the height
            // is 1600, or 1720 if a 120 px navigation bar is showing. Below SDK 24 the height
            // stays MATCH_PARENT.
            int realHeight = windowHeight - locationRect.bottom;
            //如果虚拟按键显示在手机底部则将虚拟按键值加上去
            setHeight(realHeight+(isNavigationBarShow ? virtualBarHeigh : 0));

        }
        super.showAsDropDown(anchor);
    }

    /**
     * 创建标签
     *
     * @param paramType 如果是特殊类型则需要单独处理
     */
    private void bindLabels(final XAutoLineFeedWidget labelContainer, JSONArray labels, final String codeTag, boolean paramType, final String code) {
        try {
            labelContainer.removeAllViews();
            // Each call creates a fresh list shared by this group's click handlers. For special
            // groups the same list is registered in codeSelections.
            final List<String> groupCodes = new ArrayList<>();
            for (int j = 0; j < labels.length(); j++) {
                View labelItem = inflater.inflate(R.layout.common_item_popup_search_list_more_condition_label, null);
                final TextView label = labelItem.findViewById(R.id.tv_label);

                JSONObject jobj = labels.optJSONObject(j);
                //对象键值对转换
                if (!TextUtils.isEmpty(jobj.optString("select_value")) && !TextUtils.isEmpty(code)) {
                    jobj.put("name", jobj.optString("select_value"));
                    jobj.put("code", jobj.optString("id") + code);
                }

                label.setText(jobj.optString("name"));
                final String itemCode = jobj.optString("code");//标签id
                //默认未选中
                setLabelSelected(label, false);
                //判断是否需要默认选中
                if (!TextUtils.isEmpty(selectedConditions.get(codeTag))) {
                    if (paramType) {
                        //如果是特殊类型的指多标签
                        String[] codeTags = selectedConditions.get(codeTag).split(",");
                        for (String specialType : codeTags) {
                            if (itemCode.equals(specialType + code)) {
                                setLabelSelected(label, true);
                                //获取标签中打标志的内容（特殊字）以及parent的code， 在用户点击确定的时候组装入轴
                                groupCodes.add(itemCode);
                                break;
                            }

                        }
                    } else {
                        //普通标签单选处理
                        if (itemCode.equals(selectedConditions.get(codeTag))) {
                            //缓存选中的视图
                            selectedLabelViews.put(codeTag, label);
                            // Only the label whose code equals the stored value is marked.
                            // Remembering it lets a later click on another label clear it.
                            setLabelSelected(label, true);
                        }
                    }
                }
                labelItem.setOnClickListener((view) -> {
                    if (label.getTag() != null) {
                        boolean selected = "1".equals(label.getTag().toString());
                        if (paramType) {
                            // A special group toggles the label and keeps groupCodes in step.
                            // selectedConditions is not touched until submit.
                            setLabelSelected(label, !selected);
                            // 多选
                            if (selected) {
                                //移除选中的标签
                                groupCodes.remove(itemCode);
                            } else {
                                groupCodes.add(itemCode);
                            }

                        } else {
                            //单选
                            // 移除（反选）之前选中的标签 ---》若选中之前选中的标签，将不会移除之前选中标签
                            if (!selected && selectedLabelViews.get(codeTag) != null) {
                                // Clicking an unselected label first clears the previously
                                // selected one. Clicking the selected label skips this step and
                                // simply deselects it, leaving "" for the group.
                                setLabelSelected(selectedLabelViews.get(codeTag), false);
                                selectedConditions.put(codeTag, "");
                                selectedLabelViews.put(codeTag, null);
                            }
                            //如果当前标签之前未选中则选中，否则反选
                            setLabelSelected(label, !selected);
                            selectedConditions.put(codeTag, selected ? "" : itemCode);
                            selectedLabelViews.put(codeTag, selected ? null : label);
                        }
                    }
                    // 使多选的“不限”项互斥
                    showNoLimit(labelContainer);
                });
                // Labels are added in data order, so a leading "不限" item becomes child 0, which
                // showNoLimit checks.
                labelContainer.addView(labelItem);
            }
            //缓存选中特殊子条件Code及其对应的多选contenttag code集合
            if (code != null) {
                // Each special group code gets its own list.
                codeSelections.put(code, groupCodes);
            }
            // 使多选的“不限”项互斥
            showNoLimit(labelContainer);
        } catch (Exception e) {
            // A failure stops this group's labels part-way, and its list is then not registered.
            AppLog.logException(e.getLocalizedMessage());
        }
    }


    /**
     * 设置标签是否选中
     */
    private void setLabelSelected(TextView label, boolean flag) {
        if (label == null) {
            return;
        }
        String textColor = flag ? "#ff583d" : "#333333";
        String tagText = flag ? "1" : "0";

        Drawable background = (flag ? activity.getResources().getDrawable(R.drawable.position_category_extra_label_selected) : activity.getResources().getDrawable(R.drawable.position_category_extra_label_no_click));

        // The tag "1" or "0" is the only selection state the other methods read. Colour and
        // background just mirror it.
        label.setTag(tagText);
        label.setTextColor(Color.parseColor(textColor));
        label.setBackground(background);
    }

    /**
     * If the first label reads "不限", it is selected exactly when no other label in the container
     * is selected.
     */
    private void showNoLimit(XAutoLineFeedWidget labelContainer) {
        int childCount = labelContainer.getChildCount();
        if (childCount == 0) {
            return;
        }
        boolean showFlag = false;
        for (int i = 0; i < childCount; i++) {
            View noLimitItem = labelContainer.getChildAt(i);
            TextView noLimitLabel = noLimitItem.findViewById(R.id.tv_label);
            String tag = (String) noLimitLabel.getTag();
            String limitText = noLimitLabel.getText().toString();
            // A "不限" label at any position is left out of the scan.
            if (tag.equals("1") && !limitText.equals("不限")) {
                showFlag = true;
                break;
            }
        }
        View noLimitItem = labelContainer.getChildAt(0);
        TextView noLimitLabel = noLimitItem.findViewById(R.id.tv_label);
        String text = noLimitLabel.getText().toString();
        if (text.equals("不限")) {
            setLabelSelected(noLimitLabel, !showFlag);
        }
    }

    public void reset() {
        // Only the map is replaced. The views still show the old selection until
        // buildConditionItems runs, as onClick does straight after.
        selectedConditions = new HashMap<>();
    }

    /**
     * onClear fires before the popup clears its own state. onSubmit receives the popup's own map.
     */
    public interface MoreConditionListener {
        void onClear();

        void onSubmit(HashMap<String, String> selectedConditions);
    }
}
