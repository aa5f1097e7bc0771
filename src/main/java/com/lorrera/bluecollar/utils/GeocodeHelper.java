/*
 * Turns an address into coordinates by calling MapUtils.geocode and hands the outcome to a
 * GeocodeCallback as one JSON string; the shared instance has no fields, so any caller may use it.
 */
package com.lorrera.bluecollar.utils;

import com.basic.utils.map.MapUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址编码：通过 MapUtils 把地址解析为坐标，结果以 JSON 字符串回调
 * {"success":true,"result":{"latitude":"..","longitude":".."}}
 */
public class GeocodeHelper {

    public interface GeocodeCallback {
        void onGeocodeResult(String result);
    }

    private static final GeocodeHelper instance = new GeocodeHelper();

    public static GeocodeHelper getInstance() {
        return instance;
    }

    public void geocode(String address, GeocodeCallback callback) {
        // Latitude and longitude are stored as strings through String.valueOf, not as JSON
        // numbers, so readers must parse them.
        MapUtils.geocode(address, (success, latitude, longitude, addr, result) -> {
            JSONObject json = new JSONObject();
            try {
                json.put("success", success);
                JSONObject location = new JSONObject();
                location.put("latitude", String.valueOf(latitude));
                location.put("longitude", String.valueOf(longitude));
                json.put("result", location);
            } catch (JSONException e) {
                AppLog.logException(e.getLocalizedMessage());
            }
            // The callback is always invoked, even when a put threw, and then receives only the
            // fields built before the exception.
            callback.onGeocodeResult(json.toString());
        });
    }
}
