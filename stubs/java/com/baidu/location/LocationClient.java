// Stand-in for the Baidu location SDK's client: reports Android LocationManager's newest last known fix to its listeners;
// its one Geocoder also answers the search stand-ins.
package com.baidu.location;

import android.app.ActivityThread;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class LocationClient {

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable report = this::report;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    /** The first report follows at once on the main thread, then one every scan span while started. */
    public void start() {
        if (started) return;
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private void report() {
        if (!started) return;
        // No new fix is ever asked for: a device with no cached fix keeps getting
        // Double.MIN_VALUE, whereas the real client finds its own position through GPS, network or
        // its servers.
        Location fix = lastKnownLocation();
        BDLocation location = fix == null
                ? new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null)
                : new BDLocation(fix.getLatitude(), fix.getLongitude(), addressOf(fix));
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
        if (started && option.scanSpan >= 1000) handler.postDelayed(report, option.scanSpan);
    }

    private Location lastKnownLocation() {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getAllProviders()) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
            }
        } catch (RuntimeException e) {
            // no permission or no location service: no fix
        }
        return best;
    }

    /** The one Geocoder the stand-in asks for addresses (under Robolectric a test gives it its answers). */
    public static synchronized Geocoder geocoder(Context context) {
        if (geocoder == null) geocoder = new Geocoder(context.getApplicationContext());
        return geocoder;
    }

    private static Geocoder geocoder;

    /** The same Geocoder for the search stand-ins, whose callers hand them no Context (the SDK has the application's). */
    public static Geocoder geocoder() {
        return geocoder(ActivityThread.currentApplication());
    }

    /** A Geocoder listener that hands the addresses found (none on an error) to `then` on the main thread. */
    public static Geocoder.GeocodeListener onMainThread(Consumer<List<Address>> then) {
        Handler main = new Handler(Looper.getMainLooper());
        return new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> found) {
                main.post(() -> then.accept(found));
            }

            @Override
            public void onError(String message) {
                main.post(() -> then.accept(new ArrayList<>()));
            }
        };
    }

    private Address addressOf(Location fix) {
        try {
            if (!Geocoder.isPresent()) return null;
            List<Address> found = geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
