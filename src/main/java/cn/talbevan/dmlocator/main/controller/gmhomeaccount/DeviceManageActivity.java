/*
 * Hosts the device-management screen as two pages, bound devices and devices awaiting review, in a
 * ViewPager with matching tab headers. A tab click switches the page, and a page change, including
 * a swipe, restyles the tabs through setTabSelect, so headers and pages stay in step. The pager
 * adapter creates each page fragment once and keeps it in an activity field. An add-device button
 * opens the bind flow and records a behaviour event.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.model.other.UserBehavior;

public class DeviceManageActivity extends BaseActivity {

    private BindDeviceListFragment bindFragment;
    private VerifyDeviceListFragment verifyFragment;
    private DevicePageAdapter pageAdapter;

    @BindView(R.id.viewPager)
    protected ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The nav bar flag is set before the layout is inflated, and its title view is written
        // only after setContentView.
        enableNavBar = true;
        setContentView(R.layout.activity_device_manage);
        topNavBarView.navTitleView.setText("设备管理");
        initContentView();
    }

    private void initContentView() {
        initTabs();
        initViewPager();
    }

    /**
     * Tab order in ids matches pager positions: index 0 is the bound list and index 1 is the
     * review list. The labels in names follow the same order.
     */
    private void initTabs() {
        int ids[] = {
                R.id.tabBind,
                R.id.tabVerify
        };

        String names[] = {"已绑", "待审核"};

        for (int i = 0; i < ids.length; i++) {
            RelativeLayout rlType = findViewById(ids[i]);
            TextView tvName = rlType.findViewById(R.id.tvName);
            tvName.setText(names[i]);

            // Copies the loop index into a final local so each click listener keeps its own tab
            // position.
            final int index = i;

            rlType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabSelect(index);
                    viewPager.setCurrentItem(index);
                }
            });
        }

        // Highlights the first tab at start, matching the pager's default page 0.
        setTabSelect(0);
    }

    /**
     * Walks both tabs: the tab at index gets the highlight colour and a visible indicator, and the
     * other gets the muted colour and a hidden indicator, which keeps its space. For example,
     * index 1 highlights tabVerify and dims tabBind.
     */
    private void setTabSelect(int index) {
        int ids[] = {
                R.id.tabBind,
                R.id.tabVerify
        };

        for (int i = 0; i < ids.length; i++) {
            RelativeLayout rlType = findViewById(ids[i]);
            TextView tvName = rlType.findViewById(R.id.tvName);
            ImageView ivIndicator = rlType.findViewById(R.id.ivIndicator);

            if (index == i) {
                tvName.setTextColor(getResources().getColor(R.color.orange_hh));
                ivIndicator.setVisibility(View.VISIBLE);
            } else {
                tvName.setTextColor(getResources().getColor(R.color.child_color3));
                ivIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initViewPager() {
        pageAdapter = new DevicePageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);

        // Keeps the tab headers in step when the user swipes between pages instead of tapping a
        // tab.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTabSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class DevicePageAdapter extends FragmentPagerAdapter {

        FragmentManager fm;

        public DevicePageAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        /**
         * Returns the cached fragment for position 0 or 1 and builds it with a position argument
         * on first use. getCount is 2, so the final null is only reached for positions outside
         * that range.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);

            if (position == 0) {

                if (bindFragment != null){
                    return bindFragment;
                }else {
                    bindFragment = (BindDeviceListFragment) Fragment.instantiate(DeviceManageActivity .this, BindDeviceListFragment.class.getName(), bundle);
                    return bindFragment;
                }

            } else if (position == 1) {

                if (verifyFragment != null){
                    return verifyFragment;
                }else {
                    verifyFragment = (VerifyDeviceListFragment) Fragment.instantiate(DeviceManageActivity .this, VerifyDeviceListFragment.class.getName(), bundle);
                    return verifyFragment;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, one for each tab in initTabs.
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are cached in fields, so they are never destroyed here
        }
    }

    @OnClick(R.id.llAddDevice)
    protected void clickAddDevice() {
        ActivityCenter.gotoBindDeviceActivity(this);
        // Logs a fixed behaviour code each time the add-device entry is tapped.
        UserBehavior.writeBehavorior("020102");
    }


}
