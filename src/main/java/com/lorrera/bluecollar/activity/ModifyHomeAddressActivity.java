/*
 * Lets the user pick an address by typing a keyword. Each edit to the keyword field starts a
 * city-scoped POI search through PoiSearch. The results arrive later in onGetPoiResult, which
 * replaces the adapter's rows. Tapping a row saves that PoiInfo as the home address in preferences
 * and returns it to the caller under "key_modify_address_result" with RESULT_OK. The
 * "key_modify_address_type" extra only chooses the title, description and hint texts. The search
 * and return path is the same for every type, and the search city is whatever tv_city shows.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.basic.utils.map.MapUtils;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.ModifyAddressAdapter;
import com.lorrera.bluecollar.utils.DrawableTouchHelper;
import com.lorrera.bluecollar.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @package com.lorrera.bluecollar.activity
 * @describe 修改地址
 */
public class ModifyHomeAddressActivity extends BaseActivity implements OnGetPoiSearchResultListener {

    private TextView tv_title;//标题
    private TextView tv_describe;//描述
    private TextView tv_city;//城市
    private EditText et_addressKeywords;//地址搜索关键字
    private RecyclerView rv_addressMatch;//地址匹配列表
    private ModifyAddressAdapter adapter;

    /**
     * Created in initViews with this activity as its result listener, before the text watcher that
     * calls searchAddress is attached, so no search can run without it.
     */
    private PoiSearch poiSearch;

    //key_modify_address_type    int  1.修改地址 2.添加地址 3.修改住址
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_address);
        // loadExtras must run first because the switch at the end of initViews reads type.
        loadExtras();
        initViews();
    }

    private void loadExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // A null intent or a missing extra leaves type at 1. A value outside 1 to 3 matches no
            // case in the switch, so the title, description and hint keep whatever the layout
            // gives them.
            type = intent.getIntExtra("key_modify_address_type", 1);
        }
    }

    private void initViews() {
        initTitleBar();
        setTitleLineVisible(false);
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);

        tv_title = findViewById(R.id.tv_title);
        tv_describe = findViewById(R.id.tv_describe);
        et_addressKeywords = findViewById(R.id.et_addressKeywords);
        tv_city = findViewById(R.id.tv_city);
        rv_addressMatch = findViewById(R.id.rl_addressMatch);

        // The city comes from the current location, and a fixed default string is used when that
        // city is empty. The displayed text later becomes the city parameter of every search, so
        // changing this text changes the search scope.
        String currentCity = TextUtils.isEmpty(MapUtils.getCurrentLocation().getCity()) ? "\u91cd\u5e86\u5e02" : MapUtils.getCurrentLocation().getCity();
        tv_city.setText(currentCity);

        // Tapping drawable position 2 of the keyword field clears the text. Clearing also fires
        // afterTextChanged, so it sends a search with an empty keyword.
        DrawableTouchHelper.setDrawableClickListener(et_addressKeywords, 2, (view, drawable, position) -> et_addressKeywords.setText(""), 0);
        et_addressKeywords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new request is sent on every change to the text, one per typed or deleted
                // character.
                searchAddress();
            }
        });
        rv_addressMatch.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ModifyAddressAdapter(this, new ArrayList<>());
        rv_addressMatch.setAdapter(adapter);
        // The tapped item is either a search result or the saved home address shown before any
        // search.
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> returnAddressResult(adapter.getItem(position)));

        // Before the first search the list holds only the previously saved address as a single
        // row, and it stays empty when none is saved. The first search result replaces this row.
        PoiInfo homeInfo = PreferenceUtils.getHomeAddress();
        if (homeInfo != null) {
            List<PoiInfo> list = new ArrayList<>();
            list.add(homeInfo);
            adapter.setNewData(list);
        }

        rv_addressMatch.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The keyboard is hidden each time scrolling stops, so it does not keep covering
                // the result rows.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //静止时隐藏软导入键盘
                    hideSoftInput();
                }
            }
        });

        switch (type) {
            case 1://修改地址
                tv_title.setText("\u4fee\u6539\u4f4f\u5740\uff0c\u67e5\u770b\u804c\u4f4d\u8ddd\u79bb");
                tv_describe.setText("\u53ea\u80fd\u586b\u5199\u671f\u671b\u57ce\u5e02\u5730\u70b9,\u6211\u4eec\u5c06\u5c55\u793a\u51fa\u6bcf\u4e2a\u804c\u4f4d\u548c\u60a8\u586b\u5199\u4f4f\u5740\u7684\u51c6\u786e\u8ddd\u79bb");
                et_addressKeywords.setHint("\u8bf7\u8f93\u5165\u5e76\u9009\u62e9\u4f60\u5f53\u524d\u7684\u5730\u5740");
                break;
            case 2://添加住址
                tv_title.setText("\u6dfb\u52a0\u4f4f\u5740\uff0c\u51c6\u786e\u63a8\u8350\u9644\u8fd1\u804c\u4f4d");
                tv_describe.setText("\u6211\u4eec\u5c06\u7cbe\u51c6\u63a8\u8350\u60a8\u4f4f\u5740\u9644\u8fd1\u7684\u76f8\u5173\u804c\u4f4d");
                et_addressKeywords.setHint("\u8bf7\u8f93\u5165\u5e76\u9009\u62e9\u60a8\u7684\u4f4f\u5740");
                break;
            case 3://修改住址
                tv_title.setText("\u4fee\u6539\u4f4f\u5740\uff0c\u51c6\u786e\u63a8\u8350\u9644\u8fd1\u804c\u4f4d");
                tv_describe.setText("\u6211\u4eec\u5c06\u7cbe\u51c6\u63a8\u8350\u60a8\u4f4f\u5740\u9644\u8fd1\u7684\u76f8\u5173\u804c\u4f4d");
                et_addressKeywords.setHint("\u8bf7\u8f93\u5165\u5e76\u9009\u62e9\u60a8\u7684\u4f4f\u5740");
                break;
        }
    }

    /**
     * 搜索地址
     */
    private void searchAddress() {
        String keyword = et_addressKeywords.getText().toString();
        // The search is asynchronous. Its answer comes back through onGetPoiResult, not as a
        // return value.
        poiSearch.searchInCity((new PoiCitySearchOption())
                .city(tv_city.getText().toString())
                .keyword(keyword));
        // The adapter gets the keyword when the request is sent, before the matching results
        // arrive.
        adapter.setKeyword(keyword);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A null result empties the list rather than keeping rows from an earlier keyword.
        if (poiResult != null) {
            adapter.setNewData(poiResult.getAllPoi());
        } else {
            adapter.setNewData(new ArrayList<>());
        }
    }

    /**
     * Only searchInCity is ever called, so the detail and indoor callbacks have nothing to handle.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    /**
     * 点击
     * -- 保存点击的地址
     * --- 返回上一个页面 返回点击的地址
     *
     * @param poiInfo
     */
    private void returnAddressResult(PoiInfo poiInfo) {
        // Saving before finishing means the next opening of this screen starts with this address
        // as its single row.
        PreferenceUtils.setHomeAddress(poiInfo);
        Intent intent = new Intent();
        intent.putExtra("key_modify_address_result", poiInfo);
        setResult(RESULT_OK, intent);
        finish();
    }
}
