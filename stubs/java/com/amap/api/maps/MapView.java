// Stand-in for com.amap.api.maps.MapView of the AMap 3D map SDK (a native OpenGL renderer that
// can't run here). A plain View that draws nothing and owns an AMap, which keeps what the app adds.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
    private final AMap map = new AMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty in this stub, so a missing call goes unnoticed in tests; the SDK's MapView needs
     * onCreate before its map works.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Turns the my-location layer off, which deactivates the LocationSource. */
    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    /** Every touch on the view goes to the map's OnMapTouchListener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touch(event);
        return true;
    }
}
