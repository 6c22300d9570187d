/*
 * ButterKnife binding for the activity: it looks up the ViewPager and the add-device view, and
 * routes that view's clicks to clickAddDevice. unbind releases the base binding, then clears the
 * pager field and the click listener.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity_ViewBinding;

public class DeviceManageActivity_ViewBinding<T extends DeviceManageActivity> extends BaseActivity_ViewBinding<T> {
    /**
     * Kept as a field so unbind can detach the listener from the same view.
     */
    private View llAddDeviceView;
  @UiThread
  public DeviceManageActivity_ViewBinding(final T target, View source) {
    super(target, source);

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    llAddDeviceView = Utils.findRequiredView(source, R.id.llAddDevice, "method 'clickAddDevice'");

    // ButterKnife's debouncing listener drops clicks that follow too closely after one it has just
    // handled, so a quick double tap opens the bind screen once.
    llAddDeviceView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
            target.clickAddDevice();
        }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.viewPager = null;
    // Removing the listener releases its reference to the target activity.
    llAddDeviceView.setOnClickListener(null);
    llAddDeviceView = null;


  }
}
