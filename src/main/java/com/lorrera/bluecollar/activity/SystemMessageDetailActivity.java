package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.AssistantMessageAdapter;
import com.lorrera.bluecollar.utils.AppFilePaths;
import com.lorrera.bluecollar.utils.CacheUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.widget.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemMessageDetailActivity extends BaseActivity {
    private XListView listView;
    private AssistantMessageAdapter adapter;
    private int messageType;//0:无效类型，1:通知，2:职位推荐

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finishWithResult();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("type", messageType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_want_assistant);

        initData();
        loadMessages();
    }

    private String getTitleText() {
        String title;
        if (messageType == 1) {
            title = "通知";
        } else if (messageType == 2) {
            title = "职位推荐";
        } else {
            title = "";
            finish();
        }
        return title;
    }

    private void loadMessages() {
        String allMessages;
        if (messageType == 0) {
            finish();
            return;
        }
        allMessages = CacheUtils.readFileWithTrace(AppFilePaths.getMessageFilePath(messageType));
        if (TextUtils.isEmpty(allMessages)) {
            finish();
            return;
        }
        try {
            JSONArray messageArray = new JSONArray(allMessages);
            adapter.setData(messageArray, messageType);
            String preferencesContent = PreferenceUtils.getUserScopedString();
            if (TextUtils.isEmpty(preferencesContent)) {
                return;
            }
            JSONArray preferencesArray = new JSONArray(preferencesContent);
            for (int i = 0; i < preferencesArray.length(); i++) {
                JSONObject jsonObject = preferencesArray.optJSONObject(i);
                if (String.valueOf(messageType).equals(jsonObject.optString("type"))) {
                    jsonObject.put("unReadCount", 0);
                    break;
                }
            }
            PreferenceUtils.setUserScopedString(preferencesArray.toString());
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void initListView() {
        listView = findViewById(R.id.listView);
        adapter = new AssistantMessageAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initData() {
        messageType = getIntent().getIntExtra("type", 0);

        initTitleBar();
        setTitleText(getTitleText());
        initListView();
    }
}
