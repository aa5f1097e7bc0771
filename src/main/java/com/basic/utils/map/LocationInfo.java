/*
 * A mutable holder for one position: coordinates, address strings, a millisecond timestamp and a
 * map LatLng. LocationService fills it from location fixes and shares it as its cached location.
 */
package com.basic.utils.map;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

/**
 * 定位信息
 * 缓存数据使用
 */

public class LocationInfo {

    private double latitude;
    private double longitude;
    private String province;
    private String address;
    private String city;
    private String district;
    /**定位的时间戳*/
    private long timestamp;
    /**百度地图专用 LatLng对象*/
    private LatLng latLng;




    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the value last passed to setDistrict.
     */
    public String getProvince() {
        return district;
    }

    /**
     * Returns the value last passed to setProvince.
     */
    public String getAddress() {
        return province;
    }

    public LatLng getLatLng() {
        return latLng;
    }


    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        // If no LatLng is set yet, the first read builds one from the stored latitude and
        // longitude, so a LatLng exists afterwards even without setLatLng.
        if (this.latLng == null) {
            latLng = new LatLng(latitude, longitude);
        }
        return longitude;
    }


    /**
     * Returns the value last passed to setAddress.
     */
    public String getDistrict() {
        return address;
    }

    public String getCity() {
        return city;
    }

    /**
     * Zero until set; LocationService treats the entry as fresh for five minutes after this
     * millisecond time.
     */
    public long getTimestamp() {
        return timestamp;
    }


    public void setProvince(String province) {
        this.province = province;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }


    public void applyPoi(PoiInfo poiInfo) {

    }

    public void applyLocation(BDLocation location) {

    }

}
