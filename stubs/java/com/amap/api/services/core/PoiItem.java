// Stand-in for com.amap.api.services.core.PoiItem of the AMap search SDK: one place found by
// PoiSearch.
package com.amap.api.services.core;

public class PoiItem {
    private final LatLonPoint latLonPoint;

    public PoiItem(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
