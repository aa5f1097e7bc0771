// Stand-in for the Baidu map SDK's map options: the status a new MapView starts with.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

    MapStatus status;

    public BaiduMapOptions mapStatus(MapStatus status) {
        this.status = status;
        return this;
    }
}
