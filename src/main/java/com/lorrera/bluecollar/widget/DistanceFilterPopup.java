/*
 * Shows a popup with one row per distance label, and draws the row whose key matches the current
 * selection in the base color. The constructor stores the preselected key, builds the content view
 * and then fills the rows. updateSelection refills them after the caller changes the choice.
 * Tapping a row reports its key through onSelect, without dismissing or re-highlighting. Tapping
 * elsewhere on the root view reports onCancel and dismisses. showAsDropDown sizes the popup to the
 * space below its anchor on newer platforms.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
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

import androidx.core.content.ContextCompat;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;

public class DistanceFilterPopup extends PopupWindow {

    /**
     * Parallel to distanceLabels: row i shows distanceLabels[i] and reports distanceKeys[i]. Both
     * arrays must keep the same length and order.
     */
    private String[] distanceKeys = {"", "s1", "s3", "s5", "s10"};
    private String[] distanceLabels = {"不限", "1公里以内", "3公里以内", "5公里以内", "10公里以内"};
    private LayoutInflater inflater;
    private LinearLayout itemContainer;
    private DistanceSelectListener listener;
    private String selectedKey;
    private Activity activity;

    public interface DistanceSelectListener {
        void onSelect(String key);

        void onCancel();
    }

    public DistanceFilterPopup(Activity context, String preselected, DistanceSelectListener listener) {
        activity = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        selectedKey = preselected;
        initView();
        populateItems();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Same sizing as in the other popups: display height minus the anchor's bottom edge, plus
        // the status bar height when the visible frame's bottom differs from the display height.
        // For example, a 1920 px display with the anchor ending at 400 px gives 1520 before that
        // addition.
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

    private void populateItems() {
        try {
            // Clearing first keeps repeated calls from updateSelection from stacking a second set
            // of rows.
            itemContainer.removeAllViews();
            for (int i = 0; i < distanceLabels.length; i++) {
                // A final copy of the loop index, so each row's click listener reports its own
                // key.
                final int index = i;
                View item = inflater.inflate(R.layout.layout_distance_condition_item, null);
                TextView tv_name = item.findViewById(R.id.tv_name);
                tv_name.setText(distanceLabels[i]);
                // A null or empty selectedKey highlights no row, because a match is tested only
                // for a non-empty key.
                if (!TextUtils.isEmpty(selectedKey) && selectedKey.equals(distanceKeys[i])) {
                    tv_name.setTextColor(ContextCompat.getColor(activity, R.color.base_color));
                } else {
                    tv_name.setTextColor(ContextCompat.getColor(activity, R.color.color_222222));
                }
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onSelect(distanceKeys[index]);
                        }
                    }
                });
                itemContainer.addView(item);
            }
        } catch (Exception e) {
            // A failure while building rows is only logged, and the rows added so far stay in the
            // container.
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    public void updateSelection(String key) {
        selectedKey = key;
        populateItems();
    }

    private void initView() {
        View popUpView = LayoutInflater.from(activity).inflate(R.layout.popup_home_distance_condition, null);
        // Taps that land on a row are handled by that row's own listener. Only taps on the rest of
        // the root view cancel.
        popUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        setContentView(popUpView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The layout's own background gets alpha 110 out of 255, about 43 percent opacity, so it
        // is partly see-through.
        popUpView.getBackground().setAlpha(110);
        itemContainer = popUpView.findViewById(R.id.ll_addItem);
        // The container starts empty; the constructor calls populateItems right after this to fill
        // it.
        itemContainer.removeAllViews();
    }
}
