// Stand-in for the Baidu map SDK's status change: a new status, or a recentre on bounds keeping the zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    MapStatus apply(MapStatus current) {
        if (status != null) return status;
        LatLng center = bounds == null ? null : bounds.getCenter();
        // Unlike the real SDK, no zoom is fitted to the bounds.
        return center == null ? current : new MapStatus(center, current.zoom);
    }
}
