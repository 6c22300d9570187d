// Stand-in for com.amap.api.maps.model.Polyline of the AMap 3D map SDK: a line on the map, as
// AMap.addPolyline made it.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
