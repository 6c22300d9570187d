// Stand-in for com.amap.api.maps.AMapUtils of the AMap 3D map SDK.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {
    /** Distance in metres on the WGS84 ellipsoid, by the platform's Location.distanceBetween. */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }
}
