// Stand-in for com.amap.api.services.geocoder.RegeocodeQuery of the AMap search SDK: the point to
// reverse-geocode. Radius and coordinate type are not used by the platform Geocoder.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
