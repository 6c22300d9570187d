// Stand-in for com.amap.api.maps.model.BitmapDescriptor of the AMap 3D map SDK: an icon for the
// renderer. The stand-in map draws nothing, so it only keeps the drawable resource it was made
// from (getResourceId, 0 for other sources) for tests to tell icons apart.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResourceId() {
        return resId;
    }
}
