// Stand-in for com.amap.api.maps.model.BitmapDescriptorFactory of the AMap 3D map SDK.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0);
    }

    public static BitmapDescriptor fromAsset(String assetName) {
        return new BitmapDescriptor(0);
    }

    /**
     * The hue is dropped here; the SDK tints the default pin with it.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0);
    }
}
