// Stand-in for the Baidu search SDK's geocoding request (city and address text; Android's Geocoder is asked the
// address alone, as it takes no city to search in).
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

    String address;

    public GeoCodeOption city(String city) {
        return this;
    }

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }
}
