// Stand-in for com.amap.api.maps.LocationSource of the AMap 3D map SDK: the app's feed of fixes for
// the map's my-location layer (see AMap.setLocationSource / setMyLocationEnabled).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
