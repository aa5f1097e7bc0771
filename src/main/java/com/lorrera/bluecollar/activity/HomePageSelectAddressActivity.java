/*
 * Region picker that shows provinces on the left and their children on the right, lets the user
 * check up to five child codes, and returns them to the caller. Region data comes from a raw JSON
 * resource. fillSplitAddress flattens it into index-keyed SparseArrays of JSON strings, which both
 * adapters parse again on every draw. The caller's previous choice arrives as a six-slot string
 * list, and parseLastSelected turns its code slot into keys of mapTextView that RightAdapter binds
 * to rows as they are drawn. mapTextView, mapCode, lastAll and rightIndex are shared by both
 * adapters' click handlers, and on submit the same six-slot list is rewritten and sent back.
 */
package com.lorrera.bluecollar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CacheUtils;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区选择弹窗
 */
public class HomePageSelectAddressActivity extends BaseActivity {

    private ListView leftListView, rightListView;//两个ListView(省、市)
    private LeftAdapter leftAdapter;//左边适配器
    private RightAdapter rightAdapter;//右边适配器

    /**
     * Keyed by left-list position; each value is a small JSON string holding the province code and
     * name.
     */
    private SparseArray<String> areaMap = new SparseArray<>();//省列表集合
    /**
     * Same keys as areaMap; each value is the province's children array as a JSON string, or a
     * one-element array holding the province itself when it has no children.
     */
    private SparseArray<String> areaChildRenMap = new SparseArray<>();//省的children集合
    private SparseArray<String> cityMap = new SparseArray<>();//市列表集合
    private SparseArray<String> cityChildRenMap = new SparseArray<>();//市的children集合
    /**
     * After loadAllRegionData these point at areaMap and areaChildRenMap, and the adapters read
     * the region data only through them.
     */
    private SparseArray<String> leftMap = new SparseArray<>();//左边ListView的数据
    private SparseArray<String> rightMap = new SparseArray<>();//根据左边下标取出对应的children集合
    /**
     * Children of the selected province, parsed from rightMap. RightAdapter counts and draws rows
     * from it, so it must be set before that adapter is attached.
     */
    private JSONArray rightChildArray = null;
    /**
     * Six slots: left index, right index, display names, comma-joined codes, mode, and province
     * name. The same list is filled from the intent and returned on submit.
     */
    private ArrayList<String> SelectedAddressAndMetroData = new ArrayList<>(); //筛选条件集合

    private TextView tvArea;
    /**
     * Position of the last checked right row, or -1 when none; submit returns 0 in that case.
     */
    private int rightIndex = -1;//记录右边ListView的下标
    /**
     * Code of the checked "all" row. Checking another row unchecks it, and checking an all row
     * clears the others.
     */
    private String lastAll = "";//选完市后，记录"全部"key
    /**
     * Checked codes mapped to the TextView now showing them. A null value means the code was
     * restored but its row has not been drawn yet, and the key count is what the five-item limit
     * checks.
     */
    private HashMap<String, TextView> mapTextView = new HashMap<>();//根据key记录点击过的view
    /**
     * Checked codes mapped to display names. clearAllTextView leaves this map as is, so submit
     * reads names only for keys still in mapTextView.
     */
    private HashMap<String, String> mapCode = new HashMap<>();//根据key记录点击过的名称

    /**
     * Resource names under res/raw without extension; an empty name makes loadAddressCodeJsonFile
     * return null.
     */
    private String municipalitySJFilename = "all_address";
    private String municipalityTJFilename = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_address_conditon);

        // Views must exist before getScreenData, which attaches adapters to both lists.
        initViews();
        getScreenData();
    }

    private void initViews() {
        setStatusBarColor(R.color.white);
        leftListView = (ListView) findViewById(R.id.lv_left);
        rightListView = (ListView) findViewById(R.id.lv_right);
        Button decideTV = (Button) findViewWithClick(R.id.btn_submit, true);//选择完毕
        findViewWithClick(R.id.iv_conditionClose, true);
        tvArea = (TextView) findView(R.id.tv_conditionTitle);
        findView(R.id.view_conditionLine);
        tvArea.setText("地区");
        findViewWithClick(R.id.btn_clear, true);//重置
    }

    /**
     * 获取筛选条件数据
     */
    private void getScreenData() {
        // Each slot is read through AppUtils.getListItem with the default shown, and the six adds
        // always leave exactly six entries.
        ArrayList<String> addressData = getIntent().getStringArrayListExtra("selectedAddressAndMetroData");
        SelectedAddressAndMetroData.clear();
        SelectedAddressAndMetroData.add(0, AppUtils.getListItem(addressData, 0, "0"));//全部地区的结果：左选(左边ListView的下标)
        SelectedAddressAndMetroData.add(1, AppUtils.getListItem(addressData, 1, "0"));//全部地区的结果：右选(右边ListView的下标)
        SelectedAddressAndMetroData.add(2, AppUtils.getListItem(addressData, 2, ""));//全部地区的结果：展示值(要显示的内容)
        SelectedAddressAndMetroData.add(3, AppUtils.getListItem(addressData, 3, ""));//全部地区的结果：接口值(地区code)
        SelectedAddressAndMetroData.add(4, AppUtils.getListItem(addressData, 4, "1"));//父界面传递过来的参数："2"时每次点击切换选中状态
        SelectedAddressAndMetroData.add(5, AppUtils.getListItem(addressData, 5, ""));//全部地区的结果：一级内容

        // Loading comes first because it fills leftMap and rightMap and restores the checked codes
        // that updateProvince's lists then draw.
        loadAllRegionData();
        updateProvince();
    }

    /*
    设置ListView的位置
     */
    private void updateProvince() {
        if (leftAdapter == null) {
            leftAdapter = new LeftAdapter(this);
            leftListView.setAdapter(leftAdapter);
        }

        // Slot 0 defaults to "0", so this branch runs unless the caller passed an empty string
        // there. For example, slot 0 "3" highlights the fourth province and shows its children.
        if (SelectedAddressAndMetroData.size() > 0 && !TextUtils.isEmpty(SelectedAddressAndMetroData.get(0))) {
            try {
                String leftStr = SelectedAddressAndMetroData.get(0);
                // A non-numeric slot makes Integer.valueOf throw, and the catch below then leaves
                // the lists only partly set up.
                int leftIndex = TextUtils.isEmpty(leftStr) ? 0 : Integer.valueOf(leftStr);
                final int index = leftIndex;
                leftListView.setVisibility(View.VISIBLE);
                leftAdapter.setSelectedPosition(leftIndex);

                //滚动到选中的那个item
                leftListView.post(new Runnable() {
                    @Override
                    public void run() {
                        leftListView.setSelection(index);
                    }
                });
                leftAdapter.notifyDataSetChanged();

                // Children are loaded before the adapter is created, because getCount reads
                // rightChildArray.
                rightChildArray = new JSONArray(rightMap.get(leftIndex));
                if (rightAdapter == null) {
                    rightAdapter = new RightAdapter(this);
                    rightListView.setAdapter(rightAdapter);
                }
                rightListView.setVisibility(View.VISIBLE);
                String rightStr = SelectedAddressAndMetroData.get(1);
                int rightIndexTmp = TextUtils.isEmpty(rightStr) ? 0 : Integer.valueOf(rightStr);
                final int rightIndex = rightIndexTmp;
                rightListView.post(new Runnable() {
                    @Override
                    public void run() {
                        rightListView.setSelection(rightIndex);
                    }
                });

                rightAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        } else {
            // Empty left slot: provinces are shown with none highlighted, and the right list stays
            // hidden until one is tapped.
            leftListView.setVisibility(View.VISIBLE);
            rightListView.setVisibility(View.INVISIBLE);
            leftListView.post(new Runnable() {
                @Override
                public void run() {
                    leftListView.requestFocusFromTouch();
                    leftListView.setSelection(0);
                }
            });
            leftAdapter.setSelectedPosition(-1);
            leftAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_conditionClose:
                finish();
                break;
            case R.id.btn_submit:
                if (mapTextView.size() == 0) {
                    leftAdapter.setSelectedPosition(0);
                }

                /*
                整理选择的结果
                 */
                String keyArea = "", nameArea = "";
                // Keys and names are appended in the same keySet order, so the two comma lists
                // line up when every name is present. For example, codes a and b with names A and
                // B give "a,b" and "A,B", in HashMap order.
                for (String keyTmp : mapTextView.keySet()) {
                    String nameTmp = mapCode.get(keyTmp);
                    if (!TextUtils.isEmpty(keyTmp)) {
                        keyArea += keyTmp + ",";
                    }
                    if (!TextUtils.isEmpty(nameTmp)) {
                        nameArea += nameTmp + ",";
                    }
                }
                // Drops the trailing comma left by the loop.
                if (!TextUtils.isEmpty(keyArea)) {
                    keyArea = keyArea.substring(0, keyArea.length() - 1);
                }
                if (!TextUtils.isEmpty(nameArea)) {
                    nameArea = nameArea.substring(0, nameArea.length() - 1);
                }
                // With no codes or no names the list is emptied, so the caller receives an empty
                // list instead of six slots.
                if (TextUtils.isEmpty(nameArea) || TextUtils.isEmpty(keyArea)) {
                    SelectedAddressAndMetroData.clear();
                } else {
                    SelectedAddressAndMetroData.set(0, String.valueOf(leftAdapter.getSelectedPosition()));
                    SelectedAddressAndMetroData.set(1, String.valueOf(rightIndex == -1 ? 0 : rightIndex));
                    SelectedAddressAndMetroData.set(2, nameArea);
                    SelectedAddressAndMetroData.set(3, keyArea);
                    try {
                        // Slot 5 gets the selected province's name from its areaMap entry; if
                        // parsing fails, the slot keeps its incoming value.
                        String tmp = areaMap.get(leftAdapter.selectedPosition);
                        JSONObject obj = new JSONObject(tmp);
                        SelectedAddressAndMetroData.set(5, obj.optString("name"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /*
                返回数据给父界面
                 */
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selectedAddressAndMetroData", SelectedAddressAndMetroData);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_clear:
                // Reset returns to the first province, which unchecks everything; the first right
                // row is then checked again when it redraws.
                selectProvince(0);
                leftListView.smoothScrollToPosition(0);
                break;
            default:
                break;
        }
    }

    /*
    加载所有地区数据
     */
    private void loadAllRegionData() {
        try {
            // The maps are fields of this screen, so parsing happens only while they are still
            // empty.
            if (areaMap.size() == 0 || areaChildRenMap.size() == 0) {
                fillSplitAddress(loadAddressCodeJsonFile(municipalitySJFilename), true);
            }
            if (cityMap.size() == 0 && cityChildRenMap.size() == 0) {
                fillSplitAddress(loadAddressCodeJsonFile(municipalityTJFilename), false);
            }

            leftMap = areaMap;
            rightMap = areaChildRenMap;

            // Runs after filling so that slot 3's codes are restored as checked keys before the
            // right list first draws.
            parseLastSelected();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /*
    加载地区数据后，解析全部地区选择的结果
     */
    private void parseLastSelected() {
        try {
            // Restored codes get a null view until RightAdapter.getView draws their row, and they
            // already count toward the five-item limit.
            mapTextView.clear();
            mapCode.clear();
            rightIndex = -1;
            if (SelectedAddressAndMetroData.size() > 0) {
                String code = SelectedAddressAndMetroData.get(3);
                if (!TextUtils.isEmpty(code)) {
                    String[] tmp = code.split(",");
                    for (int j = 0; j < tmp.length; j++) {
                        mapTextView.put(tmp[j], null);
                    }
                }

                // Restoring rightIndex from slot 1 lets an unchanged submit return the same right
                // index.
                if (!TextUtils.isEmpty(SelectedAddressAndMetroData.get(1))) {
                    rightIndex = Integer.valueOf(SelectedAddressAndMetroData.get(1));
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /*
    重设所有点击过的View
     */
    private void clearAllTextView() {
        // Draws each recorded row unchecked, then drops every key; mapCode is left untouched.
        if (mapTextView != null && mapTextView.size() != 0) {
            for (String key : mapTextView.keySet()) {
                TextView view = mapTextView.get(key);
                setItemChecked(view, false);
            }
            mapTextView.clear();
        }
    }

    /**
     * Reads res/raw/<fileName> as text and returns its top-level "data" array. Returns null for an
     * empty name, empty text, a missing "data" array, or any exception while reading or parsing.
     */
    private JSONArray loadAddressCodeJsonFile(String fileName) {
        try {
            if (!TextUtils.isEmpty(fileName)) {
                int res = getResources().getIdentifier(fileName, "raw", getPackageName());
                String txt = CacheUtils.readStream(getResources().openRawResource(res));
                if (!TextUtils.isEmpty(txt)) {
                    JSONObject obj = new JSONObject(txt);
                    return obj.optJSONArray("data");
                }
            }

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return null;
    }

    private void setItemChecked(TextView view, boolean isChecked) {
        if (view == null) {
            return;
        }
        // Checked rows show the choose icon at the right end in the base colour; unchecked rows
        // drop the icon and use the dark text colour.
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, isChecked ? R.mipmap.search_choose_icon : 0, 0);
        view.setTextColor(ContextCompat.getColor(this, isChecked ? R.color.base_color : R.color.color_222222));
    }

    /*
    通过Code取消选中
     */
    private void uncheckItem(String key) {
        // A code restored with a null view is not removed here, since it has no row to redraw yet.
        TextView tvChange = mapTextView.get(key);
        if (tvChange != null) {
            setItemChecked(tvChange, false);
            mapTextView.remove(key);
            mapCode.remove(key);
        }
    }

    /*
    选择左边 省或直辖市
     */
    private void selectProvince(int position) {
        try {
            // Switching province starts a fresh selection, so earlier checks are dropped and only
            // this province's rows are recorded afterwards.
            clearAllTextView();

            leftAdapter.setSelectedPosition(position);
            leftAdapter.notifyDataSetChanged();

            rightListView.setVisibility(View.VISIBLE);

            rightChildArray = new JSONArray(rightMap.get(position));
            if (rightAdapter == null) {
                rightAdapter = new RightAdapter(this);
                rightListView.setAdapter(rightAdapter);
            }
            // Clears any forced row. Because mapTextView is now empty, autoCheckFirst checks row 0
            // on the next draw.
            rightAdapter.selectedPosition = -1;
            rightAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    填充所有 省和市的集合
     */
    private void fillSplitAddress(JSONArray provinceArray, boolean isProvince) {
        try {
            // Provinces go into areaMap with keys continuing after existing entries (addTemp);
            // cities go into cityMap starting from key 0.
            SparseArray<String> listMap = isProvince ? areaMap : cityMap;
            SparseArray<String> childrenMap = isProvince ? areaChildRenMap : cityChildRenMap;
            if (provinceArray.length() > 0) {
                int addTemp = listMap.size();
                for (int i = 0; i < provinceArray.length(); i++) {
                    JSONObject object = provinceArray.optJSONObject(i);
                    // The entry is built as single-quoted JSON text, which org.json's parser
                    // accepts; the adapters and submit read it back with new JSONObject.
                    String listItem = "{'code':'" + object.optString("code") + "','name':'" + object.opt("name") + "'}";
                    listMap.put(isProvince ? i + addTemp : i, listItem);
                    JSONArray childrenArray = object.optJSONArray("children");
                    // A province without children gets itself as its only child, so the right list
                    // has a row to check. For example, a single-level region shows its own name
                    // once.
                    if (childrenArray.length() > 0) {
                        childrenMap.put(isProvince ? i + addTemp : i, childrenArray.toString());
                    } else {
                        JSONArray tmpArray = new JSONArray();
                        tmpArray.put(0, new JSONObject(listItem));
                        childrenMap.put(isProvince ? i + addTemp : i, tmpArray.toString());
                    }

                    // When the incoming selection is exactly one code that matches a child flagged
                    // all=1, that code becomes lastAll, so picking a specific child later unchecks
                    // it. For example, slot 3 "X" with a child {code X, all 1} sets lastAll to
                    // "X".
                    if (SelectedAddressAndMetroData.size() > 0) {
                        String tmp = SelectedAddressAndMetroData.get(3);
                        if (!TextUtils.isEmpty(tmp)) {
                            String[] keyAreas = tmp.split(",");
                            if (childrenArray.length() > 0 && keyAreas.length == 1) {
                                for (int j = 0; j < childrenArray.length(); j++) {
                                    JSONObject rightObj = childrenArray.optJSONObject(j);
                                    int isAll = rightObj.optInt("all");
                                    String key = rightObj.optString("code");
                                    if (isAll == 1 && key.equals(keyAreas[0])) {
                                        lastAll = key;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    /**
     * Draws leftMap's province names, highlights the row at selectedPosition, and calls
     * selectProvince when any row is tapped.
     */
    class LeftAdapter extends BaseAdapter {

        private Context context;
        /**
         * -1 means no province is highlighted.
         */
        private int selectedPosition = -1;

        public LeftAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return leftMap.size();
        }

        @Override
        public Object getItem(int i) {
            return leftMap.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            try {
                // Each draw parses the stored JSON string; if parsing fails, binding is skipped
                // and the incoming view is returned unchanged.
                JSONObject object = new JSONObject(leftMap.get(position));
                final LeftHolder holder;
                if (view == null) {
                    holder = new LeftHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.dialog_scroll_left_item, null);
                    holder.layout = view.findViewById(R.id.rl_left);
                    holder.textView = view.findViewById(R.id.tv_left);
                    holder.imageView = view.findViewById(R.id.iv_left);
                    view.setTag(holder);
                } else {
                    holder = (LeftHolder) view.getTag();
                }
                // Both branches set all three views because recycled rows keep the look of the row
                // they last showed.
                if (selectedPosition == position) {
                    holder.layout.setBackgroundColor(ContextCompat.getColor(HomePageSelectAddressActivity.this, R.color.white));
                    holder.textView.setTextColor(ContextCompat.getColor(HomePageSelectAddressActivity.this, R.color.base_color));
                    holder.imageView.setImageResource(R.mipmap.right_arrow_selected_icon);
                } else {
                    holder.layout.setBackgroundColor(ContextCompat.getColor(HomePageSelectAddressActivity.this, R.color.color_f8f8f8));
                    holder.textView.setTextColor(ContextCompat.getColor(HomePageSelectAddressActivity.this, R.color.color_666666));
                    holder.imageView.setImageResource(R.mipmap.home_list_back_icon);
                }
                String provinceName = object.optString("name");
                holder.textView.setText(provinceName);

                // The listener is set again on every bind so that it captures this row's position.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectProvince(position);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        class LeftHolder {
            RelativeLayout layout;
            TextView textView;
            ImageView imageView;
        }
    }

    /**
     * Draws rightChildArray's entries and handles checking. What is checked lives in the
     * activity's mapTextView and mapCode, not in this adapter, so each redraw reapplies it from
     * those maps.
     */
    class RightAdapter extends BaseAdapter {

        private Context context;

        public RightAdapter(Context context) {
            this.context = context;
        }

        /**
         * Row forced checked by setSelectedPosition, or -1 for none; checkItem and selectProvince
         * reset it.
         */
        private int selectedPosition = -1;

        /**
         * Redraws at once so that getView records and checks the forced row.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rightChildArray.length();
        }

        @Override
        public Object getItem(int i) {
            try {
                return rightChildArray.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            try {
                final RightHolder holder;
                if (view == null) {
                    holder = new RightHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.dialog_scroll_right_item, null);
                    holder.textView = view.findViewById(R.id.tv_right);
                    view.setTag(holder);
                } else {
                    holder = (RightHolder) view.getTag();
                }

                JSONObject jsonObject = rightChildArray.optJSONObject(position);
                final String name = jsonObject.optString("name");
                final String key = jsonObject.optString("code");
                // The "all" field is compared as the text "1".
                final boolean isAll = TextUtils.equals("1", jsonObject.optString("all"));
                // A row forced by setSelectedPosition is checked and recorded on each redraw until
                // another row is checked or the province changes, and it becomes lastAll.
                if (selectedPosition == position) {
                    mapTextView.put(key, holder.textView);
                    mapCode.put(key, name);
                    setItemChecked(holder.textView, true);
                    lastAll = key;
                } else {
                    // Unchecks first so a recycled view does not keep another row's check.
                    setItemChecked(holder.textView, false);
                }
                // Recycled TextViews move between rows, so each draw rebinds a checked code to the
                // view now showing it. After scrolling, for example, the code's entry points at
                // this row's view instead of the old one.
                for (String keyTmp : mapTextView.keySet()) {
                    if (keyTmp.equals(key)) {
                        mapTextView.put(keyTmp, holder.textView);
                        mapCode.put(keyTmp, name);
                        setItemChecked(holder.textView, true);
                        break;
                    }
                }

                holder.textView.setText(name);

                // Runs last so a list with nothing recorded checks its first row.
                autoCheckFirst(position, holder.textView, key, name);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Mode "2" toggles each tapped row, applies no all-row or exclusive
                        // handling, and caps the selection at five.
                        if ("2".equals(SelectedAddressAndMetroData.get(4))) {//点击切换选中状态
                            TextView textView = mapTextView.get(key);
                            if (textView != null) {//已经点击过
                                setItemChecked(textView, false);
                                mapTextView.remove(key);
                                mapCode.remove(key);
                            } else {
                                if (mapTextView.size() == 5) {
                                    ToastUtils.showShortToast("最多选择五个");
                                } else {
                                    checkItem(holder.textView, name, position, key, true);
                                }
                            }
                        } else {
                            // Codes starting with "s" are exclusive: picking one clears all the
                            // others.
                            boolean isBoth = !TextUtils.isEmpty(key) && key.startsWith("s") ? true : false;//code以"s"开头
                            if (isBoth) {//重复点击无效，否则把其他的取消掉只选这个
                                final String temp = AppUtils.getMapValue(mapCode, key);
                                // temp is the name mapCode holds for this code; if it equals this
                                // row's name, the code is already chosen and the tap does nothing.
                                if (!temp.equals(name)) {
                                    mapCode.clear();//清空所有已经点击过的
                                    for (String keyTmp : mapTextView.keySet()) {
                                        TextView itemTextView = mapTextView.get(keyTmp);
                                        setItemChecked(itemTextView, false);
                                    }
                                    mapTextView.clear();
                                    checkItem(holder.textView, name, position, key, true);
                                }
                            } else {
                                // In normal mode, an all row clears the others. Any other row
                                // first unchecks the recorded all row, then is added unless five
                                // are already checked.
                                if (!mapTextView.containsKey(key)) {
                                    if (isAll) {
                                        clearAllTextView();
                                        lastAll = key;
                                    } else if (!TextUtils.isEmpty(lastAll)) {
                                        uncheckItem(lastAll);
                                        lastAll = "";
                                    }

                                    if (mapTextView.size() == 5) {
                                        ToastUtils.showShortToast("最多选择五个");
                                    } else {
                                        checkItem(holder.textView, name, position, key, true);
                                    }
                                } else {//已经点击过了，就取消掉
                                    uncheckItem(key);
                                }

                                // Unchecking the last row forces row 0 back on, so this mode does
                                // not leave the list with nothing checked.
                                if (mapTextView.size() == 0) {
                                    setSelectedPosition(0);
                                }
                            }
                        }


                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /*
        选中某一个
         */
        private void checkItem(TextView view, String name, int position, String key, boolean canDelete) {
            //为true时直接记录该下标，否则只记录最小的下标
            if (!canDelete) {
                // Keeps the smallest position. For example, rightIndex 4 then position 2 gives 2,
                // and a later position 6 leaves it at 2.
                if (rightIndex == -1) {
                    rightIndex = position;
                }
                if (rightIndex > position) {
                    rightIndex = position;
                }
            } else {
                rightIndex = position;
            }
            // A real tap replaces any forced row, so that row stops re-checking itself on redraw.
            selectedPosition = -1;

            mapCode.put(key, name);
            mapTextView.put(key, view);
            setItemChecked(view, true);
        }

        /*
        没有选中项时自动选中第一位
         */
        private void autoCheckFirst(int position, TextView view, String key, String name) {
            // Applies only while nothing is checked; row 0 is then checked and becomes lastAll,
            // whatever its all flag.
            if (mapTextView.size() != 0) {
                return;
            }

            if (position == 0) {
                mapTextView.put(key, view);
                mapCode.put(key, name);
                setItemChecked(view, true);
                lastAll = key;
            }
        }

        class RightHolder {
            TextView textView;
        }
    }

}
