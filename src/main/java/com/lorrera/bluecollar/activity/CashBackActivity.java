/*
 * Shows a paged list of reward jobs from the "recash_list" request, with a keyword box and a
 * HomeConditionBar for filters. onCreate binds the title and search views, then the list and
 * condition bar, then reads the starting conditions from the intent and sends the first request.
 * That order matters: initListView attaches listeners to searchEdit, and loadSearchParams uses the
 * condition bar created at the end of initListView. Every search, refresh and load-more writes
 * into conditionMap and calls requestJobList. Its callback hands the parsed reply to showResult,
 * which updates pageNo, updateFlag, the two parallel job lists and the adapter.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.basic.utils.map.MapUtils;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.CommonHomePagFragmentAdapter;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.HomeConditionBar;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ScreenExposureStatisticsUtils;
import com.lorrera.bluecollar.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashBackActivity extends BaseActivity {

    private XRecyclerView recyclerView;
    private CommonHomePagFragmentAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private EditText searchEdit;
    private ScreenExposureStatisticsUtils.Builder exposureBuilder;
    /**
     * Parameters sent with every request: the keyword, filter conditions from the intent, and the
     * paging keys that requestJobList writes.
     */
    private HashMap<String, String> conditionMap = new HashMap<>();
    /**
     * jobList and jobItems grow together, one entry each per job row, and are cleared together
     * when page 1 arrives.
     */
    private List<JSONObject> jobList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> jobItems = new ArrayList<>();
    private HomeConditionBar jobSearchHelper;


    /**
     * Missing extras are tolerated: the keyword defaults to "", and absent condition maps leave
     * regions and filters null. The incoming conditionMap is merged after the keyword, so a
     * "keyword" key inside it wins.
     */
    private void loadSearchParams() {
        showStateOnly(2311);
        String keyword = getIntent().getStringExtra("keyword");
        conditionMap.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
        HashMap<String, String> incomingConditions = (HashMap<String, String>) getIntent().getSerializableExtra("conditionMap");
        if (incomingConditions != null) {
            conditionMap.putAll(incomingConditions);
        }
        HashMap<String, Object> customConditions = (HashMap<String, Object>) getIntent().getSerializableExtra("otherConditionMap");
        List<String> regions = customConditions == null ? null : (List<String>) customConditions.get("selectAreaList");
        HashMap<String, String> moreFilters = customConditions == null ? null : (HashMap<String, String>) customConditions.get("moreMap");
        jobSearchHelper.setConditions(regions, moreFilters, conditionMap.get("calling_id"), conditionMap.get("search_jobsorts"), incomingConditions);

        requestJobList();
    }

    private void initListView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        recyclerView = (XRecyclerView) findView(R.id.recycleView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        exposureBuilder = ScreenExposureStatisticsUtils.getBuilder(this, recyclerView);
        exposureBuilder.setTag(CashBackActivity.class.getSimpleName());
        adapter = new CommonHomePagFragmentAdapter(this, true, recyclerView, exposureBuilder);
        recyclerView.setAdapter(adapter);
        recyclerView.setSwipeRefreshLayout(refreshLayout);

        // Pull-down restarts at page 1 with an empty updateFlag, so the reply replaces the list
        // and supplies a new flag.
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            pageNo = 1;
            updateFlag = "";
            requestJobList();
        });



        recyclerView.setUpPullRefreshListener(new XRecyclerView.OnScrollStopListener() {
            @Override
            public void onScrollStopped(RecyclerView recyclerView) {
                exposureBuilder.reportVisibleItems();
            }

            // Load-more advances the page before the request; showResult steps it back if that
            // page fails.
            @Override
            public void onPullRefresh() {
                pageNo++;
                requestJobList();

            }
        });
        // Touching the list hides the keyboard but returns false, so scrolling still works.
        recyclerView.setOnTouchListener((v, event) -> {
            hideSoftInput();
            return false;
        });

        searchEdit.setOnTouchListener((v, event) -> {
            jobSearchHelper.updateFilterState("0");
            return false;
        });

        // Created last in initListView, after the listeners that refer to it; loadSearchParams
        // relies on it existing.
        if (jobSearchHelper == null) {
            jobSearchHelper = new HomeConditionBar(this, CashBackActivity.class.getSimpleName(), this, null);
        }

    }


    private void initTitleAndSearch() {
        initTitleBar();
        setTitleText("奖励职位");
        setTitleLineVisible(false);
        setRightTitleVisible(false);
        initLoadFailViews();
        initLoadingViews();
        findViewWithClick(R.id.iv_cashBackLookOver, true);
        findViewById(R.id.view_conditionLine).setVisibility(View.INVISIBLE);
        searchEdit = (EditText) findViewById(R.id.et_cashBackSearch);
        findViewWithClick(R.id.tv_cashBackSearch, true);
        SwipeRefreshLayout refreshLayoutKeywords = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        refreshLayout = refreshLayoutKeywords;
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Every edit restarts at page 1 and sends a request, so typing sends one request per
            // change; updateFlag is left as it was.
            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                conditionMap.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
                pageNo = 1;
                requestJobList();

            }
        });
        // The keyboard's search action does the same as typing, then hides the keyboard and
        // consumes the event; other actions are not consumed.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String keyword = searchEdit.getText().toString();
                conditionMap.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
                pageNo = 1;
                requestJobList();
                hideSoftInput();
                return true;
            }
            return false;
        });
    }

    /**
     * The paging keys are written into the shared conditionMap just before sending, so each
     * request carries the current pageNo and updateFlag. On success, the "data" array and "time"
     * go to showResult. An unsuccessful reply passes the parsed object with null data, and
     * unparsable text passes nulls; both are handled as a failed load.
     */
    private void requestJobList() {
        conditionMap.put("page_pageno",  pageNo+"");
        conditionMap.put("page_pagesize", pageSize+"" );
        conditionMap.put("updateflag", updateFlag );
        NetWorkRequestUtils.sendRequest(this, "recash_list", conditionMap, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String jsonStr) {
              try {
                  JSONObject good =   new JSONObject(jsonStr);
                  if (good.optBoolean("success")){
                      JSONArray data =  good.optJSONArray("data");
                      showResult(good,data,good.optString("time"));
                  }else {
                      showResult(good,null,"");
                  }
              } catch (JSONException e) {
                   showResult(null, null, "");
                  AppLog.logException(e.getLocalizedMessage());
              }finally {
                  // Runs in every case, including a parse failure, so the refresh spinner never
                  // stays on.
                  refreshLayout.setRefreshing(false);
              }
            }
        });


    }


    @Override
    public void onRetry() {
        // Retry keeps the current page and conditions and shows the loading state before
        // requesting.
        super.onRetry();
        showStateOnly(2311);
        requestJobList();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        AppUtils.startActivity(this, CashBackExplainActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 273 && resultCode == RESULT_OK){
            HomePageJobListFragment.markVisitedJobs(data,adapter);

        }

    }

    @Override
    public void onBackPressed() {
        // The condition bar's popups are closed on back, and again in onPause.
        super.onBackPressed();
        jobSearchHelper.dismissPopups();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_cashBackLookOver:
                onRightClick();
                hideSoftInput();
                break;
            case R.id.tv_cashBackSearch:
                jobSearchHelper.updateFilterState("0");
                String keyword = searchEdit.getText().toString();
                conditionMap.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
                pageNo = 1;
                requestJobList();
                hideSoftInput();
                break;
            case  R.id.et_cashBackSearch:
                inputMethodManager.showSoftInput(searchEdit,0);
                break;

            default:
                // Any other clicked id is handed to the condition bar's handleScrollAction.
                jobSearchHelper.handleScrollAction(v.getId());
                hideSoftInput();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_back);
        setTitleBarColor(R.color.white);
        initTitleAndSearch();
        initListView();
        loadSearchParams();

    }




    @Override
    public void onPause() {
        super.onPause();
        jobSearchHelper.dismissPopups();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    /**
     * Returns the live map, not a copy, so changes made through it go into the next request.
     */
    public HashMap<String, String> getConditionMap() {
        return conditionMap;
    }
    /**
     * Restarts from page 1 with the loading view and a cleared updateFlag, the same as pull-down
     * refresh.
     */
    public void resetAndReload() {
        showStateOnly(2311);
        pageNo = 1;
        updateFlag = "";
        requestJobList();
    }
    // 2312: content shown, 2313: load-fail view with the given message
    private void showResult(JSONObject result, JSONArray data, String time) {
        // Kept before the step-back below; for example, a failed load of page 3 leaves pageNo at 2
        // while updateJobs still receives 3.
        final int page = pageNo;
        try {
            if (data == null) {
                // A failed load-more steps back to the last loaded page and reports the failure,
                // so the next pull asks for the same page again.
                if (pageNo > 1) {
                    pageNo--;
                    recyclerView.setLoadResult(false, true);
                }
                // With nothing loaded, the failure view appears; with rows already shown, the list
                // stays visible.
                if (jobList == null || jobList.size() == 0) {
                    showState(2313, "对不起，没找到您要的信息！");
                } else {
                    showStateOnly(2312);
                }
            } else {

                // On the first page the list is replaced and the server's time becomes updateFlag.
                // Later pages send that flag back until the next refresh clears it.
                if (pageNo <= 1) {
                    pageNo = 1;
                    updateFlag = time;
                    jobList.clear();
                    jobItems.clear();
                }

                // Each row also gets an item map with its job_flag and a whichPage source:
                // "fromNearbySearch" when the condition bar's nearby mode is on, otherwise this
                // class's name.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject itemJson = data.optJSONObject(i);
                    jobList.add(itemJson);
                    HashMap<String, String> jobInfo = new HashMap<>();
                    jobInfo.put("job_flag", itemJson.optString("job_flag"));
                    if (jobSearchHelper.isNearbyEnabled()){
                        jobInfo.put("whichPage","fromNearbySearch");
                    }else{
                        jobInfo.put("whichPage",CashBackActivity.class.getSimpleName());
                    }
                    jobItems.add(jobInfo);
                }
                // The second argument says whether this page had any rows, so an empty page
                // reports false.
                recyclerView.setLoadResult(true, (data.length() > 0));

                if (jobList.size() > 0) {
                    showStateOnly(2312);
                } else {
                    // Success with no rows suggests changing the keyword or filters, an
                    // unsuccessful reply shows its "msg", and a null result gives the default
                    // text.
                    showState(2313, result != null ? (result.optBoolean("success") ? "哎呀，没有搜到职位，修改关键字或筛选条件重新试试" : result.optString("msg")) : "暂无数据");
                }
                // Exposure tracking is refreshed only on page 1, so later pages do not reset it.
                if (exposureBuilder != null && pageNo == 1) {
                    exposureBuilder.refresh();
                }
                if (jobSearchHelper.isNearbyEnabled()){
                    exposureBuilder.setTag("fromNearbySearch");
                }else{
                    exposureBuilder.setTag(CashBackActivity.class.getSimpleName());
                }
            }
        } catch (Exception e) {
            showState(2313, "对不起，没找到您要的信息！");
            AppLog.logException(e.getLocalizedMessage());
        } finally {
            // Runs even after an exception or null data, so the adapter always receives the
            // current lists and the page that was requested. Nearby mode also passes the current
            // coordinates.
            if (jobSearchHelper.isNearbyEnabled()){
                adapter.setPageInfo(CashBackActivity.class.getSimpleName(), String.valueOf(MapUtils.getCurrentLocation().getLatitude()), String.valueOf(MapUtils.getCurrentLocation().getLongitude()));
                recyclerView.setTag("fromNearbySearch");
            }else{
                adapter.setPageInfo("", "", "");
                recyclerView.setTag(CashBackActivity.class.getSimpleName());
            }

            adapter.updateJobs(jobList, jobItems, page);

        }
    }

    @Override
    public void showState(int state, String msg) {
        super.showState(state, msg);
        // The swipe-refresh gesture is allowed only in the content state 2312; the loading and
        // failure states disable it.
        refreshLayout.setEnabled(state == 2312);
    }
}
