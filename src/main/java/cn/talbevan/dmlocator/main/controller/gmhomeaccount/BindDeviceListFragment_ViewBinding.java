/*
 * ButterKnife binding for the fragment: it finds the required ListView in the inflated layout, and
 * unbind clears the field once the base binding has been released.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseFragment_ViewBinding;

public class BindDeviceListFragment_ViewBinding<T extends BindDeviceListFragment> extends BaseFragment_ViewBinding<T> {

  @UiThread
  public BindDeviceListFragment_ViewBinding(T target, View source) {
    super(target, source);

    // findRequiredViewAsType throws if lvBindDevice is missing or is not a ListView.
    target.lvDevice = Utils.findRequiredViewAsType(source, R.id.lvBindDevice, "field 'lvDevice'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.lvDevice = null;

  }
}
