/*
 * Shows a menu of five warning rows under the nav bar title. A click on a row calls
 * ActivityCenter.gotoWarningSwitchActivity with that row's numeric type and its title.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.OnClick;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;

public class WarningSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableNavBar = true;
		setContentView(R.layout.activity_warning_setting);
		topNavBarView.navTitleView.setText("告警设置");
	}

	@OnClick(R.id.rlFarAway)
	protected void onClickFarAway() {
		// The numbers are passed as given: 2 here, then 6, 3, 4 and 5 for the rows below.
		ActivityCenter.gotoWarningSwitchActivity(this, 2, "远离告警");
	}

	@OnClick(R.id.rlEmergency)
	protected void onClickEmergency() {
		ActivityCenter.gotoWarningSwitchActivity(this, 6, "紧急告警");
	}

	@OnClick(R.id.rlFence)
	protected void onClickFence() {
		ActivityCenter.gotoWarningSwitchActivity(this, 3, "围栏告警");
	}

	@OnClick(R.id.rlBattery)
	protected void onClickBattery() {
		ActivityCenter.gotoWarningSwitchActivity(this, 4, "电量告警");
	}

	@OnClick(R.id.rlSignal)
	protected void onClickSignal() {
		ActivityCenter.gotoWarningSwitchActivity(this, 5, "信号告警");
	}
}
