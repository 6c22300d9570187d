// Stand-in for com.amap.api.maps.model.BitmapDescriptor of the AMap 3D map SDK: an icon for the
// renderer. The stand-in map draws nothing, so it holds nothing.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
