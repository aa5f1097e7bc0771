/*
 * A singleton that serves queued location requests through the Baidu location client and answers
 * from a five-minute cache when that cache is fresh. requestLocation queues a request, asks for
 * location permissions and starts the client. onReceiveLocation, called about every five seconds,
 * either fills lastPoi and the cache or counts down a wait. notifyRequests then stops the client
 * and answers the whole queue at once. The flags notified, pending and retryCount decide whether a
 * failed fix fails at once or keeps waiting. When the app goes to the background with a stale
 * cache, a second client refreshes the cache on its own.
 */
package com.basic.utils.map;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.basic.BasicTools;
import com.basic.config.AppContext;
import com.basic.core.AppLifecycleTracker;
import com.basic.core.BasicInitializer;
import com.basic.utils.log.LogUtils;
import com.basic.permission.PermissionHelper;
import com.basic.permission.PermissionRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位管理类
 */

public class LocationService extends BDAbstractLocationListener implements AppLifecycleTracker.ForegroundListener {

    /** 等待定位的请求队列 */
    private List<LocationRequest> requests = new ArrayList<>();

    /** 定位回调得到的最新位置信息 */
    private LocationInfo lastPoi;

    /** 最近一次定位到的位置（5 分钟内有效） */
    private LocationInfo cachedLocation = new LocationInfo();

    /** 是否正在后台定位 */
    private boolean locating = false;

    /** 是否首次启动 */
    private boolean firstRun = true;

    /** 是否是第一次定位 */
    private boolean firstCheck = true;

    /** 是否需要弹窗提示 */
    private boolean notified = false;

    /** 是否正在等定位 */
    private boolean pending = false;

    /** 定位失败后继续等待的剩余秒数（GPS 开启或关闭都计时），-1 表示未在等待 */
    private int retryCount = -1;

    /**定位SDK 管理 */
    private LocationClient locationClient;

    /** 后台刷新缓存使用的定位客户端 */
    private LocationClient backgroundClient;

    /**
     * On failure, notifyRequests passes an empty LocationInfo rather than null.
     */
    public interface LocationCallback {
        void onLocation(boolean success, LocationInfo info);
    }

    private static class Holder {
        private static final LocationService instance = new LocationService();
    }

    /**
     * 重置请求状态：首次使用时自动通知并提示用户
     */
    private void updateFlags(LocationRequest req) {
        // The very first request turns on both flags, so it keeps waiting after a failed fix and
        // may show the permission rationale.
        if (firstRun) {
            notified = true;
            firstRun = false;
        }

        if (firstCheck) {
            pending = true;
            firstCheck = false;
        }

        if (req == null) return;

        // Later requests can only turn notified on: any silent request in the batch makes a failed
        // fix start the countdown instead of failing at once, and only notifyRequests clears it.
        if (!notified) notified = req.isSilent();

        // A retry request turns pending on, and requestLocation uses pending to decide whether to
        // show the rationale.
        if (!pending) pending = req.isRetryOnFailure();
    }

    protected static LocationService getInstance() {
        return Holder.instance;
    }

    /**
     * AppContext must already hold a context, since the first getInstance call builds the client
     * from it; the instance also registers for foreground changes.
     */
    LocationService() {
        locationClient = new LocationClient(AppContext.getContext());
        locationClient.registerLocationListener(this);
        locationClient.setLocOption(buildOption());
        AppLifecycleTracker.getInstance().addForegroundListener(this);
    }

    private LocationClientOption buildOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setOpenGps(false);
        option.setCoorType("bd09ll");
        // A 5000 ms scan span makes the client report repeatedly until stopped, which the 5-second
        // countdown in onReceiveLocation relies on.
        option.setScanSpan(5000);
        option.setNeedNewVersionRgc(true);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        return option;
    }

    /**
     * 将定位结果分发给所有等待的 callback
     */
    private void notifyRequests() {
        // Ending the countdown and stopping the client first means no further fix arrives for this
        // batch.
        retryCount = -1;
        stopClient();

        LocationInfo resultInfo = null;
        // After a successful foreground fix the cache is never fresh, so lastPoi is chosen;
        // resultInfo is null only if no fix has ever succeeded.
        if (isCacheFresh()) {
            resultInfo = this.cachedLocation;
        } else {
            resultInfo = lastPoi;
        }

        if (requests == null) return;

        // Copying and then clearing means callbacks that queue new requests through setCallback
        // land in a new batch instead of being cleared or iterated here.
        List<LocationRequest> batch = new ArrayList<>(requests);
        notified = false;
        pending = false;
        this.requests.clear();

        for (LocationRequest req : batch) {
            Activity activity = req.getActivity();
            Fragment fragment = req.getFragment();
            // A request is skipped only when its activity is finishing and its fragment is absent
            // or detached.
            if ((activity == null || activity.isFinishing()) && (fragment == null || fragment.isDetached())) {
                continue;
            }
            LocationService.LocationCallback callback = req.getCallback();
            if (callback != null) {
                // Success means some location exists, even one from an earlier fix.
                callback.onLocation(resultInfo != null, resultInfo == null ? new LocationInfo() : resultInfo);
            }
        }
    }

    private void updateCache() {
        if (cachedLocation == null) {
            cachedLocation = new LocationInfo();
        }
        // Only a fix with a city replaces the cache, and it stores the lastPoi object itself, so
        // later edits to lastPoi also change the cache.
        if (lastPoi != null && !TextUtils.isEmpty(lastPoi.getCity())) {
            cachedLocation = lastPoi;
            cachedLocation.setTimestamp(System.currentTimeMillis());
        }
    }

    private void stopClient() {
        locationClient.stop();
    }

    /**
     * 缓存位置是否仍在 5 分钟有效期内
     */
    private boolean isCacheFresh() {
        try {
            if (this.cachedLocation == null) return false;
            // Any lastPoi with a city makes this false, so once a foreground fix has succeeded,
            // every request starts a new fix.
            if (lastPoi != null && !TextUtils.isEmpty(lastPoi.getCity())) {
                return false;
            }
            // Example: a cache stamped 4 minutes ago differs by 240000 ms, under the 300000 ms
            // limit, so it is fresh; a never-stamped cache has timestamp 0 and is stale.
            double time = (double) cachedLocation.getTimestamp();
            double now = System.currentTimeMillis();
            double diffTime = now - time;
            return diffTime < 5 * 60 * 1000;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {

        // The newest queued request supplies the timeout and the page used for the GPS dialog.
        LocationRequest last = null;
        if (requests.size() > 0) {
            last = requests.get(requests.size() - 1);
        }

        if (last == null) {
            stopClient();
            return;
        }

        String city = location.getDistrict();
        String address = location.getProvince();
        String cityCode = location.getAddrStr();
        double lat = location.getLatitude();
        double lng = location.getLongitude();

        // A fix fails when the address string is empty or either coordinate is zero or
        // Double.MIN_VALUE.
        if (TextUtils.isEmpty(cityCode) || !MapUtils.isValidCoordinate(lat, lng)) {
            // While the countdown runs, each failed fix takes off 5; with a timeout of 10 it goes
            // 10, 5, 0, and the batch is answered on the third failure.
            if (retryCount != -1) {
                retryCount -= 5;
                if (retryCount <= 0) {
                    notifyRequests();
                }
                return;
            }

            // Without notified, the first failure answers the batch at once.
            if (!notified) {
                notifyRequests();
                return;
            }

            // The countdown starts here; the dialog is offered only when GPS is off.
            retryCount = last.getTimeoutSeconds();
            if (!PermissionHelper.isGpsEnabled()) {
                // The dialog needs a live page: the activity if it is not finishing, otherwise the
                // fragment's activity if the fragment is attached.
                if (last.getActivity() != null && !last.getActivity().isFinishing()) {
                    notified = false;
                    PermissionHelper.showLocationSettingDialog(last.getActivity());
                } else if (last.getFragment() != null && !last.getFragment().isDetached()) {
                    notified = false;
                    PermissionHelper.showLocationSettingDialog(last.getFragment().getActivity());
                }
            }
            return;
        }

        // The background refresh uses this same field mapping, so both paths leave LocationInfo
        // readable through the same getters.
        if (lastPoi == null) lastPoi = new LocationInfo();
        lastPoi.applyLocation(location);
        lastPoi.setLatitude(lat);
        lastPoi.setLongitude(lng);
        lastPoi.setCity(cityCode);
        lastPoi.setDistrict(location.getCity());
        lastPoi.setLatLng(new LatLng(lat, lng));
        lastPoi.setProvince(city);
        lastPoi.setAddress(address);

        // The reverse geocode completes asynchronously, after the requests below have been
        // answered.
        resolvePoi(location);
        updateCache();
        notifyRequests();
    }

    /**
     * 请求定位
     */
    void requestLocation(LocationRequest loc) {
        // A fresh cache answers at once, without queueing the request or asking for permissions.
        if (isCacheFresh()) {
            if (loc.getCallback() != null) {
                loc.getCallback().onLocation(true, cachedLocation);
            }
            return;
        }

        requests.add(loc);
        updateFlags(loc);

        PermissionRequester.PermissionRequest permissionRequest = loc.getSession().createRequest();
        // The rationale is shown only when this is the sole queued request and pending is set.
        permissionRequest.setShowRationale(requests.size() == 1 && pending);
        permissionRequest.setPermissions(PermissionHelper.getLocationPermissions());
        permissionRequest.request((granted, permissions) -> {
            // On denial, notifyRequests answers the whole queue, reporting success only if an
            // earlier fix exists.
            pending = false;
            if (granted) {
                // Starting only when stopped lets several queued requests share one running
                // client.
                if (locationClient.isStarted() == false) {
                    locationClient.start();
                }
            } else {
                notifyRequests();
            }
        });
    }


    @Override
    public void onForegroundChanged(boolean visible) {
        // A background lookup still running when the app returns to the foreground is stopped.
        if (visible && locating && backgroundClient != null) {
            backgroundClient.stop();
            backgroundClient = null;
            locating = false;
        }
        // If a background lookup is already running when the app leaves the foreground, no second
        // one starts.
        if (locating) return;

        // A background refresh needs a stale cache, granted permissions and GPS on, and it uses a
        // separate client so the request queue is untouched.
        if (!visible && !isCacheFresh() && PermissionHelper.arePermissionsGranted(PermissionHelper.getLocationPermissions())) {
            if (!PermissionHelper.isGpsEnabled()) return;

            locating = true;
            final LocationClient locationClient = new LocationClient(AppContext.getContext());
            locationClient.setLocOption(buildOption());
            locationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Results are handled on the main handler, so the cache writes happen on that
                    // thread.
                    BasicInitializer.mainHandler.post(() -> {
                        String cityCode = location.getAddrStr();
                        double lat = location.getLatitude();
                        double lng = location.getLongitude();

                        // Invalid fixes are ignored, so this client keeps scanning every 5 seconds
                        // until a valid fix arrives or the app returns to the foreground.
                        if (!TextUtils.isEmpty(cityCode) && MapUtils.isValidCoordinate(lat, lng)) {
                            if (cachedLocation == null) {
                                cachedLocation = new LocationInfo();
                            }
                            // Writes go directly into the cache object, which may be the same
                            // instance as lastPoi after updateCache.
                            cachedLocation.applyLocation(location);
                            cachedLocation.setLatitude(lat);
                            cachedLocation.setLongitude(lng);
                            cachedLocation.setDistrict(location.getCity());
                            cachedLocation.setCity(cityCode);
                            cachedLocation.setLatLng(new LatLng(lat, lng));
                            cachedLocation.setTimestamp(System.currentTimeMillis());
                            cachedLocation.setAddress(location.getProvince());
                            cachedLocation.setProvince(location.getDistrict());
                            resolvePoi(location);
                            // After a valid fix the flag clears and this client stops.
                            locating = false;
                            locationClient.stop();
                            BasicTools.updateLocation(cachedLocation);
                            Log.v("BasicMapLocation", "appVisibleState" + visible);
                        }
                    });

                }
            });

            locationClient.start();
            backgroundClient = locationClient;
        }

    }

    private void resolvePoi(BDLocation location) {
        // Only the first POI of a successful reverse geocode is applied, and it goes to lastPoi
        // even when called from the background refresh.
        MapUtils.reverseGeocode(location.getLatitude(), location.getLongitude(), (success, latitude, longitude, address, result) -> {
            if (!success || !(result instanceof ReverseGeoCodeResult)) return;
            ReverseGeoCodeResult reverseGeoCodeResult = (ReverseGeoCodeResult) result;
            List<PoiInfo> poiList = reverseGeoCodeResult.getPoiList();
            if (poiList != null && poiList.size() > 0 && lastPoi != null) {
                lastPoi.applyPoi(poiList.get(0));
            }
        });
    }

    /**
     * This field is only ever assigned a new LocationInfo or a non-null lastPoi, so it is not
     * null, though it may share its instance with lastPoi.
     */
    LocationInfo getCachedLocation() {
        return cachedLocation;
    }
}
