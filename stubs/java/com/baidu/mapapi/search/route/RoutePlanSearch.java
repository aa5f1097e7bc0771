// Stand-in for the Baidu search SDK's route search: one straight line between two point ends (else "not found"), on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;

public class RoutePlanSearch {

    /** Typical speeds in metres per second: transit 18 km/h, cycling 14 km/h, walking 4.3 km/h, driving 30 km/h. */
    private static final double TRANSIT = 5.0, BIKING = 4.0, WALKING = 1.2, DRIVING = 8.3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        TransitRouteResult result = plan(new TransitRouteResult(), new TransitRouteLine(), option.from, option.to, TRANSIT);
        return post(() -> listener.onGetTransitRouteResult(result));
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        BikingRouteResult result = plan(new BikingRouteResult(), new BikingRouteLine(), option.from, option.to, BIKING);
        return post(() -> listener.onGetBikingRouteResult(result));
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        WalkingRouteResult result = plan(new WalkingRouteResult(), new WalkingRouteLine(), option.from, option.to, WALKING);
        return post(() -> listener.onGetWalkingRouteResult(result));
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        DrivingRouteResult result = plan(new DrivingRouteResult(), new DrivingRouteLine(), option.from, option.to, DRIVING);
        return post(() -> listener.onGetDrivingRouteResult(result));
    }

    public void destroy() {
        listener = null;
    }

    private boolean post(Runnable answer) {
        handler.post(() -> {
            if (listener != null) answer.run();
        });
        return true;
    }

    private static <L extends RouteLine<?>, R extends RouteResult<L>> R plan(R result, L line, PlanNode from, PlanNode to,
                                                                               double metersPerSecond) {
        LatLng start = from == null ? null : from.getLocation();
        LatLng end = to == null ? null : to.getLocation();
        if (start == null || end == null) return result;
        // Distance is the straight-line length cut to whole metres, not the road length the SDK
        // reports.
        int meters = (int) distance(start, end);
        line.setStarting(RouteNode.location(start));
        line.setTerminal(RouteNode.location(end));
        line.setDistance(meters);
        // Duration is metres over the mode's fixed speed, e.g. 1200 m walking gives 1200 / 1.2 =
        // 1000 s, where the SDK reports the planned route's own travel time.
        line.setDuration((int) Math.round(meters / metersPerSecond));
        result.lines = new ArrayList<>();
        result.lines.add(line);
        result.error = SearchResult.ERRORNO.NO_ERROR;
        return result;
    }

    /** Great-circle (haversine) distance in metres. */
    private static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b.longitude - a.longitude) / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.sqrt(h));
    }
}
