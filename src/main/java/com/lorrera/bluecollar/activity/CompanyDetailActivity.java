/*
 * Shows one company's profile screen with two tabs, company details and open positions, loaded by
 * the "company_detail" request for the "company_id" intent extra. onCreate finds the views, then
 * loadIntentData starts the request, and a successful reply goes through bindCompanyInfo. That
 * method fills the header, labels, welfare, address, photos and the first page of jobs, then picks
 * the detail tab. The positions list then pages and filters through "company_active_jobs", sharing
 * pageNo, updateFlag, jobSortId and the requestParams map with the detail request. View tags carry
 * state: the follow icon's tag holds the follow state, and each sort chip's tag marks whether it
 * is selected.
 */
package com.lorrera.bluecollar.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.basic.utils.map.LocationRequest;
import com.basic.utils.map.LocationInfo;
import com.basic.utils.map.RoutePlanner;
import com.basic.utils.map.MapUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.CompanyDetailActiveJobListAdapter;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.DateUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.CustomTextImageMix;
import com.lorrera.bluecollar.widget.XRecyclerView;
import com.lorrera.bluecollar.widget.WelfarePopupWindow;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyDetailActivity extends BaseActivity {
    /**
     * Made visible only when the transit planner returns a route, and hidden when it returns null.
     */
    private TextView distanceText;

    private TextView titleBarName;
    private TextView companyNameText;
    private CustomTextImageMix shortNameView;
    private ImageView logoImage;
    private TextView companyInfoText;
    private TextView famousLabel;
    private TextView customLabel;
    private TextView directRecruitmentLabel;
    private TextView companyInfoTitle;
    private TextView positionTitle;
    private TextView addressText;
    private TextView companyIntroduce;
    private ImageView companyInfoIndicator;
    /**
     * Its tag holds the follow state, "1" for followed and "0" for not; toggleFavorite reads it to
     * choose between adding and removing.
     */
    private ImageView collectionImage;
    private ImageView positionIndicator;
    private NestedScrollView infoScrollView;
    private XRecyclerView positionRecyclerView;
    private LinearLayout photoContainer;
    private HorizontalScrollView photoScrollView;
    private LinearLayout introduceLayout;
    private HorizontalScrollView welfareScrollView;
    private LinearLayout welfareContainer;

    private LinearLayout jobSortContainer;
    /**
     * The chip currently marked selected: the first chip when sorts are bound, then whichever chip
     * was last tapped, so only one chip carries tag "1".
     */
    private TextView selectedSortView;
    private View activeJobLine;
    private LinearLayout jobSortTitleLayout;
    private RelativeLayout activeJobLayout;
    private NestedScrollView noActivePositionView;
    private CompanyDetailActiveJobListAdapter jobListAdapter;
    /**
     * Rows from every loaded page, appended by bindActiveJobs and requestActiveJobs and cleared
     * only when another sort chip is chosen; the adapter is always handed this same list.
     */
    private List<JSONObject> activeJobs = new ArrayList<>();
    /**
     * Built on the first welfare tap and reused for later taps.
     */
    private WelfarePopupWindow rewardPopup;
    /**
     * The popup is built from whatever this array holds at the first tap.
     */
    private JSONArray rewards;

    // ---------- 传递过来的信息 ------------
    private String companyId = "";


    // ---------- 地址和Map信息 ----------
    private String mapY = "", mapX = "";

    /**
     * One map reused by both requests, so keys put by one stay for later calls of the other:
     * "need_active_jobs" is still sent with job requests, and "jobsort_id" with a retried detail
     * request.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    // ---------- 地图导航数据 -----------
    private String address = "";
    /**
     * Stays empty until a chip other than the selected one is tapped; it is then sent as
     * "jobsort_id".
     */
    private String jobSortId = "";

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each case matches a view that initViews wires for clicks; any other id falls through to
        // default.
        switch (v.getId()) {
            //返回
            case R.id.iv_back:
                finish();
                break;

            // 关注公司
            case R.id.iv_collectionCompany:
                toggleFavorite();
                break;

            // 查看地图
            case R.id.tv_companyAddress:
                // Packs the bound coordinates, the shown address, the company name and the layout
                // key set to "1" as string extras for the map screen.
                HashMap<String, String> mapInfo = new HashMap<>();
                mapInfo.put("map_x", mapY);
                mapInfo.put("map_y", mapX);
                mapInfo.put("address",
                        addressText.getText().toString());
                mapInfo.put("company_name",
                        companyNameText.getText().toString());
                mapInfo.put(BaiDuNavigationActivity.SHOW_WHICH_MAP_LAYOUT_KEY, "1");
                AppUtils.startActivityWithParams(this, BaiDuNavigationActivity.class, mapInfo);
                break;

            // 公司详情选项卡
            case R.id.tv_companyInfoTitle:
                switchTab(true);
                break;

            // 公司在招岗位选项卡
            case R.id.tv_companyPositionTitle:
                switchTab(false);
                break;
            // 公司地址导航路线
            case R.id.tv_companyLocationInfoNavigation:
                // Passes the address and coordinate strings set in bindAddress; they are still
                // empty if the detail has not loaded yet.
                AddressRouteActivity.start(this, address, mapY, mapX);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Resets paging so the detail request asks for page 1 again with an empty update flag.
        pageNo = 1;
        updateFlag = "";
        requestCompanyDetail();
    }

    @Override
    public void showStateOnly(int state) {
        super.showStateOnly(state);
        //默认显示公司详情选项卡
        if (state == 2312) {
            switchTab(true);
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and those views must exist
        // before loadIntentData shows a state or starts the request.
        setContentView(R.layout.activity_company_details2);
        initViews();
        loadIntentData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the screen returns with a known city, the distance line is refreshed;
        // loadRouteDistance still does nothing until the address and coordinates are bound.
        LocationInfo location = MapUtils.getCurrentLocation();
        if (location != null && !TextUtils.isEmpty(location.getCity())) {
            loadRouteDistance();
        }
    }

    /**
     * 绑定地址信息
     */
    private void bindAddress(JSONObject data) {
        // optString yields "" for a missing key, and any empty value makes loadRouteDistance skip
        // planning.
        mapX = data.optString("map_x");
        mapY = data.optString("map_y");
        address = data.optString("address");
        addressText.setText(address);
        LocationInfo location = MapUtils.getCurrentLocation();
        // With no province there is no usable location yet. A silent location request with retry
        // is configured, and its callback plans the route only on success with a non-null
        // location. Otherwise the route is planned at once.
        if (TextUtils.isEmpty(location.getProvince())) {
            LocationRequest request = MapUtils.createRequest(this);
            request.setSilent(true);
            request.setRetryOnFailure(true);
            request.setCallback((success, loc) -> {
                if (success && loc != null) {
                    loadRouteDistance();
                }
            });
        } else {
            loadRouteDistance();
        }
    }

    /**
     * 绑定福利
     */
    private void bindWelfare(JSONObject data) {
        //绑定福利
        rewards = data.optJSONArray("rewards_ext");
        // A missing or empty array hides the whole welfare strip.
        if (rewards == null || rewards.length() <= 0) {
            welfareScrollView.setVisibility(View.GONE);
        } else {
            // Earlier chips are removed first so that binding again does not duplicate them.
            welfareContainer.removeAllViews();
            welfareScrollView.setVisibility(View.VISIBLE);
            for (int i = 0; i < rewards.length(); i++) {
                JSONObject reward = rewards.optJSONObject(i);
                // Each item is inflated against the container without being attached, so it gets
                // the container's layout params and is added at the end of the loop body.
                View welfareView = LayoutInflater.from(this).inflate(R.layout.item_company_welfare,
                        welfareContainer, false);
                ImageView img = welfareView.findViewById(R.id.iv_welfareImg);
                TextView welfareName = welfareView.findViewById(
                        R.id.tv_welfareText);
                String url = reward.optString("img");
                ImageLoader.getInstance().load(this, url, img, R.mipmap.news_invite);
                welfareName.setText(reward.optString("reward_name"));
                // Every chip opens the same popup with the full rewards list, anchored to the
                // window's decor view.
                welfareView.setOnClickListener(v -> {
                    if (rewardPopup == null) {
                        rewardPopup = new WelfarePopupWindow(this,
                                rewards);
                    }
                    rewardPopup.showAt(getWindow().getDecorView());
                });
                welfareContainer.addView(welfareView);
            }
            // This empty transparent view is added after the chips. addView gives it the
            // container's default params, and a 20dp start margin on it leaves a trailing gap
            // after the last chip.
            View footerView = new View(this);
            footerView.setBackgroundColor(Color.TRANSPARENT);
            welfareContainer.addView(footerView);
            LinearLayout.LayoutParams footerLp = (LinearLayout.LayoutParams) footerView.getLayoutParams();
            footerLp.setMarginStart(AppUtils.dp2px(20.0F));
            footerView.setLayoutParams(footerLp);
        }
    }

    /**
     * 绑定公司详情、地址、照片等基础信息
     */
    private void bindCompanyInfo(JSONObject data) {
        // Any exception while binding, including one thrown by the helper binders called below,
        // ends in the catch, which shows state 2313 with the not-found message.
        try {
            //绑定是否关注
            String isFav = data.optString("is_fav");
            // Only "1" gives the filled icon and tag "1"; any other value, or a missing key, gives
            // the off icon and tag "0".
            collectionImage.setImageResource(
                    isFav.equals("1") ? R.mipmap.job_navigation_collection :
                            R.mipmap.job_navigation_collection_off);
            collectionImage.setVisibility(View.VISIBLE);
            collectionImage.setTag(isFav.equals("1") ? "1" : "0");
            //绑定logo
            String companyLogoUrl = data.optString("company_logo_path");
            // The logo is loaded only when a path is given; otherwise the view keeps its layout
            // image.
            if (!TextUtils.isEmpty(companyLogoUrl)) {
                ImageLoader.getInstance().loadRounded(
                        this,
                        companyLogoUrl,
                        logoImage,
                        R.mipmap.default_company_logo,
                        5
                );
            }

            String companyShortName = data.optString("company_shortname");
            String name = data.optString("company_name");
            companyNameText.setText(name);
            // An empty short name falls back to the full name, both here and in the title bar.
            shortNameView.setText(TextUtils.isEmpty(companyShortName) ? name : companyShortName);
            titleBarName.setText(TextUtils.isEmpty(companyShortName) ? name : companyShortName);
            companyInfoText.setText(data.optString("company_base_info"));
            // When "is_famous" is "1", the famous-company icon is placed beside the displayed
            // name.
            if (TextUtils.equals(data.optString("is_famous"), "1")) {
                List<Integer> iconIds = new ArrayList<>();
                iconIds.add(R.mipmap.famous_enterprises);
                shortNameView.setTextAndImages(iconIds,
                        TextUtils.isEmpty(companyShortName) ? name : companyShortName);
            } else {
                shortNameView.setText(TextUtils.isEmpty(companyShortName) ? name : companyShortName);
            }


            JSONArray recruitTypes = data.optJSONArray("company_recruit_type");

            //绑定公司标签， 公司名企或一般公司
            //绑定标签
            if (recruitTypes != null && recruitTypes.length() > 0) {
                for (int i = 0; i < recruitTypes.length(); i++) {
                    String recruitType = recruitTypes.optString(i);
                    if (recruitType.equals("名企")) {
                        famousLabel.setText(recruitType);
                        famousLabel.setVisibility(View.VISIBLE);
                    } else if (recruitType.equals("直招")) {
                        directRecruitmentLabel.setText(recruitType);
                        directRecruitmentLabel.setVisibility(View.VISIBLE);
                    } else {
                        customLabel.setText(recruitType);
                        customLabel.setVisibility(View.VISIBLE);
                    }
                }
            }

            //绑定福利
            bindWelfare(data);

            //绑定地址
            bindAddress(data);

            //绑定在招职位
            bindActiveJobs(data);

            //绑定公司介绍
            companyIntroduce.setText(data.optString("info"));

            //绑定公司照片
            bindPhotos(data.optJSONArray("photos"));

            //默认显示公司详情选项卡
            switchTab(true);
        } catch (Exception e) {
            showState(2313, "对不起，没找到您要的信息！");
            e.getLocalizedMessage();
        }
    }

    /**
     * 在招职位分类选中状态
     */
    private void setSortSelected(TextView sort, boolean isSelected) {
        // Background 0 clears the highlight, and the "1"/"0" tag is what the chip click handler
        // checks.
        sort.setBackgroundResource(isSelected ?
                R.drawable.home_selected_condition_address_background : 0);
        sort.setTextColor(ContextCompat.getColor(this,
                isSelected ? R.color.base_color : R.color.color_666666));
        sort.setTag(isSelected ? "1" : "0");
    }

    /**
     * 绑定在招职位
     */
    private void bindActiveJobs(JSONObject data) {
        // ------------------ 绑定在招职位 -----------------------------------
        JSONObject activeJobs1 = data.optJSONObject("active_jobs");
        // If "active_jobs" or its "page" object is absent, the call throws and the catch in
        // bindCompanyInfo shows state 2313.
        JSONArray jobs = activeJobs1.optJSONArray("data");
        // The first page is appended to activeJobs and handed to the adapter with the current
        // pageNo; inside this branch setLoadResult always gets true, true.
        if (jobs != null && jobs.length() > 0) {
            for (int i = 0; i < jobs.length(); i++) {
                activeJobs.add(jobs.optJSONObject(i));
            }
            //绑定职位列表
            positionRecyclerView.setLoadResult(true,
                    jobs.length() > 0);
            jobListAdapter.updateJobs(activeJobs, pageNo);
        }
        // For example, 23 gives "在招职位(23)", while 0 or a missing "page_totalnum" gives the plain
        // title.
        int totalCount = activeJobs1.optJSONObject("page").optInt(
                "page_totalnum", 0);
        if (totalCount > 0) {
            positionTitle.setText("在招职位(" + totalCount + ")");
        } else {
            positionTitle.setText("在招职位");
        }

        // ------------------ 绑定分类 ---------------------------------
        JSONArray jobSorts = data.optJSONArray("jobsorts");
        // One chip is built per sort, with 6dp padding and a 20dp end margin. The first chip is
        // shown as selected, though jobSortId stays empty until a click.
        if (jobSorts != null && jobSorts.length() != 0) {
            int padding = AppUtils.dp2px(6.0F);
            int margin = AppUtils.dp2px(20.0F);
            for (int i = 0; i < jobSorts.length(); i++) {
                JSONObject currentSort = jobSorts.optJSONObject(i);
                TextView sort = new TextView(this);
                LinearLayout.LayoutParams sortLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                sortLp.setMarginEnd(margin);
                sort.setLayoutParams(sortLp);
                sort.setPadding(padding, padding, padding, padding);
                sort.setText(currentSort.optString("jobsort_name"));

                if (i == 0) {
                    selectedSortView = sort;
                    setSortSelected(sort, true);
                }
                // Tapping an unselected chip moves the selection, records its "jobsort" id, clears
                // the list and resets paging, so requestActiveJobs fetches page 1 of that sort.
                // Tapping the selected chip does nothing.
                sort.setOnClickListener(view -> {
                    // 标签为"1"表示已选中
                    String tag = AppUtils.getTagString(sort);
                    if (!tag.equals("1")) {
                        setSortSelected(selectedSortView, false);
                        selectedSortView = sort;
                        setSortSelected(sort, true);
                        jobSortId = currentSort.optString("jobsort");
                        activeJobs.clear();
                        pageNo = 1;
                        updateFlag = "";
                        requestActiveJobs();
                    }
                });
                jobSortContainer.addView(sort);
            }
        }
    }

    /**
     * 切换选项卡
     *
     * @param isCompanyInfoTab true-公司详情，false-职位列表
     */
    private void switchTab(boolean isCompanyInfoTab) {
        // The detail tab shows the info scroll and introduction and hides the job layout and sort
        // bar. Indicators switch to INVISIBLE rather than GONE, so the tab row keeps its layout.
        infoScrollView.setVisibility(isCompanyInfoTab ? View.VISIBLE : View.GONE);
        introduceLayout.setVisibility(isCompanyInfoTab ? View.VISIBLE : View.GONE);
        activeJobLayout.setVisibility(isCompanyInfoTab ? View.GONE : View.VISIBLE);
        jobSortTitleLayout.setVisibility(isCompanyInfoTab ? View.GONE : View.VISIBLE);
        companyInfoIndicator.setVisibility(isCompanyInfoTab ? View.VISIBLE : View.INVISIBLE);
        positionIndicator.setVisibility(isCompanyInfoTab ? View.INVISIBLE : View.VISIBLE);
        companyInfoTitle.setTextColor(ContextCompat.getColor(this, isCompanyInfoTab ?
                R.color.base_color : R.color.color_666666));
        positionTitle.setTextColor(ContextCompat.getColor(this, isCompanyInfoTab ?
                R.color.color_666666 : R.color.base_color));
        // The jobs tab shows the empty view and hides the list and divider when no rows are
        // loaded, and shows the list otherwise.
        if (!isCompanyInfoTab) {
            if (activeJobs == null || activeJobs.size() <= 0) {
                noActivePositionView.setVisibility(View.VISIBLE);
                activeJobLine.setVisibility(View.GONE);
                positionRecyclerView.setVisibility(View.GONE);
            } else {
                positionRecyclerView.setVisibility(View.VISIBLE);
                noActivePositionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The load-fail and loading views are prepared first, because loadIntentData may show a state
     * straight after this method.
     */
    private void initViews() {
        initLoadFailViews();
        initLoadingViews();
        //顶部标题栏
        titleBarName = findViewById(R.id.tv_titleBarName);
        //公司名
        companyNameText = findViewById(R.id.tv_companyName);
        //公司简称
        shortNameView = findViewById(R.id.tv_companyShortName);
        //公司logo
        logoImage = findViewById(R.id.iv_companyLogo);
        //公司基本信息
        companyInfoText = findViewById(R.id.tv_companyInfo);
        //名企标签
        famousLabel = findViewById(R.id.tv_famousLabel);
        //自定义标签/一般标签
        customLabel = findViewById(R.id.tv_customLabel);
        //直招标签
        directRecruitmentLabel = findViewById(R.id.tv_directRecruitmentLabel);
        //公司详情-选项卡
        companyInfoTitle = (TextView) findViewWithClick(R.id.tv_companyInfoTitle, true);
        //在招职位-选项卡
        positionTitle = (TextView) findViewWithClick(R.id.tv_companyPositionTitle, true);
        //公司地址
        addressText = (TextView) findViewWithClick(R.id.tv_companyAddress, true);
        //公司地址下方距离提示
        distanceText = (TextView) findView(R.id.tv_companyLocationInfoDistance);
        //公司地址下方导航提示
        findViewWithClick(R.id.tv_companyLocationInfoNavigation,
                true);
        //公司简介
        companyIntroduce = (TextView) findView(R.id.tv_companyIntroduce);
        //公司照片
        photoContainer = (LinearLayout) findView(R.id.ll_addCompanyPhoto);
        photoScrollView = (HorizontalScrollView) findView(R.id.hsc_companyPhoto);
        //返回
        findViewWithClick(R.id.iv_back, true);
        //公司介绍
        introduceLayout = (LinearLayout) findView(R.id.ll_companyDetailCompanyIntroduce);
        //公司福利
        welfareScrollView = (HorizontalScrollView) findView(R.id.hsv_welfare);
        welfareContainer = (LinearLayout) findView(R.id.ll_welfareContent);
        //没有更多在招职位
        TextView noMorePosition = findViewById(R.id.tv_noMorePosition);
        //公司详情选项卡指示器
        companyInfoIndicator = findViewById(R.id.iv_companyInfoIndicator);
        //是否关注该公司
        collectionImage = (ImageView) findViewWithClick(R.id.iv_collectionCompany, true);

        //在招职位分类容器
        jobSortContainer = (LinearLayout) findViewWithClick(R.id.ll_companyDetailActiveJobSort, true);

        //在招职位-分类下方线
        activeJobLine = findView(R.id.view_companyDetailActiveJobLine);
        ImageView addressIcon = (ImageView) findView(R.id.iv_companyDetailAddressIcon);

        //在招职位-分类layout
        jobSortTitleLayout = (LinearLayout) findView(R.id.ll_companyDetailActiveJobSortTitle);
        //在招职位layout
        activeJobLayout = (RelativeLayout) findView(R.id.rl_companyDetailActiveJobLayout);

        //在招职位选项卡指示器
        positionIndicator = findViewById(R.id.tv_companyPositionIndicator);
        //公司详情内容
        infoScrollView = findViewById(R.id.scrollView_companyInfo);
        //在招职位列表
        positionRecyclerView = findViewById(R.id.recyclerView_position);
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout_companyDetail);
        //无任何在招职位 容器
        noActivePositionView = (NestedScrollView) findView(R.id.sv_noActivePosition);

        // Title opacity follows the collapse. For example, an offset of -150 with a scroll range
        // of 300 gives 0.5, and full collapse gives 1; the value is capped at 1.
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            // 计算透明度百分比（0.0~1.0）
            float alpha = Math.min(Math.abs(verticalOffset * 1.0f / appBarLayout.getTotalScrollRange()), 1f);
            titleBarName.setAlpha(alpha);
        });

        // Both content areas, all labels and the follow button stay hidden until bindCompanyInfo
        // or switchTab shows them.
        infoScrollView.setVisibility(View.GONE);
        positionRecyclerView.setVisibility(View.GONE);
        //隐藏全部标签
        famousLabel.setVisibility(View.GONE);
        customLabel.setVisibility(View.GONE);
        directRecruitmentLabel.setVisibility(View.GONE);
        // 隐藏关注按钮
        collectionImage.setVisibility(View.GONE);
        // The adapter must exist before bindActiveJobs calls updateJobs on it.
        initRecyclerView();
    }

    private void loadIntentData() {
        // A missing or empty extra shows state 2313 and returns without sending a request.
        companyId = getIntent().getStringExtra("company_id");

        if (TextUtils.isEmpty(companyId)) {
            showState(2313, "对不起，没找到您要的信息！");
            return;
        }
        // State 2311 is set before the request; the reply handler later replaces it with 2312 or
        // 2313.
        showStateOnly(2311);
        requestCompanyDetail();

    }

    /**
     * 获取公司详情
     */
    private void requestCompanyDetail() {
        // Paging and the update flag come from the shared fields, so a retry or first load sends
        // pageNo and updateFlag as they stand.
        requestParams.put("page_pageno", "" + pageNo);
        requestParams.put("page_pagesize", "" + pageSize);
        requestParams.put("updateflag", updateFlag);
        requestParams.put("company_id", companyId);
        requestParams.put("need_active_jobs", "1");
        // On success the data object is bound. On failure the server's "msg" is shown with state
        // 2313, and a reply that cannot be parsed shows the generic not-found message.
        NetWorkRequestUtils.sendRequest(this,
                "company_detail",
                requestParams,
                new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            boolean isSuccess = json.optBoolean("success");
                            if (isSuccess) {
                                // showStateOnly(2312) runs before binding, and its override
                                // switches to the company info tab.
                                showStateOnly(2312);
                                bindCompanyInfo(json.optJSONObject("data"));
                            } else {
                                showState(2313, json.optString("msg"));
                            }
                        } catch (Exception e) {
                            showState(2313, "对不起，没找到您要的信息！");
                            e.getLocalizedMessage();
                        }
                    }
                });
    }

    // ----------------------- 请求公司在招职位------------------

    /**
     * 请求活动职位
     */
    private void requestActiveJobs() {
        // Sends the current page and sort and appends the returned rows to activeJobs. The list is
        // not cleared here; callers clear it when a new sort starts at page 1.
        AppLog.logDefault("------pageNo---" + pageNo);
        requestParams.put("page_pageno", "" + pageNo);
        requestParams.put("page_pagesize", "" + pageSize);
        requestParams.put("updateflag", updateFlag);
        requestParams.put("company_id", companyId);
        requestParams.put("jobsort_id", jobSortId);
        NetWorkRequestUtils.sendRequest(this,
                "company_active_jobs",
                requestParams,
                new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            boolean isSuccess = json.optBoolean("success");
                            int count = 0;
                            if (isSuccess) {
                                JSONArray jobs = json.optJSONArray("data");
                                if (jobs!=null) {
                                    count = jobs.length();
                                    if (count > 0) {
                                        for (int i = 0; i < jobs.length(); i++) {
                                            activeJobs.add(jobs.optJSONObject(i));
                                        }
                                    }
                                }
                            }
                            // A success with 10 rows passes (true, true); a success with an empty
                            // or missing array passes (true, false); a failure passes (false,
                            // false).
                            positionRecyclerView.setLoadResult(isSuccess, count > 0);
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        } finally {
                            // This runs even when parsing throws, so the adapter receives the list
                            // and pageNo in every case.
                            jobListAdapter.updateJobs(activeJobs, pageNo);
                        }
                    }
                });

    }

    // ---------------------- 初始化在招职位RecyclerView -----------------
    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        positionRecyclerView.setLayoutManager(manager);
        jobListAdapter = new CompanyDetailActiveJobListAdapter(this, true,
                positionRecyclerView);
        positionRecyclerView.setAdapter(jobListAdapter);
        // A pull increments pageNo before requesting, so each pull asks for the page after the
        // last one requested.
        positionRecyclerView.setUpPullRefreshListener(
                new XRecyclerView.OnPullRefreshListener() {
                    @Override
                    public void onPullRefresh() {
                        pageNo += 1;
                        requestActiveJobs();
                    }
                });
    }

    /**
     * 加载路由规划距离信息
     */
    private void loadRouteDistance() {
        // Planning is skipped until the address and both coordinates are non-empty.
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(mapY) || TextUtils.isEmpty(mapX)) {
            return;
        }
        // A null route hides the distance line; otherwise distance and transit time are shown.
        RoutePlanner.getInstance().planTransit(address, mapY, mapX, routeLine -> {
            if (routeLine != null) {
                distanceText.setVisibility(View.VISIBLE);
                // Distances over 1000 are shown in km with one decimal and others in metres: 2500
                // gives "2.5km", 1000 gives "1000m" and 850 gives "850m". The duration is
                // formatted by DateUtils.formatDuration.
                String distanceText1 = MessageFormat.format("距你当前{0}，公交需要{1}",
                        routeLine.getDistance() > 1000 ?
                                String.format(Locale.getDefault(), "%.1fkm",
                                        routeLine.getDistance() / 1000f) :
                                String.format(Locale.getDefault(), "%dm",
                                        routeLine.getDistance()),
                        DateUtils.formatDuration(routeLine.getDuration())
                );
                distanceText.setText(AppUtils.formatText(distanceText1));
            } else {
                distanceText.setVisibility(View.GONE);
            }
        });
    }

    private void bindPhotos(JSONArray photos) {
        try {
            // A null or empty array, or any exception while building, hides the photo strip.
            if (photos != null) {
                if (photos.length() > 0) {
                    photoContainer.removeAllViews();
                    // Every item captures this one list, which is complete by the time any click
                    // runs, so the viewer always gets every URL.
                    ArrayList<String> totalPhotos = new ArrayList<>();
                    for (int i = 0; i < photos.length(); i++) {
                        String url = photos.optString(i);
                        View itemView = LayoutInflater.from(this).inflate(
                                R.layout.item_company_detail_photo,
                                photoContainer, false);
                        ImageView imageView = itemView.findViewById(R.id.iv_image);
                        totalPhotos.add(url);
                        ImageLoader.getInstance().loadRounded(this,
                                url, imageView,
                                R.mipmap.company_environment_default_image, AppUtils.dp2px(5.0F));
                        // The tag stores the item's position, and the click reads it back to open
                        // the viewer at that photo.
                        itemView.setTag(i);
                        itemView.setOnClickListener(v -> {
                            int index = (int) v.getTag();
                            LookAtTheBigPictureActivity.start(this, index,
                                    totalPhotos, null);
                        });
                        photoContainer.addView(itemView);
                    }
                    //只要有一张图片，则显示
                    photoScrollView.setVisibility(View.VISIBLE);
                } else {
                    photoScrollView.setVisibility(View.GONE);
                }
            } else {
                photoScrollView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            photoScrollView.setVisibility(View.GONE);
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * 收藏或取消收藏公司
     */
    private void toggleFavorite() {
        // Tag "0" means add through "fav_company"; any other tag means remove through
        // "del_fav_company". The choice is fixed when the tap happens.
        boolean addFavorite = AppUtils.getTagString(collectionImage).equals("0");
        HashMap<String, String> params = new HashMap<>();
        params.put("company_id", companyId);
        NetWorkRequestUtils.sendRequest(
                this,
                addFavorite ? "fav_company" : "del_fav_company",
                params,
                new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // The icon and tag change only after a successful reply, so the tag
                            // keeps matching the last confirmed state. A failure shows the
                            // server's "msg", and a parse error is only logged.
                            if (json.optBoolean("success")) {
                                collectionImage.setImageResource(
                                        addFavorite ? R.mipmap.job_navigation_collection :
                                                R.mipmap.job_navigation_collection_off
                                );
                                ToastUtils.showToast(
                                        addFavorite ? "关注成功" : "取消成功",
                                        Gravity.CENTER
                                );
                                collectionImage.setTag(addFavorite ? "1" : "0");
                            } else {
                                ToastUtils.showShortToast(json.optString("msg"));
                            }
                        } catch (Exception e) {
                            AppLog.logException(e.getLocalizedMessage());
                        }
                    }
                }
        );
    }
}
