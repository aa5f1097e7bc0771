/*
 * Base for the app's screens: it wires the shared title bar, a loading/failure overlay and a
 * loading dialog, and holds the paging fields subclasses use for list requests. A subclass calls
 * setContentView, then initTitleBar, initLoadingViews and initLoadFailViews, which look up the
 * views once; most setters quietly do nothing until then. Clicks on the back icon, right title and
 * failure text come back to this activity's onClick, which routes them to the onBackClick,
 * onRightClick and onRetry hooks that subclasses override. The overlay is driven by state codes:
 * 2311 loading, 2313 failure, and any other value hides both.
 */
package com.lorrera.bluecollar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.basic.tools.basic.BasicActivity;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.widget.CommonHintDialog;
import com.lorrera.bluecollar.widget.LoadingDialog;

public class BaseActivity extends BasicActivity
{

    private LoadingDialog loadingDialog = null; //封装的加载对话框
    private RelativeLayout titleBar;
    protected TextView titleView, rightTitleView;
    private ImageView backIcon;
    private RelativeLayout loadFailLayout;
    private RelativeLayout loadingLayout;
    private ImageView loadingIcon;
    private TextView loadFailView, loadingText;
    private View titleLine;

    public InputMethodManager inputMethodManager = null; //输入管理器

    /**
     * Paging state shared with subclasses: pageSize and pageNo are sent with list requests, and
     * updateFlag holds the server time from the first page.
     */
    public int pageSize = 10; //每页加载数量
    public int pageNo = 1; //当前加载页数
    public String updateFlag = ""; //刷新时间标记

    /**
     * 设置标题文字
     *
     * @param title
     */
    protected void setTitleText(String title)
    {
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }

    protected void setRightTitleText(String title)
    {
        if (rightTitleView != null)
        {
            rightTitleView.setText(title);
        }
    }

    /**
     * 设置右侧标题文字颜色
     *
     * @param title 颜色资源
     */
    protected void setRightTitleColor( int title)
    {
        if (rightTitleView != null)
        {
            rightTitleView.setTextColor(getResources().getColor(title));
        }
    }

    /**
     * 设置标题是否可见
     *
     * @param visibility
     */
    public void setTitleVisible(boolean visibility)
    {
        if (titleView != null)
        {
            titleView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置标题栏底部的分割线
     *
     * @param visible
     */
    public void setTitleLineVisible(boolean visible)
    {
        if (titleLine != null)
        {
            titleLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setBackIconVisible(boolean visible)
    {
        if (backIcon != null)
        {
            backIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setRightTitleVisible(boolean visible)
    {
        if (rightTitleView != null)
        {
            rightTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setRightTitle(boolean visible, String title)
    {
        if (rightTitleView != null)
        {
            rightTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
            rightTitleView.setText(title);
        }
    }

    /**
     * Unlike the other setters this has no null check, so it needs initTitleBar to have found the
     * right title view first.
     */
    protected void setRightTitleSize(float size)
    {
        rightTitleView.setTextSize(size);
    }

    /**
     * 装载布局后调用，标题栏的控件初始化
     */
    public void initTitleBar()
    {
        try
        {
            // Runs only once because titleBar is set first; if a later lookup throws, the
            // remaining fields stay null and a second call won't retry them.
            if (titleBar == null)
            {
                titleBar = findView(R.id.rl_title);
                titleView = findView(R.id.tv_titleBarName);

                // Registers this activity as the click listener so taps reach onClick and then
                // onRightClick; the right title starts hidden until a subclass shows it.
                rightTitleView = findViewWithClick(R.id.tv_titleBarRight, true);
                rightTitleView.setVisibility(View.GONE);

                titleLine = findView(R.id.view_titleBottomLine);
                titleLine.setVisibility(View.VISIBLE);

                backIcon = findViewWithClick(R.id.iv_back, true);
            }
        }
        catch (Exception e)
        {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    public void initLoadingViews()
    {
        try
        {
            // Guarded by loadingLayout, so repeat calls do nothing.
            if (loadingLayout == null)
            {
                loadingLayout = findView(R.id.rl_loadingProgress);
                loadingIcon = findView(R.id.iv_loadingProgress);
                loadingText = findView(R.id.tv_loadingText);
            }
        }
        catch (Exception e)
        {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * 装载布局后调用，加载失败视图的初始化
     */
    public void initLoadFailViews()
    {
        try
        {
            if (loadFailView == null)
            {
                loadFailView = findView(R.id.tv_LoadingFail);
                loadFailLayout = findView(R.id.rl_LoadingFail);
                // The failure text is the retry button: its click is routed to onRetry.
                loadFailView.setOnClickListener(this);
            }
        }
        catch (Exception e)
        {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * Calls initTitleBar itself, then restyles every title-bar view, so each of them must exist in
     * the layout.
     */
    public void styleTitleBar() {
        initTitleBar();
        titleBar.setBackgroundColor(getResources().getColor(R.color.base_color));
        titleLine.setVisibility(View.GONE);
        backIcon.setImageResource(R.mipmap.home_white_icon);
        rightTitleView.setTextColor(getResources().getColor(R.color.white));
        titleView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 重新加载数据，要重写
     */
    public void onRetry()
    {
    }

    /**
     * 点击标题栏左上角键
     */
    public void onBackClick()
    {

    }

    /**
     * 点击标题栏右上角键
     */
    public void onRightClick()
    {

    }

    /**
     * 进度条开启或关闭
     *
     * @param animationDrawable
     * @param needStart
     */
    public void toggleAnimation(ImageView animationDrawable, boolean needStart)
    {
        if (animationDrawable != null)
        {
            // The icon's drawable is cast to AnimationDrawable; any other drawable type throws
            // here, which showStateWithIcon's catch absorbs.
            AnimationDrawable drawable = (AnimationDrawable) animationDrawable.getDrawable();
            if (drawable != null)
            {
                if (needStart)
                {
                    drawable.start();
                }
                else
                {
                    drawable.stop();
                }
            }
        }
    }

    /**
     * 显示加载状态
     *
     * @param whichState
     * @param message    文本：为空时显示默认文本
     */
    public void showState(int whichState, String message)
    {
        // Both showState and showStateOnly route through the possibly overridden showState, so
        // subclass overrides see every state change.
        showStateWithIcon(whichState, message, -1);
    }



    public void showStateWithIcon(int whichState, String message, int imgId)
    {
        try
        {
            // Nothing happens until both initLoadingViews and initLoadFailViews have run.
            if (loadingLayout != null && loadFailView != null)
            {
                // 2311 shows the loading layout and starts its animation; 2313 shows the failure
                // layout; any other code, such as 2312, hides both.
                loadingLayout.setVisibility(whichState == 2311 ? View.VISIBLE : View.GONE);
                toggleAnimation(loadingIcon, whichState == 2311);

                loadFailLayout.setVisibility(whichState == 2313 ? View.VISIBLE : View.GONE);
                // The same message is written to both texts; an empty message falls back to "暂无数据"
                // for failure and "努力加载中..." for loading.
                loadFailView.setText(TextUtils.isEmpty(message) ? "暂无数据" : message);

                loadingText.setText(TextUtils.isEmpty(message) ? "努力加载中..." : message);

                // -1 keeps whatever top drawable the failure text already has.
                if (imgId != -1)
                {
                    loadFailView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, imgId, 0, 0);
                }
            }
        }
        catch (Exception e)
        {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    public void showStateOnly(int whichState)
    {
        showState(whichState, "");
    }


    /**
     * 根据ID查找视图
     *
     * @param id 视图ID
     * @param <T> 视图的类型
     * @return 具体的视图
     */
    public <T extends View> T findView(int id) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) findViewById(id);
    }


    /**
     * 为内部控件设置监听器
     *
     * @param id 控件ID
     * @param hasClick 是否需要设置监听器
     * @param <T> 控件的具体类型
     * @return 返回该控件
     */
    public <T extends View> T findViewWithClick(int id, boolean hasClick) {
        // Returns null rather than throwing when the lookup fails; a missing id also yields null
        // with no listener set.
        try {
            View view = findView(id);
            if (hasClick && view != null) {
                view.setOnClickListener(this);
            }
            return (T) view;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 设置标题栏颜色
     *
     * @param color 颜色资源文件
     */
    public void setTitleBarColor(int color)
    {
        if (titleBar != null)
        {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, color));
        }
    }

    public void showLoadingDialog(String message) {
        // The message is passed only when the dialog is created, so showing an existing dialog
        // again keeps its earlier text.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, message);
            loadingDialog.setCanceledOnTouchOutside(false);

            loadingDialog.show();
        } else {
            loadingDialog.show();
        }
    }

    public void setLoadingDialogResult(String result, boolean success, boolean fromNet) {
        if (loadingDialog != null) {
            // Cleared after dismissing so the next showLoadingDialog builds a new dialog.
            loadingDialog.dismissWithResult(result, success, fromNet);
            loadingDialog = null;
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    public TextView getRightTitleView() {
        return rightTitleView;
    }

    /**
     * A no-op if onCreate has not yet obtained the input manager.
     */
    public void hideSoftInput() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * A CommonHintDialog built with its extra true flag that can't be closed by touching outside
     * it.
     */
    public void showMessageDialog(String content) {
        Dialog dialog = new CommonHintDialog(this, content, true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Routes the shared title-bar and failure-view clicks to the overridable hooks; subclasses
     * call super first so this dispatch still runs.
     */
    @Override
    public void onClick(View v) {

        super.onClick(v);
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackClick();
        } else if (id == R.id.tv_LoadingFail) {
            onRetry();
        } else if (id == R.id.tv_titleBarRight) {
            onRightClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // When the activity is being recreated from saved state, the app restarts at
        // WelcomeActivity with CLEAR_TOP and this activity finishes; there is no return, so the
        // rest of this onCreate and the subclass's onCreate still run.
        if (null != savedInstanceState)
        {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        //隐藏标题栏
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

          super.onCreate(savedInstanceState);

        // Needed by hideSoftInput, which does nothing while this is null.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //设置状态栏颜色
        setStatusBarColor(R.color.white);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    }

    @Override
    protected void onPause()
    {
        // Dismissed before pausing, so a loading dialog never outlives a paused screen and the
        // next showLoadingDialog creates a new one.
        dismissLoadingDialog();

        super.onPause();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
