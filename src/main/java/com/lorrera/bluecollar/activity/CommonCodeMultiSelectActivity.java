/*
 * Lets the user pick codes from a list that is either passed in or fetched level by level from a
 * server, in single or multi selection. initData reads the launch params and picks the mode, and
 * showItems builds one row per item. A row that has children opens another instance of this screen
 * with request code 513, and that instance's OK result is passed straight up, so the whole chain
 * closes at once. In multiSelection the static selectedData array is shared by every level: row
 * taps add or remove entries, the chip area mirrors it, and the save button returns it as a JSON
 * string.
 */
package com.lorrera.bluecollar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.AutoLineFeedWidget;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用代码多项选择界面
 */

public class CommonCodeMultiSelectActivity extends BaseActivity{
    /**
     * Selection icon of each row, keyed by the row's position in the shown array. Each icon's tag
     * holds "1" when selected and "0" otherwise, and the click handlers read that tag back as the
     * row's state.
     */
    private HashMap<Integer,ImageView> selectedImageViews = new HashMap<>();
    private ScrollView scrollView;
    private RelativeLayout titleLayout;
    private TextView titleTextView;
    private LinearLayout addDataLayout;
    /**
     * Launch params of this screen. They are also changed in place and passed on when a child
     * level opens, so parentcode, name and selectData then describe the child screen.
     */
    private HashMap<String,String> params = new HashMap<>();
    public String selectionMode="";			//选择模式	//单选  多选
    private String apiName=""; //api接口名
    private String parentCode="";
    private String parentName="";
    /**
     * Once true, every row drawn afterwards by showItems is shown as selected; nothing in this
     * class sets it back to false.
     */
    boolean allSelected=false; //第一条不限是否选中
    /**
     * Static, so every open level works on the same array and a child level's edits are seen by
     * its parent. initData clears it at each start, then refills it from the selectData param.
     */
    public static JSONArray selectedData; //全局变量存储长期已选数据，供后续界面使用
    /**
     * Only assigned in multiSelection; addSelectedItem treats a tap on the "不限" row as a root
     * selection only while this is non-null.
     */
    private JSONArray rootData=null;//多选模式下当前层级的数据
    private AutoLineFeedWidget selectedDataLayout; //已选项目布局
    private boolean fromHomePage = false;//是否由首页进入，若是首页进入则点击返回按钮时应不予相应，只响应点击home列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_multi_select);
        initViews();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // On return from a child level, selectedData may have been changed there, so the chips are
        // rebuilt from it.
        refreshSelected();
        super.onRestart();
    }

    public void initViews(){
        initTitleBar();
        initLoadingViews();
        initLoadFailViews();


        titleLayout = (RelativeLayout)findView(R.id.rl_title);
        titleTextView = (TextView)findView(R.id.tv_completeLiveAddressTitle);
        scrollView = (ScrollView)findView(R.id.scrollview);
        addDataLayout = (LinearLayout)findView(R.id.ll_addDataLayout);
        selectedDataLayout = (AutoLineFeedWidget) findView(R.id.addOrDelSelectDataLayout);
        selectedDataLayout.setSpacing(AppUtils.dp2px(15f), AppUtils.dp2px(15f), AppUtils.dp2px(15f));
        selectedDataLayout.removeAllViews();
        addDataLayout.removeAllViews();
        String whichPageName = getIntent().getStringExtra("whichPageName");
        // True only when the caller passed HomePageFragment's simple name; it swaps the title bar
        // for a plain title and makes onBackPressed ignore the back key.
        fromHomePage = !TextUtils.isEmpty(whichPageName) && whichPageName.equals(HomePageFragment.class.getSimpleName());
        titleLayout.setVisibility(fromHomePage ? View.GONE : View.VISIBLE);
        titleTextView.setVisibility(fromHomePage ? View.VISIBLE : View.GONE);
    }

    private void initData(){
        selectedData = null;
        params = AppUtils.getParams(this);
        // Without params there is no mode or data source, so the screen closes at once.
        if(params != null && params.size() != 0) {
            selectionMode = AppUtils.getString(params, "widgetSelectedKey");
            apiName = params.get("apiName");
            parentCode = params.get("parentcode");
            parentName = params.get("name");
            String selectedDataStr = AppUtils.getString(params, "selectData");
            if(!TextUtils.isEmpty(selectedDataStr)){
                try {
                    selectedData = new JSONArray(selectedDataStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            finish();
            return;
        }
        setTitleText(params.get("titleName"));
        // The save button appears only in multiSelection; the single modes return as soon as a
        // leaf row is tapped.
        setRightTitle(selectionMode.equals("multiSelection"),"保存");
        if((selectionMode.equals("multiSelection") || selectionMode.equals("singleSelectedMultilevel"))) {
            loadDataFromNetwork();
        }else if(selectionMode.equals("singleSelected")){
            // singleSelected makes no request and shows the array passed in selectData as the
            // rows.
            showItems(selectedData);
        }
        refreshSelected(); //初始化已选择数据，显示到界面，以便后续操作
    }


    /** 添加→删除 模块  */
    private void refreshSelected(){
        // Hidden first, so the chip area stays hidden in the single modes and whenever nothing is
        // selected.
        this.selectedDataLayout.setVisibility(View.GONE);
        if(!selectionMode.equals("multiSelection"))return;
        selectedDataLayout.removeAllViews();
        if(selectedData == null || selectedData.length()==0)return;
        selectedDataLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i< selectedData.length(); i++){
            View selectedDataView = LayoutInflater.from(this).inflate(R.layout.layout_code_multi_select_del, null);
            Button btnDel = (Button) selectedDataView.findViewById(R.id.btn_del);
            final JSONObject item = selectedData.optJSONObject(i);
            btnDel.setText(item.optString("name"));
            final String code = item.optString("code");
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing the entry rebuilds all chips. The row icon is reset only when the
                    // entry's parentCode is this screen's, because codes can repeat across levels;
                    // index and parentCode were written into the entry by showItems or
                    // markSelected.
                    removeItemByCode(code);
                    boolean isRootState = item.optInt("index") == 0 && item.optInt("all") == 1;
                    //同步刷新界面选择状态
                    if(item.optString("parentCode").equals(parentCode))//只有在此界面内的条目才进行状态刷新  因存在多级同级条目code一样的概率所以此处多判断一层。子类页面不进行操作
                        updateItemState(isRootState,false, item.optInt("index"));
                }
            });
            selectedDataLayout.addView(selectedDataView);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
         if(selectionMode.equals("multiSelection")){
            // Saving with nothing selected shows the "at least one" toast and keeps the screen
            // open.
            if(selectedData == null  || selectedData.length() <= 0){showSelectLimitToast(false);return;}
            Intent backIntent = new Intent();
            backIntent.putExtra("selectData", selectedData.toString());
            setResult(Activity.RESULT_OK, backIntent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 513 is the request code used for child levels; their OK result is forwarded unchanged
        // and this level closes too, so one pick unwinds the whole chain.
        if(requestCode == 513 && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the home page, the system back key does nothing.
        if(fromHomePage)return;
        super.onBackPressed();
    }

    /** 从网络加载数据  */
    public void loadDataFromNetwork(){
        showState(2311,"加载中...");
        // The parent code is appended to the api name, for example apiName "get_callings" and
        // parentCode "12" give "get_callings&parentcode=12".
        String url = apiName + "&parentcode=" + parentCode;
        NetWorkRequestUtils.sendRequest(this, url, null, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    AppLog.logWithTag("", object.toString());
                    // getBoolean throws if "success" is missing, and the catch below then shows
                    // the generic "not found" message.
                    if(object.getBoolean("success")) {
                        showStateOnly(2312);
                        JSONArray dataArray = object.optJSONArray("data");
                       showItems(dataArray);
                    }else
                        showState(2313,object.getString("msg"));
                } catch (Exception e) {
                    showState(2313,"对不起，没找到您要的信息！");
                    e.getLocalizedMessage();
                }
            }
        });
    }


    private  boolean markSelected(boolean isRootState,String code,int index) {
        boolean isItemSelected = false;
        // Returns false outside multiSelection and whenever the first argument is true.
        if(!selectionMode.equals("multiSelection") ||  isRootState)return isItemSelected;
        if(selectedData == null || selectedData.length() <=0 || TextUtils.isEmpty(code)) return isItemSelected; //若已选数组为空，则跳过
        for (int i = 0; i < selectedData.length(); i++){
            JSONObject selectItem = selectedData.optJSONObject(i);
            // On the first entry with the same code, the entry's index and parentCode are
            // rewritten to this screen's, so a later chip tap can find and reset the row shown
            // here.
            if(selectItem.optString("code").equals(code)){
                isItemSelected = true;
                try {
                    selectItem.put("index", index);
                    selectItem.put("parentCode", parentCode);
                } catch (JSONException e) {
                    AppLog.logException(e.getLocalizedMessage());
                }
                break;
            }
        }
        return isItemSelected;
    }


    /** 显示信息  */
    private void showItems(JSONArray dataArray) {
        if(dataArray == null || dataArray.length() == 0) return;
        // Kept so addSelectedItem can tell that this level has a root row list.
        if(selectionMode.equals("multiSelection")) this.rootData = dataArray;
        addDataLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < dataArray.length(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_code_multi_select_itm, addDataLayout,false);
            final TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
            final ImageView ivSelected = (ImageView) view.findViewById(R.id.iv_selected);
            ivSelected.setTag("0");
            final JSONObject item = dataArray.optJSONObject(i);
            try {
                // index and parentCode are written into the item object itself. The same object is
                // what addSelectedItem stores in selectedData, so each chip can find its row.
                item.put("index",i);
                item.put("parentCode", parentCode);
            } catch (JSONException e) {
                AppLog.logException(e.getLocalizedMessage());
            }
            final String name = item.optString("name"); //显示值
            final String code = item.optString("code");
            // Only the first row with "all" equal to 1 counts as the "不限" row.
            final boolean isRootState = i == 0 && item.optInt("all") == 1;//是否是顶部的"不限"项
            final boolean isChild = item.optString("is_child").equals("1"); //true 有子项条目 //false 无子项条目
            // isChild is passed as markSelected's first argument, so rows that open a child level
            // are never marked here.
            boolean isItemSelected = markSelected(isChild, code, i);//普通条目是否处于全局选择状态
            if(isRootState && isItemSelected) allSelected = true;//刚进入某些条目时
            if(allSelected || isItemSelected ){
                ivSelected.setBackground(getResources().getDrawable(R.mipmap.dianjixiaoguo));
                ivSelected.setTag("1");
            }
            // The icon is visible only for rows without children in multiSelection.
            ivSelected.setVisibility(selectionMode.equals("multiSelection") && !isChild ? View.VISIBLE : View.GONE);
            tvValue.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,isChild ? R.mipmap.home_list_back_icon: 0,0);
            tvValue.setText(name);
            final boolean finalIsRootState = isRootState;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isChild){
                        params.put("parentcode", code);
                        // The child's name is built from this level's name, for example parentName
                        // "A" and name "B" give "A-B".
                        params.put("name",TextUtils.isEmpty(parentName) ? name : parentName+"-"+name);
                        params.put("selectData", selectedData == null ? "" : selectedData.toString()); //携带上已选择数据,继续去使用
                        AppUtils.startActivityForResult(CommonCodeMultiSelectActivity.this, CommonCodeMultiSelectActivity.class, params, 513);
                    }else { //无子项条目
                        if(selectionMode.equals("singleSelected") || selectionMode.equals("singleSelectedMultilevel")) { //单选模式 直接返回
                            Intent backIntent = new Intent();
                            backIntent.putExtra("name", TextUtils.isEmpty(parentName) ? name : parentName + "-" + name);
                            backIntent.putExtra("code", code);
                            backIntent.putExtra("titleName", params.get("titleName"));
                            setResult(Activity.RESULT_OK, backIntent);
                            finish();
                        }else{ //多选模式
                            boolean selected = AppUtils.getTagText(ivSelected).equals("1");
                            // refreshSelected adds one chip per entry, so the chip count equals
                            // selectedData's length. At five chips a new selection is refused,
                            // while deselecting still works.
                            final boolean limitSelected = selectedDataLayout.getChildCount() == 5? true : false;
                            if(!selected) { //选中
                                if (limitSelected) { //限制最多选中五条
                                    showSelectLimitToast(true);
                                    return;
                                }
                                addSelectedItem(finalIsRootState, item, item.optInt("index"));
                            }else //取消选中
                                selectItemByCode(finalIsRootState, code, item.optInt("index"));
                        }
                    }
                }
            });
            // The key is the row's position, which matches the index written into the item above.
            selectedImageViews.put(i, ivSelected);
            addDataLayout.addView(view);
        }
        showStateOnly(2312);
    }

    private void showSelectLimitToast(boolean maxSelect){
        // Returns early only when apiName is empty and the mode is not multiSelection. A toast
        // appears only for the three api names below.
        if(TextUtils.isEmpty(apiName) && !selectionMode.equals("multiSelection"))return;
        if(apiName.equals("get_expect_area"))ToastUtils.showShortToast(maxSelect ? "工作地点最多选择五条" : "至少选择一条工作地点");
        else if(apiName.equals("get_callings"))ToastUtils.showShortToast(maxSelect ? "所属行业最多选择五条" : "至少选择一条所属行业");
        else if(apiName.equals("get_jobsorts"))ToastUtils.showShortToast(maxSelect ? "职位类别最多选择五条" : "至少选择一条职位类别");
    }

    /**移除已选集合中，codes匹配的项目 */
    private void removeItemByCode(String codes){
        if(selectedData == null || selectedData.length() == 0) return;
        // selectedData is replaced by the array JsonUtils returns, then the chips are rebuilt from
        // it.
        selectedData = JsonUtils.removeObjectByField(this.selectedData, "code", codes); //删除操作
        refreshSelected(); //同步界面已选择项目单位（更新ui）
    }

    /**添加项目项 */
    private void addSelectedItem( boolean isRootState,JSONObject selectedItem,int index){
        if(selectedItem == null)return;
        if(this.selectedData == null) {
            selectedData = new JSONArray();//已选项目存储数组
        }
        // For the "不限" row, all entries of this level are dropped first, so the root entry
        // replaces any single picks here.
        if(isRootState && rootData != null){//若当前点击条目项目为“不限”项目
            removeParentItems();//移除已存在的同级数据，供下面判断
            selectedData.put(selectedItem);
            updateItemState(true,true, 0);
        }else {//当前点击为普通条目
            selectedData.put(selectedItem);
            updateItemState(false,true,index);
        }
        // Rebuilds the chips so the chip count used for the five-item limit stays current.
        refreshSelected();
    }

    /*** 移除已选中同级数据项目 */
    private void removeParentItems() {
        if(selectedData == null || selectedData.length() == 0) return;//若为空，则不做操作
        JSONArray newSelectedData = new JSONArray(); //存储删除后的已选集合
        for (int i = 0; i < selectedData.length(); i++) {
            JSONObject selectItem = selectedData.optJSONObject(i);
            // Entries from other levels stay. Only entries whose parentCode equals this screen's
            // are dropped.
            if(!selectItem.optString("parentCode").equals(parentCode))//只有与当前点击条目父类id（parentCode）一致的则是同级数据，需要移除
                newSelectedData.put(selectItem);
        }
        selectedData = newSelectedData;
    }

    /** 根据唯一code值搜索对应的项目条目*/
    private void selectItemByCode(boolean isRootState,String code,int index){
        // While row 0's icon is selected, taps on other selected rows are ignored, so single rows
        // cannot be cleared under the "不限" row.
        if(index != 0 && AppUtils.getTagText(selectedImageViews.get(0)).equals("1")) return; //防止漏网之鱼
        removeItemByCode(code);//先从已选集合中移除选中条目
        updateItemState(isRootState, false,index);//再根据code对本界面对应项目条目取消选中
    }

    /** 刷新某个点击条目的选中状态  */
    private void updateItemState(boolean isRootState, boolean itemSelectedState,int position){
        // A root change sets every row icon and tag, otherwise only the row at position changes.
        if(isRootState)
            for (int i = 0; i< selectedImageViews.size(); i++){
                selectedImageViews.get(i).setBackground(getResources().getDrawable(itemSelectedState ? R.mipmap.dianjixiaoguo : R.mipmap.fuxuan01));
                selectedImageViews.get(i).setTag(itemSelectedState ? "1" : "0");
        }
        else {
            selectedImageViews.get(position).setBackground(getResources().getDrawable(itemSelectedState ? R.mipmap.dianjixiaoguo : R.mipmap.fuxuan01));
            selectedImageViews.get(position).setTag(itemSelectedState ? "1" : "0");
        }
    }

    @Override
    public void showState(int which, String loadMsg) {
        super.showState(which, loadMsg);
        // The list stays visible only for state 2312, which is passed once the rows are shown; the
        // other states hide it.
        scrollView.setVisibility(which == 2312 ? View.VISIBLE : View.GONE);
    }
}
