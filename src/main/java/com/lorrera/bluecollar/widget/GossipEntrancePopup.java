/*
 * Shows a small menu with three entries. Two open GossipMyPostActivity with the extra "whichPage"
 * set to "myPost" or "myJoin", and the third opens GossipReplyMessageListActivity. Each entry
 * dismisses the menu after starting its screen. A tap on the root view outside the entries also
 * dismisses it, and the focusable, outside-touchable settings let a touch outside the window close
 * it as well. showAsDropDown stretches the height to the space below the anchor on newer
 * platforms.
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
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.GossipMyPostActivity;
import com.lorrera.bluecollar.activity.GossipReplyMessageListActivity;
import com.lorrera.bluecollar.utils.AppUtils;

/**
 * 八卦功能入口popup
 */
public class GossipEntrancePopup extends PopupWindow implements View.OnClickListener {

    /**
     * The host activity, used as the context for launching the target screens.
     */
    private Activity activity;

    public GossipEntrancePopup(Activity context) {
        super();
        this.activity = context;
        View popUpView = LayoutInflater.from(context).inflate(R.layout.popup_gossip_enterance, null);
        this.setContentView(popUpView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_00000000)));
        this.update();
        this.setAnimationStyle(R.style.basic_Alert_Dialog);

        TextView tv_myPosteBa = popUpView.findViewById(R.id.tv_myReleaseGossip);
        TextView tv_myGrabBa = popUpView.findViewById(R.id.tv_myJoinGossip);
        TextView tv_myReplyBa = popUpView.findViewById(R.id.tv_myReplayMessage);
        tv_myPosteBa.setOnClickListener(this);
        tv_myGrabBa.setOnClickListener(this);
        tv_myReplyBa.setOnClickListener(this);
        // Taps on the three entries are handled by onClick below. Any other tap on the root view
        // only closes the menu.
        popUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_myReleaseGossip:
                AppUtils.startActivityWithExtra(activity, GossipMyPostActivity.class, "whichPage", "myPost");
                dismiss();
                break;
            case R.id.tv_myJoinGossip:
                AppUtils.startActivityWithExtra(activity, GossipMyPostActivity.class, "whichPage", "myJoin");
                dismiss();
                break;
            case R.id.tv_myReplayMessage:
                AppUtils.startActivity(activity, GossipReplyMessageListActivity.class);
                dismiss();
                break;
        }

    }

    // 解决API >= 24
    @Override
    public void showAsDropDown(View anchor) {
        // Unlike the other popups, no status bar height is added. For example, a 1920 px display
        // with the anchor ending at 200 px gives a height of 1720.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }
}
