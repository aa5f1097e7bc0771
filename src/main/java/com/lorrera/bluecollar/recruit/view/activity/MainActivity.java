/*
 * Main screen hosting five fragment tabs behind four bottom buttons; the resume tab can open on a
 * job passed in the intent. onCreate builds the tabs and then starts login when no token is
 * stored. Pressing the back key twice within two seconds moves the task to the background instead
 * of closing it.
 */
package com.lorrera.bluecollar.recruit.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTabHost;

import com.basic.util.ToastUtils;
import com.lorrera.bluecollar.recruit.R;
import com.lorrera.bluecollar.recruit.utils.LoginTokenStore;
import com.lorrera.bluecollar.recruit.utils.login.LoginLauncher;
import com.lorrera.bluecollar.recruit.view.base.BaseActivity;
import com.lorrera.bluecollar.recruit.view.fragment.HomePageFragment;
import com.lorrera.bluecollar.recruit.view.fragment.MessageFragment;
import com.lorrera.bluecollar.recruit.view.fragment.MyCenterFragment;
import com.lorrera.bluecollar.recruit.view.fragment.PositionFragment;
import com.lorrera.bluecollar.recruit.view.fragment.ResumeFragment;

public class MainActivity extends BaseActivity {
    /**
     * Back presses counted toward the two-second exit check in onKeyUp, with the time of the press
     * that started the count.
     */
    private int backPressCount = 0;
    private long lastBackPressTime = 0L;

    private FragmentTabHost tabHost;

    private TextView homeTab;
    private TextView positionTab;
    private TextView resumeTab;
    private TextView mineTab;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_main);
        initTabs();
        requireLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key code 4 is the platform's back key. Example: a first press at 0 ms sets the count to
        // 1. A second press at 1500 ms is under 2000, so the task moves back and both fields
        // reset. A second press at 2500 ms instead restarts the count at 1 from that time and
        // shows the prompt again.
        if (4 == keyCode) {
            if (backPressCount == 0) {
                lastBackPressTime = System.currentTimeMillis();
                backPressCount++;
                ToastUtils.showToast("再按一次退出示例招聘");
            } else if (backPressCount > 0 && System.currentTimeMillis() - lastBackPressTime < 2000) {
                backPressCount = 0;
                lastBackPressTime = 0L;
                moveTaskToBack(true);
            } else {
                backPressCount = 0;
                lastBackPressTime = System.currentTimeMillis();
                backPressCount++;
                ToastUtils.showToast("再按一次退出招聘");
            }
            // Returns false for the back key without calling the base class's onKeyUp.
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onViewClicked(View v, int id) {
        // Uses the view's own id rather than the id argument; the four bottom buttons map to
        // indexes 0 to 3.
        int vId = v.getId();
        if (vId == R.id.rl_tabHome) {
            selectTab(0);
        } else if (vId == R.id.rl_tabPosition) {
            selectTab(1);
        } else if (vId == R.id.rl_tabResume) {
            selectTab(2);
        } else if (vId == R.id.rl_tabMine) {
            selectTab(3);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each of the four buttons gets its selected icon and highlight color only when its index
     * matches, and the unselected pair otherwise. Example: index 2 highlights the resume button
     * and shows tab position 2.
     */
    private void selectTab(int resumeTabIdx) {
        int mineTabIdx;
        int fragmentTabIdx;
        int positionTabIdx;
        int homeTabIdx = (resumeTabIdx == 0) ? R.mipmap.enp_nav_btn_home_selected : R.mipmap.enp_nav_btn_home_unselected;
        positionTabIdx = (resumeTabIdx == 1) ? R.mipmap.enp_nav_btn_position_selected : R.mipmap.enp_nav_btn_position_unselected;
        fragmentTabIdx = (resumeTabIdx == 2) ? R.mipmap.enp_nav_btn_resume_selected : R.mipmap.enp_nav_btn_resume_unselected;
        mineTabIdx = (resumeTabIdx == 3) ? R.mipmap.enp_nav_btn_mine_selected : R.mipmap.enp_nav_btn_mine_unselected;
        homeTab.setCompoundDrawablesWithIntrinsicBounds(0, homeTabIdx, 0, 0);
        positionTab.setCompoundDrawablesWithIntrinsicBounds(0, positionTabIdx, 0, 0);
        resumeTab.setCompoundDrawablesWithIntrinsicBounds(0, fragmentTabIdx, 0, 0);
        mineTab.setCompoundDrawablesWithIntrinsicBounds(0, mineTabIdx, 0, 0);
        homeTab.setTextColor(getResources().getColor(resumeTabIdx == 0 ? R.color.color_4e74d9 : R.color.color_666666));
        positionTab.setTextColor(getResources().getColor(resumeTabIdx == 1 ? R.color.color_4e74d9 : R.color.color_666666));
        resumeTab.setTextColor(getResources().getColor(resumeTabIdx == 2 ? R.color.color_4e74d9 : R.color.color_666666));
        mineTab.setTextColor(getResources().getColor(resumeTabIdx == 3 ? R.color.color_4e74d9 : R.color.color_666666));
        // Index 3 maps to tab position 4, the my-center tab. Other indexes are tab positions in the
        // order the tabs were added in initTabs.
        tabHost.setCurrentTab(resumeTabIdx == 3 ? 4 : resumeTabIdx);
    }

    private void initTabs() {
        Bundle extras = null;
        int idx = 0;
        // Job details are copied only when the intent carries a non-empty job_id; job_name and the
        // state values are copied as they are, even if absent.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("job_id"))) {
            String jobId = getIntent().getStringExtra("job_id");
            String jobName = getIntent().getStringExtra("job_name");
            extras = new Bundle();
            extras.putString("job_id", jobId);
            extras.putString("job_name", jobName);
            extras.putString("state_name", getIntent().getStringExtra("state_name"));
            String stateCode = getIntent().getStringExtra("state_code");
            extras.putString("state_code", stateCode);
        }
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab; the tags and indicators "0" to "4" give the tab positions
        // that selectTab uses.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabHost.addTab(tabHost.newTabSpec("0").setIndicator("0"), HomePageFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("1").setIndicator("1"), PositionFragment.class, null);
        // Only the resume fragment receives the job extras, which stay null when no job_id was
        // passed.
        tabHost.addTab(tabHost.newTabSpec("2").setIndicator("2"), ResumeFragment.class, extras);
        tabHost.addTab(tabHost.newTabSpec("3").setIndicator("3"), MessageFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("4").setIndicator("4"), MyCenterFragment.class, null);
        homeTab = (TextView) findViewById(R.id.tv_tabHome);
        positionTab = (TextView) findViewById(R.id.tv_tabPosition);
        resumeTab = (TextView) findViewById(R.id.tv_tabResume);
        mineTab = (TextView) findViewById(R.id.tv_tabMine);
        findViewById(R.id.view_tabMine_news);
        // Clicks on the four button containers go to this activity as the listener.
        findViewById(R.id.rl_tabHome).setOnClickListener(this);
        findViewById(R.id.rl_tabPosition).setOnClickListener(this);
        findViewById(R.id.rl_tabResume).setOnClickListener(this);
        findViewById(R.id.rl_tabMine).setOnClickListener(this);
        if (extras != null) {
            // With job extras the screen opens on the resume tab, index 2; otherwise it opens on
            // the home tab.
            idx = 2;
        }
        // selectTab runs after the text views are found, since it sets their icons and colors.
        selectTab(idx);
    }

    private void requireLogin() {
        if (TextUtils.isEmpty(LoginTokenStore.getToken())) {
            // 872 is passed as the loginCode, which LoginManager uses as the request code if it
            // opens LoginActivity.
            LoginLauncher.launchLogin(this, false, 872);
        }
    }
}
