// Stand-in for com.amap.api.maps.model.PolylineOptions of the AMap 3D map SDK. The points are kept;
// texture, width, dash and geodesic only affect drawing.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions setDottedLine(boolean dotted) {
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }
}
