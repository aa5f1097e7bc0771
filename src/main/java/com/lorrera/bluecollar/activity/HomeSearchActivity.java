/*
 * Search entry screen that shows hot keywords and stored search history as tappable labels. Any
 * search, typed or tapped, opens SearchPositionActivity with the keyword and closes this screen.
 * Hot keywords are the child names of the category with code "1600" in the cached condition data.
 * History is a comma-joined string in preferences, newest first and capped at ten. onCreate binds
 * views before initDatas fills both label rows, and saveKeywordAndSearch is the one path that
 * writes history and starts a search.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.CommonDataManager;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.widget.AutoLineFeedWidget;
import com.lorrera.bluecollar.widget.CategorySelectView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Title：首页搜索
 */
public class HomeSearchActivity extends BaseActivity {

    /**
     * Rebuilt from preferences by fillSearchData; saveKeywordAndSearch writes it back joined by
     * commas.
     */
    private List<String> searchHistory = new ArrayList<>();//记录历史数据
    /**
     * Filled once in initDatas before fillHotData draws it.
     */
    private List<String> hotKeywords = new ArrayList<>();//记录热门数据

    private RelativeLayout rlHistorySearch;//搜索历史的层级(用来控制隐藏和显示)
    private EditText etInputSearchKey;//输入框
    /**
     * Labelled as cancel at runtime, and it only closes the screen.
     */
    private TextView tvSearch;//搜索按钮(取消)
    private AutoLineFeedWidget awHot;//热门搜索(热搜)
    private AutoLineFeedWidget awHistory;//历史搜索(搜索历史)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);

        initViews();
        initDatas();
    }


    /**
     * 加载数据
     */
    private void initDatas() {
        //热门搜索，读取缓存
        JSONArray jsonArrayHots = CommonDataManager.getInstance().getConditionData(CategorySelectView.class.getSimpleName());

        JSONArray positionClassArray = null;
        if (null != jsonArrayHots && jsonArrayHots.length() != 0) {
            for (int i = 0; i < jsonArrayHots.length(); i++) {
                JSONObject jsonObject = jsonArrayHots.optJSONObject(i);
                String code = jsonObject.optString("code");
                String name = jsonObject.optString("name");

                // If several entries carry code "1600", the last one's children are used.
                if (TextUtils.equals(code, "1600")) {
                    positionClassArray = jsonObject.optJSONArray("children");
                }
            }
        }

        // A missing or empty category leaves hotKeywords empty, so fillHotData draws no labels.
        if (positionClassArray != null && positionClassArray.length() != 0) {
            for (int i = 0; i < positionClassArray.length(); i++) {
                JSONObject jsonObject = positionClassArray.optJSONObject(i);

                String name = jsonObject.optString("name");

                hotKeywords.add(name);
            }
        }

        fillSearchData();
        fillHotData();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        etInputSearchKey = (EditText) findView(R.id.et_inputSearchKey);
        rlHistorySearch = (RelativeLayout) findView(R.id.rl_historySearch);
        awHot = (AutoLineFeedWidget) findView(R.id.autoLineFeedWidget_hot);
        awHistory = (AutoLineFeedWidget) findView(R.id.autoLineFeedWidget_history);

        etInputSearchKey.requestFocus();
        etInputSearchKey.setFocusableInTouchMode(true);
        etInputSearchKey.setFocusable(true);
        //弹出软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        tvSearch = (TextView) findViewWithClick(R.id.tv_search, true);
        tvSearch.setText("取消");
        findViewWithClick(R.id.iv_back, true);
        findViewWithClick(R.id.iv_historyDel, true);

        //点击虚拟键盘中的搜索 事件
        etInputSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only editor action id 3 starts a search and consumes the event; other actions
                // return false and get the default handling.
                if (i == 3) {
                    saveKeywordAndSearch(true, etInputSearchKey.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 加载历史搜索
     */
    private void fillSearchData() {
        String storedHistory = PreferenceUtils.getHomeSearchHistory();

        LayoutInflater inflater = LayoutInflater.from(this);
        // An empty stored string hides the whole history section.
        if (!TextUtils.isEmpty(storedHistory)) {
            awHistory.removeAllViews();
            awHistory.setSpacing(AppUtils.dpToPx(10.0F), AppUtils.dpToPx(10.0F), AppUtils.dpToPx(15.0F));

            // Wrapped in an ArrayList because Arrays.asList is fixed-size and saveKeywordAndSearch
            // adds and removes entries. For example, "b,a" gives [b, a].
            searchHistory = new ArrayList<>(Arrays.asList(storedHistory.split(",")));
            for (int i = 0; i < searchHistory.size(); i++) {
                View itemView = inflater.inflate(R.layout.common_item_popup_search_list_more_condition_label, null);
                TextView labelTV = (TextView) itemView.findViewById(R.id.tv_label);
                labelTV.setBackgroundResource(R.drawable.home_search_item_click_effect);
                labelTV.setTextColor(getResources().getColorStateList(R.color.home_search_item_text_click_effect));

                final String keyword = searchHistory.get(i);
                labelTV.setText(keyword);

                labelTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveKeywordAndSearch(false, keyword);
                    }
                });

                awHistory.addView(itemView);
            }
        } else {//隐藏"搜索记录"
            rlHistorySearch.setVisibility(View.GONE);
        }
    }

    /**
     * 保存搜索内容并执行搜索动作
     *
     * @param isFromInput true:主动搜索  false:点击标签搜索
     * @param key         搜索内容
     */
    private void saveKeywordAndSearch(boolean isFromInput, String key) {
        // Empty keys and keys already stored leave history unchanged, and a repeated key keeps its
        // old place instead of moving to the front.
        if (!TextUtils.isEmpty(key) && !searchHistory.contains(key)) {
            searchHistory.add(0, key);
            //设置不能超过10个
            if (searchHistory.size() > 10) {
                searchHistory.remove(searchHistory.size() - 1);
            }
            // Joined without a trailing comma. For example, history [c, a, b] is stored as
            // "c,a,b", and fillSearchData splits it back in the same order.
            StringBuilder historyKey = new StringBuilder();
            for (int j = 0; j < searchHistory.size(); j++) {
                if (j == searchHistory.size() - 1) {
                    historyKey.append(searchHistory.get(j));
                } else {
                    historyKey.append(searchHistory.get(j)).append(",");
                }
            }

            PreferenceUtils.setHomeSearchHistory(historyKey.toString());
        }

        // The search starts even for an empty key, with the keyword passed in the "keyword" extra.
        AppUtils.startActivityWithExtra(HomeSearchActivity.this, SearchPositionActivity.class, "keyword", key);
        finish();
    }

    private void fillHotData() {
        LayoutInflater inflater = LayoutInflater.from(this);

        // Existing labels are removed before adding, so calling this again does not duplicate
        // them.
        awHot.removeAllViews();
        awHot.setSpacing(AppUtils.dpToPx(10.0F), AppUtils.dpToPx(10.0F), AppUtils.dpToPx(15.0F));
        for (int i = 0; i < hotKeywords.size(); i++) {
            View itemView = inflater.inflate(R.layout.common_item_popup_search_list_more_condition_label, null);
            TextView labelTV = (TextView) itemView.findViewById(R.id.tv_label);
            labelTV.setBackgroundResource(R.drawable.home_search_item_click_effect);
            labelTV.setTextColor(getResources().getColorStateList(R.color.home_search_item_text_click_effect));

            final String keyword = hotKeywords.get(i);
            labelTV.setText(keyword);
            labelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveKeywordAndSearch(false, keyword);
                }
            });

            awHot.addView(itemView);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_search:
                finish();
                break;
            case R.id.iv_historyDel://清空标签记录
                // Clears the stored and in-memory history and hides the section; the label views
                // stay in awHistory but are not visible.
                PreferenceUtils.setHomeSearchHistory("");
                searchHistory.clear();
                rlHistorySearch.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
