/*
 * Static map helpers: creating location requests for a page, forward and reverse geocoding through
 * a one-shot GeoCoder, coordinate validation, great-circle distance with its display text, and
 * access to LocationService's cached location. Geocoding results arrive asynchronously in a
 * GeoCallback. geocode and reverseGeocode share one path, which picks the search by whether an
 * address was given.
 */
package com.basic.utils.map;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.basic.utils.log.LogUtils;
import com.basic.tools.basic.BasicActivity;
import com.basic.tools.basic.BasicFragment;

/**
 * 地图相关工具类 百度地图集成类
 */

public class MapUtils {

    /**
     * For a forward search, latitude and longitude are the found point; for a reverse search they
     * echo the input. address is the input text or the found address.
     */
    public interface GeoCallback {
        void onResult(boolean success, double latitude, double longitude,
                      String address, SearchResult result);
    }

    /**
     * 创建一个定位请求
     *
     * @param object Activity 或者 Fragment的实例
     */
    public static LocationRequest createRequest(Object object) {
        // Fragment is checked first, and anything other than the two page types throws
        // IllegalArgumentException.
        if (object instanceof BasicFragment) {
            return new LocationRequest((BasicFragment) object);
        } else if (object instanceof BasicActivity) {
            return new LocationRequest((BasicActivity) object);
        } else {
            throw new IllegalArgumentException("activity or fragment instance error");
        }
    }

    /**
     * 根据经纬度逆向编地址信息
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param callback  编码回调 能够返回 结果的编码结果（包括成功和失败的状态）
     */
    public static void reverseGeocode(double latitude, double longitude, GeoCallback callback) {
        // The empty address selects the reverse search in geocodeInternal.
        geocodeInternal(latitude, longitude, "", callback);
    }

    /**
     * 文字编码到地址
     */
    public static void geocode(String address, GeoCallback callback) {
        // The zero coordinates are never used, because a non-empty address selects the forward
        // search.
        geocodeInternal(0, 0, address, callback);
    }


    /**
     * 根据经纬度或者地址信息编码
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param address   地址信息
     * @param callback  编码
     */
    private static void geocodeInternal(double latitude, double longitude,
                                        String address, GeoCallback callback) {

        // With no address and an invalid coordinate, the callback gets a failure with zeros and an
        // empty address, and neither search below starts.
        if (TextUtils.isEmpty(address) && !isValidCoordinate(latitude, longitude)) {
            if (callback != null) {
                callback.onResult(false, 0, 0, "", null);
            }
        }

        GeoCoder geoCoder = GeoCoder.newInstance();
        // The listener answers only the callback matching the search that was started, then
        // destroys the GeoCoder, so each instance serves one search.
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                boolean result = geoCodeResult != null
                        && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR;

                double lat = 0;
                double lon = 0;

                if (result) {
                    LatLng latLng = geoCodeResult.getLocation();
                    lat = latLng.latitude;
                    lon = latLng.longitude;
                }

                if (!TextUtils.isEmpty(address) && callback != null) {
                    callback.onResult(result, lat, lon, address, geoCodeResult);
                }
                geoCoder.destroy();
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                boolean success = result != null
                        && result.error == SearchResult.ERRORNO.NO_ERROR;

                // A failed reverse search reports an empty address and echoes the input
                // coordinates.
                String currentAddress = success ? result.getAddress() : "";

                if (TextUtils.isEmpty(address) && callback != null) {
                    callback.onResult(success, latitude, longitude, currentAddress, result);
                }

                geoCoder.destroy();
            }
        });

        if (!TextUtils.isEmpty(address)) {
            GeoCodeOption option = new GeoCodeOption();
            // Forward searches are always scoped to one fixed city name.
            option.city("重庆市");
            option.address(address);
            geoCoder.geocode(option);
        } else if (isValidCoordinate(latitude, longitude)) {
            ReverseGeoCodeOption option = new ReverseGeoCodeOption();
            option.location(new LatLng(latitude, longitude));
            geoCoder.reverseGeoCode(option);
        }

    }

    /**
     * 校验经纬度
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @return 是否是合法的经纬度信息
     */
    public static boolean isValidCoordinate(double latitude, double longitude) {
        // Zero in either coordinate counts as invalid, so (0, 106.5) is rejected; Double.MIN_VALUE
        // is rejected as well.
        return latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE
                && latitude != 0 && longitude != 0;
    }


    /**
     * 计算两点距离
     *
     * @param start 起点
     * @param end   终点
     */
    public static int distanceBetween(LatLng start, LatLng end) {
        // A missing point yields 0 meters, as does any invalid coordinate inside distanceMeters.
        if (start == null || end == null) {
            return 0;
        }
        return distanceMeters(start.latitude, start.longitude, end.latitude, end.longitude);
    }

    /**
     * Measures from the cached location to the given point and formats the result; empty or
     * unparsable input, a zero distance, or an unlocated cache all give an empty string.
     */
    public static String calculateDistance(String latitudeStr, String longitudeStr) {
        if (TextUtils.isEmpty(latitudeStr) || TextUtils.isEmpty(longitudeStr)) {
            return "";
        }
        int distance = 0;
        try {
            double latitude = Double.valueOf(latitudeStr);
            double longitude = Double.valueOf(longitudeStr);
            distance = distanceMeters(getCurrentLocation().getLatitude(),
                    getCurrentLocation().getLongitude(), latitude, longitude);
            return formatDistance(distance);
        } catch (Exception e) {
            LogUtils.logException(e);
            return "";
        }
    }

    /**
     * 计算当前两点之间的距离（米）
     */
    public static int distanceMeters(double startLat, double startLng, double endLat, double endLng) {

        if (!isValidCoordinate(startLat, startLng) || !isValidCoordinate(endLat, endLng)) {
            return 0;
        }

        double radStartLat = toRadians(startLat);
        double radEndLat = toRadians(endLat);
        double a = radStartLat - radEndLat;
        double b = toRadians(startLng) - toRadians(endLng);
        // This is the haversine formula on a sphere of radius 6378.137 km; for example, one degree
        // of latitude along a meridian is 0.0174533 rad times 6378137 m, about 111319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radStartLat) * Math.cos(radEndLat)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378.137;// EARTH_RADIUS;
        s = s * 1000;
        // The cast truncates, so fractions of a meter are dropped.
        return (int) s;
    }

    public static String formatDistance(int meters) {
        // Kilometers use integer division, so 1999 m shows as 1km, while 999 m shows as 999m.
        if (meters >= 1000) {
            int distance = meters / 1000;
            return distance + "km";
        }
        // Zero or negative distances show nothing.
        if (meters <= 0) {
            return "";
        }
        return meters + "m";
    }


    private static double toRadians(double degress) {
        return degress * Math.PI / 180.0;
    }


    /**
     * 获取当前的定位信息
     *
     * @return 当前缓存的定位信息
     */
    public static LocationInfo getCurrentLocation() {
        // Returns the singleton's cache, which may still be an empty LocationInfo with zero
        // coordinates and timestamp if nothing has been located.
        return LocationService.getInstance().getCachedLocation();
    }
}
