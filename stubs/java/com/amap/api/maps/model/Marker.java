// Stand-in for com.amap.api.maps.model.Marker of the AMap 3D map SDK: a marker on the map with its
// info window (title over snippet) shown or hidden. AMap.addMarker copies the options into it.
package com.amap.api.maps.model;

public final class Marker {
    private LatLng position;
    private String title;
    private String snippet;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;
    private boolean removed;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    /** The icon the options gave, or null. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Takes the marker off its map (AMap.getMarkers leaves it out). */
    public void remove() {
        removed = true;
        infoWindowShown = false;
    }

    public boolean isRemoved() {
        return removed;
    }
}
