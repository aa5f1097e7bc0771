package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.MessageAdapter;
import com.lorrera.bluecollar.utils.CacheUtils;
import com.lorrera.bluecollar.utils.ErrorLogger;
import com.lorrera.bluecollar.utils.HttpApi;
import com.lorrera.bluecollar.utils.JsonArrayUtils;
import com.lorrera.bluecollar.utils.PrefsKeys;
import com.lorrera.bluecollar.widget.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 消息界面Activity
 */
public class SystemMessageActivity extends BaseActivity {

    private XListView listView;
    private MessageAdapter adapter;
    private boolean isFirstLoad = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_acvitity);
        initViews();
        loadData();
    }

    private void initViews() {
        initTitleBar();
        initTitleButtons();
        initStateLayout();
        listView = (XListView) findView(R.id.listView);
        initListView();
    }

    private void initListView() {
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
        // Pull-to-refresh resets pageIndex to 1 and reissues the request. stopRefresh is called as
        // soon as requestMessages returns, not from the response.
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                requestMessages();
                listView.stopRefresh();
            }
        });
    }

    private void loadData() {
        setTitleText("\u6d88\u606f");
        requestMessages();
    }

    @Override
    public void onBackButtonClick() {
        super.onBackButtonClick();
        // isFirstLoad turns false only after a response reaches handleMessages. The RESULT_OK then
        // tells the settings screen to hide its unread badge.
        if (!isFirstLoad) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void setPageState(int state, String msg) {
        super.setPageState(state, msg);
        // Only state 2312 keeps the list visible.
        listView.setVisibility(state == 2312 ? View.VISIBLE : View.GONE);
    }

    private void requestMessages() {
        HttpApi.request(this, "home_data&type=3", null, new HttpApi.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        // Messages sit at data[0].data. If the array or its first element is
                        // missing, the exception falls into the catch and shows the failure state.
                        JSONObject data = jsonObject.optJSONArray("data").optJSONObject(0).optJSONObject("data");
                        handleMessages(data);
                    } else {
                        setPageState(2313, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    setPageState(2313, "\u5bf9\u4e0d\u8d77\uff0c\u6ca1\u627e\u5230\u60a8\u8981\u7684\u4fe1\u606f\uff01");
                    ErrorLogger.log(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 处理网络请求数据
     * @param data 网络请求返回的数据
     */
    private void handleMessages(JSONObject data) {
        // Merges the server list with the cached one and writes the merged list back under the
        // same key, with new_msg_count blanked. The key "msg_lisg" must stay spelled as the
        // response and cache use it. Null data or an empty cache passes null into merge.
        // Exceptions are only logged, so the page state is left unchanged.
        try {
            JSONArray newArray = data != null ? data.optJSONArray("msg_lisg") : null;
            String messages = CacheUtils.get(PrefsKeys.MESSAGE_CACHE);
            JSONArray cacheArray = !TextUtils.isEmpty(messages) ? new JSONObject(messages).optJSONArray("msg_lisg") : null;
            JSONArray array = JsonArrayUtils.merge(newArray, cacheArray);
            isFirstLoad = false;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("new_msg_count", "");
            jsonObject.put("msg_lisg", array);
            CacheUtils.put(PrefsKeys.MESSAGE_CACHE, jsonObject.toString());
            if (array != null && array.length() > 0) {
                adapter.setData(array);
                showPageState(2312);
            } else {
                setPageState(2313, "\u6682\u65e0\u4fe1\u606f\uff01");
            }
        } catch (Exception e) {
            ErrorLogger.log(e.getLocalizedMessage());
        }
    }
}
