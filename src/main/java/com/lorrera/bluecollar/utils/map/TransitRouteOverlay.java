/*
 * Draws one transit route through RouteLineOverlay, which places start and end markers joined by a
 * line.
 */
package com.lorrera.bluecollar.utils.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

/**
 * 在地图上显示一条公交路线
 */
public class TransitRouteOverlay extends RouteLineOverlay {

    public TransitRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(TransitRouteLine line) {
        setRouteLine(line);
    }
}
