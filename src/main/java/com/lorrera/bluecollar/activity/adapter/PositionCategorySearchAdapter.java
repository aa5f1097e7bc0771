/*
 * Lists position categories that match a search keyword, shows each one's parent category name,
 * and lets a tap select a category up to a limit. Characters of a name that also appear anywhere
 * in the keyword are highlighted. The host pushes the results, keyword, and current and maximum
 * selection counts through setData, and keeps the count current with setSelectedCount. A tap
 * either shows a limit toast or calls selectCategory on the activity given to the constructor,
 * which the cast requires to be a PositionCategoryListActivity.
 */
package com.lorrera.bluecollar.activity.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.PositionCategoryListActivity;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *  职位分类搜索适配器
 */

public class PositionCategorySearchAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<JSONObject> items = new ArrayList<JSONObject>();
    private String keyword = "";
    private int selectedCount;
    /**
     * Default cap used until setData supplies one.
     */
    private int maxCount = 5;

    public PositionCategorySearchAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
    }

    /**
     * The list is kept by reference, not copied; keyword must not be null, since getView calls
     * toCharArray on it.
     */
    public void setData(List<JSONObject> items, String keyword, int selectedCount, int maxCount) {
        this.items = items;
        this.keyword = keyword;
        notifyDataSetInvalidated();
        this.selectedCount = selectedCount;
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Any exception while binding is printed and swallowed, so the row is returned as far as
        // it got bound.
        try {
            final JSONObject item = items.get(i);
            PositionSearchViewHolder viewHolder;
            if (view != null) {
                viewHolder = (PositionSearchViewHolder) view.getTag();
            } else {
                viewHolder = new PositionSearchViewHolder();
                view = inflater.inflate(R.layout.item_position_category_search, viewGroup, false);
                viewHolder.valueText = view.findViewById(R.id.tv_searchValue);
                viewHolder.titleText = view.findViewById(R.id.tv_searchTitle);
                view.setTag(viewHolder);
            }
            final String name = item.optString("name");

            // Highlighting is per character and ignores order: a character of the name is colored
            // if it equals any keyword character, e.g. keyword 电工 on name 焊工 colors only 工.
            char[] keywordChar = keyword.toCharArray();
            char[] valueChar = name.toCharArray();
            String str = "";
            for (char value : valueChar) {              //逐字取出value中的值
                String charStr = "" + value;
                boolean containsKeyword = false;        //判断是否匹配，默认匹配值为否
                for (char keyWord : keywordChar) {      //取出keyword的值
                    if (("" + value).equals("" + keyWord)) {
                        containsKeyword = true;
                    }
                }
                if (containsKeyword) {
                    charStr = "<font color='#ff583d'>" + charStr + "</font>";
                }
                str += charStr;
                // setText runs once per character with the growing string, and the last pass
                // leaves the full highlighted name; an empty name skips the loop and leaves the
                // value text unchanged.
                viewHolder.valueText.setText(AppUtils.fromHtml(str));
            }
            /**
             * 设置每组的父节点
             */
            JSONObject parent_data = item.optJSONObject("parent_data");
            // Missing parent_data sets an empty title so a recycled row does not keep a stale
            // parent name.
            viewHolder.titleText.setText(parent_data != null ? parent_data.optString("name") : "");

            view.setOnClickListener(v -> {
                // Only equality with the cap blocks selection, and selectedCount is read at tap
                // time, so setSelectedCount affects rows that are already drawn.
                if (selectedCount == maxCount) {
                    ToastUtils.showToast("最多选" + maxCount + "个岗位", Gravity.CENTER);
                } else {
                    ((PositionCategoryListActivity) activity).selectCategory(name, item.optString("id"));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * 设置选中岗位数量
     */
    public void setSelectedCount(int count) {
        // Sends no refresh; it only changes what later taps compare against maxCount.
        this.selectedCount = count;
    }

    private class PositionSearchViewHolder {
        TextView valueText;     // 搜索内容的子节点值
        TextView titleText;     // 搜索内容的父节点
    }
}
