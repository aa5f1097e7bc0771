/*
 * Base for drawing a group of Baidu map overlays. A subclass supplies OverlayOptions through
 * buildOverlayOptions; draw removes the earlier overlays and adds the new ones, recording each
 * returned Overlay; zoomToFit then frames the recorded markers. The options list and the overlays
 * list are shared state that clearOverlays empties together. Every drawing, clearing and zooming
 * call returns early when the map is null, and a default polyline colour and start and end icons
 * are offered for subclasses.
 */
package com.lorrera.bluecollar.utils.map;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;
import com.lorrera.bluecollar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于管理overlay的基类
 * 1. 在MapView上创建Overlay
 * 2. 处理Overlay点击事件(可选)
 * 3. 将所有Overlay 添加到 MapView上
 * 4. 缩放地图，使所有Overlay都在合适的视野内
 *
 * 注意：该类中MarkerClick事件处理不可用，
 * 如果要处理MarkerClick事件，需要继承该类，
 * 并重写onMarkerClick方法
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {

    /**
     * 百度地图对象
     */
    BaiduMap map = null;

    /**
     * 已添加到地图中的overlay的集合
     */
    List<Overlay> overlays = null;
    /**
     * 需要创建的Overlay的集合
     */
    private List<OverlayOptions> overlayOptions = null;

    /**
     * A null map is accepted and makes draw, clearOverlays and zoomToFit do nothing.
     */
    public OverlayManager(BaiduMap map) {
        this.map = map;
        if (overlayOptions == null) {
            overlayOptions = new ArrayList<>();
        }
        if (this.overlays == null) {
            this.overlays = new ArrayList<>();
        }

    }

    /**
     * 创建Polyline或Marker对象
     */
    public abstract List<OverlayOptions> buildOverlayOptions();

    // 生成所有Overlay并添加到地图上
    public final void draw() {
        if (map == null) {
            return;
        }
        // Clearing first removes the previous draw's overlays and options, so repeated draws do
        // not stack duplicates.
        clearOverlays();
        // A null result adds nothing, leaving the map cleared.
        if (buildOverlayOptions() != null) {
            overlayOptions.addAll(buildOverlayOptions());
        }
        for (OverlayOptions overlayOption : overlayOptions) {
            // Each returned Overlay is kept so clearOverlays can remove it and zoomToFit can read
            // its position.
            overlays.add(map.addOverlay(overlayOption));
        }

    }

    public int getPolylineColor() {
        return Color.parseColor("#17c3a1");
    }

    public BitmapDescriptor getStartIcon() {
        BitmapDescriptor startBd = BitmapDescriptorFactory
                .fromResource(R.mipmap.icon_start);
        return startBd;
    }

    public BitmapDescriptor getEndIcon() {
        BitmapDescriptor endBd = BitmapDescriptorFactory
                .fromResource(R.mipmap.icon_end);
        return endBd;
    }

    /**
     * 清除所有Overlay
     */
    public final void clearOverlays() {
        if (map == null) {
            return;
        }

        // Each overlay is removed from the map before the list is emptied; emptying the list alone
        // would leave it drawn.
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlayOptions.clear();
        overlays.clear();
    }

    /**
     * 缩放地图，使所有Marker都在视野内
     */
    public void zoomToFit() {

        if (map == null) {
            return;
        }
        if (overlays.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Overlay overlay : overlays) {
                // Only markers supply points; polylines and other overlay types are skipped.
                if (overlay instanceof Marker) {
                    builder.include(((Marker) overlay).getPosition());
                }
            }

            if (map.getMapStatus() != null) {
                map.setMapStatus(MapStatusUpdateFactory
                        .newLatLngBounds(builder.build()));
            }
        }
    }

}
