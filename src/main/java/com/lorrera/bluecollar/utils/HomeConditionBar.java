/*
 * Drives a row of job-filter buttons and the drop-down popups behind them: area or distance,
 * salary, position category, more filters, calling and, on some screens, nearby. A tap reaches
 * onConditionClick in one of two ways. Without an AppBarLayout it arrives directly; with one,
 * handleScrollAction collapses the bar and onOffsetChanged replays the stored tap through the
 * handler. Each popup writes its choice into conditionMap and its own state field, then
 * applyConditions either opens SearchPositionActivity (home source) or merges conditionMap into
 * the host's request map and reloads. updateFilterState recolours labels, flips arrows and closes
 * every popup but the one being opened.
 */
package com.lorrera.bluecollar.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.basic.tools.basic.BasicActivity;
import com.basic.utils.map.MapUtils;
import com.basic.permission.PermissionHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.AllPositionActivity;
import com.lorrera.bluecollar.activity.BaseActivity;
import com.lorrera.bluecollar.activity.CashBackActivity;
import com.lorrera.bluecollar.activity.CompanyDirectRecruitmentActivity;
import com.lorrera.bluecollar.activity.HomePageFragment;
import com.lorrera.bluecollar.activity.MainActivity;
import com.lorrera.bluecollar.activity.NearWorkListActivity;
import com.lorrera.bluecollar.activity.NewPositionActivity;
import com.lorrera.bluecollar.activity.SearchPositionActivity;
import com.lorrera.bluecollar.widget.AddressPopup;
import com.lorrera.bluecollar.widget.CallingFilterPopup;
import com.lorrera.bluecollar.widget.CategoryPopup;
import com.lorrera.bluecollar.widget.DistanceFilterPopup;
import com.lorrera.bluecollar.widget.ExpectAreaDialog;
import com.lorrera.bluecollar.widget.ExpectAreaMultiSelectDialog;
import com.lorrera.bluecollar.widget.MoreConditionPopup;
import com.lorrera.bluecollar.widget.SalaryConditionPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeConditionBar implements AppBarLayout.OnOffsetChangedListener {

    private BasicActivity activity;
    /**
     * Positional list from AddressPopup; indices 2 to 5 are read on selection. It is held by
     * reference, so a list given to setAllConditions is shared with the caller, and later in-place
     * clears reach that caller too.
     */
    private List<String> selectedAreas = new ArrayList<>();
    /**
     * Selections keyed the way MoreConditionPopup returns them, kept so the popup can be refilled;
     * applyMoreConditions translates them into request keys in conditionMap.
     */
    private HashMap<String, String> moreConditionMap = new HashMap<String, String>();
    private String jobSortValue = "";
    private View.OnClickListener clickListener;
    private TextView areaText, salaryText, positionText, moreText, callingText, nearbyText;
    private View anchorView, rootView, conditionLine, conditionLine2;
    private String distanceValue = ""; // 当前选中的距离值
    private String sourceTag;
    private boolean waitingForCollapse = false; // 是否正在等待折叠完成
    private int pendingAction;                  // 暂存要执行的点击 id
    /**
     * Set through setAppBarLayout; while it is null, handleScrollAction opens popups at once.
     */
    private AppBarLayout appBarLayout;
    private boolean isNearWorkList;
    /**
     * Each popup is built on its first open and reused afterwards; tapping its button again while
     * it shows closes it.
     */
    private AddressPopup areaPopup = null;
    private SalaryConditionPopup salaryPopup = null;
    private CategoryPopup sortPopup = null;
    private MoreConditionPopup moreConditionPopup = null;
    private DistanceFilterPopup distancePopup = null;
    private CallingFilterPopup callingPopup = null;
    /**
     * Request parameters built by the popups. applyConditions merges this map into the host's map
     * with putAll, so a filter is cleared by writing "" rather than by removing its key.
     */
    private HashMap<String, String> conditionMap = new HashMap<>();
    private String callingId = "";
    /**
     * Handed to MoreConditionPopup only when that popup is first built; a value set later does not
     * reach an existing popup.
     */
    JSONArray extraJobsArray;
    private HashMap<String, String> salaryMap = new HashMap<String, String>();
    /**
     * Whether the location filter is active. It styles the nearby label and is switched off by an
     * area choice or a failed location request.
     */
    private boolean nearbyEnabled = false;


    private ExpectAreaMultiSelectDialog selectDialog;
    /**
     * Replays the stored click once the app bar has collapsed. Handler(Callback) binds to the
     * constructing thread's Looper, so the bar must be built on a thread that has one.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // This is the only message sent, from onOffsetChanged; returning false lets Handler's
            // default handling run, which does nothing.
            if (msg.what == 0x101) {
                onConditionClick(pendingAction);
            }
            return false;
        }
    });


    /**
     * Views are looked up here, so the layout must already be inflated; sourceTag later decides in
     * applyConditions whether results go to SearchPositionActivity.
     */
    public HomeConditionBar(BasicActivity activity, String sourceTag, View.OnClickListener clickListener,
                            View rootView) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.sourceTag = sourceTag;
        this.rootView = rootView;
        // Fixed for the object's life: on NearWorkListActivity the first button acts as a distance
        // filter instead of an area filter.
        isNearWorkList = activity instanceof NearWorkListActivity;
        initViews();
    }

    private void initViews() {
        // Binds views only once; later calls do nothing because areaText is then set.
        if (areaText == null) {
            // A rootView has only the five common buttons, so nearbyText stays null and the nearby
            // button is never wired in that case.
            if (rootView != null) {

                areaText = rootView.findViewById(R.id.tv_areaCondition);
                salaryText = rootView.findViewById(R.id.tv_salaryCondition);
                positionText = rootView.findViewById(R.id.tv_positionCategory);
                moreText = rootView.findViewById(R.id.tv_moreCondition);
                conditionLine = rootView.findViewById(R.id.view_conditionLine);
                conditionLine2 = rootView.findViewById(R.id.view_conditionLine2);
                callingText = rootView.findViewById(R.id.tv_calling);
                rootView.findViewById(R.id.rl_areaCondition).setOnClickListener(clickListener);
                rootView.findViewById(R.id.rl_salaryCondition).setOnClickListener(clickListener);
                rootView.findViewById(R.id.rl_positionCategory).setOnClickListener(clickListener);
                rootView.findViewById(R.id.rl_moreCondition).setOnClickListener(clickListener);
                rootView.findViewById(R.id.rl_calling).setOnClickListener(clickListener);

            } else {
                areaText = activity.findViewById(R.id.tv_areaCondition);

                salaryText = activity.findViewById(R.id.tv_salaryCondition);
                positionText = activity.findViewById(R.id.tv_positionCategory);

                moreText = activity.findViewById(R.id.tv_moreCondition);

                conditionLine = activity.findViewById(R.id.view_conditionLine);
                conditionLine2 = activity.findViewById(R.id.view_conditionLine2);

                callingText = activity.findViewById(R.id.tv_calling);
                nearbyText = activity.findViewById(R.id.tv_conditionNearby);

                activity.findViewById(R.id.rl_areaCondition).setOnClickListener(clickListener);
                activity.findViewById(R.id.rl_salaryCondition).setOnClickListener(clickListener);
                activity.findViewById(R.id.rl_positionCategory).setOnClickListener(clickListener);
                activity.findViewById(R.id.rl_moreCondition).setOnClickListener(clickListener);
                activity.findViewById(R.id.rl_calling).setOnClickListener(clickListener);

                activity.findViewById(R.id.rl_conditionNearby).setOnClickListener(clickListener);

                // Cash-back screens swap the calling button for the nearby button.
                if (activity instanceof CashBackActivity) {
                    activity.findViewById(R.id.rl_conditionNearby).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.rl_calling).setVisibility(View.GONE);
                }
            }

            // Popups drop down below this line until setConditionLineVisible picks the other one.
            anchorView = conditionLine;

            areaText.setText(isNearWorkList ? "距离" : "地区");
            moreText.setText("筛选");
        }
    }


    /**
     * 设置筛选条件
     *
     * @param selected_area  地区集合
     * @param moreConditions 更多条件
     * @param callingId      calling_id 条件
     * @param jobSort        岗位类别
     * @param conditions     请求参数
     */
    public void setConditions(List<String> selected_area, HashMap<String, String> moreConditions,
                              String callingId, String jobSort, HashMap<String, String> conditions
    ) {
        // Same as setConditionsWithArray with no extra jobs data.
        setConditionsWithArray(selected_area, moreConditions, callingId, jobSort, conditions, null);
    }

    /**
     * 设置筛选条件（带extraJobsArray）
     *
     * @param selected_area  地区集合
     * @param moreConditions 更多条件
     * @param callingId      calling_id 条件
     * @param jobSort        岗位类别
     * @param conditions     请求参数
     * @param extraJobsArray 传给更多条件弹窗的数据
     */
    public void setConditionsWithArray(List<String> selected_area, HashMap<String, String> moreConditions,
                                       String callingId, String jobSort, HashMap<String, String> conditions,
                                       JSONArray extraJobsArray) {
        // Passes no salary map, so the stored salary state is kept, and nearby switched off.
        setAllConditions(selected_area, moreConditions, callingId, jobSort, conditions, extraJobsArray, null, false);
    }

    /**
     * 设置筛选条件（全功能版本，含薪酬和附近）
     */
    public void setAllConditions(List<String> selected_area, HashMap<String, String> moreConditions,
                                 String callingId, String jobSort, HashMap<String, String> conditions,
                                 JSONArray extraJobsArray, HashMap<String, String> salaryMap, boolean nearby) {
        // The given map's entries are copied into conditionMap, replacing its contents; null
        // leaves the current map untouched.
        if (conditions != null) {
            this.conditionMap.clear();
            this.conditionMap.putAll(conditions);
        }
        // Each non-empty input replaces its field and repaints with key "0", while empty or null
        // inputs keep the old value, so these calls cannot clear a filter. Repeated repaints are
        // harmless because each reads the whole current state.
        if (selected_area != null && selected_area.size() > 0) {
            selectedAreas = selected_area;
            updateFilterState("0");
        }
        if (moreConditions != null && moreConditions.size() > 0) {
            moreConditionMap = moreConditions;
            updateFilterState("0");
        }
        if (!TextUtils.isEmpty(jobSort)) {
            jobSortValue = jobSort;
            updateFilterState("0");
        }
        if (!TextUtils.isEmpty(callingId)) {
            this.callingId = callingId;
            updateFilterState("0");
        }
        this.extraJobsArray = extraJobsArray;

        // Unlike the other inputs, an empty but non-null salary map still replaces the stored one.
        if (salaryMap != null) {
            this.salaryMap = salaryMap;
            updateFilterState("0");
        }
        // nearbyEnabled is always overwritten, but only true triggers the "7" repaint, which also
        // sets MainActivity.interceptBack.
        this.nearbyEnabled = nearby;
        if (nearby) {
            updateFilterState("7");
        }
    }

    /**
     * 控制筛选条件状态
     *
     * @param key 控制的筛选条件（0：取消弹窗 1：地区 2：薪酬 3：岗位 4：筛选 5：距离 6：calling 7：附近）
     */
    public void updateFilterState(String key) {
        // Any key but "0" means a popup or nearby mode is active, and the static flag lets
        // MainActivity route back presses here; "0" releases it.
        MainActivity.interceptBack = !key.equals("0");

        int blue = ContextCompat.getColor(activity, R.color.base_color);
        int black = ContextCompat.getColor(activity, R.color.color_333333);
        int ico_blue_up = R.mipmap.home_collapse;
        int ico_gray_down = R.mipmap.home_filter;

        // 薪酬是否有筛选条件
        String salary = conditionMap.get("min_salary");
        String maxSalary = conditionMap.get("max_salary");
        // A bound counts only when set and not the 不限 literal; e.g. a min of "3000" with a max of
        // 不限 still highlights salary.
        boolean hasMinSal = !TextUtils.isEmpty(salary) && !TextUtils.equals(salary, "不限");
        boolean hasMaxSal = !TextUtils.isEmpty(maxSalary) && !TextUtils.equals(maxSalary, "不限");
        // A stored reward_id, written by the salary popup, also highlights salary even with no
        // bounds.
        boolean isNeedChangeColorSalary = key.equals("2")
                || !TextUtils.isEmpty(conditionMap.get("reward_id"))
                || hasMinSal || hasMaxSal;

        // 岗位是否有筛选条件
        boolean isNeedChangeColorPosition = key.equals("3") || !TextUtils.isEmpty(jobSortValue);
        // 筛选是否有筛选条件
        boolean isNeedChangeColorMore = key.equals("4") || !isMoreConditionEmpty();
        // calling 是否有筛选条件
        boolean isNeedChangeColorCalling = key.equals("6") || !TextUtils.isEmpty(callingId);

        if (isNearWorkList) {
            // 距离筛选：用 areaText
            String distance = AppUtils.getMapValue(conditionMap, "distance");
            // The colour depends only on the stored distance, not on key; even while the distance
            // popup is open ("5") the label stays black until a distance is chosen.
            boolean isNeedChangeColorArea = !distance.equals("");
            areaText.setTextColor(isNeedChangeColorArea ? blue : black);
            // The arrow points up only when key is not "0" and a distance is stored; e.g. key "2"
            // with a stored distance shows it up.
            areaText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    TextUtils.equals(key, "0") || !isNeedChangeColorArea ? ico_gray_down : ico_blue_up, 0);


        } else {
            // 地区筛选
            boolean isNeedChangeColorArea = key.equals("1") || !TextUtils.isEmpty(conditionMap.get("area"))
                    && !TextUtils.equals(conditionMap.get("area_text"), "全重庆");
            // && binds tighter than ||: the label is blue when the area popup is open ("1"), or
            // when an area id is stored whose text is not 全重庆; a stored id with that text stays
            // black.
            areaText.setTextColor(isNeedChangeColorArea ? blue : black);

            areaText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    TextUtils.equals(key, "1") ? ico_blue_up : ico_gray_down, 0);
            // 地区文本
            String area_text = conditionMap.get("area_text");
            // An empty text and the 全重庆 text both fall back to the 地区 label, matching the colour
            // rule above.
            areaText.setText(TextUtils.isEmpty(area_text) || TextUtils.equals("全重庆", area_text) ? "地区" : area_text);

        }

        // ===== 公共 =====
        // 薪酬
        salaryText.setTextColor(isNeedChangeColorSalary ? blue : black);

        // The arrow is up only while this button's own popup is open.
        salaryText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                TextUtils.equals(key, "2") ? ico_blue_up : ico_gray_down, 0);
        // 岗位
        positionText.setTextColor(isNeedChangeColorPosition ? blue : black);
        // Unlike salary, more and calling, the position arrow is up whenever key is not "0" and a
        // category is set; e.g. key "2" with jobSortValue set shows both the salary and the
        // position arrows up.
        positionText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                TextUtils.equals(key, "0") || !isNeedChangeColorPosition ? ico_gray_down : ico_blue_up, 0);
        // 筛选
        moreText.setTextColor(isNeedChangeColorMore ? blue : black);

        moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                TextUtils.equals(key, "4") ? ico_blue_up : ico_gray_down, 0);
        // calling
        callingText.setTextColor(isNeedChangeColorCalling ? blue : black);

        callingText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                TextUtils.equals(key, "6") ? ico_blue_up : ico_gray_down, 0);
        // 以 rootView 构建时没有附近按钮
        if (nearbyText != null) {
            // Nearby shows only its on/off state from nearbyEnabled, with its icon on the left
            // instead of a right arrow.
            nearbyText.setTextColor(nearbyEnabled ? blue : black);
            nearbyText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    nearbyEnabled ? R.mipmap.home_condition_near_icon_selected
                            : R.mipmap.home_condition_near_icon, 0, 0, 0);
        }
        // 关闭其他弹窗
        if (!key.equals("1") && areaPopup != null && areaPopup.isShowing())
            areaPopup.dismiss();
        // Every popup except the one named by key is closed, so keys "0" and "7" close them all,
        // and opening one popup hides whichever other was showing.
        if (!key.equals("2") && salaryPopup != null && salaryPopup.isShowing())
            salaryPopup.dismiss();
        if (!key.equals("3") && sortPopup != null && sortPopup.isShowing())
            sortPopup.dismiss();
        if (!key.equals("4") && moreConditionPopup != null && moreConditionPopup.isShowing())
            moreConditionPopup.dismiss();
        if (!key.equals("5") && distancePopup != null && distancePopup.isShowing())
            distancePopup.dismiss();
        if (!key.equals("6") && callingPopup != null && callingPopup.isShowing())
            callingPopup.dismiss();
    }


    /**
     * 更多条件是否都为空
     */
    private boolean isMoreConditionEmpty() {
        // Null, empty, or all-blank values count as empty; e.g. {"k": ""} yields true.
        if (moreConditionMap != null && moreConditionMap.size() > 0) {
            for (String text : moreConditionMap.values()) {
                if (!TextUtils.isEmpty(text)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 切换显示的分隔线，并以其作为弹窗的锚点
     *
     * @param visible 是否显示第一条分隔线
     */
    public void setConditionLineVisible(boolean visible) {
        // Exactly one of the two lines is visible; popups shown afterwards drop below it, while
        // one already open keeps its position.
        conditionLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        conditionLine2.setVisibility(visible ? View.GONE : View.VISIBLE);
        anchorView = visible ? conditionLine : conditionLine2;
    }

    public void handleScrollAction(int id) {
        // The id is stored first so onOffsetChanged can replay it after the collapse.
        pendingAction = id;
        // Without an app bar there is nothing to collapse, so the popup opens right away.
        if (appBarLayout == null) {
            waitingForCollapse = false;
            onConditionClick(id);
            return;
        }
        switch (id) {
            case R.id.rl_salaryCondition:
            case R.id.rl_moreCondition:
            case R.id.rl_calling:
            case R.id.rl_positionCategory:
            case R.id.rl_areaCondition:
                waitingForCollapse = true;
                // Collapses without animation and leaves the opening of the popup to
                // onOffsetChanged.
                appBarLayout.setExpanded(false, false);
                break;

        }

    }

    @SuppressLint("ClickableViewAccessibility")
    public void setAppBarLayout(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
        if (appBarLayout != null) {
            // Registering this bar as listener is what lets a collapse started by
            // handleScrollAction finish the pending click.
            appBarLayout.addOnOffsetChangedListener(this);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Ignores offset changes from ordinary scrolling; only a collapse requested by
        // handleScrollAction is waited for.
        if (pendingAction == 0 || !waitingForCollapse) return;
        // 判断是否已完全折叠
        if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
            // verticalOffset is 0 when expanded and minus totalScrollRange when collapsed; e.g. a
            // range of 240 and an offset of -240 sum to 0. Clearing the flag here keeps later
            // offsets from queueing the click again.
            waitingForCollapse = false;
            // 延迟100ms后执行暂存的点击
            handler.sendEmptyMessageDelayed(0x101, 100);
        }
    }

    public void dismissPopups() {
        // Key "0" closes every popup, resets the arrows and releases the back-press flag.
        updateFilterState("0");
    }

    public void onBackPressed() {
        // Only the area, salary, sort and more popups are checked here.
        boolean areaShowing = areaPopup != null && areaPopup.isShowing();
        boolean salaryShowing = salaryPopup != null && salaryPopup.isShowing();
        boolean sortShowing = sortPopup != null && sortPopup.isShowing();
        boolean moreConditionShowing = moreConditionPopup != null && moreConditionPopup.isShowing();
        if (areaShowing || salaryShowing || sortShowing || moreConditionShowing) {
            // 关闭所有弹窗，恢复按钮颜色
            updateFilterState("0");
        } else if (rootView == null) {
            // With no popup open, a bar bound to an activity's own layout finishes that activity,
            // except MainActivity; a bar built on a rootView leaves back presses to its host.
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
    }

    /**
     * 把更多条件转换成请求参数
     *
     * @param moreConditions 更多条件
     */
    private void applyMoreConditions(HashMap<String, String> moreConditions) {
        // The six request parameters are cleared to "" instead of removed, so hosts that putAll
        // this map also see them cleared; then the keys the popup returns are written, and those
        // it no longer holds (after 清除) stay blank.
        conditionMap.put("job_work_experience", "");
        conditionMap.put("schedule", "");
        conditionMap.put("allow_online", "");
        conditionMap.put("size_id", "");
        conditionMap.put("property_id", "");
        conditionMap.put("param_ids", "");
        // Every unlisted key is appended to "param_ids", comma-separated.
        for (Map.Entry<String, String> entry : moreConditions.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            switch (key) {
                case "37":
                    conditionMap.put("job_work_experience", value);
                    break;
                case "31":
                    conditionMap.put("schedule", value);
                    break;
                case "36":
                    conditionMap.put("allow_online", value);
                    break;
                case "38":
                    conditionMap.put("size_id", value);
                    break;
                case "39":
                    conditionMap.put("property_id", value);
                    break;
                default:
                    String ids = conditionMap.get("param_ids");
                    // Blank values are skipped and no leading comma is written; e.g. unlisted
                    // entries "a", "" and "b" give "a,b", in HashMap iteration order.
                    conditionMap.put("param_ids", TextUtils.isEmpty(ids) ? value : TextUtils.isEmpty(value) ? ids : ids + "," + value);
                    break;
            }
        }

    }

    // 根据点击的控件显示对应的弹窗
    public void onConditionClick(int clickView) {
        // Maps a button id to its popup; the area button opens the distance popup on
        // NearWorkListActivity. Ids with no case are ignored.
        switch (clickView) {
            case R.id.rl_areaCondition:
                if (isNearWorkList) {
                    showDistancePopup();
                } else {
                    showAreaPopup();
                }
                break;
            case R.id.rl_salaryCondition:
                showSalaryPopup();
                break;
            case R.id.rl_positionCategory:
                showSortPopup();
                break;
            case R.id.rl_moreCondition:
                showMoreConditionPopup();
                break;
            case R.id.rl_calling:
                showCallingPopup();
                break;
            case R.id.rl_conditionNearby:
                toggleNearby();
                break;
            default:
                break;
        }
    }

    private void applyConditions() {
        // Repainting first closes the popup that just submitted.
        updateFilterState("0");
        // Home-screen filters do not reload in place. The conditions are carried to
        // SearchPositionActivity, and the bar's state is then cleared so the home row looks
        // unfiltered again.
        if (!TextUtils.isEmpty(sourceTag) && sourceTag.equals(HomePageFragment.class.getSimpleName())) {
            HashMap<String, Object> others = new HashMap<>();
            // conditionMap goes as a Serializable HashMap extra, while the area list and
            // more-filter map travel nested in a second map.
            others.put("selectAreaList", selectedAreas);
            others.put("moreMap", moreConditionMap);
            Intent searchIntent = new Intent(activity, SearchPositionActivity.class);
            searchIntent.putExtra("conditionMap", conditionMap);
            searchIntent.putExtra("otherConditionMap", others);
            activity.startActivity(searchIntent);
            resetSelected();
        } else if (activity != null) {
            // Other hosts get conditionMap merged into their own parameter map and then reload;
            // putAll only adds or overwrites, which is why cleared filters are stored as "". Hosts
            // not listed get only the repaint.
            if (activity instanceof SearchPositionActivity) {
                ((SearchPositionActivity) activity).getRequestParams().putAll(conditionMap);
                ((SearchPositionActivity) activity).refreshData();
            } else if (activity instanceof CompanyDirectRecruitmentActivity) {
                ((CompanyDirectRecruitmentActivity) activity).getRequestParams().putAll(conditionMap);
                ((CompanyDirectRecruitmentActivity) activity).refreshJobs();
            } else if (activity instanceof NearWorkListActivity) {
                ((NearWorkListActivity) activity).getRequestParams().putAll(conditionMap);
                ((NearWorkListActivity) activity).refreshData();
            } else if (activity instanceof AllPositionActivity) {
                ((AllPositionActivity) activity).getConditionMap().putAll(conditionMap);
                ((AllPositionActivity) activity).resetAndReload();
            } else if (activity instanceof NewPositionActivity) {
                ((NewPositionActivity) activity).getRequestParams().putAll(conditionMap);
                ((NewPositionActivity) activity).applyFilter();
            } else if (activity instanceof CashBackActivity) {
                ((CashBackActivity) activity).getConditionMap().putAll(conditionMap);
                ((CashBackActivity) activity).resetAndReload();
            }
        }
    }

    /**
     * Clears in place, so a list or map handed in through setAllConditions is emptied too;
     * salaryMap, distanceValue and nearbyEnabled are kept.
     */
    private void resetSelected() {
        selectedAreas.clear();
        moreConditionMap.clear();
        jobSortValue = "";
        callingId = "";
        conditionMap.clear();
    }

    private void showAreaPopup() {
        // The first open builds and shows the popup, then attaches the listener, which runs for
        // every later selection as well.
        if (areaPopup == null) {
            areaPopup = new AddressPopup(activity, "all_address", "all_metro",
                    selectedAreas);
            updateFilterState("1");
            areaPopup.showAsDropDown(anchorView);
            areaPopup.setOnAreaSelectedListener(selectList -> {
                if (selectList != null) {
                    this.selectedAreas = selectList;
                    // selectList is positional. Index 4 equal to "1" takes the area branch: id at
                    // 3, text at 2, and index 5 passed to queryAreaAndShow as parentId. Anything
                    // else takes the metro branch, which stores index 3 as metro.
                    if (selectList.get(4).equals("1")) {
                        // Choosing an area with an id or text ends nearby mode and blanks map_x
                        // and map_y, the reverse of toggleNearby clearing the area fields.
                        if ((!TextUtils.isEmpty(selectList.get(3)) || !TextUtils.isEmpty(selectList.get(2))) && nearbyEnabled) {
                            conditionMap.put("map_x", "");
                            conditionMap.put("map_y", "");
                            nearbyEnabled = false;
                        }
                        conditionMap.put("area", selectList.get(3));
                        conditionMap.put("area_text", selectList.get(2));
                        conditionMap.put("metro", "");
                        // 按区域时：查询所选区域的常用地址
                        queryAreaAndShow(selectList.get(5), selectList.get(2));
                    } else {
                        conditionMap.put("metro", selectList.get(3));
                        conditionMap.put("area_text", selectList.get(2));
                        conditionMap.put("area", "");
                    }
                    // applyConditions runs before the final repaint below; on the home source it
                    // has also cleared the selection by then.
                    applyConditions();
                }
                // Runs for a null selection too, so a cancelled choice just restores the row.
                updateFilterState("0");
            });
        } else {
            // A second tap while the popup shows closes it through the repaint's dismiss step.
            if (areaPopup.isShowing()) {
                updateFilterState("0");
            } else {
                updateFilterState("1");
                areaPopup.showAsDropDown(anchorView);
                // Refilled after showing so the popup reflects selections changed elsewhere, e.g.
                // by setAllConditions or resetSelected.
                areaPopup.setSelectedAreas(selectedAreas);
            }
        }
    }

    private void showDistancePopup() {
        if (distancePopup == null) {
            // The repaint comes before construction, so distancePopup is still null and nothing is
            // dismissed for it.
            updateFilterState("5");
            distancePopup = new DistanceFilterPopup(activity, distanceValue, new DistanceFilterPopup.DistanceSelectListener() {
                @Override
                public void onSelect(String distance) {
                    distanceValue = distance;
                    // distanceValue keeps the choice for reopening, while the conditionMap entry
                    // carries it to the request and drives the label colour in updateFilterState.
                    conditionMap.put("distance", distance);
                    applyConditions();
                }

                @Override
                public void onCancel() {
                    // Cancelling only restores the row; the stored distance is unchanged.
                    updateFilterState("0");
                }
            });
            distancePopup.showAsDropDown(anchorView);
        } else {
            if (distancePopup.isShowing()) {
                updateFilterState("0");
            } else {
                updateFilterState("5");
                distancePopup.updateSelection(distanceValue);
                distancePopup.showAsDropDown(anchorView);
            }
        }
    }

    private void showMoreConditionPopup() {
        if (moreConditionPopup == null) {
            updateFilterState("4");
            // moreConditionMap and extraJobsArray are handed over at construction; later opens
            // refill only the map through setConditions.
            moreConditionPopup = new MoreConditionPopup(activity, moreConditionMap, extraJobsArray,
                    new MoreConditionPopup.MoreConditionListener() {
                        @Override
                        public void onSubmit(HashMap<String, String> conditions) {
                            // The returned map replaces moreConditionMap wholesale; a null result
                            // leaves the filters unchanged but still reapplies and closes the
                            // popup.
                            if (conditions != null) {
                                moreConditionMap = conditions;
                                applyMoreConditions(conditions);
                            }
                            applyConditions();
                        }

                        @Override
                        public void onClear() {
                        }
                    });
            moreConditionPopup.showAsDropDown(anchorView);
        } else {
            if (moreConditionPopup.isShowing()) {
                updateFilterState("0");
            } else {
                updateFilterState("4");
                moreConditionPopup.setConditions(moreConditionMap);
                moreConditionPopup.showAsDropDown(anchorView);
            }
        }

    }

    private void showSalaryPopup() {
        if (salaryPopup == null) {

            updateFilterState("2");
            salaryPopup = new SalaryConditionPopup(activity, salaryMap,
                    new SalaryConditionPopup.SalaryConditionListener() {
                        @Override
                        public void onSubmit(HashMap<String, String> result) {
                            // The popup's three result keys become the min_salary, max_salary and
                            // reward_id request parameters; the whole result is kept as salaryMap
                            // to refill the popup on later opens.
                            String min = result.get("salaryMinSelectedData");
                            String max = result.get("salaryMaxSelectedData");
                            conditionMap.put("min_salary", min);
                            conditionMap.put("max_salary", max);
                            conditionMap.put("reward_id", result.get("welfareSelectedData"));
                            salaryMap = result;
                            applyConditions();
                        }

                        @Override
                        public void onClear() {
                        }
                    });
            salaryPopup.showAsDropDown(anchorView);
        } else {
            if (salaryPopup.isShowing()) {
                updateFilterState("0");
            } else {
                updateFilterState("2");
                salaryPopup.setConditions(salaryMap);
                salaryPopup.showAsDropDown(anchorView);
            }
        }

    }

    private void showSortPopup() {
        if (sortPopup == null) {
            updateFilterState("3");
            sortPopup = new CategoryPopup(activity, jobSortValue, selectedSortValue -> {
                // jobSortValue refills the popup and colours the position label, while
                // search_jobsorts carries the category to the request.
                jobSortValue = selectedSortValue;
                conditionMap.put("search_jobsorts", jobSortValue);
                applyConditions();
            });
            sortPopup.showAsDropDown(anchorView);
        } else {
            if (sortPopup.isShowing()) {
                updateFilterState("0");
            } else {
                updateFilterState("3");
                sortPopup.setSelectedData(jobSortValue);
                sortPopup.showAsDropDown(anchorView);
            }
        }
    }

    /**
     * 切换附近（经纬度）状态，开启时定位并筛选
     */
    private void toggleNearby() {
        // Turning off blanks the coordinates and recommend_type rather than removing them, so the
        // host's merged map loses them too, then reloads.
        if (nearbyEnabled) {
            conditionMap.put("map_x", "");
            conditionMap.put("map_y", "");
            conditionMap.put("recommend_type", "");
            nearbyEnabled = false;
            applyConditions();
        } else {
            // Missing GPS or location permission shows a prompt and returns before any state
            // changes, so the "7" repaint at the end is skipped.
            if (!PermissionHelper.isGpsEnabled()) {
                PermissionHelper.showLocationSettingDialog(activity);
                return;
            }
            if (!PermissionHelper.arePermissionsGranted(PermissionHelper.getLocationPermissions())) {
                PermissionHelper.showPermissionDialog(activity, PermissionHelper.getLocationPermissions());
                return;
            }
            // Nearby and area filters exclude each other, so the area fields and the selected list
            // are cleared first.
            conditionMap.put("metro", "");
            conditionMap.put("area_text", "");
            conditionMap.put("area", "");
            selectedAreas.clear();
            // Set before the location request, which may answer at once; a failed request switches
            // it off again.
            nearbyEnabled = true;

            String x = String.valueOf(MapUtils.getCurrentLocation().getLongitude());
            String y = String.valueOf(MapUtils.getCurrentLocation().getLatitude());
            String areaTxt = MapUtils.getCurrentLocation().getDistrict();
            String metro = MapUtils.getCurrentLocation().getAddress();
            // The cached location is tried first. Longitude and latitude both "0.0" mean no fix
            // and trigger a fresh request; a fix with only one coordinate at "0.0" is used as it
            // is.
            if ((TextUtils.isEmpty(x) || TextUtils.equals(x, "0.0"))
                    && (TextUtils.isEmpty(y) || TextUtils.equals(y, "0.0"))) {
                // The callback may arrive later; on success it writes the coordinates with
                // recommend_type "3" and reloads, and on failure it switches nearby back off and
                // repaints.
                MapUtils.createRequest(activity).setCallback((s, msg) -> {
                    if (s && msg != null) {
                        conditionMap.put("map_x", String.valueOf(MapUtils.getCurrentLocation().getLongitude()));
                        conditionMap.put("map_y", String.valueOf(MapUtils.getCurrentLocation().getLatitude()));
                        conditionMap.put("recommend_type", "3");
                        applyConditions();
                        // The district goes to queryAreaAndShow as parentId and the address as
                        // areaName.
                        queryAreaAndShow(MapUtils.getCurrentLocation().getDistrict(), MapUtils.getCurrentLocation().getAddress());
                    } else {
                        nearbyEnabled = false;
                        updateFilterState("0");
                    }
                });
            } else {
                // Same writes as the success callback, using the cached values.
                conditionMap.put("map_x", x);
                conditionMap.put("map_y", y);
                conditionMap.put("recommend_type", "3");
                applyConditions();
                queryAreaAndShow(areaTxt, metro);
            }
        }
        // Runs after the synchronous branch and before any pending callback, so nearby shows as
        // selected while a location is awaited; it also leaves MainActivity.interceptBack set.
        updateFilterState("7");
    }

    /**
     * 按区域查询常用地址，按返回结果弹出提示框
     */
    private void queryAreaAndShow(String parentId, String areaName) {
        // Both values are required; on the area path they are selectList indices 5 and 2, on the
        // nearby path the district and the address.
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(areaName)) return;
        if (activity == null) return;
        // Only these four hosts get the prompt; others return without loading.
        if (activity instanceof SearchPositionActivity
                || activity instanceof NewPositionActivity
                || activity instanceof CashBackActivity
                || activity instanceof AllPositionActivity) {
            PersonInfoHelper.loadUsedAreas(parentId, areaName, activity, (code, jobs, usedAreas, pid) -> {
                // Code 1 opens the prompt without the multi-select step and code 2 with it; any
                // other code does nothing.
                if (code == 1) {
                    showPositionPicker(activity, pid, jobs, usedAreas, false);
                } else if (code == 2) {
                    showPositionPicker(activity, pid, jobs, usedAreas, true);
                }
            });
        }
    }

    /**
     * 显示提示框，确认后选择或直接提交
     */
    private void showPositionPicker(Activity owner, String areaId, JSONArray usedJobs, JSONArray usedAreas, boolean hasCache) {
        new ExpectAreaDialog(owner, areaId, new ActionCallback() {
            @Override
            public void onConfirm() {
                if (hasCache) {
                    showSelectDialog(owner, usedJobs, usedAreas);
                } else {
                    // Without the multi-select step, every used area is appended to usedJobs,
                    // modifying that array, and the combined list is submitted.
                    int len = usedAreas.length();
                    for (int i = 0; i < len; i++) {
                        usedJobs.put(usedAreas.optJSONObject(i));
                    }
                    submitSelection(usedJobs, owner);
                }
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    /**
     * 显示多选对话框
     */
    private void showSelectDialog(Activity activity, JSONArray jobs, JSONArray usedAreas) {
        // Kept in the field so submitSelection can close it after a successful save; the done
        // parameter selectedAreas is the dialog's JSONArray, not the field of the same name.
        selectDialog = new ExpectAreaMultiSelectDialog(activity, jobs, usedAreas, new ExpectAreaMultiSelectDialog.ExpectAreaCallback() {
            @Override
            public void done(JSONArray selectedAreas) {
                AppLog.logDefault(selectedAreas.toString());
                submitSelection(selectedAreas, activity);
            }

            @Override
            public void onClose() {
            }
        });
        // Dims the background to 0.6 and docks the dialog at the bottom.
        selectDialog.setWindowDimAndGravity(0.6f, Gravity.BOTTOM);
        selectDialog.show();
    }

    /**
     * 提交选择结果
     */
    private void submitSelection(JSONArray jobs, Activity activity) {
        ((BaseActivity) activity).showLoadingDialog("请求中...");
        // activity must be a BaseActivity, as the casts need; the loading dialog opened before the
        // save is dismissed in both callbacks.
        PersonInfoHelper.savePersonAreas(activity, jobs, new PersonInfoHelper.PersonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Only a successful save closes the multi-select dialog; on error it stays open
                // and the message is toasted.
                if (selectDialog != null) {
                    selectDialog.dismiss();
                    selectDialog = null;
                }
                ToastUtils.showShortToast("操作成功");
                ((BaseActivity) activity).dismissLoadingDialog();
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showShortToast(msg);
                ((BaseActivity) activity).dismissLoadingDialog();
            }
        });
    }

    private void showCallingPopup() {
        if (callingPopup == null) {
            updateFilterState("6");
            callingPopup = new CallingFilterPopup(activity, callingId, new CallingFilterPopup.CallingSelectListener() {
                @Override
                public void onSelect(String newCallingId) {
                    callingId = newCallingId;
                    // callingId refills the popup and colours the label, while calling_id is the
                    // request key.
                    conditionMap.put("calling_id", newCallingId);
                    applyConditions();
                }

                @Override
                public void onClear() {
                }
            });
            callingPopup.showAsDropDown(anchorView);
        } else {
            if (callingPopup.isShowing()) {
                updateFilterState("0");
            } else {
                updateFilterState("6");
                callingPopup.setSelectedCalling(callingId);
                callingPopup.showAsDropDown(anchorView);
            }

        }
    }

    /**
     * Lets hosts read the location filter state, which an area choice or a failed location request
     * can switch off after toggleNearby.
     */
    public boolean isNearbyEnabled() {
        return nearbyEnabled;
    }

}
