/*
 * Shows a map centred on an address. The address and company name come from the launching intent,
 * and GeocodeHelper turns the address into coordinates, reporting back through onGeocodeResult.
 * Only a successful result builds a MapView with a marker and an info window inside mapArea, and
 * every failure path shows state 2313. The showState override hides mapArea for every state other
 * than 2312. mapView stays null until showMap runs, which is why onDestroy checks it.
 */
package com.lorrera.bluecollar.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.GeocodeHelper;
import com.lorrera.bluecollar.widget.NavigationDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @description 逆地址解析地图展示Activity
 */
public class ReverseGeocodeMapActivity extends BaseActivity implements GeocodeHelper.GeocodeCallback {

    /**
     * Empty container that receives the MapView built at runtime; its visibility follows the
     * showState override.
     */
    private LinearLayout mapArea;
    /**
     * Null until a geocode result succeeds, so every use after onCreate must allow for null.
     */
    private MapView mapView;
    /**
     * Both stay null when getIntentMap returns null, and the geocode request is then still sent
     * with a null address.
     */
    private String companyName, address;
    /**
     * Written only on a successful geocode result and read only by showMap.
     */
    private double latitude,longitude;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reverse_geocode_map);
        // initViews must run before loadAddress, because loadAddress calls showState and the
        // override touches mapArea.
        initViews();
        loadAddress();
    }

    private void initViews() {
        initLoadingViews();
        initLoadFailViews();
        initTitleBar();
        mapArea = (LinearLayout) findView(R.id.ll_mapArea);
    }

    private void loadAddress() {
        // Because 2311 is not 2312, the override hides mapArea from the start until a later state
        // change.
        showState(2311, "\u5730\u56fe\u52a0\u8f7d\u4e2d...");
        HashMap<String, String> params = AppUtils.getIntentMap(this);
        if (params != null) {
            address = params.get("address");
            companyName = params.get("companyName");
            setTitleText(address);
        }
        // The activity is the callback, so the answer arrives in onGeocodeResult.
        GeocodeHelper.getInstance().geocode(address, this);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onGeocodeResult(String result) {
        // Expects a boolean success and a result object whose latitude and longitude are strings.
        // A missing result object throws a NullPointerException, and an empty or non-numeric
        // string makes Double.valueOf throw. Both land in the catch and show the same 2313 state
        // as success false.
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optBoolean("success")) {
                latitude = Double.valueOf(jsonObject.optJSONObject("result").optString("latitude"));
                longitude = Double.valueOf(jsonObject.optJSONObject("result").optString("longitude"));
                showMap();
            } else {
                showState(2313, "\u52a0\u8f7d\u5730\u56fe\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5");
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
            showState(2313, "\u52a0\u8f7d\u5730\u56fe\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5");
        }
    }

    /**
     * Runs once per successful result, after latitude and longitude are set.
     */
    private void showMap() {
        LatLng latLng = new LatLng(latitude,longitude);
        // 定制地图的初始状态
        BaiduMapOptions bmo = new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(latLng).zoom(17).build());
        // The view is built in code rather than from the layout, so it opens already centred on
        // the point at zoom 17.
        mapView = new MapView(this, bmo);
        mapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mapArea.addView(mapView);
        // The marker bitmap is decoded directly, not through a resource descriptor, so its pixel
        // height is available to place the info window.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.dituzuobiaox);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        MarkerOptions overlayOptions = new MarkerOptions()
                .position(latLng)
                .icon(bitmapDescriptor)
                .zIndex(9).draggable(true);
        // The info window is offset by the icon height plus 20 pixels, so a 60-pixel icon gives an
        // offset of -80.
        InfoWindow infoWindow = new InfoWindow(createInfoView(), latLng, -(bitmap.getHeight()+20));
        mapView.getMap().showInfoWindow(infoWindow);
        mapView.getMap().addOverlay(overlayOptions);
        showStateOnly(2312);

    }

    /**
     * The inflated view has no parent and shows the company name and address from the intent. Its
     * background alpha of 160 out of 255 makes it partly transparent. The button opens a
     * NavigationDialog for the same address text.
     */
    private View createInfoView() {
        View infoView = LayoutInflater.from(this).inflate(R.layout.item_reverse_geocode_map_marker, null);
        infoView.findViewById(R.id.rl_map).getBackground().setAlpha(160);
        TextView tvCompanyName = (TextView) infoView.findViewById(R.id.tv_companyName);
        TextView tvAddress = (TextView) infoView.findViewById(R.id.tv_address);
        tvCompanyName.setText(companyName);
        tvAddress.setText(address);
        infoView.findViewById(R.id.btn_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NavigationDialog(ReverseGeocodeMapActivity.this, address).show();
            }
        });
        return infoView;
    }

    @Override
    public void showState(int state, String msg) {
        // The base class updates its own views first, and then mapArea is shown only for state
        // 2312.
        super.showState(state, msg);
        mapArea.setVisibility(state == 2312 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView must be destroyed with the activity, but it exists only if showMap ran.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
