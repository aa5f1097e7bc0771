// Stand-in for the Baidu search SDK's transit vehicle of a route step (the straight-line routes here have none).
package com.baidu.mapapi.search.core;

public class VehicleInfo {

    String title;

    public String getTitle() {
        return title;
    }
}
