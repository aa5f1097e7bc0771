/*
 * Draws one biking route through RouteLineOverlay, which places start and end markers joined by a
 * line.
 */
package com.lorrera.bluecollar.utils.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.BikingRouteLine;

/**
 * 在地图上显示一条骑行路线
 */
public class BikingRouteOverlay extends RouteLineOverlay {

    public BikingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(BikingRouteLine line) {
        setRouteLine(line);
    }
}
