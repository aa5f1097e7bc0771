// Stand-in for the Baidu location SDK's fix: coordinates from Android's LocationManager, address parts only when known.
package com.baidu.location;

import android.location.Address;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private String addrStr = "";
    private String province = "";
    private String city = "";
    private String district = "";

    /** No fix gives Double.MIN_VALUE on both axes; the address comes from Android's Geocoder when it has one. */
    BDLocation(double latitude, double longitude, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        if (address != null) {
            addrStr = text(address.getAddressLine(0));
            province = text(address.getAdminArea());
            city = text(address.getLocality());
            district = text(address.getSubLocality());
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
