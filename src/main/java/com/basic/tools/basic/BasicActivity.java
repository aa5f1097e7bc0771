/*
 * Abstract activity base that hides the support action bar before creation, forwards every
 * activity result to the helper returned by BasicTools.with(this), and releases that helper when
 * destroyed. findView looks up a view and can make this activity its click listener, so subclasses
 * handle taps by overriding onClick. Status bar colour and font shade both go through
 * initImmersionBar, which sets ImmersionBar to fit system windows. onMessageEvent and onBusEvent
 * are empty hooks for subclasses to override.
 */
package com.basic.tools.basic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.basic.BasicTools;
import com.basic.PermissionHost;
import com.basic.config.ConfigItem;
import com.basic.utils.map.LocationInfo;
import com.gyf.immersionbar.ImmersionBar;

public abstract class BasicActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Returns null when the id is not in the content view; the cast is unchecked, so a wrong T
     * only fails where the caller assigns the result.
     */
    public <T extends View> T findView(int id, boolean bindClick) {
        View view = findViewById(id);
        if (view != null && bindClick) {
            view.setOnClickListener(this);
        }
        return (T) view;
    }

    /**
     * 查找view, 并向工具登记其id
     */
    public <T extends View> T findViewTracked(int id, boolean bindClick) {
        // The id is registered before the lookup, so it is recorded even when findView returns
        // null.
        getTools().registerViewIds(new int[]{id});
        return findView(id, bindClick);
    }

    @Override
    public void onClick(View v) {
    }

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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unfiltered to the tools' result handler, after the framework
        // has handled it.
        getTools().getResultHandler().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate; getSupportActionBar returns null when the theme has no
        // action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The helper is released before the framework teardown runs.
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
