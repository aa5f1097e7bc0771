/*
 * Drives a row of job-search filter cells (region or distance, salary, category, more filters,
 * calling, nearby) shared by several list screens and the home page. Each cell builds its popup on
 * first use. The popup's callback writes into conditionParams and calls applyConditions.
 * applyConditions then either opens the search screen with the collected conditions (home-page
 * source) or merges them into the host's request map and reloads it. updateConditionStyles
 * repaints every cell from conditionParams and the selection fields, and dismisses every popup
 * except the active one. When an AppBarLayout is bound, opening a popup waits until the bar has
 * fully collapsed.
 */
package com.lorrera.bluecollar.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.basic.utils.map.MapUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.CashBackActivity;
import com.lorrera.bluecollar.activity.CasualWalkActivity;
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
import com.lorrera.bluecollar.widget.MoreConditionPopup;
import com.lorrera.bluecollar.widget.SalaryConditionPopup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as its own AppBarLayout offset listener so that a menu chosen while the bar is expanded
 * opens only after the bar collapses. The instance owns every popup it creates and keeps the
 * selected conditions between openings.
 */
public class CommonSearchConditionUtils implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Labelled "距离" in distance mode or "地区" otherwise. Outside distance mode,
     * updateConditionStyles replaces the label with area_text when one is set.
     */
    private TextView areaText; //区域或者距离
    private TextView salaryText; //月薪
    private TextView positionText; //职位
    private TextView moreText; //更多
    private TextView callingText;
    /**
     * Found only when views come from the activity layout. It stays null when a parentView is
     * given, and updateConditionStyles then skips it.
     */
    private TextView nearbyText; //附近
    /**
     * 第一条分割线
     */
    private View firstConditionLine;
    /**
     * 第二条分割线
     */
    private View secondConditionLine;
    /**
     * When non-null, views are looked up under it instead of the activity, and onBackPressed never
     * finishes the activity.
     */
    private View parentView; //父布局
    private Activity activity;
    /**
     * Compared with HomePageFragment's simple name in applyConditions to choose between launching
     * the search screen and refreshing the host in place.
     */
    private String sourceTag;
    /**
     * Attached to every cell container by initViews; this class never calls it itself.
     */
    private View.OnClickListener clickListener;
    /**
     * Area popup result, read by index: slot 2 is the display text, slot 3 the area or metro id,
     * and slot 4 the type, where "1" means work location.
     */
    private List<String> selectedAreas = new ArrayList<>();
    /**
     * More-filter choices keyed by condition code; onSubmit copies codes 37, 31, 36, 38 and 39
     * into request fields.
     */
    private HashMap<String, String> moreSelections = new HashMap<>();
    /**
     * Empty means no category chosen; any non-empty value highlights the category cell.
     */
    private String selectedJobSorts = "";

    /**
     * Last distance chosen in distance mode; handed back to the distance popup each time it
     * reopens.
     */
    private String selectedDistance = "";

    /**
     * True only when the host is NearWorkListActivity, in which case the first cell opens the
     * distance popup instead of the area popup.
     */
    private boolean nearWorkMode; // 使用距离模式
    /**
     * Whichever divider line is visible. Every popup drops down from it, so setLineVisible must
     * run before a popup opens for the anchor to move.
     */
    private View anchorView; //popup依赖的布局

    private AppBarLayout appBarLayout;
    /**
     * Zero means no menu has been chosen, and onOffsetChanged ignores offsets until onMenuSelected
     * stores an id.
     */
    private int selectedMenuId; //当前显示的搜索条件的id
    /**
     * Set when onMenuSelected asks the bar to collapse and cleared once the collapse completes, so
     * each request opens at most one popup.
     */
    private boolean awaitingScrollClose = false; //等待appBar收起

    /**
     * Each popup is created on first click and reused afterwards; null means that cell has never
     * been opened.
     */
    private AddressPopup areaPopup = null;
    private SalaryConditionPopup salaryPopup = null;
    private CategoryPopup positionPopup = null;
    private MoreConditionPopup morePopup = null;
    private DistanceFilterPopup distancePopup = null;
    private CallingFilterPopup callingPopup = null;

    /**
     * Request parameters merged into the host's map by applyConditions. Cleared conditions are
     * stored as empty strings, so the merge overwrites the host's older values instead of leaving
     * them.
     */
    private HashMap<String, String> conditionParams = new HashMap<>();
    private String selectedCalling = ""; //选择的从事行业
    /**
     * Given to the salary popup when it is built and when it reopens; only restoreConditions
     * replaces it.
     */
    private HashMap<String, String> salarySelections = new HashMap<>();
    /**
     * Nearby and a chosen work area exclude each other: turning one on clears the other's
     * parameters.
     */
    private boolean nearbyEnabled = false; //附近是否打开

    /**
     * Passed to the more-filter popup only when that popup is first built.
     */
    JSONArray extraConditions;

    /**
     * Views are bound immediately, so the cells must already exist in parentView or in the
     * activity's content when this runs.
     */
    public CommonSearchConditionUtils(Activity activity, String sourceTag, View.OnClickListener clickListener, View parentView) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.sourceTag = sourceTag;
        this.parentView = parentView;

        this.nearWorkMode = activity instanceof NearWorkListActivity;
        initViews();
    }

    /**
     * Resetting styles first dismisses any open popup and repaints the cells with the new
     * conditions before the search runs.
     */
    private void applyConditions() {
        updateConditionStyles("0");

        // From the home page the conditions open a new search screen rather than filtering in
        // place. Areas, more selections, category, calling and params are then cleared so the home
        // bar starts over; salary selections and distance are left as they are.
        if (!TextUtils.isEmpty(sourceTag) && sourceTag.equals(HomePageFragment.class.getSimpleName())) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("selectAreaList", selectedAreas);
            hashMap.put("moreMap", moreSelections);

            Intent intent = new Intent(activity, SearchPositionActivity.class);
            intent.putExtra("conditionMap", conditionParams);
            intent.putExtra("otherConditionMap", hashMap);
            activity.startActivity(intent);

            selectedAreas.clear();
            moreSelections.clear();
            selectedJobSorts = "";
            selectedCalling = "";

            conditionParams.clear();
        } else if (activity != null) {
            // Each supported host exposes its request map, and putAll overwrites matching keys
            // while keeping the rest before the host's own reload runs. A host not listed here
            // receives nothing.
            if (activity instanceof SearchPositionActivity) {
                ((SearchPositionActivity) activity).getRequestParams().putAll(conditionParams);
                ((SearchPositionActivity) activity).refreshData();
            } else if (activity instanceof CompanyDirectRecruitmentActivity) {
                ((CompanyDirectRecruitmentActivity) activity).getRequestParams().putAll(conditionParams);
                ((CompanyDirectRecruitmentActivity) activity).refreshJobs();
            } else if (activity instanceof NearWorkListActivity) {
                ((NearWorkListActivity) activity).getRequestParams().putAll(conditionParams);
                ((NearWorkListActivity) activity).refreshData();
            } else if (activity instanceof CasualWalkActivity) {
                ((CasualWalkActivity) activity).getConditionMap().putAll(conditionParams);
                ((CasualWalkActivity) activity).refresh();
            } else if (activity instanceof NewPositionActivity) {
                ((NewPositionActivity) activity).getRequestParams().putAll(conditionParams);
                ((NewPositionActivity) activity).applyFilter();
            } else if (activity instanceof CashBackActivity) {
                ((CashBackActivity) activity).getConditionMap().putAll(conditionParams);
                ((CashBackActivity) activity).resetAndReload();
            }
        }
    }

    /**
     * Guarded by areaText, so repeated calls bind views only once. Every id must exist under the
     * chosen root, since findViewById results are used without null checks.
     */
    private void initViews() {
        if (null == areaText) {
            if (null != parentView) {
                areaText = (TextView) parentView.findViewById(R.id.tv_areaCondition);
                salaryText = (TextView) parentView.findViewById(R.id.tv_salaryCondition);
                positionText = (TextView) parentView.findViewById(R.id.tv_positionCategory);
                moreText = (TextView) parentView.findViewById(R.id.tv_moreCondition);
                firstConditionLine = parentView.findViewById(R.id.view_conditionLine);
                secondConditionLine = parentView.findViewById(R.id.view_conditionLine2);
                callingText = (TextView) parentView.findViewById(R.id.tv_calling);

                parentView.findViewById(R.id.rl_areaCondition).setOnClickListener(clickListener);
                parentView.findViewById(R.id.rl_salaryCondition).setOnClickListener(clickListener);
                parentView.findViewById(R.id.rl_positionCategory).setOnClickListener(clickListener);
                parentView.findViewById(R.id.rl_moreCondition).setOnClickListener(clickListener);
                parentView.findViewById(R.id.rl_calling).setOnClickListener(clickListener);
            } else {
                // The activity path also binds the nearby cell, which only CashBackActivity makes
                // visible here.
                areaText = (TextView) activity.findViewById(R.id.tv_areaCondition);
                salaryText = (TextView) activity.findViewById(R.id.tv_salaryCondition);
                positionText = (TextView) activity.findViewById(R.id.tv_positionCategory);
                moreText = (TextView) activity.findViewById(R.id.tv_moreCondition);
                firstConditionLine = activity.findViewById(R.id.view_conditionLine);
                secondConditionLine = activity.findViewById(R.id.view_conditionLine2);
                callingText = (TextView) activity.findViewById(R.id.tv_calling);
                nearbyText = (TextView) activity.findViewById(R.id.tv_conditionNearby);


                activity.findViewById(R.id.rl_areaCondition).setOnClickListener(clickListener);
                activity.findViewById(R.id.rl_salaryCondition).setOnClickListener(clickListener);
                activity.findViewById(R.id.rl_positionCategory).setOnClickListener(clickListener);
                activity.findViewById(R.id.rl_moreCondition).setOnClickListener(clickListener);
                activity.findViewById(R.id.rl_calling).setOnClickListener(clickListener);
                activity.findViewById(R.id.rl_conditionNearby).setOnClickListener(clickListener);

                if (activity instanceof CashBackActivity) {
                    activity.findViewById(R.id.rl_conditionNearby).setVisibility(View.VISIBLE);
                }
            }

            // The first divider is the default anchor until setLineVisible switches it.
            anchorView = firstConditionLine;
            String areaName = nearWorkMode ? "距离" : "地区";
            areaText.setText(areaName);

            moreText.setText("筛选");
        }
    }

    /**
     * A map whose values are all null or empty counts as empty. For example, {"37":"", "31":null}
     * gives true and {"37":"2"} gives false.
     */
    private boolean isMoreEmpty() {
        if (moreSelections == null || moreSelections.size() <= 0) {
            return true;
        } else {
            Collection<String> values = moreSelections.values();
            for (String s : values) {
                if (!TextUtils.isEmpty(s)) return false;
            }
        }
        return true;
    }

    /**
     * 修改展示分割线
     */
    public void setLineVisible(boolean isShow) {
        // Exactly one divider is shown, and the anchor follows it so popups drop from the visible
        // line.
        firstConditionLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
        secondConditionLine.setVisibility(isShow ? View.GONE : View.VISIBLE);
        anchorView = isShow ? firstConditionLine : secondConditionLine;
    }

    /**
     * Type "0" clears MainActivity.isConditionShowing, restores every filter arrow and dismisses
     * any open popup.
     */
    public void resetHighlight() {
        updateConditionStyles("0");
    }

    /**
     * Binds the AppBarLayout so that a popup opens only after the bar has collapsed.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void bindAppBarLayout(AppBarLayout appBarLayout) {
        // A null argument leaves the field null, so onMenuSelected falls back to opening popups at
        // once.
        this.appBarLayout = appBarLayout;
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(this);
        }
    }

    /**
     * Delegates through restoreConditions with null salary selections and nearby false, so this
     * call also turns nearby off.
     */
    public void setConditions(List<String> selectedAreas, HashMap<String, String> moreSelections,
                              String selectedCalling, String selectedJobSorts, HashMap<String, String> conditionParams) {
        setConditionsWithArray(selectedAreas, moreSelections, selectedCalling, selectedJobSorts, conditionParams, null);
    }

    /**
     * Each cell behaves as a toggle. The first click builds the popup from the current selection,
     * and a click while it shows closes it through updateConditionStyles("0"). A later click
     * refreshes the popup's selection and shows it again. The style update runs before showing, so
     * any other open popup is dismissed first.
     */
    public void onMenuClick(int menuId) {
        switch (menuId) {
            case R.id.rl_areaCondition: //地区 或者 距离
                if (nearWorkMode) { //使用地理位置搜索
                    if (null == distancePopup) {
                        updateConditionStyles("5");
                        distancePopup = new DistanceFilterPopup(activity, selectedDistance, new DistanceFilterPopup.DistanceSelectListener() {
                            @Override
                            public void onSelect(String configValue) {
                                selectedDistance = configValue;
                                conditionParams.put("distance", selectedDistance);
                                applyConditions();
                            }

                            @Override
                            public void onCancel() {
                                updateConditionStyles("0");
                            }
                        });
                        distancePopup.showAsDropDown(anchorView);
                    } else {
                        if (distancePopup.isShowing()) {
                            updateConditionStyles("0");
                        } else {
                            updateConditionStyles("5");
                            distancePopup.updateSelection(selectedDistance);
                            distancePopup.showAsDropDown(anchorView);
                        }
                    }
                } else {
                    if (null == areaPopup) {
                        areaPopup = new AddressPopup(activity, "all_address", "all_metro", selectedAreas);
                        updateConditionStyles("1");
                        areaPopup.showAsDropDown(anchorView);
                        // The lambda parameter hides the field, so the qualified assignment is
                        // what stores the result. A null result only resets the styles.
                        areaPopup.setOnAreaSelectedListener(selectedAreas -> {
                            if (selectedAreas != null) {
                                CommonSearchConditionUtils.this.selectedAreas = selectedAreas;
                                // The result list must hold at least five entries, because slots
                                // 2, 3 and 4 are read directly.
                                if (selectedAreas.get(4).equals("1")) {  //type: 1 为工作地点，否则为地铁
                                    if (!TextUtils.isEmpty(selectedAreas.get(3)) || !TextUtils.isEmpty(selectedAreas.get(2))) {
                                        //工作地点有选择，清除掉附近的参数
                                        if (nearbyEnabled) {
                                            conditionParams.put("map_x", "");
                                            conditionParams.put("map_y", "");
                                            nearbyEnabled = false;
                                        }
                                    }
                                    // Choosing a work location clears metro, and choosing metro
                                    // clears area, so the host never receives both.
                                    conditionParams.put("area", selectedAreas.get(3));
                                    conditionParams.put("area_text", selectedAreas.get(2));
                                    conditionParams.put("metro", "");
                                } else {
                                    conditionParams.put("metro", selectedAreas.get(3));
                                    conditionParams.put("area_text", selectedAreas.get(2));
                                    conditionParams.put("area", "");
                                }
                                applyConditions();
                            }
                            // Also runs after applyConditions, which returns the area arrow to the
                            // filter icon once the popup closes.
                            updateConditionStyles("0");
                        });
                    } else {
                        if (areaPopup.isShowing()) {
                            updateConditionStyles("0");
                        } else {
                            updateConditionStyles("1");
                            areaPopup.showAsDropDown(anchorView);
                            areaPopup.setSelectedAreas(selectedAreas);
                        }
                    }
                }
                break;
            case R.id.rl_salaryCondition: //月薪
                if (null == salaryPopup) {
                    updateConditionStyles("2");
                    salaryPopup = new SalaryConditionPopup(activity, salarySelections, new SalaryConditionPopup.SalaryConditionListener() {
                        @Override
                        public void onSubmit(HashMap<String, String> configMap) {
                            // A missing key gives null, which is stored as is. The salary cell
                            // highlights only for a value that is non-empty and not "不限", or for a
                            // non-empty reward_id.
                            String minSalary = configMap.get("salaryMinSelectedData");
                            String maxSalary = configMap.get("salaryMaxSelectedData");
                            conditionParams.put("min_salary", minSalary);
                            conditionParams.put("max_salary", maxSalary);
                            conditionParams.put("reward_id", configMap.get("welfareSelectedData"));
                            applyConditions();
                        }

                        @Override
                        public void onClear() {
                        }
                    });
                    salaryPopup.showAsDropDown(anchorView);
                } else {
                    if (salaryPopup.isShowing()) {
                        updateConditionStyles("0");
                    } else {
                        updateConditionStyles("2");
                        salaryPopup.setConditions(salarySelections);
                        salaryPopup.showAsDropDown(anchorView);
                    }
                }
                break;
            case R.id.rl_positionCategory:
                if (null == positionPopup) {
                    updateConditionStyles("3");
                    // The category is kept both for reopening the popup and as the search_jobsorts
                    // parameter.
                    positionPopup = new CategoryPopup(activity, selectedJobSorts, configValue -> {
                        this.selectedJobSorts = configValue;
                        conditionParams.put("search_jobsorts", configValue);
                        applyConditions();
                    });
                    positionPopup.showAsDropDown(anchorView);
                } else {
                    if (positionPopup.isShowing()) {
                        updateConditionStyles("0");
                    } else {
                        updateConditionStyles("3");
                        positionPopup.setSelectedData(selectedJobSorts);
                        positionPopup.showAsDropDown(anchorView);
                    }
                }
                break;
            case R.id.rl_moreCondition:
                if (null == morePopup) {
                    updateConditionStyles("4");
                    // extraConditions is read only here, so values restored after the popup exists
                    // do not reach it.
                    morePopup = new MoreConditionPopup(activity, moreSelections, extraConditions, new MoreConditionPopup.MoreConditionListener() {
                        @Override
                        public void onSubmit(HashMap<String, String> configValue) {
                            if (configValue != null) {
                                moreSelections = configValue;
                                // Condition codes map to these request fields (as in HomeConditionBar).
                                // A missing key puts null into conditionParams.
                                conditionParams.put("job_work_experience", moreSelections.get("37"));
                                conditionParams.put("schedule", moreSelections.get("31"));
                                conditionParams.put("allow_online", moreSelections.get("36"));
                                conditionParams.put("size_id", moreSelections.get("38"));
                                conditionParams.put("property_id", moreSelections.get("39"));
                            }
                            // Runs even for a null result, which leaves the conditions unchanged
                            // but still refreshes the host.
                            applyConditions();

                        }

                        @Override
                        public void onClear() {
                        }
                    });
                    morePopup.showAsDropDown(anchorView);
                } else {
                    if (morePopup.isShowing()) {
                        updateConditionStyles("0");
                    } else {
                        updateConditionStyles("4");
                        morePopup.setConditions(moreSelections);
                        morePopup.showAsDropDown(anchorView);
                    }
                }
                break;
            case R.id.rl_calling:

                if (null == callingPopup) {
                    updateConditionStyles("6");
                    callingPopup = new CallingFilterPopup(activity, selectedCalling, new CallingFilterPopup.CallingSelectListener() {
                        @Override
                        public void onSelect(String configValue) {
                            selectedCalling = configValue;
                            // calling_id carries the chosen calling into the request and is
                            // highlighted while non-empty.
                            conditionParams.put("calling_id", selectedCalling);
                            applyConditions();
                        }

                        @Override
                        public void onClear() {
                        }
                    });
                    callingPopup.showAsDropDown(anchorView);
                } else {
                    if (callingPopup.isShowing()) {
                        updateConditionStyles("0");
                    } else {
                        updateConditionStyles("6");
                        callingPopup.setSelectedCalling(selectedCalling);
                        callingPopup.showAsDropDown(anchorView);
                    }
                }
                break;
            // Not reachable through onMenuSelected while an app bar is bound, because that switch
            // leaves this id out.
            case R.id.rl_conditionNearby: //点击附近
                if (nearbyEnabled) { //已打开，关闭附近
                    // Empty coordinates are sent so the host's earlier map_x and map_y are
                    // overwritten on merge.
                    conditionParams.put("map_x", "");
                    conditionParams.put("map_y", "");
                    nearbyEnabled = false;
                    applyConditions();
                } else { //未打开，打开附近
                    // Turning nearby on drops any area or metro choice, mirroring the area
                    // callback that clears nearby.
                    conditionParams.put("metro", "");
                    conditionParams.put("area_text", "");
                    conditionParams.put("area", "");
                    selectedAreas.clear();

                    String latitude = String.valueOf(MapUtils.getCurrentLocation().getLatitude());
                    String longitude = String.valueOf(MapUtils.getCurrentLocation().getLongitude());
                    // The flag is set before any location request, so the repaint below shows the
                    // cell as selected while the location is awaited.
                    nearbyEnabled = true;
                    // A location request is made only when there is no cached fix (both "0.0").
                    // map_x is the longitude and map_y the latitude, as in the cached branch.
                    if (TextUtils.equals(latitude, "0.0") && TextUtils.equals(longitude, "0.0")) {
                        // The callback runs later. Without full permission, nearby is switched
                        // back off, but the cleared area conditions are still applied.
                        MapUtils.createRequest(activity).setCallback((isFullAuthority, location) -> {
                            if (isFullAuthority) {
                                conditionParams.put("map_x", String.valueOf(location.getLongitude()));
                                conditionParams.put("map_y", String.valueOf(location.getLatitude()));
                                applyConditions();
                            } else {
                                nearbyEnabled = false;
                                applyConditions();
                            }
                        });
                    } else {
                        conditionParams.put("map_x", longitude);
                        conditionParams.put("map_y", latitude);
                        applyConditions();
                    }
                }
                // Type "7" marks conditions as showing and dismisses every popup. It runs right
                // after the toggle, before any pending location callback.
                updateConditionStyles("7");

                break;
        }
    }

    /**
     * Keeps the current salary selections and turns nearby off.
     */
    public void setConditionsWithArray(List<String> selectedAreas, HashMap<String, String> moreSelections,
                                       String selectedCalling, String selectedJobSorts, HashMap<String, String> conditionParams, JSONArray extraConditions) {
        restoreConditions(selectedAreas, moreSelections, selectedCalling, selectedJobSorts, conditionParams, extraConditions, null, false);
    }

    /**
     * Restores the bar from a host's saved state. conditionParams is copied into the own map,
     * while list and map arguments are kept by reference. Null or empty arguments leave the
     * current value in place, except extraConditions and nearbyEnabled, which are assigned
     * unconditionally.
     */
    public void restoreConditions(List<String> selectedAreas, HashMap<String, String> moreSelections,
                                  String selectedCalling, String selectedJobSorts, HashMap<String, String> conditionParams, JSONArray extraConditions, HashMap<String, String> salarySelections, boolean nearbyEnabled) {
        if (conditionParams != null) {
            this.conditionParams.clear();
            this.conditionParams.putAll(conditionParams);
        }
        if (selectedAreas != null && selectedAreas.size() > 0) {
            this.selectedAreas = selectedAreas;
            // Each accepted value triggers a repaint with type "0"; repeated repaints give the
            // same result.
            updateConditionStyles("0");
        }
        if (moreSelections != null && moreSelections.size() > 0) {
            this.moreSelections = moreSelections;
            updateConditionStyles("0");
        }
        if (!TextUtils.isEmpty(selectedJobSorts)) {
            this.selectedJobSorts = selectedJobSorts;
            updateConditionStyles("0");
        }
        if (!TextUtils.isEmpty(selectedCalling)) {
            this.selectedCalling = selectedCalling;
            updateConditionStyles("0");
        }

        this.extraConditions = extraConditions;

        if (salarySelections != null) {
            this.salarySelections = salarySelections;
            updateConditionStyles("0");
        }
        if (nearbyEnabled) {
            updateConditionStyles("7");
        }
        this.nearbyEnabled = nearbyEnabled;

    }

    /**
     * Without an app bar, the popup opens at once. With one, the bar collapses without animation
     * and onOffsetChanged opens the popup when the collapse completes.
     */
    public void onMenuSelected(int menuId) {
        this.selectedMenuId = menuId;
        if (this.appBarLayout == null) {
            awaitingScrollClose = false;
            onMenuClick(menuId);
        } else {
            // Only the five popup cells wait for the collapse; any other id does nothing on this
            // path.
            switch (menuId) {
                case R.id.rl_areaCondition:
                case R.id.rl_salaryCondition:
                case R.id.rl_positionCategory:
                case R.id.rl_moreCondition:
                case R.id.rl_calling:
                    awaitingScrollClose = true;
                    this.appBarLayout.setExpanded(false, false);
                    break;
            }
        }
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is zero when the bar is expanded and grows negative as it scrolls. A sum
        // of zero means fully collapsed; for example, a range of 240 with an offset of -240.
        if (selectedMenuId != 0 && awaitingScrollClose) {
            if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                // Cleared before posting, so later offset callbacks during the same collapse do
                // not post a second message.
                awaitingScrollClose = false;
                // appBar完全收起后延迟展示弹窗
                scrollHandler.sendEmptyMessageDelayed(0x101, 100);
            }
        }
    }

    /**
     * Created with the constructing thread's looper, so the delayed message runs on that thread
     * and opens whichever menu id is stored when it fires. Returning false lets Handler's own
     * handleMessage run as well.
     */
    private Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0x101) {
                onMenuClick(selectedMenuId);
            }
            return false;
        }
    });

    /**
     * Exposes the nearby state, which restoreConditions accepts back through its last argument.
     */
    public boolean isNearbyEnabled() {
        return nearbyEnabled;
    }

    /**
     * @param type 0--不展示看搜索条件 1--区域
     *             2--月薪 3--职位分类
     *             4--更多筛选 5--距离条件
     *             6--行业 7--附近
     */
    private void updateConditionStyles(String type) {
        // Any type other than "0" marks the condition bar as active for MainActivity.
        if (type.equals("0")) {
            MainActivity.isConditionShowing = false;
        } else {
            MainActivity.isConditionShowing = true;
        }

        // A cell takes the theme color when it holds a value or its popup is the one being shown,
        // and the normal color otherwise.
        int themeColor = ContextCompat.getColor(activity, R.color.base_color);
        int normalColor = ContextCompat.getColor(activity, R.color.color_333333);
        boolean isAreaNotNone = false;
        boolean isSalaryNotNone = false;

        String minSalary = conditionParams.get("min_salary");
        String maxSalary = conditionParams.get("max_salary");
        // For example, min "不限", max "" and no reward_id with type "0" leave salary unhighlighted,
        // while min "3000" highlights it.
        if (null != minSalary && !TextUtils.isEmpty(minSalary) && !TextUtils.equals(minSalary, "不限")) {
            isSalaryNotNone = true;
        }
        if (null != maxSalary && !TextUtils.isEmpty(maxSalary) && !TextUtils.equals(maxSalary, "不限")) {
            isSalaryNotNone = true;
        }
        isSalaryNotNone = type.equals("2") || !TextUtils.isEmpty(conditionParams.get("reward_id")) ? true : isSalaryNotNone;
        boolean isPositionNotNone = type.equals("3") ? true : (selectedJobSorts == null || selectedJobSorts.equals("") ? false : true);
        boolean isMoreNotNone = type.equals("4") ? true : (isMoreEmpty() ? false : true);
        boolean isCallingNotNone = type.equals("6") ? true : (selectedCalling == null || selectedCalling.equals("") ? false : true);
        String distance;

        // In distance mode the first cell reflects only the distance parameter and keeps its "距离"
        // label.
        if (nearWorkMode) {// 判断是否有设置距离
            distance = AppUtils.getMapValue(conditionParams, "distance");
            if (distance.equals("")) {
                areaText.setTextColor(normalColor);
            } else {
                areaText.setTextColor(themeColor);
            }
            //当前不展示或者没有设置距离
            if (type.equals("0") || distance.equals("")) {
                areaText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.home_filter, 0);
            } else {
                areaText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.home_collapse, 0);
            }
        } else {
            //设置页面上地区的选中状态
            String area = conditionParams.get("area");
            if (TextUtils.isEmpty(area)) {
                if (type.equals("1")) {
                    isAreaNotNone = true;
                }
            } else {
                isAreaNotNone = true;
            }
            areaText.setTextColor(isAreaNotNone ? themeColor : normalColor);
            if (type.equals("1")) { //当前正在展示地区
                areaText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.home_collapse, 0);
            } else {
                areaText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.home_filter, 0);
            }

            String areaName = conditionParams.get("area_text");
            areaText.setText(TextUtils.isEmpty(areaName) ? "地区" : areaName);
        }


        salaryText.setTextColor(isSalaryNotNone ? themeColor : normalColor);
        if (type.equals("2")) { //正在展示月薪
            salaryText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.home_collapse, 0);
        } else {
            salaryText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.home_filter, 0);
        }
        positionText.setTextColor(isPositionNotNone ? themeColor : normalColor);
        // The category arrow shows the collapse icon whenever a category is set and the type is
        // not "0", not only while its own popup shows.
        if (type.equals("0") || !isPositionNotNone) { //当前不展示或者没有选择职位分类
            positionText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.home_filter, 0);
        } else {
            positionText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.home_collapse, 0);
        }

        moreText.setTextColor(isMoreNotNone ? themeColor : normalColor);
        if (type.equals("4")) { //正在展示更多条件筛选
            moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.home_collapse, 0);
        } else {
            moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.home_filter, 0);
        }

        callingText.setTextColor(isCallingNotNone ? themeColor : normalColor);
        if (type.equals("6")) {
            callingText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.home_collapse, 0);
        } else {
            callingText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.home_filter, 0);
        }

        //附近，只有在activity布局中存在
        if (nearbyText != null) {
            nearbyText.setTextColor(nearbyEnabled ? themeColor : normalColor);
            nearbyText.setCompoundDrawablesRelativeWithIntrinsicBounds(nearbyEnabled ? R.mipmap.home_condition_near_icon_selected : R.mipmap.home_condition_near_icon, 0, 0, 0);
        }

        // Every popup except the one matching the type is dismissed, so types "0" and "7" close
        // them all.
        if (!type.equals("1")) {
            if (null != areaPopup && areaPopup.isShowing()) {
                areaPopup.dismiss();
            }
        }
        if (!type.equals("2")) {
            if (null != salaryPopup && salaryPopup.isShowing()) {
                salaryPopup.dismiss();
            }
        }
        if (!type.equals("3")) {
            if (null != positionPopup && positionPopup.isShowing()) {
                positionPopup.dismiss();
            }
        }
        if (!type.equals("4")) {
            if (null != morePopup && morePopup.isShowing()) {
                morePopup.dismiss();
            }
        }
        if (!type.equals("5")) {
            if (null != distancePopup && distancePopup.isShowing()) {
                distancePopup.dismiss();
            }
        }
        if (!type.equals("6")) {
            if (null != callingPopup && callingPopup.isShowing()) {
                callingPopup.dismiss();
            }
        }
    }


    /**
     * Only the area, salary, category and more popups are checked; if any shows, all are closed
     * instead of leaving. Otherwise, a screen whose bar lives in its own layout is finished.
     * Nothing happens for MainActivity or when a parentView was given.
     */
    public void onBackPressed() {
        boolean isAreaShow = null != areaPopup && areaPopup.isShowing();
        boolean isSalaryShow = null != salaryPopup && salaryPopup.isShowing();
        boolean isPositionShow = null != positionPopup && positionPopup.isShowing();
        boolean isMoreShow = null != morePopup && morePopup.isShowing();
        if (isAreaShow || isSalaryShow || isPositionShow || isMoreShow) {
            updateConditionStyles("0");
        } else {
            if (null == parentView) {
                if (!(activity instanceof MainActivity)) {
                    activity.finish();
                }
            }
        }
    }

}
