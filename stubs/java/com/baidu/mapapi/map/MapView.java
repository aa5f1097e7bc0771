// Stand-in for the Baidu map SDK's map view: a plain FrameLayout holding a BaiduMap; a tap reports the map centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        if (getBackground() == null) setBackgroundColor(0xFFE8E4DA);
    }

    public MapView(Context context, BaiduMapOptions options) {
        this(context);
        if (options != null && options.status != null) map.setMapStatus(MapStatusUpdateFactory.newMapStatus(options.status));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Does nothing here, as no zoom buttons exist; Baidu's MapView shows or hides its zoom
     * controls by this flag.
     */
    public void showZoomControls(boolean show) {
    }

    public void showScaleControl(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    public boolean performClick() {
        map.click();
        return super.performClick();
    }
}
