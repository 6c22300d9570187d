/*
 * Shows a static firmware update layout under the inherited navigation bar, which is enabled
 * before setContentView and titled afterwards; the screen has no other logic.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;

public class RomUpdateActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableNavBar = true;

        setContentView(R.layout.activity_rom_update);

        topNavBarView.navTitleView.setText("固件升级");
    }
}
