// Stand-in for com.amap.api.services.poisearch.PoiSearch of the AMap search SDK. It looks the
// keyword up by name through the platform Geocoder (GeocodeSearch.getGeocoder; category, city and
// city limit are not used) and reports the query's page on the main looper: code 1000, or null and
// another code when the Geocoder fails.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** From 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        /**
         * Ignored here, while in AMap true keeps the results inside the query's city.
         */
        public void setCityLimit(boolean cityLimit) {
        }
    }

    private final Context context;
    private final Query query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Uses Geocoder's listener API (API 33+; the build runs on SDK 35). */
    public void searchPOIAsyn() {
        if (!Geocoder.isPresent()) {
            deliver(null, 1900);
            return;
        }
        final int first = query.pageNum * query.pageSize;
        GeocodeSearch.getGeocoder(context).getFromLocationName(query.keyword, first + query.pageSize,
                new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        ArrayList<PoiItem> pois = new ArrayList<>();
                        for (int i = first; i < addresses.size(); i++) {
                            Address a = addresses.get(i);
                            if (a.hasLatitude() && a.hasLongitude()) {
                                pois.add(new PoiItem(new LatLonPoint(a.getLatitude(), a.getLongitude())));
                            }
                        }
                        deliver(new PoiResult(query, pois), 1000);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        deliver(null, 1900);
                    }
                });
    }

    private void deliver(final PoiResult result, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, code);
                }
            }
        });
    }
}
