/*
 * Lists system messages from the home_data&type=3 request, merged with a per-user cache file.
 * requestMessages runs on create and on each pull-to-refresh. Its callback unwraps the first entry
 * of the data array and hands its data object to handleMessages, which merges, rewrites the cache
 * and fills the adapter. isFirstLoad turns false once a merge has run. After that, back returns
 * RESULT_OK, which SystemSettingActivity uses to clear its unread badge.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.AssistantMessageAdapter;
import com.lorrera.bluecollar.utils.AppFilePaths;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CacheUtils;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.widget.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 消息界面Activity
 */
public class SystemMessageActivity extends BaseActivity {

    private XListView listView;
    private AssistantMessageAdapter adapter;
    /**
     * Cleared only inside handleMessages; while it stays true, back leaves the result unset.
     */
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
        initLoadingViews();
        initLoadFailViews();
        listView = (XListView) findView(R.id.listView);
        initListView();
    }

    private void initListView() {
        adapter = new AssistantMessageAdapter(this);
        listView.setAdapter(adapter);
        // Pull-to-refresh resets pageNo to 1 and reissues the request. showRefreshResult is called
        // as soon as requestMessages returns, not from the response.
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                requestMessages();
                listView.showRefreshResult();
            }
        });
    }

    private void loadData() {
        setTitleText("\u6d88\u606f");
        requestMessages();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // If no response was ever handled, for example every request failed, no result is set.
        if (!isFirstLoad) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void showState(int state, String msg) {
        super.showState(state, msg);
        // The list is hidden for every state except 2312.
        listView.setVisibility(state == 2312 ? View.VISIBLE : View.GONE);
    }

    private void requestMessages() {
        // No parameters are sent, and the activity is passed as the request context.
        NetWorkRequestUtils.sendRequest(this, "home_data&type=3", null, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        // Expects the data array's first element to hold a nested data object. A
                        // missing array throws and is caught as failure. A missing inner object
                        // passes null, which handleMessages handles by using only the cache.
                        JSONObject data = jsonObject.optJSONArray("data").optJSONObject(0).optJSONObject("data");
                        handleMessages(data);
                    } else {
                        // On a server-reported failure, the server's own msg text is shown.
                        showState(2313, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    showState(2313, "\u5bf9\u4e0d\u8d77\uff0c\u6ca1\u627e\u5230\u60a8\u8981\u7684\u4fe1\u606f\uff01");
                    AppLog.logException(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 处理网络请求数据
     * @param data 网络请求返回的数据
     */
    private void handleMessages(JSONObject data) {
        // Merges the server list with the cached one and writes the merged list back to the same
        // per-user systemMessage.txt (the file AppFilePaths.migrateSystemMessages reads), with
        // new_msg_count blanked. The key "msg_lisg" must stay spelled as the
        // response and cache use it. Null data or an empty cache passes null into appendArray.
        // Exceptions are only logged, so the page state is left unchanged.
        try {
            JSONArray newArray = data != null ? data.optJSONArray("msg_lisg") : null;
            // The user key is joined straight onto the file name, so a key "abc" gives baseDir +
            // "/abcsystemMessage.txt".
            String cachePath = AppFilePaths.baseDir + "/" + AppUtils.getUserKey() + "systemMessage.txt";
            String messages = CacheUtils.readFile(cachePath);
            // An empty or missing file leaves cacheArray null, and a file that is not valid JSON
            // throws into the catch below.
            JSONArray cacheArray = !TextUtils.isEmpty(messages) ? new JSONObject(messages).optJSONArray("msg_lisg") : null;
            JSONArray array = JsonUtils.appendArray(newArray, cacheArray);
            // This is set before the write and the adapter update, so back reports RESULT_OK even
            // if a later step throws.
            isFirstLoad = false;
            JSONObject jsonObject = new JSONObject();
            // The cached copy always records a blank new-message count after the screen has
            // loaded.
            jsonObject.put("new_msg_count", "");
            jsonObject.put("msg_lisg", array);
            CacheUtils.writeFile(cachePath, jsonObject.toString());
            // A null or empty merged list, for example no server data and no cache, falls to state
            // 2313.
            if (array != null && array.length() > 0) {
                adapter.setData(array, array.length());
                showStateOnly(2312);
            } else {
                showState(2313, "\u6682\u65e0\u4fe1\u606f\uff01");
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }
}
