/*
 * Draws one driving route through RouteLineOverlay, which places start and end markers joined by a
 * line.
 */
package com.lorrera.bluecollar.utils.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/**
 * 在地图上显示一条驾车路线
 */
public class DrivingRouteOverlay extends RouteLineOverlay {

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine line) {
        setRouteLine(line);
    }
}
