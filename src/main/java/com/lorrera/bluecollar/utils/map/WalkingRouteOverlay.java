/*
 * Draws one walking route through RouteLineOverlay, which places start and end markers joined by a
 * line.
 */
package com.lorrera.bluecollar.utils.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

/**
 * 在地图上显示一条步行路线
 */
public class WalkingRouteOverlay extends RouteLineOverlay {

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(WalkingRouteLine line) {
        setRouteLine(line);
    }
}
