/*
 * Shows a paged list of recommended positions fetched with the "job_recommend" request, with
 * pull-down refresh and load-more. loadPositions sends pageNo, pageSize and updateFlag, and every
 * outcome of its callback goes through setPositionData. That method appends to or resets
 * positionList, adjusts pageNo, picks the screen state and hands the list to the adapter. Refresh
 * and retry reset pageNo to 1 and updateFlag to "" before loading, while load-more advances pageNo
 * first. On open, the stored unread counter for the entry of type "2" is zeroed.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.RecommendPositionAdapter;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendPositionActivity extends BaseActivity {
    private HashMap<String, String> requestParams = new HashMap<>();
    private SwipeRefreshLayout refreshLayout;
    private XRecyclerView recyclerView;
    private RecommendPositionAdapter positionAdapter;
    private List<JSONObject> positionList = new ArrayList<>();

    /**
     * Reads the JSON array kept by PreferenceUtils and sets unReadCount to 0 on the first element
     * whose type is "2". It writes the whole array back even when no element matches. A parse or
     * put failure is caught before the write, so the stored value stays as it was.
     */
    private void clearUnreadCount() {
        try {
            String userInfoStr = PreferenceUtils.getUserScopedString();
            if (!TextUtils.isEmpty(userInfoStr)) {
                JSONArray jsonArray = new JSONArray(userInfoStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    if (String.valueOf(2).equals(item.optString("type"))) {
                        item.put("unReadCount", 0);
                        break;
                    }
                }
                // 更新本地维护的数据
                PreferenceUtils.setUserScopedString(jsonArray.toString());
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void initData() {
        // State 2311 is shown before the first request; every branch of setPositionData later
        // replaces it with 2312 or 2313.
        showStateOnly(2311);
        loadPositions();
        clearUnreadCount();
    }

    private void initRecyclerView() {

        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        recyclerView = (XRecyclerView) findView(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        positionAdapter = new RecommendPositionAdapter(this, true, recyclerView);
        recyclerView.setAdapter(positionAdapter);


        recyclerView.setSwipeRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Page 1 with an empty updateFlag makes setPositionData take its page-1 branch, so
                // the list is cleared before the fresh rows are added.
                pageNo = 1;
                updateFlag = "";
                loadPositions();
            }
        });

        recyclerView.setUpPullRefreshListener(new XRecyclerView.OnPullRefreshListener() {
            @Override
            public void onPullRefresh() {
                // Advances before the request; a failed load-more steps back in setPositionData,
                // so the next load-more asks for the same page again.
                pageNo += 1;
                loadPositions();
            }
        });
    }

    private void initViews() {

        initTitleBar();
        initLoadFailViews();
        initLoadingViews();
        setTitleText("推荐职位");
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
    }

    private void loadPositions() {

        // The same map is reused for every call; these puts overwrite the earlier values, so each
        // request carries the current page and the flag saved from the last page-1 response.
        requestParams.put("page_pageno", "" + pageNo);
        requestParams.put("page_pagesize", "" + pageSize);
        requestParams.put("updateflag", updateFlag);
        NetWorkRequestUtils.sendRequest(this, "job_recommend", requestParams, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // A "success" of false, a missing flag or unparsable text all end in
                    // setPositionData(null, ""), which keeps the current list.
                    if (jsonObject.optBoolean("success")) {
                        setPositionData(jsonObject.optJSONArray("data"),
                                jsonObject.optString("time"));
                    } else {
                        setPositionData(null, "");
                    }
                } catch (JSONException e) {
                    setPositionData(null, "");
                    AppLog.logException(e.getLocalizedMessage());
                } finally {
                    // Runs after every outcome, so the spinner switched on in onRefresh is always
                    // stopped.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Same reset as a pull-down refresh, plus the state 2311 while page 1 is requested again.
        showStateOnly(2311);
        pageNo = 1;
        updateFlag = "";
        loadPositions();
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // Set before super.onBackPressed finishes the activity, so the caller receives RESULT_OK
        // both here and from the title-bar back button, which calls this method.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_position);
        setStatusBarColor(R.color.white);
        initViews();
        initRecyclerView();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * With data, page 1 or lower resets pageNo to 1, stores the server "time" as updateFlag and
     * clears the list before appending. Null data leaves the list as it is, steps a failed
     * load-more back a page and picks the state. The adapter gets the list and the requested page
     * even after an exception.
     */
    private void setPositionData(JSONArray data, String updateFlag) {
        final int page = pageNo;

        try {
            if (data != null) {
                if (pageNo <= 1) {
                    pageNo = 1;
                    this.updateFlag = updateFlag;
                    positionList.clear();
                }

                for (int i = 0; i < data.length(); i++) {
                    positionList.add(data.optJSONObject(i));
                }

                // The second argument is true only when this page held at least one row.
                recyclerView.setLoadResult(true, data.length() > 0);

                // Checks the whole list, not this page: an empty page 3 after earlier rows still
                // shows 2312.
                if (positionList.size() > 0) {
                    showStateOnly(2312);
                } else {
                    showState(2313, "暂无数据");
                }
            } else {

                // Example: page 3 fails, so pageNo goes from 3 to 2 and the list widget gets a
                // failed load result. A failed page 1 leaves pageNo at 1.
                if (pageNo > 1) {
                    pageNo--;
                    recyclerView.setLoadResult(false, true);
                }
                if (positionList == null || positionList.size() == 0) {
                    showState(2313, "对不起，没找到您要的信息！");
                } else {
                    showStateOnly(2312);
                }
            }
        } catch (Exception e) {

            showState(2313, "对不起，没找到您要的信息！");
            AppLog.logException(e.getLocalizedMessage());
        } finally {
            positionAdapter.setData(positionList, page);
        }

    }

    @Override
    public void showState(int stateType, String hintText) {
        super.showState(stateType, hintText);
        // Pull-down refresh is enabled only for state 2312, so the 2313 states shown in
        // setPositionData switch it off until a later call passes 2312.
        refreshLayout.setEnabled(stateType == 2312);
    }
}
