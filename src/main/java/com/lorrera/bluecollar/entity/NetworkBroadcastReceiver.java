/*
 * Reacts to connectivity broadcasts by running an app version check when a Wi-Fi or mobile network
 * is present, then asking ImManager to log in. On API 23 and above it scans all networks and stops
 * at the first Wi-Fi or mobile one; below that, one of the two must report connected.
 * checkAndRequest skips the check while this receiver's loading flag is true, and the
 * version-check callback sets that flag.
 */
package com.lorrera.bluecollar.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.lorrera.bluecollar.activity.MainActivity;
import com.lorrera.bluecollar.utils.ActivityResultUtils;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImManager;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set only by the version-check callback; a true result blocks further checks on this receiver
     * until a later callback reports false.
     */
    private boolean loading = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connectivityManager.getAllNetworks();
            // The network type alone qualifies here; its connection state is not read.
            for (Network network : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                    checkAndRequest();
                    break;
                }
            }
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((wifiInfo != null && wifiInfo.isConnected())
                    || (mobileInfo != null && mobileInfo.isConnected())) {
                checkAndRequest();
            }
        }
        // Runs on every broadcast, whatever the connectivity result.
        ImManager.getInstance().login();

    }

    private synchronized void checkAndRequest() {
        if (AppUtils.isNetworkAvailable() && !loading) {
            ActivityResultUtils.checkVersion(MainActivity.currentInstance, new BooleanCallback() {
                @Override
                public void onResult(boolean result) {
                    loading = result;
                }
            });
        }
    }
}
