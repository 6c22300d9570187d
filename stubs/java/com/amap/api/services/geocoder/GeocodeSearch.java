// Stand-in for com.amap.api.services.geocoder.GeocodeSearch of the AMap search SDK. It
// reverse-geocodes through the platform Geocoder (getGeocoder) and reports on the main looper:
// code 1000 with the address, or null and another code when the Geocoder fails.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public static final String AMAP = "autonavi";
    static final int SUCCESS = 1000;
    static final int ERROR = 1900;
    private static Geocoder geocoder;
    private static Context geocoderContext;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The one Geocoder that serves every GeocodeSearch and PoiSearch of this application (tests set
     * its results with ShadowGeocoder).
     */
    public static Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Uses Geocoder's listener API (API 33+; the build runs on SDK 35). */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        if (!Geocoder.isPresent()) {
            deliver(null, ERROR);
            return;
        }
        LatLonPoint point = query.getPoint();
        getGeocoder(context).getFromLocation(point.getLatitude(), point.getLongitude(), 1,
                new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        String text = addresses.isEmpty() ? "" : format(addresses.get(0));
                        deliver(new RegeocodeResult(query, new RegeocodeAddress(text)), SUCCESS);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        deliver(null, ERROR);
                    }
                });
    }

    /**
     * Province, city (left out when it repeats the province, as for Beijing), district, street and
     * number; the first address line when the Address has none of them.
     */
    private static String format(Address a) {
        StringBuilder text = new StringBuilder();
        String[] parts = {a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare(),
                a.getSubThoroughfare()};
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null && !(i == 1 && parts[i].equals(parts[0]))) {
                text.append(parts[i]);
            }
        }
        if (text.length() == 0 && a.getMaxAddressLineIndex() >= 0) {
            return a.getAddressLine(0);
        }
        return text.toString();
    }

    private void deliver(final RegeocodeResult result, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, code);
                }
            }
        });
    }
}
