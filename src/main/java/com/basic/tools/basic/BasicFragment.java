/*
 * Fragment base that mirrors the activity base: activity results go to the helper from
 * BasicTools.with(this), the helper is released in onDestroy, and status bar styling goes through
 * ImmersionBar bound to this fragment. rootView is a holder for a subclass's inflated layout and
 * is never assigned here. onClick, onMessageEvent and onBusEvent are empty hooks to override.
 */
package com.basic.tools.basic;

import android.content.Intent;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.basic.BasicTools;
import com.basic.PermissionHost;
import com.basic.config.ConfigItem;
import com.basic.utils.map.LocationInfo;
import com.gyf.immersionbar.ImmersionBar;

public abstract class BasicFragment extends Fragment implements View.OnClickListener {

    protected View rootView;

    /**
     * 设置状态栏颜色及字体深浅
     */
    public void setStatusBarStyle(@ColorRes int statusColor, boolean drakFont) {
        initImmersionBar(statusColor, drakFont, false);
    }

    /**
     * 设置状态栏颜色,默认深色(即黑字体)
     */
    public void setStatusBarColor(@ColorRes int statusColor) {
        initImmersionBar(statusColor, true, false);
    }

    public PermissionHost getTools() {
        return BasicTools.with(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results delivered to this fragment arrive here, such as those for requests the
        // fragment started itself.
        getTools().getResultHandler().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        // As in the activity base, the helper is released before super.onDestroy.
        BasicTools.release(this);
        super.onDestroy();
    }

    /**
     * 状态栏初始化
     *
     * @param keyboardEnable 是否关联键盘
     */
    public void initImmersionBar(@ColorRes int statusColor, boolean drakFont, boolean keyboardEnable) {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(drakFont).keyboardEnable(keyboardEnable).statusBarColor(statusColor).init();
    }

    public void onMessageEvent(ConfigItem event) {
    }

    public void onBusEvent(LocationInfo info) {
    }
}
