/*
 * Drives one tab of the home page job list. It keeps a set of filter choices (nearby location,
 * address or metro, reward-only, salary, industry and extra conditions), turns them into the
 * shared requestParams map and loads pages of jobs into a RecyclerView adapter. Filter screens
 * opened with startActivityForResult report back through onActivityResult, which updates the
 * matching field and calls refreshConditions. That rebuilds the parameters and calls refreshList,
 * which resets paging and calls requestJobList. A generation counter discards responses from
 * superseded requests, and the first load waits until the view exists and the page is visible. A
 * second path lets the user add this tab's job category, and nearby areas, to their saved
 * intentions through dialogs and save requests.
 */
package com.lorrera.bluecollar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.basic.tools.basic.BasicActivity;
import com.basic.utils.map.MapUtils;
import com.basic.permission.PermissionHelper;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.CommonHomePagFragmentAdapter;
import com.lorrera.bluecollar.utils.ActionCallback;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CustomFieldCollector;
import com.lorrera.bluecollar.utils.JobSortRequests;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PersonInfoHelper;
import com.lorrera.bluecollar.utils.ScreenExposureStatisticsUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.ExpectAreaDialog;
import com.lorrera.bluecollar.widget.ExpectAreaMultiSelectDialog;
import com.lorrera.bluecollar.widget.RecommendCategoryPopup;
import com.lorrera.bluecollar.widget.XLinearLayoutManager;
import com.lorrera.bluecollar.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：首页顶部筛选项和职位列表相关业务
 * 包括：位置，附近，其它筛选
 */
public class HomePageJobListFragment extends BaseFragment implements HomePageFragment.JobListRefreshable {
    /**
     * Inflated once and reused across onCreateView calls, so the views found in initViews stay
     * valid when the fragment's view is recreated.
     */
    private View rootView;
    private XRecyclerView recyclerView;
    private CommonHomePagFragmentAdapter adapter;
    private ScreenExposureStatisticsUtils.Builder exposureBuilder;
    /**
     * Category code from the arguments, defaulting to "". It is sent as person_jobsort with every
     * page request and is the key for the add-position banner check.
     */
    private String jobSortsCode = "";
    /**
     * Accumulates every loaded page. It is cleared on refresh and again when a first-page response
     * arrives, then handed whole to the adapter after each response.
     */
    private List<JSONObject> jobList = new ArrayList<>();
    /**
     * Server flag from the latest response; together with JsonUtils.isCachedPositionExpired it
     * decides whether the add-position banner shows.
     */
    private boolean addVisitJobFlag;
    /*列表中职位的job_flag及来源页面*/
    private ArrayList<HashMap<String, String>> visitedPositionMaps = new ArrayList<>();

    /**
     * Longitude and latitude as strings, where empty or "0.0" counts as no position. They are set
     * by the map picker result, by the cached current location, or by a fresh location fix.
     */
    public String mapX, mapY;
    /*请求数据时使用的参数*/
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Its value, read through AppUtils.getValue, decides which address screen openAddressSelect
     * launches.
     */
    private RelativeLayout addressLayout;
    private RelativeLayout addPositionLayout;
    private TextView addPositionText;
    /*更多筛选条件*/
    private HashMap<String, String> moreConditions = new HashMap<>();
    /**
     * Filled from the map picker result and passed back to that screen the next time it opens.
     */
    private String address;
    /*已选择的地址和地铁数据*/
    private ArrayList<String> selectedAddressAndMetro = new ArrayList<>();
    /**
     * Industry, reward and salary filters taken from result screens. Null or empty values are sent
     * as "", and a salary of "不限" is also sent as "".
     */
    private String callingId;
    private String rewardId;
    private String minSalary;
    private String maxSalary;

    private ImageView addressIcon, nearPositionIcon, otherSelectIcon;
    private TextView addressText, awardEntryText, otherSelectText, nearPositionText;
    /**
     * Cleared in the current response callback's finally block, whatever the outcome.
     */
    private boolean loading = false;
    /**
     * Incremented by each refreshList. A response whose captured value no longer matches is
     * dropped before it touches any state. Next-page requests do not increment it, so they share
     * the current generation.
     */
    private int requestGeneration;
    /**
     * When true, requests carry map_x/map_y with recommend_type "3". refreshConditions switches it
     * off whenever an address or metro selection is present, so the two filters never apply
     * together.
     */
    private boolean nearbyEnabled = false;
    /**
     * Lazy-load gates: the first refresh runs only once both are true, whichever becomes true
     * last.
     */
    private boolean userVisible, viewCreated;
    /**
     * Category display name used in the banner text, in the success toasts and in the entry
     * appended to intentions.
     */
    private String jobSortsName2 = "";
    private RecommendCategoryPopup positionPopup;
    /**
     * Saved intention categories from the arguments, or null when absent or unparsable. With five
     * or more entries, adding a category goes through a choice popup.
     */
    private JSONArray intentionPositions;
    /**
     * Tag data from the arguments, forwarded as a string to the other-filter screen.
     */
    private JSONArray positionTags;
    /**
     * Set only when the current category is appended directly (fewer than five intentions) and
     * never cleared here. It selects the success toast and whether jobSortsCode is passed to the
     * parent's requestHomeData.
     */
    private boolean addedToIntention;
    /**
     * Kept so a successful area save can dismiss it; nulled after that.
     */
    private ExpectAreaMultiSelectDialog positionDialog;

    /**
     * Reads the bundle written by newInstance. Both arrays share one try block, so a parse failure
     * in the first skips the second, while anything assigned before the exception stays.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                jobSortsCode = bundle.getString("REQUEST_JOB_SORTS_CODE", "");
                jobSortsName2 = bundle.getString("jobSortsName", "");
                String intentionPositionData = bundle.getString("intentionPositionData", "");
                if (!TextUtils.isEmpty(intentionPositionData)) {
                    intentionPositions = new JSONArray(intentionPositionData);
                }
                String positionTagData = bundle.getString("positionTagData", "");
                if (!TextUtils.isEmpty(positionTagData)) {
                    positionTags = new JSONArray(positionTagData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求职位列表数据
     */
    private void refreshList() {
        // Supersedes any outstanding request, whose response is then ignored. updateflag and page
        // number are reset so the server starts from the first page.
        requestGeneration++;
        // Set before the request so the reward toggle stays blocked until this generation's
        // response arrives.
        loading = true;
        showStateWithEmpty(2311);
        updateFlag = "";
        pageNo = 1;
        // This empties the local list at once; the adapter only receives it when the response's
        // finally block calls updateJobs.
        if (jobList != null) {
            jobList.clear();
        }
        requestJobList();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        //初始化加载中和请求失败的布局界面
        initLoadFailView(rootView);
        initLoadingView(rootView);
        //为nearPositionText添加点击事件
        nearPositionText = (TextView) findViewClickable(rootView, R.id.tv_recommendNearPosition, true);
        addressText = (TextView) findView(rootView, R.id.tv_recommendSelectAddress);
        otherSelectText = (TextView) findView(rootView, R.id.tv_recommendSelectOther);
        addressIcon = (ImageView) findView(rootView, R.id.iv_recommendSelectAddressIcon);
        otherSelectIcon = (ImageView) findView(rootView, R.id.iv_recommendSelectOtherIcon);
        // The address and other-filter rows, the nearby row and text, the award entry and the
        // banner's add and close buttons all route their clicks to onClick.
        addressLayout = (RelativeLayout) findViewClickable(rootView, R.id.rl_recommendSelectAddress, true);
        RelativeLayout selectOtherLayout = (RelativeLayout) findViewClickable(rootView, R.id.rl_recommendSelectOther, true);
        addPositionLayout = (RelativeLayout) findView(rootView, R.id.rl_homePageListAddPositionLayout);
        addPositionText = (TextView) findView(rootView, R.id.tv_homePageListAddPositionText);
        findViewClickable(rootView, R.id.tv_homePageListAddPosition, true);
        findViewClickable(rootView, R.id.iv_homePageListAddPositionClose, true);
        awardEntryText = (TextView) findViewClickable(rootView, R.id.tv_homeConditionEntryAward, true);
        findViewClickable(rootView, R.id.rl_recommendNearPosition, true);
        nearPositionIcon = (ImageView) findView(rootView, R.id.iv_recommendNearPosition);

        //初始化recyclerview
        initRecyclerView(rootView);
    }

    /**
     * 第一次进来展现可见页面优化
     */
    private void loadWhenVisible() {
        // userVisible is reset after the refresh, so a later onViewCreated without a new visible
        // hint does not reload again.
        if (viewCreated && userVisible) {
            refreshAllViews();
            userVisible = false;
        }
    }


    /**
     * 更新附近筛选项视图
     */
    private void updateNearbyState() {
        // Reflects nearbyEnabled in the text colour and icon only; it does not change request
        // parameters.
        int defaultColor = getResources().getColor(R.color.color_666666);
        int highlightColor = getResources().getColor(R.color.base_color);
        nearPositionText.setTextColor(nearbyEnabled ? highlightColor : defaultColor);
        nearPositionIcon.setImageResource(nearbyEnabled ? R.mipmap.home_condition_near_icon_selected : R.mipmap.home_condition_near_icon);
    }

    /**
     * 刷新筛选条件布局视图以及请求列表数据
     */
    private void refreshConditions() {
        //是否选择了地址条件
        boolean addressSelected = selectedAddressAndMetro.size() > 0 && !TextUtils.equals(AppUtils.getValue(selectedAddressAndMetro, 3), "0300");
        // A selection counts when the list is non-empty and its index-3 entry is not "0300". Such
        // a selection turns nearby off, so picking an address overrides the nearby filter.
        if (addressSelected && nearbyEnabled) {
            nearbyEnabled = false;
            updateNearbyState();
        }
        addressText.setTextColor(getResources().getColor(addressSelected ? R.color.base_color : R.color.color_666666));
        addressIcon.setImageResource(addressSelected ? R.mipmap.home_arrow_blue_icon : R.mipmap.home_unfold);

        boolean awardSelected = !TextUtils.isEmpty(rewardId);
        boolean salaryFiltered = (!TextUtils.isEmpty(minSalary) && !TextUtils.equals(minSalary, "不限"))
                || (!TextUtils.isEmpty(maxSalary) && !TextUtils.equals(maxSalary, "不限"));
        // Only moreConditions decides the filter highlight, and the label is reset to its fixed
        // text on every call.
        boolean otherSelected = moreConditions.size() > 0;
        otherSelectText.setTextColor(ContextCompat.getColor(getActivity(), otherSelected ? R.color.base_color : R.color.color_666666));
        otherSelectIcon.setImageResource(otherSelected ? R.mipmap.home_arrow_blue_icon : R.mipmap.home_unfold);
        otherSelectText.setText("筛选");

        //组装请求参数值
        requestParams.put("recommend_type", "1");
        // recommend_type starts as "1", and only the nearby branch below changes it to "3".
        // requestJobList and its finally block read it back to tag visited jobs and to choose the
        // adapter's page info.
        fillMoreConditionParams();
        // Example: minSalary "3000" and maxSalary "不限" send min_salary "3000" and max_salary "". A
        // null value behaves like "不限".
        String minValue = (!TextUtils.isEmpty(minSalary) && !TextUtils.equals(minSalary, "不限")) ? minSalary : "";
        requestParams.put("min_salary", minValue);
        String maxValue = (!TextUtils.isEmpty(maxSalary) && !TextUtils.equals(maxSalary, "不限")) ? maxSalary : "";
        requestParams.put("max_salary", maxValue);
        requestParams.put("reward_id", TextUtils.isEmpty(rewardId) ? "" : rewardId);
        requestParams.put("calling_id", TextUtils.isEmpty(callingId) ? "" : callingId);
        // Location, metro and area are blanked on every call, so a filter turned off since the
        // last call does not linger in the shared map.
        requestParams.put("map_x", "");
        requestParams.put("map_y", "");
        requestParams.put("metro", "");
        requestParams.put("area", "");
        //如果 nearby 为true，则传 map_x, map_y， recommend_type 设置为 3
        if (nearbyEnabled) {
            requestParams.put("map_x", mapX);
            requestParams.put("map_y", mapY);
            requestParams.put("recommend_type", "3");
        }
        // If index 4 equals "1", the index-3 value is sent as area; otherwise it is sent as metro.
        boolean isArea = TextUtils.equals(AppUtils.getValue(selectedAddressAndMetro, 4), "1");
        requestParams.put(isArea ? "area" : "metro", AppUtils.getValue(selectedAddressAndMetro, 3));
        // is_recash_list is not touched here, so the reward-only choice survives filter changes.
        refreshList();
    }

    /**
     * 更新添加意向岗位提示的显示
     */
    private void updateAddPositionBanner() {
        // The banner needs both the server flag from the latest response and the cached-position
        // check for this category code.
        boolean pushed = JsonUtils.isCachedPositionExpired(jobSortsCode);
        if (addVisitJobFlag && pushed) {
            addPositionLayout.setVisibility(View.VISIBLE);
        } else {
            addPositionLayout.setVisibility(View.GONE);
        }
        // The text is rebuilt only when both name and code are known; otherwise the layout's
        // current text stays.
        if (!TextUtils.isEmpty(jobSortsName2) && !TextUtils.isEmpty(jobSortsCode)) {
            addPositionText.setText(Html.fromHtml("你是否想找<font color=\"#4C72F5\">【" + jobSortsName2 + "】</font>工作"));
        }
    }

    /**
     * 将当前岗位类别添加到意向岗位
     */
    private void addToIntentionPosition() {
        //意向岗位最大化
        if (intentionPositions != null && intentionPositions.length() >= 5) {
            //弹出意向岗位选择弹窗
            JSONArray currentJobData = new JSONArray();
            // At five or more saved intentions, the user chooses through a popup that offers the
            // current category as the single new entry. The popup's submit runs the same save path
            // as the direct branch, and its close leaves intentions unchanged.
            JSONObject jobObject = new JSONObject();
            try {
                jobObject.put("name", jobSortsName2);
                jobObject.put("code", jobSortsCode);
                currentJobData.put(jobObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            positionPopup = new RecommendCategoryPopup(getActivity(), intentionPositions, currentJobData, false);
            positionPopup.setOnPositionSelectListener(new RecommendCategoryPopup.OnPositionSelectListener() {
                @Override
                public void onSubmit(JSONArray selected) {
                    showIntentionSelection(selected);
                }

                @Override
                public void onClose() {
                }
            });
            positionPopup.show();
        } else {
            //不足5个，追加当前岗位
            JSONObject nameObject = new JSONObject();
            // Copies the existing intentions, appends the current category last and saves.
            // Example: three saved intentions give a four-entry array with this category at index
            // 3.
            JSONArray currentJobData = new JSONArray();
            try {
                nameObject.put("name", jobSortsName2);
                nameObject.put("code", jobSortsCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (intentionPositions != null) {
                for (int i = 0; i < intentionPositions.length(); i++) {
                    currentJobData.put(intentionPositions.optJSONObject(i));
                }
            }
            currentJobData.put(nameObject);
            showIntentionSelection(currentJobData);
            addedToIntention = true;

        }

    }

    /**
     * 切换仅看赏逻辑
     */
    private void toggleRecashList() {
        // onClick ignores taps while loading is true, so the flag cannot flip again until the
        // current request's response arrives.
        recashOnly = !recashOnly;
        awardEntryText.setTextColor(getResources().getColor(recashOnly ? R.color.base_color : R.color.color_666666));

        requestParams.put("is_recash_list", recashOnly ? "1" : "0");
        refreshList();
    }

    /**
     * 隐藏添加意向岗位提示
     */

    private void hideAddPosition() {
        JsonUtils.saveRecentPosition(jobSortsCode);
    }

    /**
     * Starts false, and is_recash_list is absent from requests until the first toggle writes it.
     */
    private boolean recashOnly = false;

    /**
     * 切换附近的岗位展现逻辑处理
     * gps权限检查
     */
    private void toggleNearby() {
        //如果未开启
        if (!nearbyEnabled) {
            // Turning nearby on requires GPS enabled and location permission. If either check
            // fails, a dialog is shown and the method returns without toggling. Turning nearby off
            // skips both checks.
            if (!PermissionHelper.isGpsEnabled()) {
                PermissionHelper.showLocationSettingDialog(this);
                return;
            }
            if (!PermissionHelper.arePermissionsGranted(PermissionHelper.getLocationPermissions())) {
                PermissionHelper.showPermissionDialog(this, PermissionHelper.getLocationPermissions());
                return;
            }
        }
        nearbyEnabled = !nearbyEnabled;
        //如果开启并且mapX和mapY被设置为0的话，重新为他们赋值
        if (nearbyEnabled && (
                (TextUtils.isEmpty(mapX) || TextUtils.equals(mapX, "0.0"))
                        && ((TextUtils.isEmpty(mapY) || TextUtils.equals(mapY, "0.0")))
        )) {
            // The refill runs only when both coordinates are unset. If the cached location also
            // reads "0.0","0.0", a fresh location request starts and its callback calls
            // refreshConditions once a fix arrives. A failed fix leaves nearby on with no reload.
            mapX = String.valueOf(MapUtils.getCurrentLocation().getLongitude());
            mapY = String.valueOf(MapUtils.getCurrentLocation().getLatitude());
            if (TextUtils.equals(mapX, "0.0") && TextUtils.equals(mapY, "0.0")) {
                //重新请求定位获取当前位置
                MapUtils.createRequest(this).setCallback((isLoctionSuccess, bdLocation) -> {
                    if (isLoctionSuccess && bdLocation != null) {
                        mapX = String.valueOf(bdLocation.getLongitude());
                        mapY = String.valueOf(bdLocation.getLatitude());
                        refreshConditions();
                    }
                });
            }

        }
        updateNearbyState();
        //清空selectedAddressAndMetro
        selectedAddressAndMetro.clear();
        // Reloads now when nearby is off or both coordinates are usable. Example: toggling on
        // while the cached location reads "0.0" skips this call and waits for the location
        // callback above.
        if (!nearbyEnabled || (nearbyEnabled && (!TextUtils.isEmpty(mapX) && !TextUtils.equals(mapX, "0.0")
                && (!TextUtils.isEmpty(mapY) && !TextUtils.equals(mapY, "0.0"))))) {
            refreshConditions();
        }

        if (nearbyEnabled) {
            // The address string is passed as cityName and the district as cityId, which may lead
            // to a prompt to save nearby areas.
            String currentMapX = MapUtils.getCurrentLocation().getAddress();
            String currentMapY = MapUtils.getCurrentLocation().getDistrict();
            loadNearbyAddress(currentMapY, currentMapX);
            // The exposure tag follows the mode, matching the whichPage value recorded for visited
            // jobs.
            if (exposureBuilder != null) {
                exposureBuilder.setTag("fromNearbySearch");
            }
        }else {
            if (exposureBuilder != null) {
                exposureBuilder.setTag(HomePageFragment.class.getSimpleName());
            }
        }

    }


    /**
     * 获取推荐数据列表信息
     */
    private void requestJobList() {
        // pageNo, pageSize and updateFlag are inherited. updateFlag is "" for the first page and
        // then holds the server's time value, which is sent back with later pages.
        requestParams.put("page_pageno", "" + pageNo);
        requestParams.put("page_pagesize", "" + pageSize);
        requestParams.put("updateflag", updateFlag);
        requestParams.put("is_recommend",1+"");
        requestParams.put("person_jobsort", jobSortsCode);
        //获取推荐职位信息，拼装请求参数
        final int generation = requestGeneration;
        NetWorkRequestUtils.sendRequest(getActivity(), "home_data&type=1,2", requestParams, response -> {
            // Stale responses return here, before the try and its finally, so they neither change
            // the list nor clear loading.
            if (generation != requestGeneration) return;
            // Records the page this response answers before any rollback below, so updateJobs is
            // told the page that was requested.
            final int page = pageNo;
            try {
                JSONObject obj = new JSONObject(response);
                boolean isSuccessful = obj.optBoolean("success");
                int size = 0;
                if (isSuccessful) {
                    // The payload is an array whose first object carries the banner flag and,
                    // under its own data key, the job array.
                    JSONArray typeObjArray = obj.optJSONArray("data");
                    JSONObject objData = typeObjArray.optJSONObject(0);
                    addVisitJobFlag = TextUtils.equals("1", objData.optString("is_add_visirt_jobosrt"));
                    updateAddPositionBanner();
                    JSONArray tempJobArray = objData.optJSONArray("data");
                    size = tempJobArray.length();
                    JSONObject jb;
                    // On the first page, the server's time becomes updateFlag for later pages, and
                    // both lists are cleared so this page replaces earlier content.
                    if (pageNo <= 1) {
                        pageNo = 1;
                        updateFlag = obj.optString("time");
                        jobList.clear();
                        visitedPositionMaps.clear();

                    }
                    //遍历岗位数据，data_type为1的记录job_flag和来源页面
                    for (int i = 0; i < size; i++) {
                        jb = tempJobArray.optJSONObject(i);
                        jobList.add(jb);
                        // Only data_type 1 entries are tracked for visit marking; under
                        // recommend_type "3" they are tagged as nearby results.
                        if (jb.optInt("data_type") == 1) {
                            HashMap<String, String> temp = new HashMap<>();
                            temp.put("job_flag", jb.optString("job_flag"));
                            if (TextUtils.equals(AppUtils.getValue(requestParams,"recommend_type"), "3")) {
                                temp.put("whichPage", "fromNearbySearch");
                            }else {
                                temp.put("whichPage", HomePageFragment.class.getSimpleName());
                            }
                            visitedPositionMaps.add(temp);
                        }
                    }

                    // Exposure tracking is reset only when a first page arrives.
                    if (exposureBuilder != null && pageNo == 1) {
                        exposureBuilder.refresh();
                    }
                }

                // Tells the list whether loading worked and whether items came back. A failed
                // later page rolls pageNo back: loading page 3 and failing leaves pageNo at 2 for
                // the next attempt.
                recyclerView.setLoadResult(isSuccessful, size > 0);
                if (!isSuccessful && pageNo > 1) pageNo--;
                // After a failure, existing jobs stay on screen and a toast is shown. An empty
                // list shows the server msg on failure, or a no-results text on success.
                if (jobList.size() > 0) {
                    showStateWithEmpty(2312);
                    if (!isSuccessful) {
                        ToastUtils.showShortToast("加载数据失败!");
                    }
                } else {
                    showState(2313, isSuccessful ? "哎呀，没有搜到职位，修改关键字或筛选条件重新试试！" : obj.optString("msg"));
                }
            } catch (JSONException e) {
                // Malformed JSON shows an error state. For a later page, the page number is rolled
                // back and the list is told the load failed.
                showState(2313, "对不起，没找到您要的信息！");
                AppLog.logException(e.getLocalizedMessage());
                if (pageNo > 1) {
                    pageNo--;
                    recyclerView.setLoadResult(false, true);
                }
            } finally {
                // This runs on success, failure and parse errors alike. It clears the loading
                // guard and always pushes jobList to the adapter with the page that was
                // requested. Map coordinates go to the adapter only while recommend_type is "3"
                // (nearby mode); otherwise they are blanked.
                loading = false;
                if (TextUtils.equals(AppUtils.getValue(requestParams,"recommend_type"), "3")) {
                    AppLog.logDefault("locationMapX:" + mapX + "--locationMapY：" + mapY);
                    adapter.setPageInfo(HomePageFragment.class.getSimpleName(), mapY, mapX);
                }else {
                    adapter.setPageInfo("", "", "");
                }
                adapter.updateJobs(jobList, visitedPositionMaps, page);
            }

        });
    }

    /**
     * 填充其他筛选条件 列表请求参数信息
     */
    private void fillMoreConditionParams() {
        //先清空各筛选参数，再填入所选的（清除后不再返回的条件不保留）
        requestParams.put("job_work_experience", "");
        requestParams.put("schedule", "");
        requestParams.put("allow_online", "");
        requestParams.put("size_id", "");
        requestParams.put("property_id", "");
        requestParams.put("param_ids", "");
        String k, v;
        // Every key not listed here is appended to param_ids, comma-separated.
        for (Map.Entry<String, String> entry : moreConditions.entrySet()
        ) {
            k = entry.getKey();
            v = entry.getValue();
            switch (k) {
                case "37":
                    requestParams.put("job_work_experience", v);
                    break;
                case "31":
                    requestParams.put("schedule", v);
                    break;
                case "36":
                    requestParams.put("allow_online", v);
                    break;
                case "38":
                    requestParams.put("size_id", v);
                    break;
                case "39":
                    requestParams.put("property_id", v);
                    break;
                default:
                    // Example: {"37":"2","40":"a","41":""} sets job_work_experience "2" and
                    // param_ids "a", because the empty value for "41" leaves ids unchanged. The
                    // order of ids follows HashMap iteration order.
                    String ids = requestParams.get("param_ids");
                    requestParams.put("param_ids", TextUtils.isEmpty(ids) ? v : TextUtils.isEmpty(v) ? ids : ids + "," + v);
            }
        }
    }

    /**
     * 页面加载失败数据重新加载点击事件处理
     */
    @Override
    protected void onLoadFailClick() {
        // Retries this list from page one, and also forwards the retry to the parent when the
        // parent is a HomePageFragment.
        super.onLoadFailClick();
        refreshList();
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof HomePageFragment) {
            HomePageFragment pageFragment = (HomePageFragment) parentFragment;
            pageFragment.onLoadFailClick();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code matches one result screen, and results other than RESULT_OK are
        // ignored. Code 261 comes from the map screen opened in openAddressSelect; it replaces the
        // address and coordinates and then reloads.
        if (requestCode == 261 && resultCode == Activity.RESULT_OK) {
            //选择地址界面跳转回来的带结果页面
            if (data != null) {
                address = data.getStringExtra("address");
                mapX = data.getStringExtra("mapX");
                mapY = data.getStringExtra("mapY");
                refreshConditions();
            }

        } else if (requestCode == 262 && resultCode == Activity.RESULT_OK) {
            //地址和地铁选择结果
            if (data != null) {
                // A null list leaves the selection untouched and an empty one clears it. Otherwise
                // the returned list replaces the selection, and its index 5 and 2 are passed as
                // cityId and cityName for the area prompt.
                ArrayList<String> tempAddressAndMetro = data.getStringArrayListExtra("selectedAddressAndMetroData");
                if (tempAddressAndMetro != null) {
                    if (tempAddressAndMetro.size() == 0) {
                        //清空
                        selectedAddressAndMetro.clear();
                    } else {
                        selectedAddressAndMetro = tempAddressAndMetro;
                        loadNearbyAddress(tempAddressAndMetro.get(5), tempAddressAndMetro.get(2));
                    }
                    refreshConditions();

                }
            }
        } else if (requestCode == 263 && resultCode == Activity.RESULT_OK) {
            //其他模块，筛选
            if (data != null) {
                // Same pattern for extra filters: an empty map clears them, and a non-empty one
                // replaces the map that fillMoreConditionParams reads.
                HashMap<String, String> tempMoreConditions = (HashMap<String, String>) data.getSerializableExtra("homePageMoreCondition");
                if (tempMoreConditions != null) {
                    if (tempMoreConditions.size() == 0) {
                        //清空
                        moreConditions.clear();
                    } else {
                        moreConditions = tempMoreConditions;
                    }
                    refreshConditions();

                }
            }
        } else if (requestCode == 264 && resultCode == Activity.RESULT_OK) {
            //从行业布局过来
            if (data != null) {
                callingId = data.getStringExtra("selectedConditionCallingData");
                refreshConditions();
            }
        } else if (requestCode == 272 && resultCode == Activity.RESULT_OK) {
            //福利和薪资筛选
            if (data != null) {
                // A null extra clears the matching filter, since refreshConditions sends null as
                // "".
                rewardId = data.getStringExtra("selectedConditionWelfareData");
                minSalary = data.getStringExtra("selectedConditionSalaryMinData");
                maxSalary = data.getStringExtra("selectedConditionSalaryMaxData");
                refreshConditions();
            }
        } else if (requestCode == 265 && resultCode == Activity.RESULT_OK) {
            // Result of the extra-field screen started by showIntentionSelection; the handling
            // mirrors saveIntention's success callback.
            if (positionPopup != null && positionPopup.isShowing()) positionPopup.dismiss();
            if (addPositionLayout.getVisibility() == View.VISIBLE) addPositionLayout.setVisibility(View.GONE);
            if (addedToIntention) {
                ToastUtils.showShortToast("【" + jobSortsName2 + "】已加入意向岗位");
            } else {
                ToastUtils.showShortToast("保存成功");
            }
            // The cast requires the parent fragment to be a HomePageFragment.
            if (getParentFragment() != null)
                ((HomePageFragment) getParentFragment()).requestHomeData("9", addedToIntention ? jobSortsCode : "");

        } else if (requestCode == 273 && resultCode == Activity.RESULT_OK) {
            // Marks the jobs listed in hasVisitJobList as visited in the adapter's data.
            markVisitedJobs(data, adapter);
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_homePageListAddPositionClose:
                //关闭了addPosition意向岗位添加窗口
                hideAddPosition();
                addPositionLayout.setVisibility(View.GONE);
                break;
            case R.id.rl_recommendNearPosition:
            case R.id.tv_recommendNearPosition:
                toggleNearby();
                break;
            case R.id.rl_recommendSelectAddress:
                openAddressSelect(true);
                break;
            case R.id.rl_recommendSelectOther:
                openAddressSelect(false);
                break;
            case R.id.tv_homeConditionEntryAward:
                if (loading) return;
                toggleRecashList();
                break;
            case R.id.tv_homePageListAddPosition:
                addToIntentionPosition();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated only once, and readArguments and initViews run only then, so later
        // calls reuse the same views and state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_page_job_list, container, false);
            readArguments();
            initViews();
        }
        // A View can have only one parent, so the cached root is detached from its previous
        // container before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With both gates reset, onViewCreated and a visible hint must both happen again before
        // another automatic refresh.
        viewCreated = false;
        userVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    //创建view之后加载
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loadWhenVisible();

    }

    public String getJobSortsCode() {
        return jobSortsCode;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility signal for lazy loading; a false hint only clears the flag.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //对用户可见
            userVisible = true;
            loadWhenVisible();
        } else {
            userVisible = false;
        }
    }

    /**
     * Public entry used by the lazy load. It repaints the nearby state, then rebuilds the
     * parameters and refreshes.
     */
    public void refreshAllViews() {
        updateNearbyState();
        refreshConditions();
    }

    private void initRecyclerView(View rootView) {
        recyclerView = (XRecyclerView) findView(rootView, R.id.recycleView);
        // The recycler and exposure builder share the HomePageFragment tag; toggleNearby later
        // switches the builder's tag.
        recyclerView.setTag(HomePageFragment.class.getSimpleName());
        XLinearLayoutManager layoutManager = new XLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);

        exposureBuilder = ScreenExposureStatisticsUtils.getBuilder(HomePageJobListFragment.this, recyclerView);
        exposureBuilder.setTag(HomePageFragment.class.getSimpleName());
        // The adapter receives the recycler and the exposure builder so item exposure can be
        // tracked.
        adapter = new CommonHomePagFragmentAdapter((BasicActivity) getActivity(),true,recyclerView, exposureBuilder);
        recyclerView.setAdapter(adapter);
        recyclerView.setUpPullRefreshListener(new XRecyclerView.OnScrollStopListener() {
            @Override
            public void onScrollStopped(RecyclerView recyclerView) {
                exposureBuilder.reportVisibleItems();
            }

            @Override
            public void onPullRefresh() {
                // This callback loads the next page: it increments pageNo without bumping
                // requestGeneration, so the response is appended to jobList.
                pageNo++;
                requestJobList();
            }
        });
    }

    private void saveDefaultPositions(JSONArray intentionJobs) {
        // Saves intentions without custom fields by passing null as the field array.
        saveIntention(intentionJobs, null);
    }

    private void showPositionDialog(JSONArray personSavedOptions, JSONArray tagSelectedValues) {
        // The dialog shows saved area options alongside tag values; done submits the selection as
        // the person's areas.
        positionDialog = new ExpectAreaMultiSelectDialog(
                getActivity(),
                personSavedOptions,
                tagSelectedValues,
                new ExpectAreaMultiSelectDialog.ExpectAreaCallback() {
                    @Override
                    public void done(JSONArray selected) {
                        AppLog.logDefault(selected.toString());
                        submitIntention(selected);
                    }

                    @Override
                    public void onClose() {
                    }
                });
        positionDialog.setWindowDimAndGravity(0.6f, Gravity.BOTTOM);
        positionDialog.show();
    }

    /**
     * 获取已浏览过的职位列表，并且标识已浏览过的职位
     */

    public static void markVisitedJobs(@NonNull Intent data, @NonNull CommonHomePagFragmentAdapter adapter) {
        // Returns on a null intent. A missing hasVisitJobList extra throws before any change and
        // is caught below.
        if (data == null) {
            return;
        }
        try {
            ArrayList<String> visitedJobsArray = (ArrayList<String>) data.getSerializableExtra("hasVisitJobList");
            List<JSONObject> jobDataList = adapter.getData();
            for (int i = 0; i < visitedJobsArray.size(); i++) {
                String tempVisitFlag = visitedJobsArray.get(i);
                // Each visited flag marks only the first job with the same job_flag, and the
                // nested loops cost visited × jobs comparisons.
                for (int j = 0; j < jobDataList.size(); j++) {
                    JSONObject tempJobObject = jobDataList.get(j);
                    if (TextUtils.equals(tempVisitFlag, tempJobObject.optString("job_flag"))) {
                        tempJobObject.putOpt("has_visit", true);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Collects selected custom fields for the constant-field save path.
     */
    private CustomFieldCollector merger = new CustomFieldCollector();

    /**
     * 根据所选岗位获取自定义字段并保存意向岗位
     */

    private void showIntentionSelection(JSONArray selected) {
        // Three outcomes: constant fields are collected and saved directly, other fields open the
        // extra screen with request 265, and no fields saves the categories alone.
        JobSortRequests.getCustomField(selected, getActivity(), new JobSortRequests.CustomFieldCallback() {
            @Override
            public void onLoaded(JSONArray optionSelectedData, boolean isConstField) {
                if (isConstField) {
                    JSONArray selectedSavePositionFilds = merger.collectSelectedFields(optionSelectedData, null);
                    saveIntention(selected, selectedSavePositionFilds);
                } else {

                    Intent it = new Intent(getActivity(), SelectedPositionCategoryExtraActivity.class);
                    it.putExtra("selectedPositionCategoryData", selected.toString());
                    it.putExtra("fromPage", HomePageJobListFragment.class.getSimpleName());
                    startActivityForResult(it, 265);
                }
            }

            @Override
            public void onEmpty() {
                //不带自定义字段直接保存
                saveDefaultPositions(selected);
            }
        });

    }

    /**
     * 弹出地址选择或其它筛选
     */

    private void openAddressSelect(boolean isHomePageNearTo) {
        Intent intent;
        if (isHomePageNearTo) {
            // A value of "3" from AppUtils.getValue(addressLayout) opens the map screen through
            // AppUtils with request 261, passing the current address and coordinates. Otherwise
            // the address and metro picker opens with the current selection and request 262.
            boolean located = TextUtils.equals(AppUtils.getValue(addressLayout), "3");
            intent = new Intent(getActivity(), located ? BaiDuNavigationActivity.class : HomePageSelectAddressActivity.class);
            if (located) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("address", address);
                hashMap.put("map_x", mapX);
                hashMap.put("map_y", mapY);
                hashMap.put(BaiDuNavigationActivity.SHOW_WHICH_MAP_LAYOUT_KEY, "2");
                AppUtils.startActivityForResult(this, BaiDuNavigationActivity.class, hashMap, 261);
            } else {
                intent.putExtra("selectedAddressAndMetroData", selectedAddressAndMetro);
                startActivityForResult(intent, 262);
            }

        } else {
            // The other-filter screen receives the current conditions and tags and returns through
            // request 263.
            intent = new Intent(getActivity(), HomePageOtherSelectActivity.class);
            intent.putExtra("homePageMoreCondition", moreConditions);
            intent.putExtra("positionTagData", positionTags == null ? "" : positionTags.toString());
            startActivityForResult(intent, 263);
        }

    }

    /**
     * 创建HomePageJobListFragment
     */
    public static HomePageJobListFragment newInstance(String requestJobSortCode, String jobSortsName, String intentionPositionData, String positionTagData) {
        // Keys match those read in readArguments, where a null string falls back to "".
        Bundle bundle = new Bundle();
        bundle.putString("REQUEST_JOB_SORTS_CODE", requestJobSortCode);
        bundle.putString("jobSortsName", jobSortsName);
        bundle.putString("intentionPositionData", intentionPositionData);
        bundle.putString("positionTagData", positionTagData);
        HomePageJobListFragment fragment = new HomePageJobListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadNearbyAddress(String cityId, String cityName) {
        // Nothing happens unless both values are non-empty. State 1 shows a confirm dialog that
        // merges and saves directly, state 2 shows one that leads to the multi-select dialog, and
        // other states are ignored.
        if (TextUtils.isEmpty(cityId) || TextUtils.isEmpty(cityName)) return;
        PersonInfoHelper.loadUsedAreas(cityId, cityName, getActivity(), (state, areaData, tagData, name) -> {
            switch (state) {
                case 1:
                    HomePageJobListFragment.this.showSaveDialog(name, areaData, tagData, false);
                    break;
                case 2:
                    HomePageJobListFragment.this.showSaveDialog(name, areaData, tagData, true);
                    break;
            }

        });

    }

    /**
     * 显示保存提示框
     */
    private void showSaveDialog(String areaName, JSONArray targetArray, JSONArray sourceArray, boolean isHandlePositionSelect) {
        new ExpectAreaDialog(
                getActivity(),
                areaName,
                new ActionCallback() {
                    @Override
                    public void onConfirm() {
                        // On confirm, this either opens the multi-select dialog or appends every
                        // source entry to targetArray, changing that array in place, and submits
                        // it. Cancel does nothing.
                        if (isHandlePositionSelect) {
                            showPositionDialog(targetArray, sourceArray);
                        } else {
                            for (int j = 0; j < sourceArray.length(); j++) {
                                targetArray.put(sourceArray.optJSONObject(j));
                            }
                            submitIntention(targetArray);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    private void submitIntention(JSONArray selected) {
        ((BaseActivity) getActivity()).showLoadingDialog("请求中...");
        // A blocking loading dialog is shown first and dismissed in both callbacks. The host
        // activity must be a BaseActivity for these casts.
        PersonInfoHelper.savePersonAreas(getActivity(), selected, new PersonInfoHelper.PersonCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                if (positionDialog != null) {
                    positionDialog.dismiss();
                    positionDialog = null;
                }
                ToastUtils.showShortToast("操作成功");
                ((BaseActivity) getActivity()).dismissLoadingDialog();
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showShortToast(msg);
                ((BaseActivity) getActivity()).dismissLoadingDialog();
            }
        });
    }

    private void saveIntention(JSONArray selectedIntentionPositions, JSONArray savedPositionField) {
        // Shared save path for both the direct add and the popup. On success it closes the popup
        // and the banner, then asks the parent to reload home data with "9" and, when
        // addedToIntention is set, this category code.
        JobSortRequests.saveJobSorts(getActivity(), selectedIntentionPositions, savedPositionField, new JobSortRequests.SaveCallback() {
            @Override
            public void onSuccess() {
                if (addedToIntention) {
                    ToastUtils.showShortToast("【" + jobSortsName2 + "】已加入意向岗位");
                } else {
                    ToastUtils.showShortToast("保存成功");
                }
                HomePageJobListFragment.this.dismissPopup(positionPopup);
                if (addPositionLayout.getVisibility() == View.VISIBLE) addPositionLayout.setVisibility(View.GONE);
                if (getParentFragment() != null)
                    ((HomePageFragment) getParentFragment()).requestHomeData("9", addedToIntention ? jobSortsCode : "");
            }

            @Override
            public void onFailure() {
                ToastUtils.showShortToast("保存失败");
            }
        });

    }

    @Override
    protected void showState(int flag, String tag) {
        // Only flag 2312 shows the list, and every other state hides it. The null check covers
        // calls made before initRecyclerView.
        super.showState(flag, tag);
        if (recyclerView != null) {
            if (flag == 2312) {
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void refresh() {
        // Parent-triggered refresh: reloads from page one with the current parameters, without
        // rebuilding them.
        refreshList();
    }


}
