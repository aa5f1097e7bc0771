/*
 * Shows a paged list of browsed jobs loaded from the "scan_job_list" request. getMyBrowseHistory
 * sends pageNo, pageSize and updateFlag, which are not declared in this class, and passes the
 * response to parseData. parseData either replaces or appends to the two lists and always hands
 * them to BrowseHistoryAdapter. Swipe-to-refresh and onResume both restart from page 1 with an
 * empty update flag. Load-more raises pageNo before the request, and parseData lowers it again
 * when that request fails.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.BrowseHistoryAdapter;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBrowseHistoryActivity extends BaseActivity {
    private BrowseHistoryAdapter myAdapter;
    private HashMap<String, String> param = new HashMap<>();
    /**
     * This list and listInfo stay parallel: the row's JSON object sits here, and a map holding its
     * job_flag sits at the same index in listInfo.
     */
    private List<JSONObject> list = new ArrayList<>();
    private ArrayList<HashMap<String, String>> listInfo = new ArrayList<>();
    XRecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_browse_history);
        initViews();
    }

    private void parseData(JSONArray arr, String updateflag) {
        // The value is taken before the failure branch can lower pageNo. For example, if a request
        // for page 3 fails, pageNo goes back to 2 but the adapter is still told 3.
        final int page = pageNo;
        try {
            if (arr != null) {
                // Page 1, or any value at or below 1, which is clamped to 1, replaces the lists
                // instead of appending. It also stores the server's "time" value as updateFlag,
                // which later page requests send back.
                if (pageNo <= 1) {
                    pageNo = 1;
                    this.updateFlag = updateflag;
                    list.clear();
                    listInfo.clear();
                }
                HashMap<String, String> map;
                JSONObject obj;
                for (int i = 0; i < arr.length(); i++) {
                    // If an element is not an object, this yields null and the call on the next
                    // line throws. The catch below then shows the error message.
                    obj = arr.optJSONObject(i);
                    list.add(obj);
                    map = new HashMap<>();
                    map.put("job_flag", obj.optString("job_flag"));
                    listInfo.add(map);
                }
                // The load is reported as successful, with the second argument false when this
                // page brought no rows.
                recyclerView.setLoadResult(true, (arr.length() > 0));
                // The choice depends on the total rows over all pages, not on this page alone.
                if (list.size() > 0) {
                    showStateOnly(2312);
                } else {
                    showState(2313, "\u6682\u65e0\u6570\u636e");
                }
            } else {
                // A failed or unsuccessful request keeps rows that are already loaded on screen.
                // A failed load-more steps back a page and reports the failure, so the next pull
                // asks for the same page again.
                if (pageNo > 1) {
                    pageNo--;
                    recyclerView.setLoadResult(false, true);
                }
                // The message appears only when nothing is loaded.
                if (list != null && list.size() != 0) {
                    showStateOnly(2312);
                } else {
                    showState(2313, "\u5bf9\u4e0d\u8d77\uff0c\u6ca1\u627e\u5230\u60a8\u8981\u7684\u4fe1\u606f\uff01");
                }
            }
        } catch (Exception e) {
            showState(2313, "\u5bf9\u4e0d\u8d77\uff0c\u6ca1\u627e\u5230\u60a8\u8981\u7684\u4fe1\u606f\uff01");
            AppLog.logException("\u6d4f\u89c8\u8bb0\u5f55--\u663e\u793a\u6570\u636e\u5f02\u5e38--" + e.getLocalizedMessage());
        } finally {
            // Runs even after an exception, so the adapter always gets the current lists and the
            // page that was requested.
            myAdapter.updateItems(list, listInfo, page);
        }
    }

    private void getMyBrowseHistory() {
        // The same map is reused, so each call overwrites the three keys with the current paging
        // values.
        param.put("page_pageno", "" + pageNo);
        param.put("page_pagesize", "" + pageSize);
        param.put("updateflag", updateFlag);
        NetWorkRequestUtils.sendRequest(MyBrowseHistoryActivity.this, "scan_job_list", param, result -> {
            boolean success;
            try {
                JSONObject object = new JSONObject(result);
                success = object.optBoolean("success");
                if (success) {
                    parseData(object.optJSONArray("data"), object.optString("time"));
                } else {
                    parseData(null, "");
                }
            } catch (JSONException e) {
                parseData(null, "");
                AppLog.logException("\u6d4f\u89c8\u8bb0\u5f55\u5f02\u5e38--" + e.getLocalizedMessage());
            } finally {
                // The refresh spinner stops whether the response succeeded, failed or could not be
                // parsed.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void reloadData() {
        getMyBrowseHistory();
    }

    private void initViews() {
        initTitleBar();
        setTitleText("\u6d4f\u89c8\u8bb0\u5f55");
        initLoadFailViews();
        initLoadingViews();

        recyclerView = findView(R.id.rv_browseHistory);
        swipeRefreshLayout = findView(R.id.refreshLayout_browseHistory);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeRefreshLayout(swipeRefreshLayout);
        myAdapter = new BrowseHistoryAdapter(MyBrowseHistoryActivity.this, true, recyclerView);
        recyclerView.setAdapter(myAdapter);

        // Resetting pageNo and updateFlag before the request makes parseData take the first-page
        // branch and drop the old rows.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            pageNo = 1;
            updateFlag = "";
            getMyBrowseHistory();
        });
        recyclerView.setUpPullRefreshListener(() -> {
            // The page is raised before the request, and parseData undoes this if the request
            // fails.
            pageNo++;
            getMyBrowseHistory();
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first load of the list starts here and
        // not in initViews.
        pageNo = 1;
        updateFlag = "";
        reloadData();
    }

}
