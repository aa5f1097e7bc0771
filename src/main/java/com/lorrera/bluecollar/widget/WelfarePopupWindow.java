/*
 * Bottom-anchored popup that lists company benefits in a four-column grid under a title, with a
 * close button. Both constructors store the JSON array and build everything immediately in
 * initViews. initViews inflates the layout, configures the popup window, sizes the list by item
 * count and then fills it through bindWelfareItems. showAt displays the finished popup at the
 * bottom of a given parent.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.WelfareListAdapter;
import com.lorrera.bluecollar.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公司福利
 */
public class WelfarePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * May be null or empty, which gives an empty grid at the smallest height.
     */
    private JSONArray welfareArray;
    /**
     * Filled once by bindWelfareItems; entries that are not JSON objects are added as null by
     * optJSONObject.
     */
    private List<JSONObject> welfareItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private String title;
    private Context context;

    public WelfarePopupWindow(Context context, JSONArray welfareArray, String title) {
        super(context);
        this.context = context;
        this.welfareArray = welfareArray;
        // Must be set before initViews, which reads it for the heading.
        this.title = title;

        initViews();
    }

    public WelfarePopupWindow(Context context, JSONArray welfareArray) {
        super(context);
        this.context = context;
        // Title stays null here, so the default heading is shown.
        this.welfareArray = welfareArray;
        initViews();
    }


    /**
     * 刷新福利
     */
    private void bindWelfareItems() {
        if (welfareArray != null && welfareArray.length() != 0) {
            for (int i = 0; i < welfareArray.length(); i++) {
                welfareItems.add(welfareArray.optJSONObject(i));
            }
        }
        // Four columns, matching the four-per-row steps used to size the list in initViews.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.setAdapter(new WelfareListAdapter(R.layout.item_welfare_list, welfareItems));
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.popup_welfare_list, null);
        setContentView(rootView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Together with the transparent background below, lets a touch outside the popup dismiss
        // it.
        this.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.popup_anim_style);

        recyclerView = rootView.findViewById(R.id.rv_popupWelfare);
        TextView titleView = rootView.findViewById(R.id.tv_popupWelfareListTitle);
        RelativeLayout relativeLayout = rootView.findViewById(R.id.rl_popupWelfareList);
        // A null or empty title falls back to the default heading.
        titleView.setText(TextUtils.isEmpty(this.title) ? "公司福利" : this.title);

        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        int welfareNumber = welfareArray == null ? 0 : welfareArray.length();
        // Height grows 100dp per row of four, capped at four rows: 0 to 4 items give 100dp, 6 give
        // 200dp, 13 or more give 400dp.
        if (welfareNumber <= 4) {
            layoutParams.height = AppUtils.dpToPx(100);
        } else if (welfareNumber > 4 && welfareNumber <= 8) {
            layoutParams.height = AppUtils.dpToPx(200);
        } else if (welfareNumber > 8 && welfareNumber <= 12) {
            layoutParams.height = AppUtils.dpToPx(300);
        } else {
            layoutParams.height = AppUtils.dpToPx(400);
        }
        recyclerView.setLayoutParams(layoutParams);

        rootView.findViewById(R.id.tv_popupWelfareListClose).setOnClickListener(this);

        // Runs after recyclerView is found, since it sets that view's layout manager and adapter.
        bindWelfareItems();
    }

    public void showAt(View parent) {
        // Anchored to the parent's window at the bottom with no offset.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is wired to this listener, and it dismisses the popup.
        switch (v.getId()) {
            case R.id.tv_popupWelfareListClose:
                dismiss();
                break;
        }
    }
}
