package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.back.BackPressListener;
import com.lorrera.bluecollar.entity.NetworkBroadcastReceiver;
import com.lorrera.bluecollar.utils.AppConfig;
import com.lorrera.bluecollar.utils.CommonDataManager;
import com.lorrera.bluecollar.utils.ToastUtils;

/**
 * 主页面：底部各 tab（0 首页、1 消息、2 招聘会、3 简历、4 培训、5 我的）、简历完善提示条与未读角标。
 * The static flags are set by other screens and read by the tabs when they resume.
 */
public class MainActivity extends BaseActivity {

    /** 当前存活的主页面，onDestroy 后为 null */
    public static MainActivity currentInstance;
    /** 首页意向职位 tab 需重新加载 */
    public static boolean pendingRefresh;
    /** 首页意向职位 tab 与列表需重新加载 */
    public static boolean shouldRefreshTabs;
    /** 简历提示条：需完善简历 / 需填写工作经历 */
    public static boolean needCompleteResume;
    public static boolean needWorkExperience;
    /** 筛选弹窗打开时，返回键先交给当前页关闭弹窗 */
    public static boolean interceptBack;
    public static boolean isConditionShowing;
    /** 强制更新确认下载时置 2 */
    public static int pendingTabCount;

    /**
     * 再次点击首页 tab 时刷新首页
     */
    public interface HomeRefreshListener {
        void refreshHome();
    }

    private static final int TAB_HOME = 0;
    public static final int TAB_MESSAGE = 1;
    private static final int[] TAB_IDS = {R.id.tv_tabHome, R.id.tv_tabMessage, R.id.tv_tabJobFair,
            R.id.tv_tabResume, R.id.tv_tabStudy, R.id.tv_tabMine};
    /** 提示条打开的完善简历、工作经历页（ResumeWorkExperienceActivity.start 也用 1） */
    private static final int REQUEST_NOTICE = 1;

    private TextView[] tabViews = new TextView[TAB_IDS.length];
    private int currentTab = -1;
    private HomeRefreshListener homeRefreshListener;
    private RelativeLayout noticeLayout;
    private TextView noticeText, messageBadge;
    private View mineBadge;
    private NetworkBroadcastReceiver networkReceiver = new NetworkBroadcastReceiver();
    private long lastBackTime = 0;

    public static boolean isActivityAlive() {
        return currentInstance != null && !currentInstance.isFinishing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
        setContentView(R.layout.activity_main);
        noticeLayout = findViewWithClick(R.id.rl_mainNotice, true);
        noticeText = findView(R.id.tv_mainNotice);
        messageBadge = findView(R.id.tv_messageBadge);
        mineBadge = findView(R.id.view_mineBadge);
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabViews[i] = findViewWithClick(TAB_IDS[i], true);
        }
        switchTab(TAB_HOME);
        handleIntent(getIntent());
        refreshBadge(TAB_MESSAGE);
        CommonDataManager.getInstance().loadCommonData();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * backHomePage (from a job detail) selects the home tab; a NIM notification with no open chat
     * selects the message tab.
     */
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("backHomePage", false)) {
            switchTab(TAB_HOME);
        } else if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            switchTab(TAB_MESSAGE);
        }
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 1:
                return new MessageFragment();
            case 2:
                return new JobFairFragment();
            case 3:
                return ResumeFragment.newInstance(MainActivity.class.getSimpleName());
            case 4:
                return new StudyKillsFragment();
            case 5:
                return new MyCenterFragment();
            default:
                return new HomePageFragment();
        }
    }

    /**
     * Shows the tab's page (created on first use); the other pages are hidden and held at STARTED,
     * so each page's onResume runs when it is shown.
     */
    public void switchTab(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            Fragment fragment = manager.findFragmentByTag("tab" + i);
            if (i == index) {
                if (fragment == null) {
                    transaction.add(R.id.fl_mainContent, createTab(i), "tab" + i);
                } else {
                    transaction.show(fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
                }
            } else if (fragment != null) {
                transaction.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }
            tabViews[i].setSelected(i == index);
            tabViews[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.base_color : R.color.color_666666));
        }
        transaction.commitAllowingStateLoss();
        currentTab = index;
    }

    public void setHomeRefreshListener(HomeRefreshListener listener) {
        this.homeRefreshListener = listener;
    }

    /**
     * 1：消息 tab 的未读数（聊天 + 系统消息）；3：八卦未读回复，显示在“我的”tab（八卦入口所在页）。
     */
    public void refreshBadge(int which) {
        if (which == TAB_MESSAGE) {
            int count = AppConfig.mainTabIndex + AppConfig.mainTabSubIndex;
            messageBadge.setText(count > 99 ? "99+" : String.valueOf(count));
            messageBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        } else {
            boolean unread = GossipFragment.unreadMessageCount > 0 || GossipFragment.mainUnreadFlag > 0;
            mineBadge.setVisibility(unread ? View.VISIBLE : View.GONE);
        }
    }

    public void setNoticeText(String text) {
        noticeText.setText(text);
    }

    public void updateNoticeVisibility() {
        noticeLayout.setVisibility(needCompleteResume || needWorkExperience ? View.VISIBLE : View.GONE);
    }

    /**
     * 打开登录页，登录结果回到 from 的 onActivityResult(requestCode)
     */
    public static void navigateToLogin(android.app.Activity from, int requestCode) {
        LoginActivity.launchForResult(from, new Intent(from, LoginActivity.class), requestCode);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.rl_mainNotice) {
            if (needCompleteResume) {
                Intent intent = new Intent(this, CompleteResumeActivity.class);
                intent.putExtra("fromWhichPage", MainActivity.class.getSimpleName());
                startActivityForResult(intent, REQUEST_NOTICE);
            } else {
                ResumeWorkExperienceActivity.start(this);
            }
            return;
        }
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (id == TAB_IDS[i]) {
                // A second tap on the home tab refreshes the home page.
                if (i == TAB_HOME && currentTab == TAB_HOME && homeRefreshListener != null) {
                    homeRefreshListener.refreshHome();
                } else {
                    switchTab(i);
                }
            }
        }
    }

    /**
     * Results of requests started with this activity (e.g. job details from the home list, 273) go
     * on to its pages.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * An open filter popup takes the first back press; otherwise a second press within 2 s moves
     * the app to the background.
     */
    @Override
    public void onBackPressed() {
        if (interceptBack || isConditionShowing) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("tab" + currentTab);
            if (fragment instanceof BackPressListener) {
                ((BackPressListener) fragment).onBackPressed();
            }
            interceptBack = false;
            isConditionShowing = false;
            return;
        }
        if (System.currentTimeMillis() - lastBackTime < 2000) {
            lastBackTime = 0;
            moveTaskToBack(true);
        } else {
            lastBackTime = System.currentTimeMillis();
            ToastUtils.showShortToast("再按一次退出" + getString(R.string.app_name));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
    }
}
