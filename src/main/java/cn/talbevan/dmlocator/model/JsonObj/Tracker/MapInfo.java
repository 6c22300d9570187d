/*
 * Plain holder, not JSON-mapped, that pairs an int type with an AMap Marker.
 */
package cn.talbevan.dmlocator.model.JsonObj.Tracker;

import com.amap.api.maps.model.Marker;

public class MapInfo {

    public int type;
    public Marker marker;

}
