/*
 * Shows a category picker popup around a CategorySelectView. The constructor inflates the layout
 * and seeds the view with the caller's selection string, and setSelectedData can reseed it later.
 * Cancel clears the picked categories but leaves the popup open. Submit joins the selected codes
 * into one string, hands it to the listener and dismisses. showAsDropDown trims the height on
 * newer platforms so the popup covers only the space below its anchor.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;

import org.json.JSONArray;

public class CategoryPopup extends PopupWindow implements View.OnClickListener {

    private CategorySelectView categoryView;
    private Activity activity;
    private OnCategorySubmitListener listener;

    public interface OnCategorySubmitListener {
        void onSubmit(String selectedPositions);
    }

    public CategoryPopup(Activity context, String selectedData, OnCategorySubmitListener listener) {
        this.activity = context;
        this.listener = listener;
        initView(selectedData);
    }

    private void initView(String selectedPositions) {
        View popUpView = LayoutInflater.from(activity).inflate(R.layout.popup_home_page_position, null);
        setContentView(popUpView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The background is a fully transparent color (alpha 0), so no extra fill is drawn behind
        // the layout.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        categoryView = popUpView.findViewById(R.id.csv_selectCategory);
        categoryView.setSelectedData(selectedPositions);

        popUpView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        popUpView.findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    public void setSelectedData(String selectedPositions) {
        categoryView.setSelectedData(selectedPositions);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                categoryView.clearSelection();
                break;
            case R.id.btn_submit:
                if (listener != null) {
                    // The cast fixes which overload of joinSelectedCodes receives the null
                    // argument. The string reaches the listener only when one is set, but the
                    // popup is dismissed in both cases.
                    String selectedPositions = categoryView.joinSelectedCodes((JSONArray) null);
                    listener.onSubmit(selectedPositions);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // From Android 7.0 (N) on, the height runs from the anchor's bottom edge to the bottom of
        // the display. The status bar height is added when the visible frame's bottom differs from
        // the display height. For example, a 2000 px display, an anchor ending at 300 px and a
        // visible frame ending at 1900 give 1700 plus the status bar height. Below N the
        // MATCH_PARENT height from initView is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int i = rect.bottom;
            int statusBarHeight = AppUtils.getStatusBarHeight(activity);
            int navHeight = AppUtils.getDisplayMetrics(activity).heightPixels;
            boolean showNavigation = i != navHeight;
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            height = height + (showNavigation ? statusBarHeight : 0);
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }
}
