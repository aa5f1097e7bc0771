/*
 * Runs the home screen: a four-column grid of job-sort labels, a tab bar and pager with one job
 * list page per sort, an interview reminder card, and prompts about the user's current area.
 * requestHomeData sends "home_data" with a comma-separated list of section types and dispatches
 * each entry in the response by its "type". Type 9 flows through handleHomeJobSortData into
 * applyJobSorts, which rebuilds jobSortArray, the grid adapter, the pager adapter and the custom
 * tabs only when the sorts differ from those shown. jobSortArray is shared state read by both
 * adapters, the tab listener and the page listener. The area prompt runs checkAreaTip, then
 * showAreaDialog, then setCurrentArea, or a picker whose result returns under request code 262.
 */
package com.lorrera.bluecollar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.basic.utils.log.LogUtils;
import com.basic.utils.map.LocationRequest;
import com.basic.utils.map.MapUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppCache;
import com.lorrera.bluecollar.utils.AppConfig;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppStateUtils;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CustomFieldCollector;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.utils.ViewModelStateUtils;
import com.lorrera.bluecollar.widget.CommonHintDialog;
import com.lorrera.bluecollar.widget.ExpectAreaDialog;
import com.lorrera.bluecollar.widget.GridItemDecoration;
import com.lorrera.bluecollar.widget.NoSwitchAnimationViewPager;
import com.lorrera.bluecollar.widget.RecommendCategoryPopup;
import com.lorrera.bluecollar.widget.VideoInterviewPromptDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HomeRefreshListener so the hosting MainActivity can ask for a job list refresh
 * through refreshHome; initViews registers it.
 */
public class HomePageFragment extends BaseFragment implements MainActivity.HomeRefreshListener {

    // 基础 UI 与 RecyclerView
    private RecyclerView jobSortRecycler;
    /**
     * Enabled only while the app bar is fully expanded, or while a refresh is already running; see
     * the offset listener in initViews.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private View rootView;
    private TabLayout tabLayout;
    /**
     * Kept so addJobSortTabs can remove the previous listener before adding a new one. Otherwise
     * listeners would pile up across rebuilds, each bound to an older jobSorts array.
     */
    private TabLayout.OnTabSelectedListener jobSortTabListener;
    /**
     * Dismissed after a successful save_jobsorts response if it is showing.
     */
    private RecommendCategoryPopup saveLoadingDialog;

    // Tab & 列表状态
    private boolean loadingHomeData = false;
    /**
     * Index into jobSortArray, and equally into the tabs and pager pages, since all three share
     * entry order. It is set by page selection, grid clicks and applyJobSorts.
     */
    private int currentTabIndex = 0;

    /**
     * Built by applyJobSorts: index 0 is the "推荐岗位" row with code "", then at most six server
     * sorts, then "+更多岗位" with code "" when any sorts exist. Null until the first type 9 section
     * is applied.
     */
    private JSONArray jobSortArray = null;
    /**
     * Holds the entries flagged "is_ext" among the first seven server sorts; each job list page
     * receives it as a JSON string.
     */
    private JSONArray extJobSortArray = null;
    /**
     * Selected custom fields, also cached under key "10" whenever this is replaced.
     */
    private JSONArray customFieldArray = null;
    /**
     * Set as soon as a type 9 section is handled, even one without data. Until then every
     * home_data response ends by showing the empty state.
     */
    private boolean hasLoadedJobSorts = false;

    // tab切换刷新使用
    private List<JobListRefreshable> jobListFragments = new ArrayList<>();
    private CategoryPagerAdapter pagerAdapter;

    // 互动组件
    private HomeJobSortAdapter jobSortAdapter;
    private NoSwitchAnimationViewPager viewPager;
    /**
     * Its collectSelectedFields turns a custom-field structure into the selected fields that are
     * saved and cached.
     */
    private CustomFieldCollector jobSortConverter = new CustomFieldCollector();

    // 浮窗与提醒相关
    private ExpectAreaDialog areaDialog;
    /**
     * True from the moment the area dialog is shown until the user cancels, switches to manual
     * choice, or a set_cur_area response arrives. It decides which API a 262 picker result uses.
     */
    private boolean areaDialogPending;
    /**
     * Static, so its value survives fragment recreation; onResume repeats the area check only
     * while it is false.
     */
    public static boolean areaTipChecked;
    private AppBarLayout appBarLayout;

    /**
     * Consumed in onResume: when true it triggers a full reload, then it is cleared.
     */
    private boolean pendingReload = false;
    /**
     * Public and static, so it can be set without a reference to this fragment. onResume refreshes
     * the selected job list when it is true and then clears it.
     */
    public static boolean needRefresh;
    private RelativeLayout tabLayoutContainer;

    // 面试提醒
    private View interviewLineView;
    private TextView interviewTime;
    private ConstraintLayout interviewRemindLayout;
    /** 面试提醒中公司的名稱 */
    private TextView interviewCompanyName;
    /** 面试提醒中职位的名稱 */
    private TextView interviewPositionName;
    /** 面试提醒中面试日期的名稱 */
    private TextView interviewDate;
    /** 面试邀请列表还有其他面试按钮 */
    private TextView interviewOtherText;
    /** 面试提醒中公司的图标 */
    private RoundedImageView interviewCompanyPhoto;
    /**
     * Id of the invite shown in the reminder card, sent to InterviewNoteDetailActivity when the
     * card is tapped.
     */
    private String inviteId = "";
    /**
     * Starts as "", which equals the head row's code, so before any page selection
     * refreshSelectedJobList targets the "推荐岗位" page.
     */
    private String currentTabCode = "";
    /**
     * Static cache filled asynchronously by fetchCashUrl; empty until the first successful
     * my_cashlist response.
     */
    public static String cashUrl = "";

    // 初始化相关函数
    private void requestAreaVerify() {
        // Sends set_area_verify with no parameters and no response handler. It runs when the user
        // cancels the area dialog or switches to choosing an area by hand.
        NetWorkRequestUtils.sendRequest(requireActivity(), "set_area_verify", null, null);
    }

    private void loadInitialData() {
        // The same section list is used for pull-to-refresh and retry; the first load also asks
        // for 13, the job-sort guide.
        loadHomeSections("4,5,6,7,8,9,12,13,14");
        // Runs on every onCreateView and on state code 257, so the area check can repeat even
        // after areaTipChecked is set.
        loadAreaInfo();
    }

    /**
     * Uses the last known location when it has an address; otherwise builds a silent, retrying
     * location request whose callback runs the same check. checkAreaTip needs both the district
     * and the address to be non-empty.
     */
    private void loadAreaInfo() {
        String areaName = MapUtils.getCurrentLocation().getAddress();
        String initialProvince = MapUtils.getCurrentLocation().getDistrict();
        if (TextUtils.isEmpty(areaName)) {
            LocationRequest request = MapUtils.createRequest(this);
            request.setSilent(true);
            request.setRetryOnFailure(true);
            request.setCallback((success, locationInfo) -> {
                if (success && locationInfo != null) {
                    String cachedArea = locationInfo.getAddress();
                    String cachedProvince = locationInfo.getDistrict();
                    checkAreaTip(cachedProvince, cachedArea);
                }
            });
        } else {
            checkAreaTip(initialProvince, areaName);
        }
        // Set right away rather than in the callback, so onResume will not start a second check
        // even while the location request is still pending.
        areaTipChecked = true;
    }

    private void initViews() {
        // Returns before any lookup when the fragment is not attached, in which case every view
        // field stays null.
        if (getContext() == null) {
            return;
        }
        appBarLayout = findView(rootView, R.id.appBarLayout);
        // These clickable ids are the ones onClick switches on.
        findViewClickable(rootView, R.id.iv_closeNotice, true);
        findViewClickable(rootView, R.id.tv_search, true);
        findViewClickable(rootView, R.id.tv_editRecommendCategory, true);
        findViewClickable(rootView, R.id.tv_searchHomeCasualWalk, true);

        interviewRemindLayout = findViewClickable(rootView, R.id.cl_interviewRemindLayout, true);
        interviewCompanyName = findView(rootView, R.id.tv_interviewRemindCompanyName);
        interviewPositionName = findView(rootView, R.id.tv_interviewRemindPositionName);
        interviewDate = findView(rootView, R.id.tv_interviewRemindDate);
        interviewTime = findView(rootView, R.id.tv_interviewRemindTime);
        interviewOtherText = findView(rootView, R.id.tv_interviewRemindOther);
        interviewCompanyPhoto = findView(rootView, R.id.iv_interviewRemindCompanyPhoto);
        interviewLineView = findView(rootView, R.id.v_lineInterviewRemind2);
        findViewClickable(rootView, R.id.ll_interviewRemindOther, true);
        findViewClickable(rootView, R.id.ll_homePageSearch, true);
        swipeRefreshLayout = findView(rootView, R.id.swipeRefreshLayout);
        tabLayout = findView(rootView, R.id.tl_homePosition);
        viewPager = findView(rootView, R.id.viewpager);
        jobSortRecycler = findView(rootView, R.id.rv_homeJobSort);
        tabLayoutContainer = findView(rootView, R.id.rl_homeTabLayout);
        // Four labels per row; with the head row and "+更多岗位" a full structure has eight entries,
        // filling two rows.
        jobSortRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        ViewTreeObserver vto = jobSortRecycler.getViewTreeObserver();
        // The grid decoration needs the measured width, so it is added on the first layout pass.
        // The listener removes itself at once, or a new decoration would be stacked on every
        // layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                jobSortRecycler.addItemDecoration(new GridItemDecoration(jobSortRecycler.getWidth(), 74, 4));
                jobSortRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // 当滑动状态改变时调用
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // 当前页面被滑动时调用
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // 当新的页面被选中时调用
            @Override
            public void onPageSelected(int position) {
                // Pages map one to one onto jobSortArray entries 0 to length minus 2, so the same
                // index gives the selected page's code.
                currentTabIndex = position;
                currentTabCode = jobSortArray.optJSONObject(position).optString("code");
            }
        });

        // Only a MainActivity host receives this fragment as its home refresh listener.
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.setHomeRefreshListener(this);
        }
        // verticalOffset is 0 when the app bar is fully expanded and falls to minus
        // totalScrollRange when it is fully collapsed.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (AppBarLayout appBar, int verticalOffset) -> {
            int totalScrollRange = appBar.getTotalScrollRange();
            int ta2HeadHeight = tabLayoutContainer.getHeight();
            Log.v("home--", "totalScrollRange: " + totalScrollRange + "--verticalOffset: " + verticalOffset);
            // Pull-to-refresh works only at the top; a refresh that is already running is not
            // disabled mid-way.
            if (verticalOffset >= 0) {
                swipeRefreshLayout.setEnabled(true);
            } else {
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
            // Example: with a range of 300 px, an offset of -300 pins the tab container and pager
            // in place. Any other offset lifts the tab container 1000 px out of view and shifts
            // the pager up by the container's height to close the gap.
            if (Math.abs(verticalOffset) == totalScrollRange) {
                tabLayoutContainer.setTranslationY(0);
                viewPager.setTranslationY(0);
            } else {
                tabLayoutContainer.setTranslationY(-1000);
                viewPager.setTranslationY(-ta2HeadHeight);
            }
        });
        // Tabs that TabLayout creates from the pager adapter are replaced by addJobSortTabs, which
        // is why applyJobSorts calls it after setting a new adapter.
        tabLayout.setupWithViewPager(viewPager);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.base_color));
        // Pull-to-refresh leaves out section 13, so the job-sort guide only comes from the first
        // load. It also refreshes the selected list without waiting for the sections to return.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadHomeSections("4,5,6,7,8,9,12,14");
            refreshSelectedJobList();
        });
        // Registered once, since initViews runs only when rootView is first created.
        observeSelectedPositions();
    }

    /**
     * Observes a ViewModel scoped to MainActivity.currentInstance with that activity as lifecycle
     * owner, so the observer lasts as long as the activity. It is registered once, from the first
     * onCreateView.
     */
    private void observeRefreshEvents() {
        if (getActivity() == null) {
            return;
        }
        ViewModelStateUtils stateUtils = ViewModelProviders.of(MainActivity.currentInstance).get(ViewModelStateUtils.class);
        stateUtils.getIntData().observe(MainActivity.currentInstance, stateCode -> {
            // Only state code 257 triggers a reload; other values and null are ignored.
            if (stateCode != null && stateCode == 257) {
                loadInitialData();
            }
        });
    }

    /**
     * The posted string is a JSON object with "selectedPositionLabelData" and
     * "selectedPositionCategoryData" arrays. A missing array is saved as "", and a parse failure
     * is logged without saving.
     */
    private void observeSelectedPositions() {
        ViewModelStateUtils stateUtils = ViewModelProviders.of(MainActivity.currentInstance).get(ViewModelStateUtils.class);
        stateUtils.getStringData().observe(MainActivity.currentInstance, dataPack -> {
            try {
                if (TextUtils.isEmpty(dataPack)) {
                    return;
                }
                JSONObject dataObj = new JSONObject(dataPack);
                JSONArray labelArray = dataObj.optJSONArray("selectedPositionLabelData");
                JSONArray categoryArray = dataObj.optJSONArray("selectedPositionCategoryData");

                String selectedCategory = categoryArray == null ? "" : categoryArray.toString();
                String selectedLabels = labelArray == null ? "" : labelArray.toString();
                saveJobSorts(selectedCategory, selectedLabels);
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            } finally {
                // The value is reset to "" after every delivery of a value, including failures, so a
                // replayed value is not saved twice. The reset itself is not reset again.
                if (!TextUtils.isEmpty(dataPack)) stateUtils.getStringData().postValue("");
            }
        });
    }

    /**
     * Refreshes only the first registered page whose code equals currentTabCode. If that page has
     * been destroyed or never created, nothing is refreshed. Each entry is cast to
     * HomePageJobListFragment, so only that class can be registered.
     */
    private void refreshSelectedJobList() {
        for (JobListRefreshable tabRefresh : jobListFragments) {
            HomePageJobListFragment fragment = (HomePageJobListFragment) tabRefresh;
            String jobSorts = fragment.getJobSortsCode();
            if (TextUtils.equals(currentTabCode, jobSorts)) {
                tabRefresh.refresh();
                break;
            }
        }
    }

    @Override
    protected void onLoadFailClick() {
        super.onLoadFailClick();
        // The spinner is shown before the retry; requestHomeData's finally block hides it again.
        swipeRefreshLayout.setRefreshing(true);
        // Same sections as pull-to-refresh, without the guide section 13.
        loadHomeSections("4,5,6,7,8,9,12,14");
    }

    // 界面跳转相关的回调函数
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 260 && resultCode == Activity.RESULT_OK) {
            try {
                if (data != null) {
                    String selectedPositionCategoryData = data.getStringExtra("selectedPositionCategoryData");
                    String selectedPositionCategoryDataStructure = data.getStringExtra("selectedPositionCategoryDataStructure");
                    // An empty structure gives null here, which is saved as an empty custom_field.
                    JSONArray customField = TextUtils.isEmpty(selectedPositionCategoryDataStructure)
                            ? null
                            : jobSortConverter.collectSelectedFields(new JSONArray(selectedPositionCategoryDataStructure), null);
                    // The category string is cached under key "8" before the save request, so the
                    // cache changes even if saving fails.
                    AppCache.putCached("8", selectedPositionCategoryData);
                    this.saveJobSorts(selectedPositionCategoryData, customField != null ? customField.toString() : "");
                }
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        } else if (requestCode == 261 && resultCode == Activity.RESULT_OK) {
            String selected_position_category_ids = data.getStringExtra("selected_position_category_ids");
            HashMap<String, String> hashMap = new HashMap<>();
            // The selected ids become the "search_jobsorts" condition of a new search screen.
            hashMap.put("search_jobsorts", selected_position_category_ids);
            Intent searchIntent = new Intent(getContext(), SearchPositionActivity.class);
            searchIntent.putExtra("conditionMap", hashMap);
            startActivity(searchIntent);
        } else if (requestCode == 262 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                data.getStringExtra("name");
                String selectedIds = data.getStringExtra("code");
                // isSet follows areaDialogPending. Example: after "manual change" the flag is
                // already false, so the code is sent through alter_curarea rather than
                // set_cur_area.
                setCurrentArea(selectedIds, areaDialogPending);
            }
        } else if (requestCode == 273 && resultCode == Activity.RESULT_OK) {
            // Every child fragment receives the result, not only the selected page.
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_closeNotice:
                AppConfig.logEnabled = false;
                break;
            case R.id.tv_search:
            case R.id.ll_homePageSearch:
                AppUtils.startActivity(getActivity(), HomeSearchActivity.class);
                break;
            case R.id.tv_editRecommendCategory:
                AppUtils.startActivity(getActivity(), ResumeJobIntentActivity.class);
                break;
            case R.id.rl_perfectResumeNotice:
                // Switches MainActivity to its tab at index 3.
                MainActivity.currentInstance.switchTab(3);
                break;
            case R.id.cl_interviewRemindLayout:
                Intent intent = new Intent(getActivity(), InterviewNoteDetailActivity.class);
                // Sends the invite id from the most recent reminder; it is "" until a reminder has
                // been shown.
                intent.putExtra("invite_id", inviteId);
                startActivity(intent);
                break;
            case R.id.tv_searchHomeCasualWalk:
                AppUtils.startActivity(this, AllPositionActivity.class);
                break;
            case R.id.ll_interviewRemindOther:
                AppUtils.startActivity(getActivity(), InterviewNoteActivity.class);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across view recreation, so views are inflated, looked up and observed
        // only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_page, container, false);
            initViews();
            observeRefreshEvents();
        }
        // A view can have only one parent; a reused rootView is detached from its old container
        // before being returned, or adding it again would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every view creation, including when the cached rootView is reused.
        loadInitialData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarStyle(R.color.base_color, false);
        // Called only to warm the static cashUrl cache; the returned value is not used here.
        fetchCashUrl(getActivity());

        // The flag is cleared whether or not it was set.
        if (pendingReload) {
            loadInitialData();
        }
        pendingReload = false;

        if (MainActivity.shouldRefreshTabs) {
            // The section 9 request and the list refresh start together; the refresh does not wait
            // for the tabs to be rebuilt.
            loadHomeSections("9");
            refreshSelectedJobList();
            MainActivity.shouldRefreshTabs = false;
        }
        // Unlike shouldRefreshTabs, this only reloads the job-sort section and leaves the list as
        // it is.
        if (MainActivity.pendingRefresh) {  // 刷新tab列表
            loadHomeSections("9");
            MainActivity.pendingRefresh = false;
        }

        if (needRefresh) {  // 刷新列表
            refreshSelectedJobList();
            needRefresh = false;
        }
        // Runs only when the app-level foreground flag is set and no area check has run yet.
        // Unlike loadAreaInfo, this location request is neither silent nor retrying, and it leaves
        // areaTipChecked unchanged; the foreground flag is consumed either way.
        if (AppStateUtils.isAppForeground && !areaTipChecked) {
            String areaName = MapUtils.getCurrentLocation().getAddress();
            String initialProvince = MapUtils.getCurrentLocation().getDistrict();
            if (TextUtils.isEmpty(areaName)) {
                LocationRequest request = MapUtils.createRequest(this);
                request.setCallback((success, locationInfo) -> {
                    if (success && locationInfo != null) {
                        String cachedArea = locationInfo.getAddress();
                        String cachedProvince = locationInfo.getDistrict();
                        checkAreaTip(cachedProvince, cachedArea);
                    }
                });
            } else {
                checkAreaTip(initialProvince, areaName);
            }
            AppStateUtils.isAppForeground = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // 接口相关的函数
    private void checkAreaTip(String provinceName, String areaName) {
        // Both names are needed: an empty district or address sends nothing.
        if (TextUtils.isEmpty(provinceName) || TextUtils.isEmpty(areaName)) {
            return;
        }
        // The names are appended to the API name as query parameters.
        String apiName = "get_cur_area_tip&p_areaname=" + provinceName + "&area_names=" + areaName;
        NetWorkRequestUtils.sendRequest(requireActivity(), apiName, null, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("success")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // showAreaDialog returns at once when "is_show_tip" is false.
                    showAreaDialog(data.optBoolean("is_show_tip"), data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logInfo(e.getMessage());
            }
        });
    }


    /**
     * Sends the category and custom-field strings as "save_jobsorts" and "custom_field". On
     * success it caches the structure, closes the loading dialog, shows a toast and reloads
     * section 9, so tabs are rebuilt only if the saved sorts differ from those shown.
     */
    private void saveJobSorts(String selectedPositionCategoryData, String selectedPositionCategoryDataStructure) {
        String apiName = "save_jobsorts";
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("save_jobsorts", selectedPositionCategoryData);
        hashMap.put("custom_field", selectedPositionCategoryDataStructure);
        NetWorkRequestUtils.sendRequest(getActivity(), apiName, hashMap, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("success")) {
                    JSONArray categoryArray = TextUtils.isEmpty(selectedPositionCategoryData) ? null : new JSONArray(selectedPositionCategoryData);
                    // An empty structure leaves customFieldArray and the cache under key "10"
                    // unchanged.
                    if (!TextUtils.isEmpty(selectedPositionCategoryDataStructure)) {
                        customFieldArray = new JSONArray(selectedPositionCategoryDataStructure);
                        AppCache.putCached("10", customFieldArray.toString());
                    }
                    if (saveLoadingDialog != null && saveLoadingDialog.isShowing()) {
                        saveLoadingDialog.dismiss();
                    }
                    ToastUtils.showShortToast("保存成功");
                    loadHomeSections("9");
                } else {
                    ToastUtils.showShortToast("意向岗位保存失败");
                }
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        });
    }

    /**
     * 获取主页板块
     */
    public void loadHomeSections(String type) {
        requestHomeData(type, null);
    }

    @Override
    public void refreshHome() {
        // Refreshes only the selected page and does not reload home sections.
        refreshSelectedJobList();
    }

    /**
     * 根据接口返回来的数据判断,显示哪个期望地的浮窗
     *
     * @param isShow
     * @param entry
     */
    private void showAreaDialog(boolean isShow, JSONObject entry) {
        // The dialog is created once and then reused: later calls only reshow it, so its area name
        // and the area_id used by onSure stay those of the first entry.
        if (!isShow) {
            return;
        }
        if (areaDialog != null && areaDialog.isShowing()) {
            return;
        }
        if (areaDialog != null && !areaDialog.isShowing()) {
            areaDialog.show();
            return;
        }
        String area_name = entry.optString("area_name");
        String area_id = entry.optString("area_id");
        areaDialog = new ExpectAreaDialog(requireActivity(), area_name, new ExpectAreaDialog.ExpectAreaListener() {
            @Override
            public void onManualChange() {
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.clear();
                paramMap.put("apiName", "get_resume_area");
                paramMap.put("titleName", "选择现居地");
                paramMap.put("widgetSelectedKey", "singleSelectedMultilevel");
                Intent intent = new Intent(requireActivity(), CommonCodeMultiSelectActivity.class);
                intent.putExtra(AppUtils.PARAM_MAP, paramMap);
                startActivityForResult(intent, 262);
                // Cleared before the picker returns, so its 262 result is sent through
                // alter_curarea.
                areaDialogPending = false;
                requestAreaVerify();
            }

            @Override
            public void onSure() {
                // isSet is true, so the response clears areaDialogPending.
                setCurrentArea(area_id, true);
            }

            @Override
            public void onCancel() {
                requestAreaVerify();
                areaDialogPending = false;
            }
        });
        areaDialog.setCanceledOnTouchOutside(false);
        areaDialog.show();
        // Set after show so a 262 result can tell the dialog flow from a manual choice.
        areaDialogPending = true;
    }

    /**
     * @param area_id 地区Id
     * @param isSet   是首次弹出浮窗的“是”按钮，还是手动选择的
     */
    private void setCurrentArea(String area_id, boolean isSet) {
        // An empty id sends no request and leaves areaDialogPending unchanged.
        if (TextUtils.isEmpty(area_id)) {
            return;
        }
        // Example: isSet true with id "42" gives "set_cur_area&area_id=42"; isSet false gives
        // "alter_curarea&cur_area_id=42".
        String apiName = isSet ? "set_cur_area&area_id=" : "alter_curarea&cur_area_id=";
        apiName = apiName + area_id;
        NetWorkRequestUtils.sendRequest(requireActivity(), apiName, null, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("success")) {
                    ToastUtils.showShortToast(isSet ? "设置成功" : "保存成功");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whatever the response, including parse failures.
                if (isSet) {
                    areaDialogPending = false;
                }
            }
        });
    }

    /**
     * 依序对简历基本信息、工作经历、信息、意向岗位限制信息、现居地提示
     *
     * @param jData
     */
    private void handleResumeCompletion(JSONObject jData) {
        // 简历完善机制：根据complete_data中各个字段的值来依序对简历基本信息、工作经历、信息、意向岗位限制信息、现居地提示
        JSONObject dataAll = jData.optJSONObject("data");
        // Each flag read below is true when its field in complete_data is 0, including when the
        // field is missing.
        JSONObject completeData = dataAll.optJSONObject("complete_data");
        JSONObject personData = dataAll.optJSONObject("person_data");
        Boolean baseResumeIncomplete = completeData.optInt("base_complete") == 0;
        Boolean workExperienceIncomplete = completeData.optInt("exp_complete") == 0;
        Boolean workExperienceUpdateRequired = completeData.optInt("work_complete") == 0;
        Boolean limitFieldIncomplete = completeData.optInt("custom_complete") == 0;
        Boolean intentionLabelComplete = completeData.optInt("info_complete") == 0;
        Boolean currentLocationIncomplete = completeData.optInt("curarea_complete") == 0;
        // 现居地提示
        if (currentLocationIncomplete) {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.clear();
            paramMap.put("apiName", "get_resume_area");
            paramMap.put("titleName", "选择现居地");
            paramMap.put("widgetSelectedKey", "singleSelectedMultilevel");
            Intent intent = new Intent(requireActivity(), CommonCodeMultiSelectActivity.class);
            intent.putExtra(AppUtils.PARAM_MAP, paramMap);
            intent.putExtra("whichPageName", HomePageFragment.class.getSimpleName());
            startActivityForResult(intent, 262);
        }
        // Given the flag definitions above, this opens only when custom_complete is 0 and
        // info_complete is not 0, and then only if both the custom_field and jobsorts arrays are
        // non-empty.
        if (limitFieldIncomplete && !intentionLabelComplete) {
            JSONArray labelArray = personData.optJSONArray("custom_field");
            JSONArray categoryArray = dataAll.optJSONArray("jobsorts");
            if (labelArray != null && labelArray.length() != 0 && categoryArray != null && categoryArray.length() != 0) {
                JSONArray selectedLabelArray = jobSortConverter.collectSelectedFields(labelArray, null);
                Intent intent = new Intent(getActivity(), SelectedPositionCategoryExtraActivity.class);
                intent.putExtra("selectedPositionCategoryData", categoryArray.toString());
                intent.putExtra("selectedPositionLabelData", selectedLabelArray.toString());
                intent.putExtra("fromHomePage", true);
                startActivity(intent);
            }
        }
        // The notice flags are written before updateNoticeVisibility reads them. When neither flag
        // is set, the notice text is left unchanged.
        MainActivity.needCompleteResume = baseResumeIncomplete || workExperienceIncomplete;
        MainActivity.needWorkExperience = workExperienceUpdateRequired;
        MainActivity.currentInstance.updateNoticeVisibility();
        // 顶部通知栏优先展示【完善简历】提醒，否则展示【填写最近一份工作经历】
        if (MainActivity.needCompleteResume) {
            MainActivity.currentInstance.setNoticeText("完善简历信息，更多精准职位推荐");
        } else if (workExperienceUpdateRequired) {
            MainActivity.currentInstance.setNoticeText("填写最近一份工作经历，更多企业联系您");
        }
    }

    /**
     * 请求主页板块
     *
     * @param typeParam
     */
    public void requestHomeData(String typeParam, String areaCode) {
        // A request is skipped entirely while a load is marked running or when no section types
        // are given.
        if (loadingHomeData) {
            return;
        }
        if (TextUtils.isEmpty(typeParam)) {
            return;
        }
        // The section list and a fixed is_exp_job of 0 are sent as query parameters.
        String apiName = "home_data&type=" + typeParam + "&is_exp_job=" + 0;
        NetWorkRequestUtils.sendRequest(getActivity(), apiName, null, response -> {
            try {
                JSONObject jObj = new JSONObject(response);
                if (jObj.optBoolean("success")) {
                    JSONArray dataArray = jObj.optJSONArray("data");
                    if (dataArray == null) {
                        return;
                    }
                    // Entries are handled in response order; types not listed in the switch are
                    // ignored.
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject jData = dataArray.optJSONObject(i);
                        int type = jData.optInt("type");
                        switch (type) {
                            case 4:
                                JSONObject data_ = jData.optJSONObject("data");
                                String html = data_.optString("url");
                                break;
                            case 5:
                                JSONObject promptData = jData.optJSONObject("data");
                                if (promptData != null) {
                                    String station = promptData.optString("station");
                                    if (!TextUtils.isEmpty(station)) {
                                        // The prompt dialog opens only when the entry has a
                                        // non-empty "station".
                                        new VideoInterviewPromptDialog(getActivity(), promptData).show();
                                    }
                                }
                                break;
                            case 6:
                                // 视频面试提示
                                showVideoInterviewTip(jData);
                                break;
                            case 7:
                                // 依序对简历基本信息、工作经历、信息、意向岗位限制信息、现居地提示
                                handleResumeCompletion(jData);
                                break;
                            case 9:
                                // areaCode is the job-sort code to select after a rebuild;
                                // loadHomeSections passes null, which selects the head row.
                                handleHomeJobSortData(areaCode, jData);
                                break;
                            case 12:
                                JSONObject jobSortTipData = jData.optJSONObject("data");
                                JSONArray applyVisitJobSorts = jobSortTipData.optJSONArray("apply_visit_jobsorts");
                                JSONArray benchmarkExp = jobSortTipData.optJSONArray("exp_jobsorts");
                                boolean has_tiped = jobSortTipData.optBoolean("has_tiped");
                                break;
                            case 13:
                                JSONObject guideData = jData.optJSONObject("data");
                                // The guide opens only when this flag is true; the key is used as
                                // it stands.
                                if (guideData.optBoolean("is_show_jobosrt_guid")) {
                                    Intent intent = new Intent(getActivity(), PositionCategoryGuideActivity.class);
                                    intent.putExtra("fromWhichPage", HomePageFragment.class.getSimpleName());
                                    startActivity(intent);
                                }
                                break;
                            case 14:

                                JSONObject inviteData = jData.optJSONObject("data");
                                // 面试提醒
                                JSONObject objInterviewRemind = inviteData.optJSONObject("invite_data");
                                int invite_num = inviteData.optInt("invite_num");
                                showInterviewRemind(objInterviewRemind, invite_num);
                                // When invite_data is absent, showInterviewRemind leaves the
                                // card's texts as they were, and the card is hidden.
                                interviewRemindLayout.setVisibility(objInterviewRemind == null ? View.GONE : View.VISIBLE);
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                AppLog.logException(e.getLocalizedMessage());
            } finally {
                loadingHomeData = false;
                swipeRefreshLayout.setRefreshing(false);
                if (!hasLoadedJobSorts) {
                    showState(2313, "暂无数据");
                }
            }
        });
    }

    private void handleHomeJobSortData(String areaCode, JSONObject jData) {
        // Set before the null check, so a type 9 section without data still prevents the empty
        // state.
        hasLoadedJobSorts = true;
        JSONObject jobSortData = jData.optJSONObject("data");
        if (jobSortData != null) {
            JSONArray jobsorts = jobSortData.optJSONArray("jobsorts");
            extJobSortArray = new JSONArray();
            if (jobsorts == null || jobsorts.length() == 0) {
                applyJobSorts(jobsorts, areaCode);
            } else {
                // The break comes after index 6 is handled, so is_ext entries are taken from the
                // first seven sorts, one more than applyJobSorts shows.
                for (int m = 0; m < jobsorts.length(); m++) {
                    JSONObject entry = jobsorts.optJSONObject(m);
                    boolean ext = entry.optBoolean("is_ext");
                    if (ext) {
                        extJobSortArray.put(entry);
                    }
                    if (m > 5) {
                        break;
                    }
                }
                applyJobSorts(jobsorts, areaCode);
            }
        } else {
            // No data clears the shown sorts back to the head row and leaves the custom fields and
            // their cache as they were.
            applyJobSorts((JSONArray) null, null);
            return;
        }
        JSONArray customField = jobSortData.optJSONArray("custom_field");
        // A null custom_field is passed to the collector as it is, and a null result is cached as
        // "".
        customFieldArray = jobSortConverter.collectSelectedFields(customField, null);
        AppCache.putCached("10", customFieldArray == null ? "" : customFieldArray.toString());
    }

    private void showVideoInterviewTip(JSONObject jData) {
        JSONObject data = jData.optJSONObject("data");
        if (data == null) {
            return;
        }
        // The tip shows only when "show_tip" is the string "1"; a missing value gives "" and shows
        // nothing.
        if (data.optString("show_tip").equals("1")) {
            CommonHintDialog dialog = new CommonHintDialog(getActivity(), data.optString("tip"), "重新申请申请面试");
            dialog.setCallback(new CommonHintDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // Confirm opens the video interview result list; cancel only closes the
                    // dialog.
                    AppUtils.startActivity(getActivity(), VideoInterviewResultListActivity.class);
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        }
    }

    /**
     * 与已有的意向岗位不一致时，重建岗位标签、Tab 和列表页
     *
     * @param jobSorts       接口返回的意向岗位，取前6个
     * @param customFieldKey 需要选中的岗位 code
     */
    private void applyJobSorts(JSONArray jobSorts, String customFieldKey) {
        try {
            // When the sorts match those shown, nothing is rebuilt: the selected tab, checked
            // labels and pages stay as they are, and customFieldKey is ignored.
            if (!isSameJobSorts(jobSortArray, jobSorts)) {
                JSONArray newJobSortStructureArray = new JSONArray();
                JSONObject newTabHeadRow = new JSONObject();
                newTabHeadRow.put("name", "推荐岗位");
                newTabHeadRow.put("code", "");
                // With no key the head row starts checked; with a key the loop below decides every
                // row.
                newTabHeadRow.put("checked", customFieldKey == null || TextUtils.isEmpty(customFieldKey));
                newJobSortStructureArray.put(0, newTabHeadRow);
                // Example: nine server sorts give the head row, sorts 0 to 5 and "+更多岗位", eight
                // entries in all. No sorts give the head row alone, which leaves zero tabs and
                // zero pages.
                if (jobSorts != null && jobSorts.length() != 0) {
                    for (int i = 0; i < jobSorts.length(); i++) {
                        newJobSortStructureArray.put(jobSorts.optJSONObject(i));
                        if (i == 5) {
                            break;
                        }
                    }
                    JSONObject newContentRowStructure = new JSONObject();
                    newContentRowStructure.put("name", "+更多岗位");
                    newContentRowStructure.put("code", "");
                    newJobSortStructureArray.put(newContentRowStructure);
                }
                currentTabIndex = 0;
                if (!TextUtils.isEmpty(customFieldKey)) {
                    // Only rows whose code equals the key end up checked, and currentTabIndex
                    // takes the last such row. A key that matches nothing leaves no row checked
                    // and the index at 0.
                    for (int i = 0; i < newJobSortStructureArray.length(); i++) {
                        JSONObject jsonObject = newJobSortStructureArray.optJSONObject(i);
                        jsonObject.put("checked", jsonObject.optString("code").equals(customFieldKey));
                        if (jsonObject.optString("code").equals(customFieldKey)) {
                            currentTabIndex = i;
                        }
                    }
                }
                // The field is assigned before the new adapters are built because both read it.
                jobSortArray = newJobSortStructureArray;
                jobSortAdapter = new HomeJobSortAdapter();
                jobSortRecycler.setAdapter(jobSortAdapter);

                // The new adapter's constructor clears jobListFragments, dropping pages of the
                // previous structure.
                pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                // Set before the tabs are rebuilt so addJobSortTabs can highlight the tab at
                // currentTabIndex.
                viewPager.setCurrentItem(currentTabIndex);
                addJobSortTabs(jobSortArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断之前的意向岗位（jobSorts）和服务器拉取后的意向岗位数据是否相同
     *
     * @param curJobSorts
     * @param newJobSorts
     * @return
     */
    private boolean isSameJobSorts(JSONArray curJobSorts, JSONArray newJobSorts) {
        boolean result = false;
        if (curJobSorts == null || newJobSorts == null) {
            return result;
        }
        // The current array holds the "推荐岗位" head row, at most six sorts and "+更多岗位", so a
        // different number of shown sorts means a change. Entry i + 1 is then compared with server
        // entry i. If either array is null the result is false, which forces a rebuild.
        int count = Math.min(newJobSorts.length(), 6);
        // Example: three server sorts need five current entries, and current entries 1 to 3 are
        // compared with server entries 0 to 2. An empty server list needs two, but an empty list
        // is built as the head row alone, so it never matches and is rebuilt on every load.
        if (curJobSorts.length() != count + 2) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            JSONObject o1 = curJobSorts.optJSONObject(i + 1);
            JSONObject o2 = newJobSorts.optJSONObject(i);
            // All three of name, code and is_ext must match; the first mismatch stops the loop
            // with false.
            if (o1.optString("name").equals(o2.optString("name")) && o1.optString("code").equals(o2.optString("code"))
                    && o1.optBoolean("is_ext") == o2.optBoolean("is_ext")) {
                result = true;
            } else {
                result = false;
                break;
            }
        }
        return result;
    }

    private void showInterviewRemind(JSONObject jData, int invite_num) {
        // A null invite leaves the card unchanged. Each text is replaced only when the new value
        // is non-empty, so an older value stays otherwise.
        if (jData != null) {
            if (!TextUtils.isEmpty(jData.optString("company_photo"))) {
                ImageLoader.getInstance().loadRounded(getActivity(), jData.optString("company_photo"), interviewCompanyPhoto, R.mipmap.default_company_logo, 5);
            }
            if (!TextUtils.isEmpty(jData.optString("company_name"))) {
                interviewCompanyName.setText(jData.optString("company_name"));
            }
            if (!TextUtils.isEmpty(jData.optString("station"))) {
                interviewPositionName.setText(jData.optString("station"));
            }
            if (!TextUtils.isEmpty(jData.optString("auditiontime"))) {
                interviewDate.setText(jData.optString("auditiontime"));
            }
            if (!TextUtils.isEmpty(jData.optString("hour_time"))) {
                interviewTime.setText(jData.optString("hour_time"));
            }
            // Counts the other invites. Example: invite_num 3 gives "查看剩余2个面试"; 1 or 0 gives 0,
            // which hides the text and makes the divider invisible while it keeps its space.
            int otherInterview = invite_num == 0 ? 0 : invite_num - 1;
            interviewOtherText.setVisibility(otherInterview == 0 ? View.GONE : View.VISIBLE);
            interviewLineView.setVisibility(otherInterview == 0 ? View.INVISIBLE : View.VISIBLE);
            interviewOtherText.setText("查看剩余" + otherInterview + "个面试");
            // Always replaced, with "" when the invite has no id.
            inviteId = jData.optString("invite_id");
        }
    }

    /**
     * 获取现金数据列表的链接地址
     *
     * @param context
     * @return
     */
    public static String fetchCashUrl(Activity context) {
        // A cached url is returned at once. Otherwise a request starts and "" is returned right
        // away; the url is only available from a later call after the response has filled cashUrl.
        if (!TextUtils.isEmpty(cashUrl)) {
            return cashUrl;
        }
        NetWorkRequestUtils.sendRequest(context, "my_cashlist", null, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("success")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    cashUrl = data.optString("url");
                }
            } catch (Exception e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        });
        return "";
    }

    private void addJobSortTabs(JSONArray jobSorts) {
        if (jobSortTabListener != null) {
            tabLayout.removeOnTabSelectedListener(jobSortTabListener);
        }
        // All tabs, including any that TabLayout created from the pager adapter, are replaced by
        // custom views.
        tabLayout.removeAllTabs();
        // The last entry is skipped. Example: eight entries give seven tabs, with "+更多岗位" shown
        // only in the grid; a head row alone gives no tab.
        for (int i = 0; i < jobSorts.length() - 1; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View customView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_tab_custom_view, tab.view, false);
            TextView textView = customView.findViewById(R.id.tv_tabTitle);
            ImageView imageView = customView.findViewById(R.id.iv_tabIcon);
            ImageView indicator = customView.findViewById(R.id.iv_tabIndicator);
            String title = jobSorts.optJSONObject(i).optString("name");
            String categoryCode = jobSorts.optJSONObject(i).optString("code");
            boolean isExt = jobSorts.optJSONObject(i).optBoolean("is_ext");
            textView.setText(title);
            imageView.setVisibility(isExt ? View.VISIBLE : View.GONE);
            // Only the tab at currentTabIndex starts highlighted: 18 sp, bold, base colour,
            // indicator shown.
            if (i == currentTabIndex) {
                textView.setTextSize(18);
                textView.setTextColor(getResources().getColor(R.color.base_color));
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                indicator.setVisibility(View.VISIBLE);
            }
            tab.setCustomView(customView);
            tabLayout.addTab(tab);
        }
        jobSortTabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView textView = customView.findViewById(R.id.tv_tabTitle);
                    ImageView imageView = customView.findViewById(R.id.iv_tabIcon);
                    ImageView indicator = customView.findViewById(R.id.iv_tabIndicator);
                    String title = jobSorts.optJSONObject(tab.getPosition()).optString("name");
                    // The highlight is applied only when the tab's text still equals the entry
                    // name at its position in the captured array.
                    if (textView.getText().equals(title)) {
                        textView.setTextSize(18);
                        textView.setTextColor(getResources().getColor(R.color.base_color));
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        indicator.setVisibility(View.VISIBLE);
                    }
                }
                // Keeps the grid in step with the tab bar by checking the label at the same index.
                jobSortAdapter.updateChecked(tabLayout.getSelectedTabPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView textView = customView.findViewById(R.id.tv_tabTitle);
                    ImageView imageView = customView.findViewById(R.id.iv_tabIcon);
                    ImageView indicator = customView.findViewById(R.id.iv_tabIndicator);
                    // Unselected tabs return to 15 sp, regular weight and gray, with the indicator
                    // hidden.
                    int unClickSize = 15;
                    textView.setTextSize(unClickSize);
                    textView.setTypeface(Typeface.DEFAULT);
                    indicator.setVisibility(View.GONE);
                    textView.setTextColor(getResources().getColor(R.color.color_333333));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(jobSortTabListener);
    }

    /**
     * Builds one job list page per jobSortArray entry except the last, with page index equal to
     * the entry index.
     */
    private class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
            // Pages registered by an earlier adapter belong to the old structure, so the registry
            // starts empty for each new adapter.
            if (jobListFragments.size() != 0) {
                jobListFragments.clear();
            }
        }

        @Override
        public int getCount() {
            // Excludes the last entry; with a head row alone this gives zero pages.
            return jobSortArray == null ? 0 : jobSortArray.length() - 1;
        }

        @Override
        public Fragment getItem(int position) {
            String code = "";
            String name = "";
            String customFiledData = "";
            String isExta = "";
            if (position < jobSortArray.length() - 1) {
                JSONObject tempObj = jobSortArray.optJSONObject(position);
                code = tempObj.optString("code");
                name = tempObj.optString("name");
                JSONObject custom = tempObj.optJSONObject("custom_data");
                if (custom != null) {
                    // The custom field data is passed on as a JSON string; without custom_data the
                    // page receives "".
                    customFiledData = custom.optJSONArray("custom_field_data").toString();
                }
            }
            // Each page gets its code, name, the is_ext entries (or "" when none are known) and
            // its custom field string.
            HomePageJobListFragment fragment = HomePageJobListFragment.newInstance(code, name, extJobSortArray != null ? extJobSortArray.toString() : isExta, customFiledData);
            // Registered so refreshSelectedJobList can find the page by code.
            jobListFragments.add(fragment);
            return fragment;
        }

        @Override
        public Parcelable saveState() {   // 不保存页面状态
            return null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed from the registry so a destroyed page is never asked to refresh.
            jobListFragments.remove(object);
            super.destroyItem(container, position, object);
            Log.d("pager", "destroyItem: " + jobListFragments.toString() + "--position--" + position);
        }
    }

    /**
     * Entries in jobListFragments implement this; refresh is called on the page whose code matches
     * the selected tab.
     */
    public interface JobListRefreshable {
        void refresh();
    }

    /**
     * Binds every jobSortArray entry, with adapter position equal to the entry index and so to the
     * tab and page index.
     */
    private class HomeJobSortAdapter extends RecyclerView.Adapter<HomeJobSortAdapter.HomeJobSortViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull HomeJobSortViewHolder holder, int position) {
            JSONObject jsonObject = jobSortArray.optJSONObject(position);
            String code = jsonObject.optString("code");
            String name = jsonObject.optString("name");
            boolean isExt = jsonObject.optBoolean("is_ext");
            boolean checked = jsonObject.optBoolean("checked");
            holder.labelText.setText(name);
            // "checked" is kept on the entries themselves, so selection survives rebinding until
            // the array is replaced.
            if (checked) {
                holder.labelText.setTextColor(getResources().getColor(R.color.white));
                holder.labelText.setBackground(getResources().getDrawable(R.drawable.label_bg_checked_full_base_color));
            } else {
                holder.labelText.setTextColor(getResources().getColor(R.color.color_333333));
                holder.labelText.setBackground(getResources().getDrawable(R.drawable.position_category_extra_label_no_click));
            }
            holder.intentionIcon.setVisibility(isExt ? View.VISIBLE : View.GONE);
            holder.intentionIcon.setImageResource(checked ? R.mipmap.home_intention_checked : R.mipmap.home_intention);

            holder.itemView.setOnClickListener(v -> {
                try {
                    // "+更多岗位" is recognised by its name, because its code is "" like the head
                    // row's.
                    if (TextUtils.equals(name, "+更多岗位")) {
                        AppUtils.startActivity(getActivity(), ResumeJobIntentActivity.class);
                    } else {
                        // 循环遍历处理，选中当前点击的item项目
                        for (int m = 0; m < jobSortArray.length(); m++) {
                            JSONObject jsonObject1 = jobSortArray.optJSONObject(m);
                            // Name is compared as well as code because the head row and "+更多岗位"
                            // share code "", so code alone could check both.
                            boolean isChecked = jsonObject1.optString("code").equals(code) && jsonObject1.optString("name").equals(name);
                            jsonObject1.put("checked", isChecked);
                        }
                        currentTabIndex = position;
                        // The grid position is also the page and tab index because all three
                        // follow jobSortArray.
                        viewPager.setCurrentItem(position);
                        // Selecting the tab runs jobSortTabListener, which calls updateChecked
                        // with the same position again.
                        tabLayout.getTabAt(currentTabIndex).select();
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        /**
         * 获取列表的个数
         *
         * @return
         */
        @Override
        public int getItemCount() {
            return jobSortArray == null ? 0 : jobSortArray.length();
        }

        @NonNull
        @Override
        public HomeJobSortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(requireContext()).inflate(R.layout.item_home_job_sort, parent, false);
            return new HomeJobSortViewHolder(view);
        }

        /**
         * 自定义选中的项目
         *
         * @param position
         */
        public void updateChecked(int position) {
            try {
                for (int i = 0; i < jobSortArray.length(); i++) {
                    JSONObject jsonObject = jobSortArray.optJSONObject(i);
                    if (i == position) {
                        jsonObject.put("checked", true);
                    } else {
                        jsonObject.put("checked", false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }

        /**
         * Holds the label text and the intention icon, which is shown only for is_ext entries.
         */
        public class HomeJobSortViewHolder extends RecyclerView.ViewHolder {

            TextView labelText;
            ImageView intentionIcon;

            public HomeJobSortViewHolder(@NonNull View itemView) {
                super(itemView);
                labelText = itemView.findViewById(R.id.tv_itemHomeJobSort);
                intentionIcon = itemView.findViewById(R.id.iv_itemHomeJobSortIntention);
            }
        }
    }


}
