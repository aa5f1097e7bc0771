/*
 * A builder-style request for one location lookup, bound to the activity or fragment that hosts
 * the permission prompt and any GPS dialog. The silent and retry flags are set by chaining.
 * setCallback must come last, because it stores the callback and hands the request straight to
 * LocationService.
 */
package com.basic.utils.map;

import com.basic.PermissionHost;
import com.basic.tools.basic.BasicActivity;
import com.basic.tools.basic.BasicFragment;

/**
 * 定位请求参数
 * 定位请求
 */

public class LocationRequest {
    /**定位采用的页面*/
    private BasicActivity activity;
    private BasicFragment fragment;
    private boolean silent = false;
    private boolean retryOnFailure = false;
    /**定位结果回调*/
    private LocationService.LocationCallback callback;
    /**
     * Counted down by 5 on each failed fix, one per 5-second scan, so 10 allows two further
     * failures after the first failed fix.
     */
    private int timeoutSeconds = 10;

    LocationRequest(BasicActivity activity) {
        this.activity = activity;
    }

    LocationRequest(BasicFragment fragment) {
        this.fragment = fragment;
        // requireActivity throws if the fragment is not attached, so fragment requests must be
        // created while attached, and the host activity must be a BasicActivity or the cast fails.
        this.activity = (BasicActivity) fragment.requireActivity();
    }

    public PermissionHost getSession() {
        // Permissions go through the fragment's tools when a fragment was given, otherwise through
        // the activity's tools.
        return fragment != null ? fragment.getTools() : activity.getTools();
    }

    BasicActivity getActivity() {
        return activity;
    }


    public BasicFragment getFragment() {
        return fragment;
    }


    boolean isSilent() {
        return silent;
    }

    boolean isRetryOnFailure() {
        return retryOnFailure;
    }

    int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    LocationService.LocationCallback getCallback() {
        return callback;
    }


    public LocationRequest setRetryOnFailure(boolean retryOnFailure) {
        this.retryOnFailure = retryOnFailure;
        return this;
    }

    public LocationRequest setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public void setCallback(LocationService.LocationCallback callback) {
        this.callback = callback;
        LocationService.getInstance().requestLocation(this);
    }
}
