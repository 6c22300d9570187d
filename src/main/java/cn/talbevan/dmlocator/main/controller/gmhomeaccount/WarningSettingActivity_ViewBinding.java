/*
 * Connects the five warning rows of WarningSettingActivity to its click methods. The constructor
 * looks up each row by id, keeps it in a field, and sets a debouncing listener that calls the
 * matching handler. unbind removes each listener and drops the view reference, so every row needs
 * a field, a lookup and a release here.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity_ViewBinding;

public class WarningSettingActivity_ViewBinding<T extends WarningSettingActivity>
		extends BaseActivity_ViewBinding<T> {

	/**
	 * These are held only so unbind can detach the listeners; the activity itself gets no
	 * reference to them.
	 */
	private View farAwayView;
	private View emergencyView;
	private View fenceView;
	private View batteryView;
	private View signalView;

	@UiThread
	public WarningSettingActivity_ViewBinding(final T target, View view) {
		super(target, view);

		// findRequiredView fails, naming the quoted method, if the layout lacks the id. The layout
		// must therefore contain all five rows.
		farAwayView = Utils.findRequiredView(view, R.id.rlFarAway, "method 'onClickFarAway'");
		// DebouncingOnClickListener drops clicks that come in quick succession, so a double tap
		// does not start the next screen twice.
		farAwayView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClickFarAway();
			}
		});

		emergencyView = Utils.findRequiredView(view, R.id.rlEmergency, "method 'onClickEmergency'");
		emergencyView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClickEmergency();
			}
		});

		fenceView = Utils.findRequiredView(view, R.id.rlFence, "method 'onClickFence'");
		fenceView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClickFence();
			}
		});

		batteryView = Utils.findRequiredView(view, R.id.rlBattery, "method 'onClickBattery'");
		batteryView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClickBattery();
			}
		});

		signalView = Utils.findRequiredView(view, R.id.rlSignal, "method 'onClickSignal'");
		signalView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClickSignal();
			}
		});
	}

	@Override
	public void unbind() {
		// Detaches listeners after super.unbind(). Each field is dereferenced without a null
		// check, so unbind must run only once.
		super.unbind();

		farAwayView.setOnClickListener(null);
		farAwayView = null;

		emergencyView.setOnClickListener(null);
		emergencyView = null;

		fenceView.setOnClickListener(null);
		fenceView = null;

		batteryView.setOnClickListener(null);
		batteryView = null;

		signalView.setOnClickListener(null);
		signalView = null;
	}
}
