/*
 * Binds a fence list row's views into the fields of a FenceVC holder and clears them again on
 * unbind. The constructor looks up each view by id in the row and casts it, and fails at once if
 * one is absent. The map, address and checkbox fields use the ids map, fencAdd and fencCB, whose
 * spellings differ from the field names.
 */
package cn.talbevan.dmlocator.main.controller.gmfence;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;

import com.amap.api.maps.MapView;

public class FenceAdapter$FenceVC_ViewBinding<T extends FenceAdapter.FenceVC> implements Unbinder {
    protected T target;

    @UiThread
    public FenceAdapter$FenceVC_ViewBinding(T target, View source) {
        this.target = target;

        target.fencely = Utils.findRequiredViewAsType(source, R.id.fencely, "field 'fencely'", RelativeLayout.class);
        target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
        target.fenceName = Utils.findRequiredViewAsType(source, R.id.fenceName, "field 'fenceName'", TextView.class);
        target.fenceAdd = Utils.findRequiredViewAsType(source, R.id.fencAdd, "field 'fenceAdd'", TextView.class);
        target.fenceCB = Utils.findRequiredViewAsType(source, R.id.fencCB, "field 'fenceCB'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // unbind nulls target at its end, so a second call throws here instead of clearing the
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.fencely = null;
        target.mapView = null;
        target.fenceName = null;
        target.fenceAdd = null;
        target.fenceCB = null;

        this.target = null;
    }
}
