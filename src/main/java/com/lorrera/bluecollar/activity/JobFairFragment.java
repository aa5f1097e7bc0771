/*
 * Shows the job-fair screen: a header with the date, address, phone and notes, and a list of fairs
 * below it. onCreateView inflates the layout once and keeps the root view for reuse; on every call
 * it shows the loading state and requests "jobfair_home". The response fills the header through
 * bindFairInfo and the list through jobFairList. The finally block always hands the list to the
 * adapter and stops the refresh spinner. Pull-to-refresh repeats the same request and can only
 * start while the app bar is fully expanded.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.JobFairAdapter;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobFairFragment extends BaseFragment {
    private View rootView;
    //刷新
    private SwipeRefreshLayout refreshLayout;
    //列表
    private RecyclerView recyclerView;
    private JobFairAdapter adapter;
    private List<JSONObject> jobFairList = new ArrayList<>();

    private TextView timeView, addressView, addressDescView, remindView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once; later calls reuse it with its views and adapter already set up.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_job_fair_new, container, false);
            initViews();
        }
        //复用的根布局需先从原父布局中移除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        //请求数据
        loadInitialData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarColor(R.color.white);
    }

    private void loadInitialData() {
        //数据加载
        showStateWithEmpty(2311);
        requestJobFairs();
    }

    private void initViews() {
        initTitleBar(rootView);
        setBackVisible(false);
        setTitleText("招聘会");

        initLoadingView(rootView);
        initLoadFailView(rootView);

        timeView=(TextView) findView(rootView,R.id.tv_jobFairTime);
        addressView=(TextView) findView(rootView,R.id.tv_jobFairAddress);
        addressDescView=(TextView) findView(rootView,R.id.tv_jobFairAddressDesc);
        remindView=(TextView) findView(rootView,R.id.tv_jobFairRemind);

        AppBarLayout appBarLayout = (AppBarLayout) findView(rootView, R.id.appBarLayout_jobFair);

        refreshLayout = (SwipeRefreshLayout) findView(rootView, R.id.swipeRefreshLayout_jobFair);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.base_color));

        recyclerView = (RecyclerView) findView(rootView, R.id.rv_jobFair);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new JobFairAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // Pulling down repeats the same request, and its finally block stops the spinner.
        refreshLayout.setOnRefreshListener(() -> requestJobFairs());

        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            // An offset of 0 means the app bar is fully expanded; refresh is allowed only then,
            // and a refresh that is already running is not disabled.
            if (verticalOffset >= 0) {
                refreshLayout.setEnabled(true);
            } else if (!refreshLayout.isRefreshing()) {
                refreshLayout.setEnabled(false);
            }
        });
    }

    private void requestJobFairs() {
        NetWorkRequestUtils.sendRequest(getActivity(), "jobfair_home", null, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean isSuccess = jsonObject.optBoolean("success");
                if (isSuccess) {
                    // The list is cleared only on success, so a failed reply keeps the items from
                    // the last load and still shows the list state.
                    jobFairList.clear();
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    bindFairInfo(dataObject);
                    JSONArray jobFairArray = dataObject.optJSONArray("fairs");
                    // A success reply without a "data" object or a "fairs" array throws here and
                    // falls to the catch, which shows the not-found message.
                    for (int i = 0; i < jobFairArray.length(); i++) {
                        jobFairList.add(jobFairArray.optJSONObject(i));
                    }
                }

                // Any items, new or kept from before, show the content state; otherwise a success
                // reply shows "暂无数据" and a failure shows the server's "msg".
                if (jobFairList.size() > 0) {
                    showStateWithEmpty(2312);
                } else {
                    String msg = isSuccess ? "暂无数据" : jsonObject.optString("msg");
                    showState(2313, msg);
                }
            } catch (Exception e) {
                showState(2313, "对不起，没找到您要的信息！");
                AppLog.logException(e.getLocalizedMessage());
            } finally {
                // Runs after success, failure and exceptions alike, so the adapter always matches
                // jobFairList and the spinner always stops.
                adapter.setNewData(jobFairList);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void bindFairInfo(JSONObject dataObject) {
        // optString gives an empty string for a missing key, so absent fields leave blank text
        // rather than failing.
        String phone = dataObject.optString("jobfair_lorrera_phone");
        timeView.setText(dataObject.optString("jobfair_date_txt"));
        // The phone is appended to the address inside a coloured font tag, and fromHtml turns the
        // tag into styled text.
        String address = dataObject.optString("jobfair_address_txt")
                + "<font color=#ff583d>" + phone + "</font>";
        addressView.setText(AppUtils.fromHtml(address));

        // Fixed notice with a highlighted part; it is not taken from the response.
        remindView.setText(AppUtils.fromHtml("招聘会参会企业、招聘职位、展位号会在前一天<font color=#ff583d>18点</font>前公布"));

        addressDescView.setText("轻轨10号【龙头寺公园】站下车，1号出口直走(约200米)在第二路口左拐50米过马路即到\n轻轨3号线【狮子坪】站下车，2号出口走左边，直行100米过马路即到");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
