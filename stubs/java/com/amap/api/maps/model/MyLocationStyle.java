// Stand-in for com.amap.api.maps.model.MyLocationStyle of the AMap 3D map SDK. It only styles the
// drawing of the my-location dot, so it keeps nothing.
package com.amap.api.maps.model;

public class MyLocationStyle {
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }
}
