// Stand-in for the Baidu search SDK's geocoder: hands on to Android's Geocoder (the one LocationClient asks) and
// answers from the first address it finds, on the main thread.
package com.baidu.mapapi.search.geocode;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        LocationClient.geocoder().getFromLocationName(option.address, 1, LocationClient.onMainThread(found -> {
            GeoCodeResult result = new GeoCodeResult();
            if (!found.isEmpty()) {
                result.location = new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
                result.error = SearchResult.ERRORNO.NO_ERROR;
            }
            if (listener != null) listener.onGetGeoCodeResult(result);
        }));
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        // Only the first address line is kept; the SDK's result also breaks the address into parts
        // such as city and street.
        LocationClient.geocoder().getFromLocation(option.location.latitude, option.location.longitude, 1, LocationClient.onMainThread(found -> {
            ReverseGeoCodeResult result = new ReverseGeoCodeResult();
            if (!found.isEmpty()) {
                result.address = found.get(0).getAddressLine(0);
                result.error = SearchResult.ERRORNO.NO_ERROR;
            }
            if (listener != null) listener.onGetReverseGeoCodeResult(result);
        }));
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
