/*
 * Binds the views of a BluetoothMainFragment's layout into the fragment's fields and routes clicks
 * on the two mode checkboxes to the fragment's handlers, and unbind reverses both. The base
 * binding runs first. Then each view is looked up by id in the source view, cast to its field's
 * type and stored on the target. The two checkbox views are also kept in this object's own fields,
 * because unbind needs them to detach the listeners after the target's fields are cleared.
 */
package cn.talbevan.dmlocator.main.controller.bluetooth;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseFragment_ViewBinding;
import cn.talbevan.utils.view.CircleTextImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.maps.MapView;

public class BluetoothMainFragment_ViewBinding<T extends BluetoothMainFragment> extends
        BaseFragment_ViewBinding<T> {
    private View view2131296343;
    private View view2131296338;

    @UiThread
    public BluetoothMainFragment_ViewBinding(final T target, View source) {
        super(target, source);

        View view;
        // findRequiredView fails at once when cbTrackMode is absent, and the description string
        // names the field and method in that failure message.
        view = Utils.findRequiredView(source, R.id.cbTrackMode, "field 'cbTrackMode' and method 'clickTrackModeCheckBox'");
        target.cbTrackMode = Utils.castView(view, R.id.cbTrackMode, "field 'cbTrackMode'", CheckBox.class);
        view2131296343 = view;
        // Clicks go through ButterKnife's debouncing listener, which drops a click that arrives
        // while an earlier one is still being handled, so a fast double tap calls the handler
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickTrackModeCheckBox();
            }
        });
        view = Utils.findRequiredView(source, R.id.cbFindMode, "field 'cbFindMode' and method 'clickFindModeCheckBox'");
        target.cbFindMode = Utils.castView(view, R.id.cbFindMode, "field 'cbFindMode'", CheckBox.class);
        view2131296338 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFindModeCheckBox();
            }
        });

        // These views take no listeners, so findRequiredViewAsType does the lookup and the cast in
        // one call; note that ivDeviceImage is bound to the id ivDeviceAvatar.
        target.rlMap = Utils.findRequiredViewAsType(source, R.id.rlMap, "field 'rlMap'", RelativeLayout.class);
        target.tvRssi = Utils.findRequiredViewAsType(source, R.id.tvRssi, "field 'tvRssi'", TextView.class);
        target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
        target.rlLocator = Utils.findRequiredViewAsType(source, R.id.rlLocator, "field 'rlLocator'", RelativeLayout.class);
        target.ivDeviceImage = Utils.findRequiredViewAsType(source, R.id.ivDeviceAvatar, "field 'ivDeviceImage'", CircleTextImageView.class);
        target.rlPhone = Utils.findRequiredViewAsType(source, R.id.rlPhone, "field 'rlPhone'", RelativeLayout.class);
        target.lavPhone = Utils.findRequiredViewAsType(source, R.id.lavPhone, "field 'lavPhone'", LottieAnimationView.class);
        target.llTip = Utils.findRequiredViewAsType(source, R.id.llTip, "field 'llTip'", LinearLayout.class);
        target.ivBattery = Utils.findRequiredViewAsType(source, R.id.ivBattery, "field 'ivBattery'", ImageView.class);
        target.tvBattery = Utils.findRequiredViewAsType(source, R.id.tvBattery, "field 'tvBattery'", TextView.class);
        target.rlTextNearFar = Utils.findRequiredViewAsType(source, R.id.rlTextNearFar, "field 'rlTextNearFar'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // The target is read into a local first, so the field clears below do not depend on what
        // super.unbind() does to the inherited reference.
        T target = this.target;

        super.unbind();

        target.cbTrackMode = null;
        target.cbFindMode = null;
        target.rlMap = null;
        target.tvRssi = null;
        target.mapView = null;
        target.rlLocator = null;
        target.ivDeviceImage = null;
        target.rlPhone = null;
        target.lavPhone = null;
        target.llTip = null;
        target.ivBattery = null;
        target.tvBattery = null;
        target.rlTextNearFar = null;

        // Removing the listeners stops the checkboxes from calling into the fragment after
        // unbinding, and nulling the fields drops this object's hold on the views.
        view2131296343.setOnClickListener(null);
        view2131296343 = null;
        view2131296338.setOnClickListener(null);
        view2131296338 = null;
    }
}
