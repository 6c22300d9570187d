/*
 * Shows three checkboxes for notify, ring and shake for one warning type, which it reads from the
 * launching intent. On creation it queries the current switches and checks each box whose value is
 * SWITCH_ON. A click on any box sends all three current states back. Both calls go through
 * DeviceHttpHelper.requestNotifySet, whose first argument selects query (1) or change (0).
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.OnClick;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.NotifySet;
import cn.talbevan.dmlocator.model.network.DeviceHttpHelper;
import cn.talbevan.utils.StringUtils;

public class WarningSwitchActivity extends BaseActivity {

	public static final String EXTRA_TYPE = "ExtraType";
	public static final String EXTRA_TITLE = "ExtraTitle";

	/**
	 * These are the wire values of a switch. updateSwitchState treats any value other than 2 as
	 * off.
	 */
	private static final int SWITCH_OFF = 1;
	private static final int SWITCH_ON = 2;

	@BindView(R.id.cbNotify)
	protected CheckBox cbNotify;

	@BindView(R.id.cbRing)
	protected CheckBox cbRing;

	@BindView(R.id.cbShake)
	protected CheckBox cbShake;

	private String mStrTitle;
	private int mMsgType = 1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableNavBar = true;
		setContentView(R.layout.activity_warning_switch);

		// 类型和标题
		Intent intent = getIntent();
		// Falls back to type 1 when the extra is missing.
		mMsgType = intent.getIntExtra(EXTRA_TYPE, 1);
		mStrTitle = intent.getStringExtra(EXTRA_TITLE);

		// Without a usable title, the generic warning-settings heading is shown.
		if (!StringUtils.isEmpty(mStrTitle)) {
			topNavBarView.navTitleView.setText(mStrTitle);
		} else {
			topNavBarView.navTitleView.setText("告警设置");
		}

		requestNotifySet();
	}

	/**
	 * 请求告警设置的开关
	 */
	private void requestNotifySet() {
		// The query passes -1 for the ring, shake and notify slots because it sets no switch. The
		// callback applies the result only when no error message came back; on error the boxes
		// keep their layout state.
		DeviceHttpHelper.NotifySetListener listener = new DeviceHttpHelper.NotifySetListener() {
			@Override
			public void onResult(NotifySet notifySet, String errorMsg) {
				if (StringUtils.isEmpty(errorMsg)) {
					Log.i("DevTag", notifySet.toString());
					updateSwitchState(notifySet);
				}
			}
		};

		// 1 表示查询开关状态
		DeviceHttpHelper.requestNotifySet(1, mMsgType, -1, -1, -1, listener);
	}

	/**
	 * 更新开关的状态
	 *
	 * @param notifySet 开关数据
	 */
	private void updateSwitchState(NotifySet notifySet) {
		if (notifySet == null || notifySet.items == null) {
			return;
		}

		// Example: notify 2, ring 1, shake 2 leaves cbNotify and cbShake checked and cbRing
		// unchecked.
		cbNotify.setChecked(notifySet.items.notify == SWITCH_ON);
		cbRing.setChecked(notifySet.items.ring == SWITCH_ON);
		cbShake.setChecked(notifySet.items.shake == SWITCH_ON);
	}

	/**
	 * 修改告警设置的开关
	 */
	@OnClick({R.id.cbNotify, R.id.cbRing, R.id.cbShake})
	protected void updateNotifySet() {
		// 通知
		int newSwitchValueNotify = cbNotify.isChecked() ? SWITCH_ON : SWITCH_OFF;
		// 铃声
		int newSwitchValueRing = cbRing.isChecked() ? SWITCH_ON : SWITCH_OFF;
		// 震动
		int newSwitchValueShake = cbShake.isChecked() ? SWITCH_ON : SWITCH_OFF;

		// A CheckBox toggles itself before its click listener runs, so the values read above are
		// the new states. All three are sent even if only one changed. After the type they go in
		// ring, shake, notify order, unlike the order they were read.
		DeviceHttpHelper.NotifySetListener listener = new DeviceHttpHelper.NotifySetListener() {
			@Override
			public void onResult(NotifySet notifySet, String errorMsg) {
				if (StringUtils.isEmpty(errorMsg)) {
					Log.i("DevTag", "change notify set success");
				} else {
					Log.i("DevTag", "change notify set fail");
				}
			}
		};

		// 0 表示修改开关状态
		DeviceHttpHelper.requestNotifySet(0, mMsgType, newSwitchValueRing, newSwitchValueShake, newSwitchValueNotify, listener);
	}
}
