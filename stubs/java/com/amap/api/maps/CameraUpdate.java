// Stand-in for com.amap.api.maps.CameraUpdate of the AMap 3D map SDK: a change of the camera's
// centre and/or zoom, or a fit to bounds, applied by AMap.moveCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * Bounds centre the camera on them and, once the view has a size, take the largest zoom at
     * which they fit inside the padding (Web Mercator, 256 px tiles). Zoom stays within 3..20.
     */
    CameraPosition apply(CameraPosition from, int width, int height) {
        LatLng newTarget = target != null ? target : from.target;
        float newZoom = Float.isNaN(zoom) ? from.zoom : zoom;
        if (bounds != null) {
            LatLng sw = bounds.southwest;
            LatLng ne = bounds.northeast;
            newTarget = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            if (width > 2 * padding && height > 2 * padding) {
                double dx = (ne.longitude - sw.longitude) / 360;
                double dy = mercatorY(sw.latitude) - mercatorY(ne.latitude);
                double scale = Math.min((width - 2 * padding) / (dx * 256), (height - 2 * padding) / (dy * 256));
                newZoom = (float) (Math.log(scale) / Math.log(2));
            }
        }
        return new CameraPosition(newTarget, Math.max(3f, Math.min(20f, newZoom)));
    }

    /** 0 at the top of the world map, 1 at the bottom. */
    private static double mercatorY(double latitude) {
        double phi = Math.toRadians(latitude);
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / (2 * Math.PI);
    }
}
