// Stand-in for the Baidu search SDK's place search: hands on to Android's Geocoder (the one LocationClient asks)
// with the city and keyword, and answers each address found as a place, on the main thread.
package com.baidu.mapapi.search.poi;

import android.location.Address;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

    /** The SDK's default page size. */
    private static final int PAGE = 10;

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        // City and keyword are joined into one query text with no space between them, while the
        // SDK restricts its search to the given city.
        LocationClient.geocoder().getFromLocationName(option.city + option.keyword, PAGE, LocationClient.onMainThread(found -> {
            PoiResult result = new PoiResult();
            for (Address address : found) {
                PoiInfo poi = new PoiInfo();
                poi.name = address.getFeatureName();
                poi.address = address.getAddressLine(0);
                poi.city = address.getLocality();
                poi.location = new LatLng(address.getLatitude(), address.getLongitude());
                result.pois.add(poi);
            }
            if (!found.isEmpty()) result.error = SearchResult.ERRORNO.NO_ERROR;
            if (listener != null) listener.onGetPoiResult(result);
        }));
        return true;
    }
}
