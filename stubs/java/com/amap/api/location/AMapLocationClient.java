// Stand-in for com.amap.api.location.AMapLocationClient of the AMap location SDK. The fix comes from
// the platform LocationManager: the newest last-known fix of the enabled providers, else the next
// update (a one-shot request fails after 30 s without one). With needAddress the address parts come
// from the platform Geocoder (getGeocoder). Results reach the listener on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private static final int ERROR_NO_FIX = 12;
    private static Geocoder geocoder;
    private static Context geocoderContext;

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.onceLocation) {
                stopLocation();
            }
            report(location);
        }
    };
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopLocation();
            deliver(new AMapLocation(ERROR_NO_FIX, "no location fix"));
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The one Geocoder that gives the address parts of every client of this application (tests
     * set its results with ShadowGeocoder).
     */
    public static Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        try {
            List<String> providers = manager.getProviders(true);
            Location latest = null;
            for (String provider : providers) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (latest == null || last.getTime() > latest.getTime())) {
                    latest = last;
                }
            }
            if (latest != null) {
                report(latest);
                if (option.onceLocation) {
                    return;
                }
            } else if (providers.isEmpty()) {
                deliver(new AMapLocation(ERROR_NO_FIX, "location is off"));
                return;
            }
            for (String provider : providers) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
                }
            }
            if (option.onceLocation) {
                handler.postDelayed(timeout, 30000);
            }
        } catch (SecurityException e) {
            deliver(new AMapLocation(ERROR_NO_FIX, "no location permission"));
        }
    }

    /** Stops updates and drops results not yet delivered. */
    public void stopLocation() {
        manager.removeUpdates(updates);
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** Uses Geocoder's listener API (API 33+; the build runs on SDK 35). */
    private void report(Location location) {
        final AMapLocation result = new AMapLocation(location);
        // Without a Geocoder backend, or with needAddress off, the fix is delivered with every
        // address part empty; the AMap SDK fills them from its own service.
        if (!option.needAddress || !Geocoder.isPresent()) {
            deliver(result);
            return;
        }
        getGeocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1,
                new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        if (!addresses.isEmpty()) {
                            result.setAddress(addresses.get(0));
                        }
                        deliver(result);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        deliver(result);
                    }
                });
    }

    private void deliver(final AMapLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
