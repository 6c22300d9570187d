// Stand-in for com.amap.api.maps.model.Circle of the AMap 3D map SDK: a circle on the map, as
// AMap.addCircle made it.
package com.amap.api.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    /** In metres. */
    public double getRadius() {
        return radius;
    }
}
