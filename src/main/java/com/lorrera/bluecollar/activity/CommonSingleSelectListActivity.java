/*
 * Shows a single choice list filled from a local raw JSON resource chosen by the showDataKey
 * extra. onCreate first attaches a ChoiceAdapter to the list, then loads the data and hands it to
 * the adapter together with the same key.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.ChoiceAdapter;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.widget.SListView;

import org.json.JSONArray;

/**
 * 常用代码单项选择界面（本地数据源）
 */

public class CommonSingleSelectListActivity extends BaseActivity{
    private ChoiceAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_single_select);
        initListView();
        initTitleAndData();
    }

    private void initListView() {
        initTitleBar();
        ListView listView = (SListView)findView(R.id.listView);
        adapter = new ChoiceAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initTitleAndData(){
        // The key selects the data source and is also passed to the adapter. The title is fixed
        // whatever the key is.
        String showDataType = getIntent().getStringExtra("showDataKey");
        setTitleText("期望薪资");
        JSONArray dataArray = loadLocalData(showDataType);
        adapter.setItems(dataArray,showDataType);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    private JSONArray loadLocalData(String showDataType) {
        try {
            // Only "salaryData" has a source. Any other key, an empty resource or a read or parse
            // failure, which is logged, leads to null.
            if(!TextUtils.isEmpty(showDataType) && showDataType.equals("salaryData")){
                String rawJson = AppUtils.readRawResource(R.raw.expect_salary);
                if(!TextUtils.isEmpty(rawJson))
                    return  new JSONArray(rawJson);
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
        return null;
    }
}
