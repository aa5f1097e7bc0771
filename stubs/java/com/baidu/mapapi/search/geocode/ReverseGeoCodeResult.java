// Stand-in for the Baidu search SDK's reverse geocoding result: the point's address ("not found": none), no nearby places.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    String address = "";

    public String getAddress() {
        return address;
    }

    public List<PoiInfo> getPoiList() {
        return new ArrayList<>();
    }
}
