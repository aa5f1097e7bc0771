/*
 * Plans transit, biking, walking and driving routes from a start point to a destination given in
 * the launching intent, draws the chosen mode's route on a map and lists its plans below. onCreate
 * binds the views and calls initMapSearch, which creates four route searchers that all report back
 * to this activity, then calls initData, which waits for or uses the current location before
 * initLoc builds startNode and endNode. initLoc, the two start-point buttons and the home-address
 * result each post message 0, and the handler then starts all four searches. Each result callback
 * stores its route, updates that mode's time label and redraws through selectForm if that mode is
 * showing. A failed search reposts its mode's message, sometimes after swapping in suggested
 * nodes, until a per-mode retry limit is reached.
 */
package com.lorrera.bluecollar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.SuggestAddrInfo;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.basic.utils.map.LocationInfo;
import com.basic.utils.map.LocationRequest;
import com.basic.utils.map.MapUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.AddressRouteAdapter;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.DateUtils;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.map.BikingRouteOverlay;
import com.lorrera.bluecollar.utils.map.DrivingRouteOverlay;
import com.lorrera.bluecollar.utils.map.OverlayManager;
import com.lorrera.bluecollar.utils.map.TransitRouteOverlay;
import com.lorrera.bluecollar.utils.map.WalkingRouteOverlay;
import com.lorrera.bluecollar.widget.SelectMapDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址与路线
 */
public class AddressRouteActivity extends BaseActivity implements OnGetRoutePlanResultListener {
    // 1表示公交路线，2表示骑行路线，3表示步行路线，4表示驾车路线
    private int selectForm = 1;
    //地址
    private String mAddress = "";
    //坐标x
    private String mX = "";
    //坐标y
    private String mY = "";
    /**
     * The map view's lifecycle is forwarded in onResume, onPause and onDestroy. mBaiduMap is read
     * from it in initMapSearch, so map calls only work after onCreate has bound the views.
     */
    private MapView mapView;
    private TextView endPointText, busTitleText, cyclingTitleText, walkTitleText, driveTitleText;
    private TextView busTimeText, cyclingTimeText, walkTimeText, driveTimeText, currentLocationView, myLocationView;
    private ImageView expandIcon;
    private RecyclerView routeRecyclerView;
    private BaiduMap mBaiduMap;
    /**
     * There is one searcher per mode, so the four searches run side by side and each answer
     * arrives in its own callback. All four are destroyed in onDestroy.
     */
    private RoutePlanSearch transitSearch, bikingSearch, walkingSearch, drivingSearch;
    private AddressRouteAdapter routeAdapter;
    /**
     * All four search methods read these nodes. initLoc sets them before it posts the first search
     * message; the start-point switches, the home result and adjustNode replace them later.
     */
    private PlanNode startNode, endNode;
    /**
     * Holds at most three transit plans, copied in onGetTransitRouteResult. It stays null until
     * the first successful transit result, and selectForm(1) draws nothing while it is null or
     * empty.
     */
    private List<TransitRouteLine> transitRouteLines;
    /**
     * Each of these three fields holds the first route of the last successful result for its mode.
     * Each stays null until then, and selectForm skips drawing for that mode while it is null.
     */
    private BikingRouteLine bikingRouteLine;
    private WalkingRouteLine walkingRouteLine;
    private DrivingRouteLine drivingRouteLine;
    /**
     * This same list object is given to the adapter, and selectForm clears and refills it for the
     * chosen mode.
     */
    private List<RouteLine> routeLines = new ArrayList<>();

    /**
     * Retry counters are indexed by the handler message code: 1 transit, 2 biking, 3 walking, 4
     * driving. For example, a mode that keeps failing raises its count 0→1…4→5 on five retries,
     * and the sixth failure sees 5 and shows "--" instead of retrying.
     */
    private int[] retryCountArray = new int[]{0, 0, 0, 0, 0};
    /**
     * Message 0 starts every mode and codes 1 to 4 rerun one mode. If the current location has no
     * province yet, the message is dropped and no search is sent.
     */
    private Handler handler = new Handler(msg -> {

        String city = MapUtils.getCurrentLocation().getProvince();
        if (TextUtils.isEmpty(city)) {
            return false;
        }
        switch (msg.what) {
            case 0:
                // Clearing the counters here gives every mode a fresh retry budget each time a new
                // start or end is chosen.
                for (int i = 0; i < retryCountArray.length; i++) retryCountArray[i] = 0;
                searchTransit();
                searchBiking();
                searchWalk();
                searchDriving();
                break;
            case 1:
                searchTransit();
                break;
            case 2:
                searchBiking();
                break;
            case 3:
                searchWalk();
                break;
            case 4:
                searchDriving();
                break;
        }
        return false;
    });

    /**
     * Runs from initMapSearch and again on each location bus event, so nodes and searches are
     * rebuilt when a new fix arrives.
     */
    private void initData() {
        endPointText.setText(mAddress);
        String city = MapUtils.getCurrentLocation().getProvince();
        // With no fix yet, a silent request that retries on failure is made. Its callback runs
        // initLoc only on success with non-null info, so no search starts before a location
        // exists.
        if (TextUtils.isEmpty(city)) {//还没获取到定位
            LocationRequest request = MapUtils.createRequest(this);
            request.setSilent(true);
            request.setRetryOnFailure(true);
            request.setCallback((success, locationInfo) -> {
                if (success && null != locationInfo) initLoc();
            });
        } else {
            initLoc();
        }
        // Centers on the current coordinates whether or not a fix was already known; initLoc
        // recenters on the start node once it runs.
        try {
            Double lat = MapUtils.getCurrentLocation().getLatitude();
            Double lng = MapUtils.getCurrentLocation().getLongitude();
            moveMapCenter(new LatLng(lat, lng));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void initMapSearch() {
        mapView.showZoomControls(false);
        mBaiduMap = mapView.getMap();
        // 初始化搜索模块，注册事件监听
        transitSearch = RoutePlanSearch.newInstance();
        transitSearch.setOnGetRoutePlanResultListener(this);
        bikingSearch = RoutePlanSearch.newInstance();
        bikingSearch.setOnGetRoutePlanResultListener(this);
        walkingSearch = RoutePlanSearch.newInstance();
        walkingSearch.setOnGetRoutePlanResultListener(this);
        drivingSearch = RoutePlanSearch.newInstance();
        drivingSearch.setOnGetRoutePlanResultListener(this);
        //规划节点
        initData();
    }

    /**
     * Builds the start node from the current fix and the end node from the intent extras, then
     * triggers a full search.
     */
    private void initLoc() {
        String province = MapUtils.getCurrentLocation().getProvince();
        try {
            String latStr = String.valueOf(MapUtils.getCurrentLocation().getLatitude());
            String lngStr = String.valueOf(MapUtils.getCurrentLocation().getLongitude());
            // The coordinates are compared as strings. For example, a latitude of 0.0 becomes
            // "0.0", which is treated as no coordinate, so the start falls back to a place search
            // by province and city.
            if (!TextUtils.isEmpty(latStr) && !TextUtils.equals(latStr, "0.0")
                    && !TextUtils.isEmpty(lngStr) && !TextUtils.equals(lngStr, "0.0")) {
                Double lat = Double.valueOf(latStr);
                Double lng = Double.valueOf(lngStr);
                startNode = PlanNode.withLocation(new LatLng(lat, lng));
            } else {
                startNode = PlanNode.withCityNameAndPlaceName(province, MapUtils.getCurrentLocation().getCity());
            }
        } catch (NumberFormatException e) {
            startNode = PlanNode.withCityNameAndPlaceName(province, MapUtils.getCurrentLocation().getCity());
        }
        // While home is the chosen start, it stays the start node.
        if (null != homePoi && TextUtils.equals(AppUtils.getTagString(myLocationView), "1")) {
            // A stored home location is used directly. Without one, the node is found by the
            // home's city and address.
            if (null != homePoi.location) startNode = PlanNode.withLocation(homePoi.location);
            else startNode = PlanNode.withCityNameAndPlaceName(homePoi.city, homePoi.address);
        }
        try {
            // mX is parsed as latitude and mY as longitude. An empty value or the literal
            // "0.0000000" makes the end a search for mAddress within the current province, and so
            // does a value that fails to parse.
            if (!TextUtils.isEmpty(mX) && !mX.equals("0.0000000")
                    && !TextUtils.isEmpty(mY) && !mY.equals("0.0000000")) {
                Double lat = Double.valueOf(mX);
                Double lng = Double.valueOf(mY);
                endNode = PlanNode.withLocation(new LatLng(lat, lng));
            } else {
                endNode = PlanNode.withCityNameAndPlaceName(province, mAddress);
            }
        } catch (NumberFormatException e) {
            endNode = PlanNode.withCityNameAndPlaceName(province, mAddress);
        }
        //移动中心点
        moveMapCenter(startNode.getLocation());
        //开始搜索
        handler.sendEmptyMessage(0);
    }

    //以我的位置作为起点
    private void usingMyLocation() {
        // Marks the current location as the start. Tag "0" keeps initLoc from putting home back,
        // and it is set before the location check, so the choice holds even without a fix.
        currentLocationView.setBackgroundResource(R.drawable.shape_solid_ffffff_corners12);
        myLocationView.setBackgroundResource(R.color.transparent);
        myLocationView.setTag("0");
        String city = MapUtils.getCurrentLocation().getProvince();
        if (TextUtils.isEmpty(city)) return;//还没获取到定位
        try {
            Double lat = MapUtils.getCurrentLocation().getLatitude();
            Double lng = MapUtils.getCurrentLocation().getLongitude();
            startNode = PlanNode.withLocation(new LatLng(lat, lng));
        } catch (NumberFormatException e) {
            startNode = PlanNode.withCityNameAndPlaceName(city, MapUtils.getCurrentLocation().getCity());
        }
        //开始搜索
        handler.sendEmptyMessage(0);
    }

    //设置我的位置起点
    private PoiInfo homePoi;

    //以我的位置作为起点
    private void usingHomePosition() {
        // With no saved home, or with home already selected, tapping opens the home editor under
        // request code 257, which onActivityResult handles. So a second tap on a selected home
        // lets the user change it.
        if (homePoi == null || TextUtils.equals(AppUtils.getTagString(myLocationView), "1")) {
            Intent intent = new Intent(this, ModifyHomeAddressActivity.class);
            intent.putExtra("key_modify_address_type", 1);
            AppUtils.startForResult(this, intent, 257);
            return;
        }
        if (null != homePoi.location) startNode = PlanNode.withLocation(homePoi.location);
        else startNode = PlanNode.withCityNameAndPlaceName(homePoi.city, homePoi.address);
        currentLocationView.setBackgroundResource(R.color.transparent);
        myLocationView.setBackgroundResource(R.drawable.shape_solid_ffffff_corners12);
        myLocationView.setTag("1");
        //开始搜索
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 257 is taken. The new home's location becomes the
        // start node, and home is marked as selected with tag "1".
        if (requestCode == 257 && resultCode == RESULT_OK) {
            homePoi = data.getParcelableExtra("key_modify_address_result");
            startNode = PlanNode.withLocation(homePoi.location);
            currentLocationView.setBackgroundResource(R.color.transparent);
            myLocationView.setBackgroundResource(R.drawable.shape_solid_ffffff_corners12);
            myLocationView.setTag("1");
            //开始搜索
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_addressRouteBack:
                finish();
                break;
            case R.id.tv_myLocation:
                usingHomePosition();
                break;
            case R.id.tv_currentLocation:
                usingMyLocation();
                break;
            case R.id.tv_navigation:
                // The navigation dialog gets the destination text and the current mode code, 1 to
                // 4. Nothing opens while the address is empty.
                if (!TextUtils.isEmpty(mAddress)) {
                    SelectMapDialog dlg = new SelectMapDialog(this, mAddress, selectForm);
                    dlg.show();
                }
                break;
            case R.id.ll_Bus:
                selectForm(1);
                break;
            case R.id.ll_cycling:
                selectForm(2);
                break;
            case R.id.ll_walk:
                selectForm(3);
                break;
            case R.id.ll_drive:
                selectForm(4);
                break;
            case R.id.iv_spread:
                // The expand toggle only acts in transit mode. Tag "1" means the adapter is
                // showing the selected route, and each tap flips the tag and the icon together.
                if (1 == selectForm) {
                    if (TextUtils.equals("1", AppUtils.getTagString(expandIcon))) {
                        routeAdapter.showSelectedRoute(false);
                        expandIcon.setImageResource(R.mipmap.address_down_icon);
                        expandIcon.setTag("0");
                    } else {
                        routeAdapter.showSelectedRoute(true);
                        expandIcon.setImageResource(R.mipmap.address_transverse_icon);
                        expandIcon.setTag("1");
                    }
                }
                break;
            default:

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_route);
        Intent intent = getIntent();
        if (null != intent) {
            // An extra missing from the intent leaves that field null. initLoc checks mX and mY
            // with TextUtils.isEmpty, which also treats null as empty.
            mAddress = intent.getStringExtra(KEY_DESTINATION_ADDRESS);
            mX = intent.getStringExtra(KEY_DESTINATION_X);
            mY = intent.getStringExtra(KEY_DESTINATION_Y);
        }
        // The saved home is loaded up front, so home can be chosen without opening the editor.
        homePoi = PreferenceUtils.getHomeAddress();
        //状态栏
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .titleBar(R.id.iv_addressRouteBack)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.transparent)
                .init();
        mapView = (MapView) findView(R.id.mv_addressRouteMap);
        endPointText = (TextView) findView(R.id.tv_endPoint);
        busTimeText = (TextView) findView(R.id.tv_busTime);
        busTitleText = (TextView) findView(R.id.tv_busTitle);
        // Every view given to findViewWithClick here has its ID handled in onClick.
        expandIcon = (ImageView) findViewWithClick(R.id.iv_spread, true);

        cyclingTimeText = (TextView) findView(R.id.tv_cyclingTime);
        cyclingTitleText = (TextView) findView(R.id.tv_cyclingTitle);
        walkTimeText = (TextView) findView(R.id.tv_walkTime);
        walkTitleText = (TextView) findView(R.id.tv_walkTitle);
        driveTimeText = (TextView) findView(R.id.tv_driveTime);
        driveTitleText = (TextView) findView(R.id.tv_driveTitle);
        routeRecyclerView = (RecyclerView) findView(R.id.rl_addressRoute);
        myLocationView = (TextView) findViewWithClick(R.id.tv_myLocation, true);
        currentLocationView = (TextView) findViewWithClick(R.id.tv_currentLocation, true);
        findViewWithClick(R.id.tv_navigation, true);
        findViewWithClick(R.id.ll_Bus, true);
        findViewWithClick(R.id.ll_cycling, true);
        findViewWithClick(R.id.ll_walk, true);
        findViewWithClick(R.id.ll_drive, true);
        findViewWithClick(R.id.iv_addressRouteBack, true);
        routeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        routeAdapter = new AddressRouteAdapter(this, routeLines);
        routeRecyclerView.setAdapter(routeAdapter);
        // Tapping a row only acts on transit plans: the map is redrawn with that plan and the bus
        // time label shows its duration. Rows of other modes are ignored.
        routeAdapter.setOnItemClickListener((adapter, vi, position) -> {
            RouteLine line = routeAdapter.getItem(position);
            if (line instanceof TransitRouteLine) {
                TransitRouteLine transitLine = (TransitRouteLine) line;
                showTransitRouteLine(transitLine);
                busTimeText.setText(DateUtils.formatDuration(line.getDuration()));
            }
        });
        // Runs last because it reads mapView and writes to the text views bound above.
        initMapSearch();
    }

    //移动中心点
    private void moveMapCenter(LatLng latLng) {
        // Always zooms to level 14 on the given point.
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(14.0f).target(latLng);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    //删除并重画公交路线
    private void showTransitRouteLine(TransitRouteLine line) {
        // Clearing first removes the previous route's overlays. The new overlay also becomes the
        // marker click listener, replacing the old one.
        mBaiduMap.clear();
        TransitRouteOverlay overlay = new TransitRouteOverlay(mBaiduMap);
        mBaiduMap.setOnMarkerClickListener(overlay);
        overlay.setData(line);
        overlay.draw();
        overlay.zoomToFit();
    }

    /**
     * The caller must have set the overlay's data already; this only wires the click listener,
     * draws the overlay and fits the camera to it.
     */
    private void showPolicyLine(OverlayManager overlay) {
        if (null != overlay) {
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.draw();
            overlay.zoomToFit();
        }
    }

    /**
     * The id uses the same codes as selectForm, 1 to 4. The matching mode gets the base color and
     * its blue icon, and the other three go back to the gray colors and plain icons.
     */
    private void highLightForm(int id) {
        int base_color = ContextCompat.getColor(this, R.color.base_color);
        int color_222222 = ContextCompat.getColor(this, R.color.color_222222);
        int color_666666 = ContextCompat.getColor(this, R.color.color_666666);
        busTimeText.setTextColor(1 == id ? base_color : color_222222);
        busTitleText.setTextColor(1 == id ? base_color : color_666666);
        busTitleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 1 == id ? R.mipmap.address_transit_blue_icon : R.mipmap.address_transit_icon, 0, 0);
        cyclingTimeText.setTextColor(2 == id ? base_color : color_222222);
        cyclingTitleText.setTextColor(2 == id ? base_color : color_666666);
        cyclingTitleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 2 == id ? R.mipmap.address_riding_blue_icon : R.mipmap.address_riding_icon, 0, 0);
        walkTimeText.setTextColor(3 == id ? base_color : color_222222);
        walkTitleText.setTextColor(3 == id ? base_color : color_666666);
        walkTitleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 3 == id ? R.mipmap.address_walk_blue_icon : R.mipmap.address_walk_icon, 0, 0);
        driveTimeText.setTextColor(4 == id ? base_color : color_222222);
        driveTitleText.setTextColor(4 == id ? base_color : color_666666);
        driveTitleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 4 == id ? R.mipmap.address_taxi_blue_icon : R.mipmap.address_taxi_icon, 0, 0);
    }

    //选择交通工具
    private void selectForm(int form) {
        // Stores the mode first so later result callbacks know which mode is showing. It then
        // clears the list and the map, so a mode without data shows an empty map and list.
        selectForm = form;
        highLightForm(form);
        routeLines.clear();
        mBaiduMap.clear();
        //清空路线地图
        switch (form) {
            case 1:
                if (null != transitRouteLines && transitRouteLines.size() > 0) {
                    TransitRouteLine planLine = transitRouteLines.get(0);
                    showTransitRouteLine(planLine);
                    busTimeText.setText(DateUtils.formatDuration(planLine.getDuration()));
                }
                // The map shows the first plan, and the list shows up to three. transitRouteLines
                // is already capped at three, so this copies all of them.
                for (int i = 0; null != transitRouteLines && i < 3 && i < transitRouteLines.size(); i++) {
                    routeLines.add(transitRouteLines.get(i));
                }
                // Transit always starts collapsed with tag "0". The other modes only change the
                // icon image.
                expandIcon.setImageResource(R.mipmap.address_down_icon);
                expandIcon.setTag("0");
                break;
            case 2:
                if (null != bikingRouteLine) {
                    BikingRouteOverlay overlay = new BikingRouteOverlay(mBaiduMap);
                    overlay.setData(bikingRouteLine);
                    showPolicyLine(overlay);
                    cyclingTimeText.setText(DateUtils.formatDuration(bikingRouteLine.getDuration()));
                    routeLines.add(bikingRouteLine);
                }
                expandIcon.setImageResource(R.mipmap.address_transverse_icon);
                break;
            case 3:
                if (null != walkingRouteLine) {
                    WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);
                    overlay.setData(walkingRouteLine);
                    showPolicyLine(overlay);
                    walkTimeText.setText(DateUtils.formatDuration(walkingRouteLine.getDuration()));
                    routeLines.add(walkingRouteLine);
                }
                expandIcon.setImageResource(R.mipmap.address_transverse_icon);
                break;
            case 4:
                if (null != drivingRouteLine) {
                    DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
                    overlay.setData(drivingRouteLine);
                    showPolicyLine(overlay);
                    driveTimeText.setText(DateUtils.formatDuration(drivingRouteLine.getDuration()));
                    routeLines.add(drivingRouteLine);
                }
                expandIcon.setImageResource(R.mipmap.address_transverse_icon);
                break;
            default:

        }
        routeAdapter.setNewData(routeLines);
        // Only transit can list more than one route, so the expand icon appears only when two or
        // three transit plans exist.
        expandIcon.setVisibility(routeLines.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private void searchTransit() {
        // The province from the current location is passed as the transit city.
        TransitRoutePlanOption option = new TransitRoutePlanOption().city(MapUtils.getCurrentLocation().getProvince())
                .from(startNode)
                .to(endNode)
                .policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST);
        transitSearch.transitSearch(option);
    }

    private void searchBiking() {
        BikingRoutePlanOption option = new BikingRoutePlanOption()
                .from(startNode)
                .to(endNode);
        bikingSearch.bikingSearch(option);
    }

    private void searchWalk() {
        WalkingRoutePlanOption option = new WalkingRoutePlanOption()
                .from(startNode)
                .to(endNode);
        walkingSearch.walkingSearch(option);
    }

    private void searchDriving() {
        DrivingRoutePlanOption option = new DrivingRoutePlanOption()
                .from(startNode)
                .to(endNode);
        drivingSearch.drivingSearch(option);
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        // A success replaces any earlier plans with the first three returned. The map is redrawn
        // only if transit is the mode being shown.
        if (isSearchOk(result)) {
            List<TransitRouteLine> list = result.getRouteLines();
            if (null == transitRouteLines) transitRouteLines = new ArrayList<>();
            transitRouteLines.clear();
            for (int i = 0; null != list && i < 3 && i < list.size(); i++) {
                transitRouteLines.add(list.get(i));
            }
            if (1 == selectForm) selectForm(1);
        } else {
            // The retry budget is checked before anything else, so ambiguous-address and other
            // failures share the same limit of five.
            if (retryCountArray[1] >= 5) {
                busTimeText.setText("--");
                return;
            } else retryCountArray[1]++;

            // For an ambiguous address, the suggested start or end is taken and transit is
            // searched again after 10 ms. With no suggestion info there is no retry, and the label
            // is left as it is.
            if (null != result && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                SuggestAddrInfo info = result.getSuggestAddrInfo();
                if (null == info) return;
                adjustNode(info);
                handler.sendEmptyMessageDelayed(1, 10L);
            } else {
                AppLog.logDefault("onGetTransitRouteResult： 未知错误，result code: " + ((null != result) ? "" + result.error : null));
                handler.sendEmptyMessageDelayed(1, 10L);
            }
        }
    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult result) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // A success keeps only the first driving route and updates the drive time label even when
        // another mode is showing.
        if (isSearchOk(result)) {//found
            List<DrivingRouteLine> list = result.getRouteLines();
            if (null != list && list.size() > 0) {
                drivingRouteLine = result.getRouteLines().get(0);
                driveTimeText.setText(DateUtils.formatDuration(drivingRouteLine.getDuration()));
            }
            if (selectForm == 4) selectForm(4);
        } else {
            if (retryCountArray[4] >= 5) {
                driveTimeText.setText("--");
                return;
            } else retryCountArray[4]++;

            if (null != result && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                SuggestAddrInfo info = result.getSuggestAddrInfo();
                if (null == info) return;
                adjustNode(info);
                AppLog.logDefault("onGetDrivingRouteResult： 起始或者结束节点有问题，" + startNode + "," + endNode);
                // An ambiguous driving result is retried at once, while other driving failures,
                // like the other modes' failures, wait 10 ms.
                handler.sendEmptyMessage(4);
            } else {
                AppLog.logDefault("onGetDrivingRouteResult： 未知错误，result code: " + ((null != result) ? "" + result.error : null));
                handler.sendEmptyMessageDelayed(4, 10L);
            }
        }
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult result) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult result) {
        // Same flow as driving, using retry slot 2 and message 2. Every biking retry waits 10 ms.
        if (isSearchOk(result)) {//found
            List<BikingRouteLine> list = result.getRouteLines();
            if (null != list && list.size() > 0) {
                bikingRouteLine = result.getRouteLines().get(0);
                cyclingTimeText.setText(DateUtils.formatDuration(bikingRouteLine.getDuration()));
            }
            if (selectForm == 2) selectForm(2);
        } else {
            if (retryCountArray[2] >= 5) {
                cyclingTimeText.setText("--");
                return;
            } else retryCountArray[2]++;
            if (null != result && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                SuggestAddrInfo info = result.getSuggestAddrInfo();
                if (null == info) return;
                adjustNode(info);
                handler.sendEmptyMessageDelayed(2, 10L);
                AppLog.logDefault("onGetBikingRouteResult： 起始或者结束节点有问题，" + startNode + "," + endNode);
            } else {
                AppLog.logDefault("onGetBikingRouteResult： 未知错误，result code: " + ((null != result) ? "" + result.error : null));
                handler.sendEmptyMessageDelayed(2, 10L);
            }
        }
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        // Same flow as driving, using retry slot 3 and message 3. Every walking retry waits 10 ms.
        if (isSearchOk(result)) {//found

            List<WalkingRouteLine> list = result.getRouteLines();
            if (null != list && list.size() > 0) {
                walkingRouteLine = result.getRouteLines().get(0);
                walkTimeText.setText(DateUtils.formatDuration(walkingRouteLine.getDuration()));
            }
            if (selectForm == 3) selectForm(3);
        } else {
            if (retryCountArray[3] >= 5) {
                walkTimeText.setText("--");
                return;
            } else retryCountArray[3]++;
            if (null != result && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                SuggestAddrInfo info = result.getSuggestAddrInfo();
                if (null == info) return;
                adjustNode(info);
                AppLog.logDefault("onGetWalkingRouteResult： 起始或者结束节点有问题，" + startNode + "," + endNode);
                handler.sendEmptyMessageDelayed(3, 10L);
            } else {
                AppLog.logDefault("onGetWalkingRouteResult： 未知错误，result code: " + ((null != result) ? "" + result.error : null));
                handler.sendEmptyMessageDelayed(3, 10L);
            }
        }
    }

    /**
     * Takes the first suggested start and end. A suggested start alone, with no end list, is taken
     * only within 1000 of the current start, measured by MapUtils.distanceBetween; for example,
     * 1200 keeps the old start. When an end list is present, even an empty one, a suggested start
     * is always taken.
     */
    private void adjustNode(SuggestAddrInfo info) {
        List<PoiInfo> startList = info.getSuggestStartNode();
        List<PoiInfo> endList = info.getSuggestEndNode();
        if (null != startList && startList.size() > 0) {
            PlanNode tempStartNode = PlanNode.withLocation(startList.get(0).location);
            if (null == endList) {
                double dis = MapUtils.distanceBetween(startNode.getLocation(), tempStartNode.getLocation());
                if (dis <= 1000) startNode = tempStartNode;
            } else {
                startNode = tempStartNode;
            }
        }
        if (null != endList && endList.size() > 0) {
            endNode = PlanNode.withLocation(endList.get(0).location);
        }
    }

    @Override
    public void onBusEvent(LocationInfo info) {
        super.onBusEvent(info);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mBaiduMap) mBaiduMap.clear();
        if (null != transitSearch) transitSearch.destroy();
        if (null != walkingSearch) walkingSearch.destroy();
        if (null != bikingSearch) bikingSearch.destroy();
        if (null != drivingSearch) drivingSearch.destroy();
        mapView.onDestroy();
    }

    /**
     * Returns true only for a non-null result whose error is NO_ERROR; any other code sends the
     * callbacks into their retry path.
     */
    private boolean isSearchOk(SearchResult result) {
        return result != null && result.error != SearchResult.ERRORNO.RESULT_NOT_FOUND && result.error == SearchResult.ERRORNO.NO_ERROR;
    }

    private static final String KEY_DESTINATION_ADDRESS = "key_destination_address";
    private static final String KEY_DESTINATION_X = "key_destination_map_x";
    private static final String KEY_DESTINATION_Y = "key_destination_map_y";

    /**
     * Puts the destination into the intent. x is read as latitude and y as longitude, both as
     * strings, and initLoc falls back to searching the address when they are empty or do not
     * parse.
     */
    public static void start(Context context, String address, String x, String y) {
        Intent intent = new Intent(context, AddressRouteActivity.class);
        intent.putExtra(KEY_DESTINATION_ADDRESS, address);
        intent.putExtra(KEY_DESTINATION_X, x);
        intent.putExtra(KEY_DESTINATION_Y, y);
        context.startActivity(intent);
    }
}
