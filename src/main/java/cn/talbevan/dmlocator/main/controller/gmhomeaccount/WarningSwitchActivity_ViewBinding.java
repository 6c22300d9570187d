/*
 * Binds the three checkboxes of WarningSwitchActivity. For each id it looks the view up once,
 * casts it into the activity's field, keeps it for unbind, and sets a debouncing listener that
 * calls updateNotifySet, so all three boxes share one handler. unbind clears the activity's
 * fields, then detaches and drops each listener.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity_ViewBinding;

public class WarningSwitchActivity_ViewBinding<T extends WarningSwitchActivity>
		extends BaseActivity_ViewBinding<T> {

	/**
	 * Kept apart from the target fields because unbind nulls those first but still needs the views
	 * to detach their listeners.
	 */
	private View cbNotifyView;
	private View cbRingView;
	private View cbShakeView;

	@UiThread
	public WarningSwitchActivity_ViewBinding(final T target, View view) {
		super(target, view);

		View notifyView = Utils.findRequiredView(view, R.id.cbNotify, "field 'cbNotify' and method 'updateNotifySet'");
		// castView fails with the field description if the view is not a CheckBox, instead of
		// assigning the wrong type.
		target.cbNotify = Utils.castView(notifyView, R.id.cbNotify, "field 'cbNotify'", CheckBox.class);
		cbNotifyView = notifyView;
		notifyView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.updateNotifySet();
			}
		});

		View ringView = Utils.findRequiredView(view, R.id.cbRing, "field 'cbRing' and method 'updateNotifySet'");
		target.cbRing = Utils.castView(ringView, R.id.cbRing, "field 'cbRing'", CheckBox.class);
		cbRingView = ringView;
		ringView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.updateNotifySet();
			}
		});

		View shakeView = Utils.findRequiredView(view, R.id.cbShake, "field 'cbShake' and method 'updateNotifySet'");
		target.cbShake = Utils.castView(shakeView, R.id.cbShake, "field 'cbShake'", CheckBox.class);
		cbShakeView = shakeView;
		shakeView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.updateNotifySet();
			}
		});
	}

	@Override
	public void unbind() {
		T target = this.target;
		super.unbind();

		target.cbNotify = null;
		target.cbRing = null;
		target.cbShake = null;

		cbNotifyView.setOnClickListener(null);
		cbNotifyView = null;

		cbRingView.setOnClickListener(null);
		cbRingView = null;

		cbShakeView.setOnClickListener(null);
		cbShakeView = null;
	}
}
