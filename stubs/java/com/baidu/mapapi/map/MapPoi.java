// Stand-in for the Baidu map SDK's tapped map POI (a plain map shows none, so nothing makes one).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {

    LatLng position;

    public LatLng getPosition() {
        return position;
    }
}
