/*
 * Lets the user pick up to five options of one level of a code tree, fetched from the server for a
 * parent code, and returns the picks as a JSON string under "selectData". loadSelection reads
 * titleName, code, apiName and the earlier picks from the intent, loadOptions requests the
 * options, and showOptions builds one row per option. A row with children opens another instance
 * of this activity; when that instance saves, each level forwards the result and finishes in turn,
 * back to the first caller. The picks live in the static selectedItems, which every open instance
 * shares, and each row keeps its own state in view tags. Selecting the level's "all" option drops
 * that level's other codes from the picks and blocks taps on single rows until it is cleared.
 */
package com.lorrera.bluecollar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:通用编码二级导航--多选页面
 *
 */
@SuppressLint("NewApi")
public class CommonCodeMultipleSelectActivity extends BaseActivity {

    /**
     * Holds one inflated row per option, added by showOptions in the order of the response.
     */
    private LinearLayout listContainer;
    private ScrollView scrollView;
    /**
     * Its child count serves as the number of picks for the five-item limit, so
     * refreshSelectedViews must run after every change to selectedItems; entries without a name or
     * code get no chip and are not counted.
     */
    private AutoLineFeedWidget selectedLayout;// 外层线性布局,用于内部加载已选择的选项布局
    private String titleName = "";
    private String code = ""; // 传给接口的父code值
    private String apiName = "";
    /**
     * Null until the first successful response, which the chip handler checks before reading it.
     */
    JSONArray items;// 子选项
    /**
     * Static, so a child page and its parent work on the same array; loadSelection in each new
     * instance replaces it, and onRestart redraws the chips because a child may have changed it.
     */
    public static JSONArray selectedItems = null;// 已选选项
    /**
     * True while the "all" row is selected; while it is true, taps on ordinary leaf rows do
     * nothing.
     */
    private boolean allSelected = false;
    private List<View> itemViews = new ArrayList<>();
    /**
     * Set while rows are built, when the "all" option's code is already picked; markSelected then
     * marks that row and every leaf row built after it.
     */
    private boolean allItemSelected = false;
    /**
     * Maps an option's index in items to its row, so removing a chip can find the row to unmark.
     */
    private Map<Integer, View> itemViewMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_multi_select);

        // Views must exist before loadSelection, which draws chips into selectedLayout and toggles
        // scrollView through showState.
        initViews();
        showStateOnly(2311);
        loadSelection();
    }

    public void initViews() {
        initTitleBar();
        setBackIconVisible(true);
        setRightTitle(true, "保存");
        initLoadingViews();
        initLoadFailViews();

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        listContainer = (LinearLayout) findViewById(R.id.ll_addDataLayout);
        selectedLayout = (AutoLineFeedWidget) findViewById(R.id.addOrDelSelectDataLayout);
        selectedLayout.setSpacing(AppUtils.dp2px(10.0F), AppUtils.dp2px(10.0F), AppUtils.dp2px(15.0F));//设置控件padding以及控件之间间距

        listContainer.removeAllViews();
    }

    /**
     * 加载上一个页面传过来的选项
     */
    private void loadSelection() {
        // Reset before parsing, so a malformed "selectData" leaves it empty rather than holding
        // another level's array.
        selectedItems = new JSONArray();
        // The intent extras as a string map; the keys read below are the ones a parent instance
        // puts in when it opens this page.
        HashMap<String, String> params = AppUtils.getIntentParams(this);
        if (params == null || params.size() == 0) {
            this.finish();
        } else {
            titleName = params.get("titleName");
            code = params.get("code");
            apiName = params.get("apiName");
            String lastSelectedItems = params.get("selectData");// 上个页面已选选项

            if (!TextUtils.isEmpty(lastSelectedItems)) {
                try {
                    selectedItems = new JSONArray(lastSelectedItems);
                } catch (JSONException e) {
                    AppLog.logException(e.getLocalizedMessage());
                }
            } else {
                selectedItems = new JSONArray();
            }
        }

        setTitleText(titleName);
        // The request runs asynchronously, so refreshSelectedViews draws the chips from the
        // passed-in picks before any option row exists.
        loadOptions();
        refreshSelectedViews();
    }

    @Override
    public void showStateOnly(int state) {
        super.showStateOnly(state);
    }

    @Override
    public void showState(int state, String message) {
        super.showState(state, message);
        // Every state other than 2312 hides the option list; loadOptions passes 2311 before the
        // request and 2313 on failure.
        scrollView.setVisibility(state == 2312 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        try {
            // Save returns the picks only when there is at least one; otherwise a message is shown
            // for the three known apiName values, no message for any other, and the page stays
            // open.
            if (selectedItems != null && selectedItems.length() > 0) {
                Intent intent = new Intent();
                intent.putExtra("selectData", selectedItems.toString());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                if (apiName.equals("get_expect_area")) {
                    ToastUtils.showShortToast("至少选择一条工作地点");
                } else if (apiName.equals("get_callings")) {
                    ToastUtils.showShortToast("至少选择一条所属行业");
                } else if (apiName.equals("get_jobsorts")) {
                    ToastUtils.showShortToast("至少选择一条职位类别");
                }
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * 获取选项数据并显示
     */
    public void loadOptions() {
        showState(2311, "加载中...");
        // The endpoint is apiName with the parent code appended, so apiName "get_callings" and
        // code "10" request "get_callings&parentcode=10".
        NetWorkRequestUtils.sendRequest(CommonCodeMultipleSelectActivity.this, apiName + "&parentcode=" + code, null, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    // A missing "success" or "msg" field throws JSONException and lands in the
                    // failure state with the fixed message.
                    if (responseJson.getBoolean("success")) {
                        showStateOnly(2312);
                        showOptions(result);
                    } else {
                        showState(2313, responseJson.getString("msg"));
                    }
                } catch (JSONException e) {
                    showState(2313, "对不起，没找到您要的信息！");
                    AppLog.logException(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 显示子选项
     */
    public void showOptions(String result) {
        try {
            // Each option is expected to carry name, code, is_child and all; getInt and getString
            // throw when a field is absent, and the catch below then stops building the remaining
            // rows.
            items = new JSONObject(result).optJSONArray("data");

            itemViews.clear();
            itemViewMap.clear();

            for (int i = 0; i < items.length(); i++) {
                LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(CommonCodeMultipleSelectActivity.this)
                        .inflate(R.layout.layout_code_multi_select_itm, null);
                final JSONObject item = items.getJSONObject(i);

                /**
                 * tag中放置数据,顺序如下 "请选择全部"(isFirstData) 0:无，1：有 是否选中(isselect) 0:未选中，1:选中 选项数据(data)
                 */
                if (item.getInt("all") == 1) {
                    // Checks the code of the "all" option against the picks; markSelected reads
                    // the flag for this row and the leaf rows after it.
                    allItemSelected = containsCode(item);
                    itemLayout.setTag(R.id.isFirstData, "1");
                } else {
                    itemLayout.setTag(R.id.isFirstData, "0");
                }
                // Every row starts unselected; markSelected may switch a leaf row to "1".
                itemLayout.setTag(R.id.isselect, "0");
                final String name = item.getString("name");
                final String isChild = item.getString("is_child");// 是否还有子选项

                // 第一个中有线
                View lineTop = itemLayout.findViewById(R.id.lineTop);
                if (i == 0) {
                    lineTop.setVisibility(View.VISIBLE);
                } else {
                    lineTop.setVisibility(View.GONE);
                }

                TextView tv_itemName = (TextView) itemLayout.findViewById(R.id.tv_itemName);
                tv_itemName.setText(name);

                TextView tv_address = (TextView) itemLayout.findViewById(R.id.tv_address);
                tv_address.setText("");

                ImageView iv_arrow = (ImageView) itemLayout.findViewById(R.id.iv_arrow);
                ImageView iv_selectIcon = (ImageView) itemLayout.findViewById(R.id.iv_selectIcon);

                // Rows with children show an arrow instead of the check icon and are never marked,
                // since a tap on them navigates.
                if (isChild.equals("1")) {
                    iv_selectIcon.setVisibility(View.GONE);
                    iv_arrow.setVisibility(View.VISIBLE);
                } else {
                    iv_selectIcon.setVisibility(View.VISIBLE);
                    iv_arrow.setVisibility(View.GONE);
                    markSelected(item, iv_selectIcon, itemLayout);
                }
                // The click handler reads the option from this tag, not from the loop variables.
                itemLayout.setTag(R.id.data, item);

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            final JSONObject item = (JSONObject) v.getTag(R.id.data);
                            final String name = item.optString("name");
                            final String currentCode = item.optString("code");
                            String isChild = item.optString("is_child");// 是否还有子选项
                            if (isChild.equals("1")) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("titleName", titleName);
                                map.put("code", currentCode);
                                map.put("apiName", apiName);
                                // The child level gets the whole current selection so it can mark
                                // its own rows and keep the other levels' picks.
                                map.put("selectData", selectedItems == null ? "" : selectedItems.toString());
                                // Request code 1 is the one onActivityResult forwards.
                                AppUtils.openActivityForResult(CommonCodeMultipleSelectActivity.this, CommonCodeMultipleSelectActivity.class, map, 1);

                            } else {
                                if (v.getTag(R.id.isFirstData).toString().equals("1")) {
                                    if (v.getTag(R.id.isselect).equals("0")) {
                                        // addSelectedItem first drops any picked code that belongs
                                        // to this level, then appends the "all" option; it fails
                                        // only when five chips are shown and none of them belongs
                                        // to this level.
                                        if (addSelectedItem(item)) {
                                            refreshSelectedViews();
                                            // Every row of this level is tagged selected,
                                            // including rows with children whose check icon is
                                            // hidden.
                                            if (itemViews.size() > 0) {
                                                for (View view : itemViews) {
                                                    ImageView icon = ((ImageView) view.findViewById(R.id.iv_selectIcon));
                                                    icon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.fuxuan02));
                                                    view.setTag(R.id.isselect, "1");
                                                }
                                            }
                                            allSelected = true;
                                        } else {
                                            if (apiName.equals("get_expect_area")) {
                                                ToastUtils.showShortToast("工作地点最多选择五条");
                                            } else if (apiName.equals("get_callings")) {
                                                ToastUtils.showShortToast("所属行业最多选择五条");
                                            } else if (apiName.equals("get_jobsorts")) {
                                                ToastUtils.showShortToast("职位类别最多选择五条");
                                            }
                                        }
                                    } else {
                                        // Clearing "all" removes only its own entry and unmarks
                                        // every row here; picks from other levels stay.
                                        removeItem(item);
                                        refreshSelectedViews();
                                        if (itemViews.size() > 0) {
                                            for (View view : itemViews) {
                                                ImageView icon = ((ImageView) view.findViewById(R.id.iv_selectIcon));
                                                icon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.fuxuan01));
                                                view.setTag(R.id.isselect, "0");
                                            }
                                        }
                                        allSelected = false;
                                    }
                                } else {
                                    if (!allSelected) {
                                        if (v.getTag(R.id.isselect).equals("1")) {
                                            v.setTag(R.id.isselect, "0");
                                            // iv_selectIcon is the icon captured for this row when
                                            // the loop built it.
                                            iv_selectIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.fuxuan01));
                                            removeItem(item);
                                            refreshSelectedViews();
                                        } else {// 点击未被选中的
                                            // The limit counts chips from every level, so five
                                            // picks anywhere block a new one.
                                            int num = selectedLayout.getChildCount();
                                            if (num >= 5) {
                                                if (apiName.equals("get_expect_area")) {
                                                    ToastUtils.showShortToast("工作地点最多选择五条");
                                                } else if (apiName.equals("get_callings")) {
                                                    ToastUtils.showShortToast("所属行业最多选择五条");
                                                } else if (apiName.equals("get_jobsorts")) {
                                                    ToastUtils.showShortToast("职位类别最多选择五条");
                                                }
                                            } else {
                                                v.setTag(R.id.isselect, "1");
                                                iv_selectIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.fuxuan02));
                                                // Appended without a duplicate check; the row's
                                                // isselect tag keeps the same row from adding itself
                                                // twice.
                                                selectedItems.put(item);
                                                refreshSelectedViews();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppLog.logException(e.getLocalizedMessage());
                        }
                    }
                });
                // Both collections hold the same rows: the list for marking all of them, the map
                // for lookup by index into items.
                itemViews.add(itemLayout);
                itemViewMap.put(i, itemLayout);

                listContainer.addView(itemLayout);
            }
        } catch (JSONException e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child's OK result already holds the full selection, so it is passed up unchanged and
        // this level closes too; a child closed with back leaves this page open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 判断是否已选并标记
     */
    private void markSelected(JSONObject checkedItem, ImageView iv_selectIcon, View layout) {
        try {
            // The "all" flag overrides the per-item match and also sets allSelected, so taps on
            // single rows are ignored until "all" is cleared.
            if (allItemSelected) {
                allSelected = true;
                iv_selectIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.fuxuan02));
                layout.setTag(R.id.isselect, "1");
            } else if (selectedItems.length() > 0) {
                for (int i = 0; i < selectedItems.length(); i++) {
                    JSONObject selectedItem = selectedItems.getJSONObject(i);
                    // There is no break, so several matching entries only repeat the same marking.
                    if (selectedItem.getString("name").equals(checkedItem.getString("name"))
                            /**
                             * 过滤不同传同样的名字
                             */
                            && selectedItem.getString("code").equals(checkedItem.getString("code"))) {
                        iv_selectIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.fuxuan02));
                        layout.setTag(R.id.isselect, "1");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新已选选项栏
     */
    public void refreshSelectedViews() {
        // Chips are rebuilt from scratch on each call, one per entry of selectedItems that has
        // both a name and a code.
        selectedLayout.removeAllViews();
        if (selectedItems != null && selectedItems.length() > 0) {
            selectedLayout.setVisibility(View.VISIBLE);
        } else {
            selectedLayout.setVisibility(View.GONE);
        }

        try {
            for (int i = 0; i < selectedItems.length(); i++) {
                final JSONObject item = selectedItems.getJSONObject(i);
                String name = item.optString("name");
                String code = item.optString("code");

                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(code)) {
                    RelativeLayout itemLayout = (RelativeLayout) LayoutInflater.from(this)
                            .inflate(R.layout.layout_code_multi_select_del, null);

                    final Button delButton = (Button) itemLayout.findViewById(R.id.del);
                    // 布局与 CommonCodeMultiSelectActivity 共用，其 btn_del 此处不用，不能盖住 del
                    itemLayout.removeView(itemLayout.findViewById(R.id.btn_del));
                    delButton.setText(name);
                    // The chip carries its entry, so deleting it removes exactly that name and
                    // code pair.
                    delButton.setTag(item);
                    delButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final JSONObject item = (JSONObject) delButton.getTag();
                            try {
                                // The chip of the first option, when that option is the "all"
                                // entry, clears every row; this relies on the "all" option coming
                                // first in items. Before the options load, no row is cleared.
                                if (items != null && items.getJSONObject(0).optInt("all") == 1
                                        && items.getJSONObject(0).getString("name").equals(item.getString("name"))
                                        && items.getJSONObject(0).optString("code").equals(item.optString("code"))) {
                                    if (itemViews.size() > 0) {
                                        for (View view : itemViews) {
                                            ImageView icon = ((ImageView) view.findViewById(R.id.iv_selectIcon));
                                            icon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.fuxuan01));
                                            view.setTag(R.id.isselect, "0");
                                            allSelected = false;
                                        }
                                    }
                                } else {
                                    // Other chips clear only rows matching by name and code;
                                    // chips from other levels match no row here and are just
                                    // dropped from the selection.
                                    for (int j = 0; items != null && j < items.length(); j++) {
                                        if (items.getJSONObject(j).getString("name").equals(item.getString("name"))
                                                && items.getJSONObject(j).optString("code").equals(item.optString("code"))) {
                                            // Index j is valid for itemViewMap because showOptions
                                            // filled it with the same indices as items.
                                            View view = itemViewMap.get(j);
                                            ImageView icon = ((ImageView) view.findViewById(R.id.iv_selectIcon));
                                            icon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.fuxuan01));
                                            view.setTag(R.id.isselect, "0");
                                        }
                                    }
                                }
                                // The entry is dropped from the picks even when no row of this
                                // level matched it.
                                removeItem(item);
                                refreshSelectedViews();
                            } catch (JSONException e) {
                                AppLog.logException(e.getLocalizedMessage());
                            }

                        }
                    });

                    selectedLayout.addView(itemLayout);
                }

            }
        } catch (JSONException e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * 移除选项
     */
    public void removeItem(JSONObject item) {
        // Removes the entry whose trimmed name and code equal the item's, and swaps in a new array;
        // a null or empty selection becomes empty, and on a parse error the old array is kept.
        JSONArray selectedItemsTmp = new JSONArray();
        try {
            if (selectedItems != null && selectedItems.length() > 0) {
                for (int i = 0; i < selectedItems.length(); i++) {
                    JSONObject checkedItem = selectedItems.getJSONObject(i);
                    // An entry is kept when its trimmed name or its code differs, so every entry
                    // with the same pair goes; removing {name "A", code "1"} from [{"A","1"}, {"A
                    // ","1"}, {"A","2"}] leaves only {"A","2"}.
                    if (!checkedItem.optString("name").trim().equals(item.opt("name").toString().trim())
                            || !checkedItem.optString("code").equals(item.optString("code"))) {
                        selectedItemsTmp.put(checkedItem);
                    }
                }
            }
            // The filtered array replaces the shared one; on a JSON error the old array is kept.
            selectedItems = selectedItemsTmp;
        } catch (JSONException e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * 添加选项，若已选选项超出五个，则不再追加选项(选项值与原有选项相同则替换，不为标记删除)
     */
    public boolean addSelectedItem(JSONObject item) {
        boolean success = false;
        boolean has_sub_item = false;
        JSONArray selectedItemsTmp = new JSONArray();
        // First pass: each picked entry whose code appears in this level's items is overwritten in
        // place with the placeholder {"key":"del"}, and the second pass copies everything except
        // placeholders.
        int j = selectedItems.length();
        for (int z = 0; z < j; z++) {
            for (int q = 0; q < items.length(); q++) {
                try {
                    if (selectedItems.getJSONObject(z).getString("code")
                            .equals(items.getJSONObject(q).getString("code"))) {
                        selectedItems.put(z, new JSONObject().put("key", "del"));
                        has_sub_item = true;
                        break;
                    }
                } catch (JSONException e) {
                    AppLog.logException(e.getLocalizedMessage());
                }
            }
        }
        // With picks coded 5, 12 and 13 and this level holding 12 and 13, the copy keeps only 5,
        // and the new item is appended after it.
        for (int m = 0; m < selectedItems.length(); m++) {
            try {
                if (!selectedItems.getJSONObject(m).optString("key").equals("del")) {
                    selectedItemsTmp.put(selectedItems.getJSONObject(m));
                }
            } catch (JSONException e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        }
        // Allowed when fewer than five chips are shown, or when some of this level's codes were
        // dropped, since "all" then takes their place; with five chips of which two belong here,
        // the result holds four entries. When it fails, no placeholder was written, so
        // selectedItems is unchanged.
        if (selectedLayout.getChildCount() < 5
                || (selectedLayout.getChildCount() >= 5 && has_sub_item == true)) {
            selectedItemsTmp.put(item);
            selectedItems = selectedItemsTmp;
            success = true;
        }
        return success;
    }

    /*
     * 检查选项code是否已选
     */
    public boolean containsCode(JSONObject item) {
        // Matches by code alone, while markSelected and removeItem also compare names.
        boolean contains = false;
        if (selectedItems.length() > 0) {
            for (int i = 0; i < selectedItems.length(); i++) {
                try {
                    JSONObject checkedItem = selectedItems.getJSONObject(i);
                    String checkedCode = checkedItem.getString("code");
                    if (checkedCode.equals(item.getString("code"))) {
                        contains = true;
                    }
                } catch (JSONException e) {
                    AppLog.logException(e.getLocalizedMessage());
                }
            }
        }

        return contains;
    }

    @Override
    protected void onRestart() {
        // Runs when a child page closed without saving, so the chips show whatever the child left
        // in the shared selectedItems.
        refreshSelectedViews();
        super.onRestart();
    }
}
