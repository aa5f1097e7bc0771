/*
 * A singleton that plans a public-transit route from the cached current location to a destination
 * and hands back the first route line. planTransit builds start and end nodes from cached
 * coordinates or city names. searchTransit starts an asynchronous search. A per-search listener
 * then either delivers a result once or, for ambiguous addresses, retries with the first suggested
 * points.
 */
package com.basic.utils.map;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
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
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.List;

/**
 * 路线规划
 * 公交路线
 */

public class RoutePlanner {

    public static RoutePlanner getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final RoutePlanner instance = new RoutePlanner();
    }

    /**
     * Receives null for not-found, empty or failed results.
     */
    public interface RouteCallback<T> {
        void onResult(T route);
    }

    public void planTransit(String endCity, String latitude, String longitude,
                            RouteCallback<TransitRouteLine> callback) {
        PlanNode end = null;
        // Without a cached city, no search starts and the callback gets null at once.
        boolean hasCity = !TextUtils.isEmpty(MapUtils.getCurrentLocation().getCity());

        if (!hasCity) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }

        PlanNode start = getCurrentNode();
        // This name comes from getProvince, which returns the value stored through setDistrict,
        // and it scopes both fallback nodes.
        String currentCity = MapUtils.getCurrentLocation().getProvince();

        try {
            // The end point uses the given coordinates when both parse; a parse failure is printed
            // and the end falls back to the endCity name.
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                Double lat = Double.valueOf(latitude);
                Double lng = Double.valueOf(longitude);
                end = PlanNode.withLocation(new LatLng(lat, lng));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (start == null) {
            start = PlanNode.withCityNameAndPlaceName(
                    currentCity, MapUtils.getCurrentLocation().getCity());
        }

        if (end == null) {
            end = PlanNode.withCityNameAndPlaceName(currentCity, endCity);
        }

        searchTransit(start, end, callback);
    }

    private void searchTransit(PlanNode start, PlanNode end,
                               RouteCallback<TransitRouteLine> callback) {
        // The search city is read from the cache again, with the same getProvince value; the
        // policy ranks routes by travel time.
        TransitRoutePlanOption option = new TransitRoutePlanOption()
                .city(MapUtils.getCurrentLocation().getProvince())
                .from(start)
                .to(end)
                .policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST);

        RoutePlanSearch routeSearch = RoutePlanSearch.newInstance();
        // Each search gets its own listener holding the nodes and callback, so a retry can swap in
        // suggested nodes.
        routeSearch.setOnGetRoutePlanResultListener(
                new TransitResultListener(start, end, callback));
        routeSearch.transitSearch(option);
    }

    private class TransitResultListener implements OnGetRoutePlanResultListener {
        private PlanNode startNode;
        private PlanNode endNode;
        private RouteCallback<TransitRouteLine> callback;

        TransitResultListener(PlanNode start, PlanNode end,
                              RouteCallback<TransitRouteLine> callback) {
            this.startNode = start;
            this.endNode = end;
            this.callback = callback;
        }

        /**
         * Only transit results are handled; the other route callbacks do nothing.
         */
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
            // A null result or a not-found error yields null.
            if (transitRouteResult == null
                    || transitRouteResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Log.e("transitRoute", "抱歉，未找到结果");
                notifyLine(null);
                return;
            }

            if (transitRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                // Only the first route line is delivered; an empty list yields null.
                List<TransitRouteLine> lines = transitRouteResult.getRouteLines();
                if (lines != null && lines.size() > 0) {
                    notifyLine(lines.get(0));
                } else {
                    notifyLine(null);
                }
            } else if (transitRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                // For an ambiguous address, each node that has suggestions is replaced by its
                // first suggested location, and the search reruns with the same callback through a
                // new listener; nodes without suggestions are kept.
                SuggestAddrInfo info = transitRouteResult.getSuggestAddrInfo();
                if (info == null) return;

                List<PoiInfo> startSuggestions = info.getSuggestStartNode();
                if (startSuggestions != null && startSuggestions.size() > 0) {
                    startNode = PlanNode.withLocation(startSuggestions.get(0).location);
                }

                List<PoiInfo> endSuggestions = info.getSuggestEndNode();
                if (endSuggestions != null && endSuggestions.size() > 0) {
                    endNode = PlanNode.withLocation(endSuggestions.get(0).location);
                }

                searchTransit(startNode, endNode, callback);
            } else {
                notifyLine(null);
            }
        }

        /**
         * Clears the callback after calling it, so this listener answers at most once.
         */
        private void notifyLine(TransitRouteLine line) {
            if (callback != null) {
                callback.onResult(line);
                callback = null;
            }
        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
        }
    }

    /**
     * Prefers the cached LatLng, then a city-name node built from the cache, and returns null when
     * neither is available.
     */
    @Nullable
    private PlanNode getCurrentNode() {
        LocationInfo currentLocation = MapUtils.getCurrentLocation();
        // The LatLng may exist even without setLatLng, since LocationInfo.getLongitude builds one
        // on first read.
        LatLng latLng = currentLocation.getLatLng();

        PlanNode node = null;
        if (latLng == null) {
            node = null;
        } else {
            node = PlanNode.withLocation(latLng);
        }

        String currentProvince = currentLocation.getProvince();
        String currentCity = currentLocation.getCity();

        if (node == null && !TextUtils.isEmpty(currentCity)) {
            node = PlanNode.withCityNameAndPlaceName(currentProvince, currentCity);
        }
        return node;
    }
}
