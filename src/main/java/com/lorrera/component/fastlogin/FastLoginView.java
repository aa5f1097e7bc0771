/*
 * Builds the custom layout for the one-key login auth page and switches it between an employer and
 * a job-seeker presentation. The first createConfig inflates a top bar, a bottom bar and a
 * progress overlay, feeds them to a LoginViewConfig builder and keeps the built config. Later
 * calls reuse that config, swap in a fresh progress view and reapply the mode. Clicks on the four
 * tracked views go to a single callback, and each mode change is reported to the registered
 * OnModeSwitchListener.
 */
package com.lorrera.component.fastlogin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.basic.onekey.LoginViewConfig;
import com.basic.onekey.OneKeyLoginHelper;
import com.chuanglan.shanyan_sdk.g.b_2;
import com.lorrera.component.R;

public class FastLoginView implements OneKeyLoginHelper.LoginViewFactory, View.OnClickListener {
    /**
     * This stays null until the first createConfig, and that null check decides whether the views
     * are built or reused.
     */
    public LoginViewConfig authPageConfig;
    private OnModeSwitchListener modeSwitchListener;
    /**
     * These views are assigned only in initLoginView, so showEmployerMode and showJobSeekerMode
     * need createConfig to have run first.
     */
    public TextView companySwitch;
    public TextView jobSeekerSwitch;
    public TextView enterpriseTitle;
    public TextView employerTitle;
    public TextView switchModeButton;
    private LoginViewConfig.LoginViewBuilder configBuilder;
    /**
     * Selects which presentation initLoginView and createConfig apply; false means employer.
     */
    private boolean jobSeekerMode = false;
    private OnClickCallback clickCallback;

    public interface OnClickCallback{
        void onViewClicked(View view);
    }

    private void initLoginView(Context context){
        Drawable loginBtnBg = context.getResources().getDrawable(R.drawable.cc_km_fast_login_btn_bg);
        Drawable authPageBG = context.getResources().getDrawable(R.drawable.cc_km_fast_login_auth_bg);
        LayoutInflater inflater = LayoutInflater.from(context);

        // Both bars are inflated without a parent, and the builder receives them as the nav and
        // bottom layouts.
        ViewGroup topView = (ViewGroup) inflater.inflate(R.layout.cc_km_layout_fast_login_top_view, null);
        switchModeButton = topView.findViewById(R.id.tv_switchKMAppLogin);
        enterpriseTitle = topView.findViewById(R.id.tv_fastLoginEnpTitle);
        employerTitle = topView.findViewById(R.id.tv_fastLoginEmpTitle);

        ViewGroup bottomView = (ViewGroup) inflater.inflate(R.layout.cc_km_layout_fast_login_bottom_view, null);
        companySwitch = bottomView.findViewById(R.id.tv_companyKMSwitchLogin);
        jobSeekerSwitch = bottomView.findViewById(R.id.tv_jobSeekerKMSwitchLogin);
        TextView agreementTextView = bottomView.findViewById(R.id.tv_loginKMAgreement);
        // All four clickable views share this object as their listener, and onClick forwards each
        // click to dispatchClick.
        switchModeButton.setOnClickListener(this);
        companySwitch.setOnClickListener(this);
        jobSeekerSwitch.setOnClickListener(this);
        agreementTextView.setOnClickListener(this);

        View progress = createProgressView(context);

        configBuilder = new LoginViewConfig.LoginViewBuilder();
        LoginViewConfig.LoginViewBuilder loginViewBuilder = configBuilder;
        //设置授权页面背景Drawable资源
        loginViewBuilder.setBackgroundDrawable(authPageBG);
        loginViewBuilder.setLogBtnDrawable(loginBtnBg);
        loginViewBuilder.setNavLayout(topView);
        loginViewBuilder.setNavHeight(200);
        loginViewBuilder.setCheckedByDefault(true);
        loginViewBuilder.setTitleHeight(50);
        loginViewBuilder.setLogBtnOffset(20);
        loginViewBuilder.setProtocolTextSize(20);
        loginViewBuilder.setBottomHeight(44);
        loginViewBuilder.setWidthMargin(40);
        loginViewBuilder.setBottomLayout(bottomView);
        loginViewBuilder.setCustomView(progress);
        // The mode is applied after build(), so the labels are set on the same views the config
        // now holds.
        authPageConfig = loginViewBuilder.build();
        if(jobSeekerMode){
            showJobSeekerMode(context);
        }else{
            showEmployerMode(context);
        }
    }

    private View createProgressView(Context context){
        View progress = View.inflate(context, R.layout.cc_km_dialog_custom_progress, null);
        ((TextView)progress.findViewById(R.id.tv_hintMessage)).setText("加载中...");
        // Drawable alpha runs from 0 to 255, so 110 leaves the overlay background about 43 percent
        // opaque.
        progress.getBackground().setAlpha(110);
        return progress;
    }

    @Override
    public b_2 createConfig(Activity activity, boolean showJobSeekerMode, int entrance) {
        // Labels follow the showJobSeekerMode argument, which is stored in the jobSeekerMode field.
        jobSeekerMode = showJobSeekerMode;
        // Later calls reuse the built config but attach a progress view inflated with the current
        // activity.
        if(authPageConfig == null){
            initLoginView(activity);
        }else {
            authPageConfig.setCustomView(createProgressView(activity));
            if(jobSeekerMode){
                showJobSeekerMode(activity);
            }else{
                showEmployerMode(activity);
            }
        }
        // Returns whatever the stored config builds for this activity, mode and entrance.
        return authPageConfig.createConfig(activity, showJobSeekerMode, entrance);
    }

    @Override
    public void onClick(View v) {
        // Clicks on views with any other id are ignored.
        int id = v.getId();
        if(id == R.id.tv_jobSeekerKMSwitchLogin){
            dispatchClick(v);
        }else if(id == R.id.tv_companyKMSwitchLogin){
            dispatchClick(v);
        }else if(id == R.id.tv_loginKMAgreement){
            dispatchClick(v);
        }else if(id == R.id.tv_switchKMAppLogin){
            dispatchClick(v);
        }
    }

    private void dispatchClick(View v){
        // Without a callback set, clicks are dropped.
        if(clickCallback != null){
            clickCallback.onViewClicked(v);
        }
    }

    /**
     * Sets the flag and swaps which title and which switch view are visible; showJobSeekerMode
     * does the exact mirror.
     */
    public void showEmployerMode(Context context){
        jobSeekerMode = false;
        switchModeButton.setText("我要招人");
        employerTitle.setVisibility(View.VISIBLE);
        enterpriseTitle.setVisibility(View.GONE);
        companySwitch.setVisibility(View.GONE);
        jobSeekerSwitch.setVisibility(View.VISIBLE);
        // The listener fires on every call, including the first one from initLoginView, so
        // listeners see the starting mode.
        if(modeSwitchListener != null){
            modeSwitchListener.onModeSwitched(context, this, jobSeekerMode);
        }
    }

    public void showJobSeekerMode(Context context){
        jobSeekerMode = true;
        switchModeButton.setText("我要求职");
        employerTitle.setVisibility(View.GONE);
        enterpriseTitle.setVisibility(View.VISIBLE);
        companySwitch.setVisibility(View.VISIBLE);
        jobSeekerSwitch.setVisibility(View.GONE);
        if(modeSwitchListener != null){
            modeSwitchListener.onModeSwitched(context, this, jobSeekerMode);
        }
    }

    public interface AuthCallback{

    }

    public void setAuthCallback(AuthCallback callback) {

    }

    public void setClickCallback(OnClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setModeSwitchListener(OnModeSwitchListener modeSwitchListener) {
        this.modeSwitchListener = modeSwitchListener;
    }

    public interface OnModeSwitchListener {
        void onModeSwitched(Context context, FastLoginView loginView, boolean jobSeekerMode);
    }

    /**
     * Reflects the last mode applied, whether it came from the createConfig argument or from a
     * show call.
     */
    public boolean isJobSeekerMode(){
        return jobSeekerMode;
    }
}
