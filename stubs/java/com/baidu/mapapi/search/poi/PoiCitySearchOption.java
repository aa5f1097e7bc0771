// Stand-in for the Baidu search SDK's place search request (city and keyword).
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {

    public PoiCitySearchOption city(String city) {
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        return this;
    }
}
