/*
 * Looks up lvVerifyDevice in the fragment's view, casts it to ListView into lvDevice, and clears
 * that field on unbind.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseFragment_ViewBinding;

public class VerifyDeviceListFragment_ViewBinding<T extends VerifyDeviceListFragment>
		extends BaseFragment_ViewBinding<T> {

	@UiThread
	public VerifyDeviceListFragment_ViewBinding(T target, View source) {
		super(target, source);

		target.lvDevice = Utils.findRequiredViewAsType(source, R.id.lvVerifyDevice, "field 'lvDevice'", ListView.class);
	}

	@Override
	public void unbind() {
		// Takes the target into a local before super.unbind() runs, then clears lvDevice through
		// it.
		T target = this.target;
		super.unbind();

		target.lvDevice = null;
	}
}
