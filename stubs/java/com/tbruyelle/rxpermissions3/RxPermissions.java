// Replacement for RxPermissions 3: asks for runtime permissions through Android's own API (a headless fragment) and emits whether all are granted.
package com.tbruyelle.rxpermissions3;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.rxjava3.core.Observable;

/**
 * Checks every permission first and emits true, then completes, when none is missing; otherwise it
 * finds the tagged headless fragment or adds it with commitNow, so the fragment is attached before
 * it asks.
 */
public class RxPermissions {
    static final String TAG = "RxPermissions";

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /** Emits true at once when every permission is already granted; otherwise asks and emits the answer. */
    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> {
            Context context = activity != null ? activity : fragment.requireContext();
            boolean allGranted = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (allGranted) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            getRequestFragment().request(permissions, emitter);
        });
    }

    private RxPermissionsFragment getRequestFragment() {
        FragmentManager manager = activity != null ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
        RxPermissionsFragment requestFragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (requestFragment == null) {
            requestFragment = new RxPermissionsFragment();
            manager.beginTransaction().add(requestFragment, TAG).commitNow();
        }
        return requestFragment;
    }
}
