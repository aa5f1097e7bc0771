/*
 * Shared base for the four route overlays. Subclasses store a RouteLine through setRouteLine, and
 * buildOverlayOptions turns it into a start marker, an end marker and a straight polyline between
 * those two points. Icons and line color come from the inherited getStartIcon, getEndIcon and
 * getPolylineColor. Both click handlers return false.
 */
package com.lorrera.bluecollar.utils.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 路线覆盖物的公共部分：起点、终点图标和连接两点的路线
 */
abstract class RouteLineOverlay extends OverlayManager {

    /**
     * Null until setRouteLine is called; replacing it changes only what the next
     * buildOverlayOptions returns.
     */
    private RouteLine<?> routeLine;

    RouteLineOverlay(BaiduMap map) {
        super(map);
    }

    void setRouteLine(RouteLine<?> routeLine) {
        this.routeLine = routeLine;
    }

    @Override
    public List<OverlayOptions> buildOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        // Nothing is drawn for a line without both end nodes.
        if (routeLine == null || routeLine.getStarting() == null || routeLine.getTerminal() == null) {
            return options;
        }
        LatLng start = routeLine.getStarting().getLocation();
        LatLng end = routeLine.getTerminal().getLocation();
        // Both markers get zIndex 10, while the polyline keeps its default.
        options.add(new MarkerOptions().position(start).icon(getStartIcon()).zIndex(10));
        options.add(new MarkerOptions().position(end).icon(getEndIcon()).zIndex(10));
        // Only the start and end locations are joined, so intermediate route steps are not drawn.
        options.add(new PolylineOptions().points(Arrays.asList(start, end)).color(getPolylineColor()));
        return options;
    }

    // Taps on the route are not handled, so the map keeps its default behaviour.
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
