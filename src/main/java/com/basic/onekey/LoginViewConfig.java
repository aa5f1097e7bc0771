/*
 * Turns app-supplied views, drawables and sizes into the login page configuration that the one-key
 * login library consumes. LoginViewBuilder collects the values with chained setters, and build()
 * copies them into a LoginViewConfig. OneKeyLoginHelper calls createConfig on each login request.
 * createConfig first gives the nav, title, bottom and custom views Android layout params stacked
 * from the top of the screen. It then hands those views to the library's builder, together with
 * fixed colours, sizes and texts and the configured heights, and returns the result.
 */
package com.basic.onekey;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chuanglan.shanyan_sdk.g.b_2;
import com.basic.utils.system.ScreenUtils;
import com.lorrera.basic.R;

public class LoginViewConfig implements OneKeyLoginHelper.LoginViewFactory {

    private Drawable backgroundDrawable;
    private Drawable logBtnDrawable;
    private ViewGroup navLayout;
    /**
     * The heights and offsets are treated as dp by the dp2px conversions in createConfig, but the
     * same fields are also passed unconverted to the library builder.
     */
    private int navHeight;
    private ViewGroup titleLayout;
    private int titleHeight;
    private int logBtnOffset;
    private int bottomHeight;
    private ViewGroup bottomLayout;
    private boolean checkedByDefault;
    private View customView;
    private int protocolTextSize;
    /**
     * Subtracted from the screen width, after px2dp, to get the value passed to e() in
     * createConfig; the builder's default is 80.
     */
    private int widthMargin;
    private String loginButtonText;

    /**
     * Copies every builder field, so the builder's values win over the literals above. From the
     * builder: title 50, button offset 120, protocol text 15, width margin 80 and the default
     * button text; navHeight and bottomHeight start at 0, and views and drawables start at null
     * unless set.
     */
    public LoginViewConfig(LoginViewBuilder loginViewBuilder) {
        this.protocolTextSize = 15;
        this.widthMargin = 80;
        this.loginButtonText = "一键登录";

        backgroundDrawable = loginViewBuilder.backgroundDrawable;
        logBtnDrawable = loginViewBuilder.logBtnDrawable;
        navLayout = loginViewBuilder.navLayout;
        navHeight = loginViewBuilder.navHeight;
        titleLayout = loginViewBuilder.titleLayout;
        titleHeight = loginViewBuilder.titleHeight;
        logBtnOffset = loginViewBuilder.logBtnOffset;
        bottomHeight = loginViewBuilder.bottomHeight;
        bottomLayout = loginViewBuilder.bottomLayout;
        customView = loginViewBuilder.customView;
        checkedByDefault = loginViewBuilder.checkedByDefault;
        protocolTextSize = loginViewBuilder.protocolTextSize;
        widthMargin = loginViewBuilder.widthMargin;
        loginButtonText = loginViewBuilder.loginButtonText;
    }


    /**
     * Replaces the view used by later createConfig calls, which give it 140-by-140 centred params
     * at that point.
     */
    public void setCustomView(View customView) {
        this.customView = customView;
    }

    @Override
    public b_2 createConfig(Activity activity, boolean showJobSeekerMode, int entrance) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // Full-width nav band, navHeight tall, pinned to the top.
        RelativeLayout.LayoutParams navParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(activity, navHeight));
        navParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        navLayout.setLayoutParams(navParams);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(activity, titleHeight));
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The title band sits directly under the nav band because its top margin equals the nav
        // height.
        titleParams.topMargin = ScreenUtils.dp2px(activity, navHeight);
        if (titleLayout != null)
            titleLayout.setLayoutParams(titleParams);

        // Height and top margin use the same dp sum, so the bottom area fills the screen from that
        // offset downwards. Example: navHeight 0, titleHeight 50 and bottomHeight 0, where
        // dp2px(50) is 150, on a 2000 px screen give a top margin of 150 and a height of 1850.
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - ScreenUtils.dp2px(activity,  navHeight + titleHeight + bottomHeight));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bottomParams.topMargin = ScreenUtils.dp2px(activity, navHeight + titleHeight + bottomHeight);
        bottomLayout.setLayoutParams(bottomParams);

        // The custom view is a fixed 140-by-140 box centred in its parent, whatever the other
        // heights are.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.dp2px(activity, 140f), ScreenUtils.dp2px(activity, 140f));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        customView.setLayoutParams(params);

        // A new library builder is created on every call, so nothing set on it carries over
        // between requests.
        b_2.b_3 loginViewBuilder = new b_2.b_3();
        loginViewBuilder.a("shanyan_demo_fade_in_anim", "shanyan_dmeo_fade_out_anim");
        int colorWhite = Color.parseColor("#ffffff");
        loginViewBuilder.f(colorWhite);
        loginViewBuilder.b("");
        loginViewBuilder.i(16);
        loginViewBuilder.g(16);
        loginViewBuilder.h(6);
        loginViewBuilder.e(true);
        loginViewBuilder.a(backgroundDrawable);
        loginViewBuilder.d(true);
        loginViewBuilder.a(0f);
        loginViewBuilder.c(false);
        loginViewBuilder.i(false);

        loginViewBuilder.a(true);
        loginViewBuilder.m(Color.parseColor("#333333"));
        loginViewBuilder.l(navHeight);
        loginViewBuilder.n(protocolTextSize);
        loginViewBuilder.j(titleHeight);
        loginViewBuilder.k(logBtnOffset);
        loginViewBuilder.f(checkedByDefault);
        loginViewBuilder.a(loginButtonText);
        loginViewBuilder.c(-1);
        loginViewBuilder.b(logBtnDrawable);
        loginViewBuilder.d(15);
        loginViewBuilder.a(44);
        loginViewBuilder.b(navHeight + titleHeight);
        // Example: if px2dp turns the screen width into 360, the default margin of 80 yields 280.
        loginViewBuilder.e(ScreenUtils.px2dp(activity, screenWidth) - this.widthMargin);
        loginViewBuilder.b("", "");
        loginViewBuilder.c("", "");
        loginViewBuilder.a(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));
        // Built from the app_name resource so the agreement text carries the current app's name.
        String authName = "并授权" + activity.getString(R.string.app_name) + "获取手机号";
        loginViewBuilder.a("同意", "和", "、", "、", authName);
        loginViewBuilder.o(20);
        loginViewBuilder.g(true);
        loginViewBuilder.q(10);
        loginViewBuilder.p(26);
        loginViewBuilder.h(true);
        loginViewBuilder.b(true);
        loginViewBuilder.r(Color.parseColor("#ffffff"));

        // The views are passed only after their layout params were set above; titleLayout is added
        // last and only when present.
        loginViewBuilder.a(navLayout, false, false, null);
        loginViewBuilder.a(bottomLayout, false, false, null);
        loginViewBuilder.a(this.customView);
        if (titleLayout != null)
            loginViewBuilder.a(titleLayout, false, false, null);
        return loginViewBuilder.a();
    }
    
    /**
     * Each setter returns the builder so calls can be chained; fields without a setter keep their
     * constructor defaults.
     */
    public static class LoginViewBuilder {
        private Drawable backgroundDrawable;
        private Drawable logBtnDrawable;
        private ViewGroup navLayout;
        private int navHeight;
        private ViewGroup titleLayout;
        private int titleHeight;
        private int logBtnOffset;
        private int bottomHeight;
        private ViewGroup bottomLayout;
        private boolean checkedByDefault;
        private View customView;
        private int protocolTextSize;
        private int widthMargin;
        private String loginButtonText;

        public LoginViewBuilder() {
            this.titleHeight = 50;
            this.logBtnOffset = 120;
            this.protocolTextSize = 15;
            this.widthMargin = 80;
            this.loginButtonText = "一键登录";
        }

        public LoginViewBuilder setBackgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        public LoginViewBuilder setLogBtnDrawable(Drawable logBtnDrawable) {
            this.logBtnDrawable = logBtnDrawable;
            return this;
        }

        public LoginViewBuilder setTitleHeight(int titleHeight) {
            this.titleHeight = titleHeight;
            return this;
        }

        public LoginViewBuilder setLogBtnOffset(int logBtnOffset) {
            this.logBtnOffset = logBtnOffset;
            return this;
        }

        public LoginViewBuilder setProtocolTextSize(int protocolTextSize) {
            this.protocolTextSize = protocolTextSize;
            return this;
        }

        public LoginViewBuilder setNavHeight(int navHeight) {
            this.navHeight = navHeight;
            return this;
        }

        public LoginViewBuilder setBottomLayout(ViewGroup bottomLayout) {
            this.bottomLayout = bottomLayout;
            return this;
        }

        public LoginViewBuilder setNavLayout(ViewGroup navLayout) {
            this.navLayout = navLayout;
            return this;
        }

        public LoginViewBuilder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public LoginViewBuilder setBottomHeight(int bottomHeight) {
            this.bottomHeight = bottomHeight;
            return this;
        }

        public LoginViewBuilder setCheckedByDefault(boolean checkedByDefault) {
            this.checkedByDefault = checkedByDefault;
            return this;
        }

        public LoginViewBuilder setWidthMargin(int widthMargin) {
            this.widthMargin = widthMargin;
            return this;
        }

        /**
         * Each call creates a new config from the builder's current values, so one builder can
         * produce several configs that share the same view objects.
         */
        public LoginViewConfig build() {
            return new LoginViewConfig(this);
        }
    }
}
