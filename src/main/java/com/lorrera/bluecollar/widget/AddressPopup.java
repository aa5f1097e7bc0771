/*
 * Full-screen filter popup whose left list holds provinces or cities (type "1") followed by metro
 * lines (type "2"); the right list shows the chosen left item's children, and up to five can be
 * picked. Both lists come from raw JSON resources named by the caller. The selection state is
 * leftIndex, rightIndex and the ordered selectedMap of code to name, which both adapters read when
 * they draw rows. setSelectedAreas restores an earlier result, a left click switches item and
 * clears picks, right clicks toggle codes, and submit builds the six-entry result for the
 * listener.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CacheUtils;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地区/地铁筛选弹窗（HomePageSelectAddressActivity 的弹窗版）：左边省市或地铁线路，右边其下的区域或站点，最多选五个。
 * 回传的集合：0 左边下标，1 右边下标，2 展示值，3 接口值(code)，4 类型("1" 地区，"2" 地铁)，5 左边一级内容
 */
public class AddressPopup extends PopupWindow implements View.OnClickListener {

    public interface OnAreaSelectedListener {
        void onAreaSelected(List<String> selectList);
    }

    private Activity activity;
    private ListView rightListView;
    private LeftAdapter leftAdapter = new LeftAdapter();
    private RightAdapter rightAdapter = new RightAdapter();
    /*左边的数据，每项带 type："1" 地区，"2" 地铁*/
    private List<JSONObject> leftItems = new ArrayList<>();
    /**
     * -1 means no left item is chosen; getChildren then returns an empty array, so the right list
     * is blank.
     */
    private int leftIndex = -1;
    /**
     * Position of the last right row added; it only appears as result entry 1 and is not used when
     * restoring.
     */
    private int rightIndex = 0;
    /*已选中的 code -> 名称，按点击顺序*/
    private LinkedHashMap<String, String> selectedMap = new LinkedHashMap<>();
    private OnAreaSelectedListener listener;

    public AddressPopup(Activity activity, String areaFileName, String metroFileName, List<String> selectedAreas) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_home_address_condition, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((ListView) view.findViewById(R.id.lv_left)).setAdapter(leftAdapter);
        rightListView = view.findViewById(R.id.lv_right);
        rightListView.setAdapter(rightAdapter);
        view.findViewById(R.id.btn_clear).setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        // Areas load before metro lines, so metro lines take the left indexes after all areas; a
        // saved left index relies on this order and on the files' contents.
        loadItems(areaFileName, "1");
        loadItems(metroFileName, "2");
        // Restoring happens in the constructor, before any listener is set.
        setSelectedAreas(selectedAreas);
    }

    public void setOnAreaSelectedListener(OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 恢复上次的选择（0 左边下标，3 code 集合）
     */
    public void setSelectedAreas(List<String> selectedAreas) {
        selectedMap.clear();
        leftIndex = -1;
        // Entries 0 and 3 are both needed; for example {"2","0","n1,n2","c1,c2","1","P"} restores
        // left item 2 with codes c1 and c2.
        if (selectedAreas != null && selectedAreas.size() > 3) {
            try {
                leftIndex = Integer.parseInt(selectedAreas.get(0));
                JSONArray children = getChildren(leftIndex);
                // Codes not found among this item's children are dropped.
                for (String code : selectedAreas.get(3).split(",")) {
                    for (int i = 0; i < children.length(); i++) {
                        if (TextUtils.equals(code, children.optJSONObject(i).optString("code"))) {
                            selectedMap.put(code, children.optJSONObject(i).optString("name"));
                        }
                    }
                }
            } catch (Exception e) {
                // A non-numeric left index falls back to no selection.
                leftIndex = -1;
            }
        }
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
    }

    private void loadItems(String fileName, String type) {
        try {
            int res = activity.getResources().getIdentifier(fileName, "raw", activity.getPackageName());
            // getIdentifier returns 0 for an unknown resource name; that part of the left list is
            // then simply left out.
            if (res == 0) {
                return;
            }
            JSONArray data = new JSONObject(CacheUtils.readStream(activity.getResources().openRawResource(res))).optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                // The type is written into the loaded item itself, so submit can read it back from
                // leftItems.
                item.put("type", type);
                leftItems.add(item);
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * 没有下级的省份以自己作为唯一的可选项
     */
    private JSONArray getChildren(int position) {
        if (position < 0 || position >= leftItems.size()) {
            return new JSONArray();
        }
        JSONObject item = leftItems.get(position);
        JSONArray children = item.optJSONArray("children");
        if (children == null || children.length() == 0) {
            // Choosing such an item selects the left item's own code.
            children = new JSONArray().put(item);
        }
        return children;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                // Clearing keeps the current left item and only removes the picks.
                selectedMap.clear();
                rightAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_submit:
                ArrayList<String> result = new ArrayList<>();
                // The result is filled only when a left item is chosen and at least one code is
                // picked; otherwise entries 2, 3 and 5 are empty and the type is "1".
                boolean selected = leftIndex >= 0 && selectedMap.size() > 0;
                // Math.max turns an unset -1 into 0.
                result.add(String.valueOf(Math.max(leftIndex, 0)));
                result.add(String.valueOf(rightIndex));
                result.add(selected ? TextUtils.join(",", selectedMap.values()) : "");
                result.add(selected ? TextUtils.join(",", selectedMap.keySet()) : "");
                result.add(selected ? leftItems.get(leftIndex).optString("type") : "1");
                result.add(selected ? leftItems.get(leftIndex).optString("name") : "");
                // The popup is dismissed before the listener runs.
                dismiss();
                if (listener != null) {
                    listener.onAreaSelected(result);
                }
                break;
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // 与其他筛选弹窗相同：高度从锚点底部到屏幕底部
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // A visible frame whose bottom differs from the screen height is taken to mean a
            // navigation bar is showing.
            boolean showNavigation = rect.bottom != AppUtils.getDisplayMetrics(activity).heightPixels;
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // For example, a 2000 px screen with the anchor's bottom at 500 gives 1500, plus the
            // status bar height when a navigation bar was detected.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height + (showNavigation ? AppUtils.getStatusBarHeight(activity) : 0));
        }
        // Below Android N the MATCH_PARENT height set in the constructor is kept.
        super.showAsDropDown(anchor);
    }

    private class LeftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return leftItems.size();
        }

        @Override
        public Object getItem(int position) {
            return leftItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.dialog_scroll_left_item, parent, false);
            }
            boolean checked = position == leftIndex;
            view.findViewById(R.id.rl_left).setBackgroundColor(ContextCompat.getColor(activity, checked ? R.color.white : R.color.color_f8f8f8));
            TextView textView = view.findViewById(R.id.tv_left);
            textView.setText(leftItems.get(position).optString("name"));
            textView.setTextColor(ContextCompat.getColor(activity, checked ? R.color.base_color : R.color.color_666666));
            ((ImageView) view.findViewById(R.id.iv_left)).setImageResource(checked ? R.mipmap.right_arrow_selected_icon : R.mipmap.home_list_back_icon);
            view.setOnClickListener(v -> {
                // 换一个省份或线路时清空已选
                if (leftIndex != position) {
                    selectedMap.clear();
                    leftIndex = position;
                    rightIndex = 0;
                }
                notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                rightListView.setSelection(0);
            });
            return view;
        }
    }

    private class RightAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Recomputed on every call, so the right list always follows the current leftIndex.
            return getChildren(leftIndex).length();
        }

        @Override
        public Object getItem(int position) {
            return getChildren(leftIndex).optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.dialog_scroll_right_item, parent, false);
            }
            // The same array is used by this row's click listener for the exclusivity pass below.
            JSONArray children = getChildren(leftIndex);
            JSONObject child = children.optJSONObject(position);
            String code = child.optString("code");
            String name = child.optString("name");
            // A child with "all" set to "1" stands for the whole area.
            boolean isAll = TextUtils.equals("1", child.optString("all"));
            TextView textView = view.findViewById(R.id.tv_right);
            textView.setText(name);
            boolean checked = selectedMap.containsKey(code);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, checked ? R.mipmap.search_choose_icon : 0, 0);
            textView.setTextColor(ContextCompat.getColor(activity, checked ? R.color.base_color : R.color.color_222222));
            view.setOnClickListener(v -> {
                if (selectedMap.containsKey(code)) {
                    selectedMap.remove(code);
                } else {
                    // "全部"与具体区域互斥
                    for (int i = 0; i < children.length(); i++) {
                        JSONObject other = children.optJSONObject(i);
                        if (isAll || TextUtils.equals("1", other.optString("all"))) {
                            selectedMap.remove(other.optString("code"));
                        }
                    }
                    // The limit is checked after that removal, so with five specific picks,
                    // tapping all first clears them and is then accepted.
                    if (selectedMap.size() == 5) {
                        ToastUtils.showShortToast("最多选择五个");
                        return;
                    }
                    selectedMap.put(code, name);
                    // rightIndex changes only when a code is added, not when one is removed.
                    rightIndex = position;
                }
                // Only the right list is redrawn; the left list does not depend on the picks.
                notifyDataSetChanged();
            });
            return view;
        }
    }
}
