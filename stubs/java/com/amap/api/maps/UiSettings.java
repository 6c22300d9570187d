// Stand-in for com.amap.api.maps.UiSettings of the AMap 3D map SDK. The stand-in map draws no
// controls and handles no gestures, so the settings change nothing.
package com.amap.api.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setZoomPosition(int position) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
