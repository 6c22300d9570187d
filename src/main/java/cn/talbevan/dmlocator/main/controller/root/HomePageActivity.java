/*
 * Runs the main screen: a non-swipeable four-page pager (location, trace, page 2, account) with
 * matching tabs, a splash layer drawn into rootDialogFl, and an intro fragment in rootMastView on
 * first install. enterHomePage sends users whose loginType is 0 or 1 to forced login, and those
 * without a phone to forced verification. When logged in, each onResume fetches unread counts and
 * the device list. Results travel as "UPDATE_MSG" and "UPDATE_DEVICELIST" through
 * NotificationCenter to onReceivedNotification, which picks the selected device and pushes it to
 * the fragments. The selection is shared through DataCenter and the device id saved in SPF; the
 * device popup's resultListener updates the same two places.
 */
package cn.talbevan.dmlocator.main.controller.root;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.base.controller.BaseApplication;
import cn.talbevan.dmlocator.base.controller.BaseFragment;
import cn.talbevan.dmlocator.base.view.BaseViewPager;
import cn.talbevan.dmlocator.base.view.RatioRelativeLayout;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.main.controller.bluetooth.BluetoothMainFragment;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.HomeAccountFragment;
import cn.talbevan.dmlocator.main.controller.gmlocation.GmHomeLocationFragment;
import cn.talbevan.dmlocator.main.controller.gmtrace.GmHomeTraceFragment;
import cn.talbevan.dmlocator.main.controller.root.view.MainTab;
import cn.talbevan.dmlocator.main.dialog.AskDialog;
import cn.talbevan.dmlocator.main.dialog.DevicePopwindow;
import cn.talbevan.dmlocator.main.dialog.DialogHelper;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.DeviceListInfo;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.DeviceListItem;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.MessageType;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.MsgTypeItem;
import cn.talbevan.dmlocator.model.JsonObj.User.UserInfo;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.glide.GlideHelper;
import cn.talbevan.dmlocator.model.handle.BaseHandler;
import cn.talbevan.dmlocator.model.handle.BaseHandlerCallback;
import cn.talbevan.dmlocator.model.info.BuildInfo;
import cn.talbevan.dmlocator.model.network.ContentHttpHelper;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.GMJBeanHttpResponseHandler;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.dmlocator.model.notif.CMNotification;
import cn.talbevan.dmlocator.model.notif.NotificationCenter;
import cn.talbevan.dmlocator.model.notif.NotificationObserver;
import cn.talbevan.dmlocator.model.other.ToastHelper;
import cn.talbevan.dmlocator.model.other.UserBehavior;
import cn.talbevan.eaccount.EAccount;
import cn.talbevan.utils.AudioHelper;
import cn.talbevan.utils.ScreenUtils;
import cn.talbevan.utils.StringUtils;
import cn.talbevan.utils.view.CircleTextView;
import cn.talbevan.utils.view.RecycleImageView;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives NotificationCenter notifications and handler messages, and acts as the callback target
 * of GmHomeLocationFragment for device refreshes and tip text.
 */
public class HomePageActivity extends BaseActivity implements NotificationObserver, BaseHandlerCallback, GmHomeLocationFragment.NotifyDeviceList, GmHomeLocationFragment.TIPListner {

    @BindView(R.id.home_viewPager)
    BaseViewPager mViewPager;
    @BindView(R.id.home_tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.location_guide)
    public RelativeLayout loactionGuide;
    @BindView(R.id.bluttooth_guide)
    public RelativeLayout bluetooth_guide;
    @BindView(R.id.rlRoot)
    RelativeLayout rlRoot;
    /**
     * The four page fragments are cached here by HomePageAdapter, in getItem when it creates them
     * or in instantiateItem when the fragment manager restores them; until then each is null.
     */
    public GmHomeLocationFragment gmHomeLocationFragment;
    public GmHomeTraceFragment traceFragment;
    public BluetoothMainFragment bluetoothMainFragment;
    public HomeAccountFragment homeAccountFragment;
    /**
     * Time in ms of the back press that last showed the exit toast; starting at 0 makes the first
     * press always show the toast.
     */
    public long firstClickBack;
    ArrayList<MainTab> tabsArray;
    /**
     * Set by checkHasDevice when it opens device management, so the next onResume lands on the
     * account tab.
     */
    private boolean needGotoAccount = false;
    public static final String SETTINGS_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS";

    public BaseHandler mHandler;
    ImageView adImgView;

    RecycleImageView homeLoadingView;
    CircleTextView homeLoadingText;
    public TextView tip_msg;
    /**
     * Static sum of unread messages across all message types, recomputed by each successful
     * requestData.
     */
    public static int dot_num;
    /**
     * Static switch read by the tab listeners and showTip to decide whether tip_msg is visible.
     */
    public static boolean isshowtip;
    //闪屏动画启动状态
    boolean isShowSplashLoadingView;
    boolean didEnterApp;
    //引导页启动状态
    boolean isShowIntroduceView;
    public HomeIntroduceFragment homeIntroduceFragment;
    /**
     * Set together with isShowIntroduceView but cleared by the next enterHomePage, so it only
     * makes that one call skip checkSignAction.
     */
    boolean didShowIntroduceView;
    /**
     * Static, so once the update check has run it is not repeated for a recreated activity in the
     * same process.
     */
    public static boolean showInitDialog = false;

    //设备切换后更新定位、轨迹、追踪页
    public DevicePopwindow.Result resultListener = new DevicePopwindow.Result() {

        @Override
        public void onResult(final DeviceListItem item) {
            // Dismissing and removing the popup before arrowStatus lets it see the shorter list;
            // if this was the only popup the arrows flip back to the drop-down icon.
            if (BaseFragment.viewlist.size() > 0) {
                BaseFragment.viewlist.get(0).dismiss();
                BaseFragment.viewlist.remove(0);
                arrowStatus();
            }
            // DataCenter holds the live selection while SPF keeps its id, which the
            // UPDATE_DEVICELIST handler uses to pick the same device again after a new list
            // arrives.
            DataCenter.setDeviceListItem(item);
            SPF.setDevId(item.devId);
            // gmHomeLocationFragment and traceFragment are used without null checks here, so this
            // listener relies on the pager having created pages 0 and 1.
            GlideHelper.displayCircleImageView(gmHomeLocationFragment.topFragmentNavBar.user_icons, item.devImg,
                    R.drawable.ic_default_user_icon, R.drawable.ic_default_user_icon);
            GlideHelper.displayCircleImageView(traceFragment.topFragmentNavBar.user_icons, item.devImg,
                    R.drawable.ic_default_user_icon, R.drawable.ic_default_user_icon);

            // Page 2 is created only when the pager first instantiates it, so its fragment may
            // still be null here.
            if (bluetoothMainFragment != null) {
                GlideHelper.displayCircleImageView(bluetoothMainFragment.topFragmentNavBar.user_icons, item.devImg,
                        R.drawable.ic_default_user_icon, R.drawable.ic_default_user_icon);
            }
            gmHomeLocationFragment.startTimer();
            traceFragment.requestTrace();

            if (bluetoothMainFragment != null) {
                bluetoothMainFragment.onSelectDeviceChange();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new BaseHandler(this);
        // initContentView must follow setContentView, because it looks up views of this layout and
        // builds the pager and tabs on them.
        setContentView(R.layout.activity_home);
        initContentView();

        BaseApplication.getInstance().setHomePageActivity(this);
        EAccount.initialize(this);

        // These two names are unregistered in exit together with "Key_UPDATE_SYSTEMOBJ", which
        // initContentView registers.
        NotificationCenter.register(this, "UPDATE_DEVICELIST");
        NotificationCenter.register(this, "UPDATE_MSG");

        // The splash layer is built only when the application's foregroundTime is still 0.
        if (BaseApplication.getInstance().foregroundTime == 0) {
            showSplashLoadingView();
        }
        // The intro pages show on the first install; HomeIntroduceFragment clears the flag when done.
        if (SPF.getFirstInstall()) {
            showIntroduceFragment();
        }
        // Runs even while splash or intro are on screen; hideSplashLoadingView and
        // hideIntroduceFragment call it again, so it can run several times per launch and
        // checkInitDialog relies on its static flag.
        enterHomePage();

        // The location guide shows until tapped once; the tap clears the SPF flag, so later
        // onTabClick(0) calls keep it hidden.
        if (SPF.getClickLocatonGuide()) {
            loactionGuide.setVisibility(View.VISIBLE);
        } else {
            loactionGuide.setVisibility(View.GONE);
        }
        loactionGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomePageActivity.this.loactionGuide.setVisibility(View.GONE);
                SPF.setClickLocationGuide(false);
            }
        });

        // Only dismissal is wired here; the Bluetooth guide is made visible by onTabClick(2) while
        // its SPF flag is still set.
        bluetooth_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomePageActivity.this.bluetooth_guide.setVisibility(View.GONE);
                SPF.setClickBlueToothGuide(false);
            }
        });

        openMsgSwitch();
    }

    /**
     * If the system reports notifications disabled for this app, asks through a dialog; confirming
     * opens the app's details page in system settings, cancelling only shows a toast.
     */
    public void openMsgSwitch() {
        NotificationManagerCompat notification = NotificationManagerCompat.from(this);
        boolean isOpened = notification.areNotificationsEnabled();
        if (!isOpened) {
            DialogHelper.buildAsk(this, "需要打开消息通知设置才能正常接收消息",
                    "取消", "确认", new AskDialog.AskAction() {
                        @Override
                        public void cancel() {
                            ToastHelper.show("取消");
                        }

                        @Override
                        public void confirm() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
                                // Uri.fromParts builds a "package:" URI with this app's package
                                // name and no fragment, which the application details settings
                                // screen uses to pick the app.
                                Intent localIntent = new Intent();
                                localIntent.setAction(SETTINGS_ACTION);
                                localIntent.setData(Uri.fromParts("package", getApplicationContext()
                                        .getPackageName(), null));
                                startActivity(localIntent);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Intent localIntent = new Intent();
                                localIntent.setAction(SETTINGS_ACTION);
                                localIntent.setData(Uri.fromParts("package", getApplicationContext()
                                        .getPackageName(), null));
                                startActivity(localIntent);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Bound to the splash container and also called by the skip button. Clearing the flag before
     * the 200 ms fade makes taps during the fade return early, so hideSplashLoadingView runs only
     * once per shown splash.
     */
    @OnClick(R.id.rlSplashDialogContainer)
    public void onClickSplashLoadingView(View view) {
        if (!isShowSplashLoadingView) return;
        Log.d("xxx","onClickSplashLoadingView:"+view);
        isShowSplashLoadingView = false;
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The finished animation is cleared from rootDialogFl before its views are removed
                // and it is hidden.
                rootDialogFl.setAnimation(null);
                hideSplashLoadingView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootDialogFl.startAnimation(animation);
    }

    /**
     * 显示闪屏加载层
     */
    private void showSplashLoadingView() {
        // The flag keeps a second call from adding another set of views to rootDialogFl.
        if (isShowSplashLoadingView) return;
        isShowSplashLoadingView = true;

        rootDialogFl.setVisibility(View.VISIBLE);

        // Full-width container pinned to the bottom with a 100 dp height, holding the loading
        // image drawn with centre crop.
        RatioRelativeLayout ratioLayout = new RatioRelativeLayout(rootDialogFl.getContext());
        ratioLayout.setFixedRatio(16f / 9);
        RelativeLayout.LayoutParams ratioLayoutLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dipToPx(100));
        ratioLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootDialogFl.addView(ratioLayout, ratioLayoutLp);

        homeLoadingView = new RecycleImageView(rootDialogFl.getContext());
        homeLoadingView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        homeLoadingView.setImageResource(R.drawable.homepage_loading);
        ratioLayout.addView(homeLoadingView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        adImgView = new ImageView(rootDialogFl.getContext());
        adImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Worked example: on a 1920 px tall screen the ad image keeps 1920 × 0.1484375 = 285 px
        // free at the bottom.
        float marginBottom = ScreenUtils.getScreenHeight(this) * 0.1484375f;//广告距离底部的高度占屏幕高度的比例
        RelativeLayout.LayoutParams img_p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        img_p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        img_p.setMargins(0, 0, 0, (int) marginBottom);
        rootDialogFl.addView(adImgView, img_p);

        homeLoadingText = new CircleTextView(rootDialogFl.getContext());
        homeLoadingText.setBorderColor(0x70000000);
        homeLoadingText.setBorderWidth(ScreenUtils.dipToPx(1));
        homeLoadingText.setFillColor(0x99FFFFFF);
        homeLoadingText.setTextSize(13);
        homeLoadingText.setTextColor(0xFF000000);
        homeLoadingText.setMaxLines(2);
        homeLoadingText.setText("跳过\n4 s");
        homeLoadingText.setGravity(Gravity.CENTER);
        homeLoadingText.setVisibility(View.INVISIBLE);
        homeLoadingText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickSplashLoadingView(homeLoadingText);
            }
        });
        // A 55 dp circle in the top-right corner; with a translucent status bar its top margin
        // adds the status bar height so the circle sits 15 dp below it.
        RelativeLayout.LayoutParams txt_p = new RelativeLayout.LayoutParams(ScreenUtils.dipToPx(55), ScreenUtils.dipToPx(55));
        txt_p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int top = (isTranslucentStatus ? ScreenUtils.getStatusbarHeight(this) : 0) + ScreenUtils.dipToPx(15);//顶部15dp
        txt_p.setMargins(0, top, ScreenUtils.dipToPx(15), 0);//右部上距离15dp
        rootDialogFl.addView(homeLoadingText, txt_p);
    }

    /**
     * Both flags go up together; didShowIntroduceView makes the enterHomePage call that follows in
     * onCreate skip checkSignAction.
     */
    private void showIntroduceFragment() {
        if (isShowIntroduceView) return;
        isShowIntroduceView = true;
        didShowIntroduceView = true;
        // The fragment goes into root_mast_view and gets a reference back to this activity,
        // through which it can call hideIntroduceFragment.
        if (homeIntroduceFragment == null) {
            rootMastView.setVisibility(View.VISIBLE);
            homeIntroduceFragment = (HomeIntroduceFragment) Fragment.instantiate(this, HomeIntroduceFragment.class.getName());
            homeIntroduceFragment.homePageActivity = this;
            android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.root_mast_view, homeIntroduceFragment);
            ft.commit();
        }
    }

    /**
     * Starts a 200 ms fade of rootMastView that ends in removeIntroduceFragment, but calls
     * enterHomePage at once without waiting for the fade; a null fragment skips the fade and still
     * enters the home page.
     */
    public void hideIntroduceFragment() {
        if (!isShowIntroduceView) return;
        isShowIntroduceView = false;
        if (homeIntroduceFragment != null) {
            Animation alphaAnim = new AlphaAnimation(1f, 0f);
            alphaAnim.setDuration(200);
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    HomePageActivity.this.removeIntroduceFragment();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            rootMastView.startAnimation(alphaAnim);
        }
        enterHomePage();
    }

    private void removeIntroduceFragment() {
        // The fade callback can arrive after the activity started finishing, when touching
        // fragments is no longer useful.
        if (isFinishing()) return;
        rootMastView.setAnimation(null);

        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(homeIntroduceFragment);
        // commitAllowingStateLoss is used because the callback may fire after the activity state
        // was saved, where a plain commit throws IllegalStateException.
        ft.commitAllowingStateLoss();
        homeIntroduceFragment = null;

        rootMastView.removeAllViews();
        rootMastView.setVisibility(View.GONE);
    }

    /**
     * Releases all sounds, hides rootDialogFl, resets its alpha after the fade and removes its
     * children so a later showSplashLoadingView builds fresh views.
     */
    private void hideSplashLoadingView() {
        AudioHelper.releasAllSound();//释放所有播放资源
        rootDialogFl.setVisibility(View.INVISIBLE);
        rootDialogFl.setAlpha(1.0f);
        rootDialogFl.removeAllViews();
        homeLoadingView = null;
        // While the intro is up, hideIntroduceFragment makes the enterHomePage call instead.
        if (!isShowIntroduceView) {
            enterHomePage();//如果引导页没有显示，进入首页
        }
    }

    /**
     * 进入首页：检查初始化弹窗，未登录时跳转登录，未验证手机号时跳转验证
     */
    private void enterHomePage() {
        // Order: update check first, then the optional sign check, then the login and phone checks
        // that may open another screen.
        didEnterApp = true;
        checkInitDialog();

        if (!didShowIntroduceView) {
            checkSignAction();
        }
        // Reset here so only the call right after showing the intro skips checkSignAction.
        didShowIntroduceView = false;

        UserInfo userInfos = DataCenter.getCurrentUserInfo();
        // loginType 0 or 1 counts as not logged in; any other value counts as logged in, and then
        // a phone must be present in the user info or in SPF, otherwise verification opens.
        if (userInfos.loginType == 1 || userInfos.loginType == 0) {//第一次进来判断是否需要登陆
            ActivityCenter.gotoForceLoginRegister(this);
        } else if (StringUtils.isEmpty(userInfos.phone) && StringUtils.isEmpty(SPF.getPhone())) {//强制验证手机号
            ActivityCenter.gotoForceVerification(this);
        }
    }

    /**
     * 初始化弹窗
     */
    private void checkInitDialog() {
        // The static flag is set only after a check actually ran, so repeated enterHomePage calls
        // and notifications do not raise the dialog twice.
        if (showInitDialog) return;
        if (BuildInfo.isBaiduChannel()) {
            // On the Baidu channel the SDK runs the whole update check with its own UI; the
            // completion callback does nothing here.
            BDAutoUpdateSDK.asUpdateAction(this, new UICheckUpdateCallback() {
                @Override
                public void onCheckComplete() {
                }
            });
        } else {
            boolean hasNewVersion = DataCenter.getSystemObj().hasNewVersion();
            if (!hasNewVersion) return;
            DialogHelper.buildVersionUpdate(this);
        }
        // Set once the check ran or the dialog showed. Without a new version it stays false, so a
        // version reported later in the same process still gets the dialog.
        showInitDialog = true;
    }

    //切换主页
    public void swtichMainTabTo(int currentIndex) {
        // Switches without animation and without the device check, highlight update or guide
        // handling done by onTabClick.
        mViewPager.setCurrentItem(currentIndex, false);
    }

    /**
     * 主页面布局
     */
    public void initContentView() {
        tip_msg = findViewById(R.id.tip_msg);
        HomePageAdapter adapter = new HomePageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // Swiping is turned off, so pages change only through tab clicks, swtichMainTabTo and
        // onResume.
        mViewPager.setScrollble(false);
        // setupWithViewPager creates one tab per adapter page, which is why getTabAt(0) to
        // getTabAt(3) below exist.
        mTabLayout.setupWithViewPager(mViewPager);

        tabsArray = new ArrayList<>();
        MainTab mainTab1 = new MainTab(mTabLayout.getTabAt(0), "位置", R.drawable.tab1, R.drawable.tab1_sel,
                R.color.child_color4, R.color.main_orange);
        // Only tab 0 starts highlighted, matching the pager's initial page; later setTabSelect
        // keeps exactly one highlighted.
        mainTab1.setHighLight(true);
        mainTab1.setOnClickListener(new MainTab.OnTabClickListener() {
            @Override
            public void onClick() {
                if (isshowtip) {
                    tip_msg.setVisibility(View.VISIBLE);
                } else {
                    tip_msg.setVisibility(View.GONE);
                }
                // Each listener routes through onTabClick, which may refuse pages 0 to 2 when no
                // device is bound.
                onTabClick(0);
                UserBehavior.writeBehavorior("0300");
                //首页点击后让附近设备 倒三角 恢复到原本状态
                arrowStatus();
            }
        });
        tabsArray.add(mainTab1);

        MainTab mainTab2 = new MainTab(mTabLayout.getTabAt(1), "轨迹", R.drawable.tab2,
                R.drawable.tab2_sel, R.color.child_color4, R.color.main_orange);
        mainTab2.setHighLight(false);
        mainTab2.setOnClickListener(new MainTab.OnTabClickListener() {
            @Override
            public void onClick() {
                if (isshowtip) {
                    tip_msg.setVisibility(View.VISIBLE);
                } else {
                    tip_msg.setVisibility(View.GONE);
                }
                onTabClick(1);
                traceFragment.requestTrace();
                UserBehavior.writeBehavorior("0400");
                arrowStatus();
            }
        });
        tabsArray.add(mainTab2);

        MainTab mainTab3 = new MainTab(mTabLayout.getTabAt(2), "追踪", R.drawable.tab3,
                R.drawable.tab3_sel, R.color.child_color4, R.color.main_orange);
        mainTab3.setHighLight(false);
        mainTab3.setOnClickListener(new MainTab.OnTabClickListener() {
            @Override
            public void onClick() {
                onTabClick(2);
                UserBehavior.writeBehavorior("0500");
                arrowStatus();
                if (isshowtip) {
                    tip_msg.setVisibility(View.VISIBLE);
                } else {
                    tip_msg.setVisibility(View.GONE);
                }
            }
        });
        tabsArray.add(mainTab3);

        MainTab mainTab4 = new MainTab(mTabLayout.getTabAt(3), "我的", R.drawable.tab4,
                R.drawable.tab4_sel, R.color.child_color4, R.color.main_orange);
        mainTab4.setHighLight(false);
        mainTab4.setOnClickListener(new MainTab.OnTabClickListener() {
            @Override
            public void onClick() {
                // The account tab always hides the tip, whatever isshowtip holds.
                tip_msg.setVisibility(View.GONE);
                onTabClick(3);
                UserBehavior.writeBehavorior("0600");
            }
        });
        tabsArray.add(mainTab4);

        // Tab 3's red dot follows the system object's new-version flag; onReceivedNotification
        // repeats this whenever "Key_UPDATE_SYSTEMOBJ" is posted.
        boolean hasNewVersion = DataCenter.getSystemObj().hasNewVersion();
        if (hasNewVersion) {
            tabsArray.get(3).showRedDot(true);
        } else {
            tabsArray.get(3).showRedDot(false);
        }
        NotificationCenter.register(this, "Key_UPDATE_SYSTEMOBJ");
    }

    /**
     * Pages 0, 1 and 2 need a bound device; if checkHasDevice fails, neither the highlight nor the
     * page changes.
     */
    private void onTabClick(int index) {
        if (index == 0 || index == 1 || index == 2) {
            if (!checkHasDevice()) {
                return;
            }
        }
        setTabSelect(index);
        mViewPager.setCurrentItem(index);
        // Leaving the trace page closes its popup window so it does not stay over another page.
        if (index != 1 && traceFragment != null) {
            traceFragment.closePopWin();
        }

        // Opening the account tab dismisses the first popup in the shared list, since the device
        // pages' popups do not belong there.
        if (index == 3) {
            if (BaseFragment.viewlist.size() > 0) {
                BaseFragment.viewlist.get(0).dismiss();
                BaseFragment.viewlist.remove(0);
            }
        }
        if (index == 0) {
            if (SPF.getClickLocatonGuide()) {
                loactionGuide.setVisibility(View.VISIBLE);
            } else {
                loactionGuide.setVisibility(View.GONE);
            }
        }

        //切换到蓝牙时刷新设备列表和消息提示
        if (index == 2) {
            if (SPF.getClickBlueToothGuide()) {
                bluetooth_guide.setVisibility(View.VISIBLE);
            } else {
                bluetooth_guide.setVisibility(View.GONE);
            }
            // Reposting both names reruns device selection and red-dot refresh from the data
            // already in DataCenter, without a new request.
            NotificationCenter.notifyObserver("UPDATE_DEVICELIST");
            NotificationCenter.notifyObserver("UPDATE_MSG");
        }
    }

    /**
     * Highlights the tab at index and clears the rest; an index outside 0 to 3 clears them all.
     */
    private void setTabSelect(int index) {
        for (int i = 0; i < tabsArray.size(); i++) {
            if (i == index) {
                tabsArray.get(i).setHighLight(true);
            } else {
                tabsArray.get(i).setHighLight(false);
            }
        }
    }

    /**
     * Back must be pressed twice within 2000 ms to exit. Example: a press at 10000 ms shows the
     * toast and records 10000; a press at 11500 (gap 1500) exits, while one at 12500 (gap 2500)
     * shows the toast again and records 12500.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long timeBackDown = System.currentTimeMillis();
                if ((timeBackDown - firstClickBack) > 2000) {
                    Toast.makeText(this, "再按一次返回键，退出程序", Toast.LENGTH_SHORT).show();
                    firstClickBack = timeBackDown;
                } else {
                    exit();
                }
                // Returning true consumes the key, so the default back handling never finishes the
                // activity on its own.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters the three notification names, uploads the collected behaviour records and
     * finishes the activity.
     */
    public void exit() {
        NotificationCenter.unregister(this, "UPDATE_DEVICELIST");
        NotificationCenter.unregister(this, "UPDATE_MSG");
        NotificationCenter.unregister(this, "Key_UPDATE_SYSTEMOBJ");
        UserBehavior.upload();
        finish();
    }

    @Override
    public void onReceivedNotification(CMNotification notification) {
        if (notification.name.equals("Key_UPDATE_SYSTEMOBJ")) {
            if (homeAccountFragment != null) {
                homeAccountFragment.refreshRedDot();
            }

            boolean hasNewVersion = DataCenter.getSystemObj().hasNewVersion();
            if (hasNewVersion) {
                tabsArray.get(3).showRedDot(true);
            } else {
                tabsArray.get(3).showRedDot(false);
            }
            // Attempted only with a new version and unless both splash and intro are showing; with
            // splash up and intro down the condition is true. checkInitDialog's static flag still
            // stops repeats.
            if (hasNewVersion && (!isShowSplashLoadingView || !isShowIntroduceView)) {
                checkInitDialog();
            }
        } else if (notification.name.equals("UPDATE_DEVICELIST")) {
            // Any device list arrival removes the splash layer, even before the user taps it, and
            // enters the home page when no intro is showing.
            isShowSplashLoadingView = false;
            hideSplashLoadingView();
            List<DeviceListItem> devlist = DataCenter.getDevList();
            if (devlist != null && devlist.size() > 0) {
                // With no saved id the first device is chosen; otherwise the saved id is searched.
                // Example: saved "B" in [A, B, C] picks B, an unknown saved id falls back to A,
                // and if several items share the id the last one wins.
                if ("".equals(SPF.getDevId())) {
                    DataCenter.setDeviceListItem(devlist.get(0));
                } else {
                    int matchCount = 0;
                    for (int i = 0; i < devlist.size(); i++) {
                        String devid = devlist.get(i).devId;
                        if (devid.equals(SPF.getDevId())) {
                            DataCenter.setDeviceListItem(devlist.get(i));
                            matchCount++;
                        }
                    }
                    if (matchCount == 0) {
                        DataCenter.setDeviceListItem(devlist.get(0));
                    }
                }

                DeviceListItem item = DataCenter.getDeviceListItem();
                // Saving the chosen id keeps the selection stable across later list updates and
                // restarts.
                SPF.setDevId(item.devId);
                gmHomeLocationFragment.initPop(item, devlist, resultListener);
                traceFragment.initPop(item, devlist, resultListener);
                if (bluetoothMainFragment != null) {
                    bluetoothMainFragment.initPop(item, devlist, resultListener);
                }

                gmHomeLocationFragment.startTimer();
                traceFragment.requestTrace();
            } else if (devlist != null && devlist.size() == 0) {
                DataCenter.setDeviceListItem(new DeviceListItem());
                SPF.setDevId("");
                gmHomeLocationFragment.initPop(new DeviceListItem(), devlist, resultListener);
                traceFragment.initPop(new DeviceListItem(), devlist, resultListener);
                if (bluetoothMainFragment != null) {
                    bluetoothMainFragment.initPop(new DeviceListItem(), devlist, resultListener);
                }
                gmHomeLocationFragment.startTimer();
                traceFragment.requestTrace();

                if (mViewPager != null) {
                    if (!(mViewPager.getCurrentItem() == 3)) {
                        if (!checkHasDevice()) {
                            return;
                        }
                    }
                }

            }
        } else if (notification.name.equals("UPDATE_MSG")) {
            // Refreshes every red dot; traceFragment and gmHomeLocationFragment are used without
            // null checks, so pages 0 and 1 must already exist.
            traceFragment.setRedDotStatus();
            gmHomeLocationFragment.setRedDotStatus();
            if (bluetoothMainFragment != null) {
                bluetoothMainFragment.setRedDotStatus();
            }
            if (homeAccountFragment != null) {
                homeAccountFragment.refreshRedDot();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        int what_id = msg.what;
    }

    @Override
    public void refreshDevice() {
        NotificationCenter.notifyObserver("UPDATE_DEVICELIST");
    }

    @Override
    public void showTip(String tip) {
        // Shows the given text only while isshowtip is set; otherwise the tip is hidden regardless
        // of tip.
        if (isshowtip) {
            tip_msg.setVisibility(View.VISIBLE);
            tip_msg.setText(tip);
        } else {
            tip_msg.setVisibility(View.GONE);
        }
    }


    /**
     * Returns the cached page fragments, creating each on first request with a "position" argument
     * equal to its page index.
     */
    class HomePageAdapter extends FragmentPagerAdapter {

        FragmentManager fm;

        public HomePageAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int pos) {
            Bundle bd = new Bundle();
            bd.putInt("position", pos);

            Fragment fragment = null;
            if (pos == 0) {
                if (gmHomeLocationFragment != null) {
                    fragment = gmHomeLocationFragment;
                } else {
                    gmHomeLocationFragment = (GmHomeLocationFragment) Fragment.instantiate(HomePageActivity.this, GmHomeLocationFragment.class.getName(), bd);
                    fragment = gmHomeLocationFragment;
                }
            } else if (pos == 1) {
                if (traceFragment != null) {
                    fragment = traceFragment;
                } else {
                    traceFragment = (GmHomeTraceFragment) Fragment.instantiate(HomePageActivity.this, GmHomeTraceFragment.class.getName(), bd);
                    fragment = traceFragment;
                }
            } else if (pos == 2) {
                if (bluetoothMainFragment != null) {
                    fragment = bluetoothMainFragment;
                } else {
                    bluetoothMainFragment = (BluetoothMainFragment) Fragment.instantiate(HomePageActivity.this, BluetoothMainFragment.class.getName(), bd);
                    fragment = bluetoothMainFragment;
                }
            } else if (pos == 3) {
                if (homeAccountFragment != null) {
                    fragment = homeAccountFragment;
                } else {
                    homeAccountFragment = (HomeAccountFragment) Fragment.instantiate(HomePageActivity.this, HomeAccountFragment.class.getName(), bd);
                    fragment = homeAccountFragment;
                }
            }
            return fragment;
        }

        /**
         * A recreated activity gets the fragments the manager kept without getItem, so they are
         * cached here too.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem returns the fragment the manager already holds under this
            // page's tag when there is one, and calls getItem only otherwise.
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof GmHomeLocationFragment) {
                gmHomeLocationFragment = (GmHomeLocationFragment) fragment;
            } else if (fragment instanceof GmHomeTraceFragment) {
                traceFragment = (GmHomeTraceFragment) fragment;
            } else if (fragment instanceof BluetoothMainFragment) {
                bluetoothMainFragment = (BluetoothMainFragment) fragment;
            } else if (fragment instanceof HomeAccountFragment) {
                homeAccountFragment = (HomeAccountFragment) fragment;
            }
            return fragment;
        }

        /**
         * Left empty so the superclass never detaches a page's fragment once it has been added.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //页面不销毁
        }

        @Override
        public int getCount() {
            // Must equal the four tabs built in initContentView and the four cases in getItem; a
            // larger count would make getItem return null.
            return 4;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // needGotoAccount was set by checkHasDevice before it opened device management, so
        // returning from there lands on the account tab with both guides hidden.
        if (needGotoAccount == true && null != mViewPager) {
            setTabSelect(3);
            mViewPager.setCurrentItem(3);
            //切换到"我的"页面时隐藏引导
            loactionGuide.setVisibility(View.GONE);
            bluetooth_guide.setVisibility(View.GONE);
            needGotoAccount = false;
        }

        // Users treated as not logged in skip the requests; everyone else fetches unread counts
        // and the device list on every resume.
        UserInfo userInfos = DataCenter.getCurrentUserInfo();
        if (userInfos.loginType == 1 || userInfos.loginType == 0) {//第一次进来判断是否需要登陆
            return;
        } else {
            Log.i("homeResmue", "homeResume");

            requestData();
            requestDeviceList();
            boolean needShowSign = checkSignAction();
            if (needShowSign) return;
        }
    }


    /**
     * On resultCode 0, resets dot_num and sums msgNum over all types, e.g. "2", "0" and "5" give
     * 7, then posts "UPDATE_MSG" and also refreshes created fragments' red dots directly. A null
     * response or other code leaves dot_num unchanged.
     */
    public void requestData() {
        ContentHttpHelper.requestGet(URLCenter.getMsgType(), null, new GMJBeanHttpResponseHandler<MessageType>(MessageType.class) {

            @Override
            public void onResult(GMJBeanHttpResponseHandler handler, final MessageType info, String desc) {
                if (info == null) return;

                if (info.resultCode == 0) {

                    dot_num = 0;//类型未读消息总和
                    List<MsgTypeItem> items = info.items;
                    for (int i = 0; i < items.size(); i++) {
                        dot_num += Integer.valueOf(items.get(i).msgNum);
                    }
                    //通知home
                    NotificationCenter.notifyObserver("UPDATE_MSG");
                    if (traceFragment != null) {
                        traceFragment.setRedDotStatus();
                    }
                    if (gmHomeLocationFragment != null) {
                        gmHomeLocationFragment.setRedDotStatus();
                    }
                    if (bluetoothMainFragment != null) {
                        bluetoothMainFragment.setRedDotStatus();
                    }
                }
            }
        });
    }

    /**
     * On resultCode 0 stores the list in DataCenter and posts "UPDATE_DEVICELIST"; on a null
     * response or other code the previous list stays in place.
     */
    public void requestDeviceList() {
        HttpUnit unit = new HttpUnit();
        unit.put("source", 1);
        unit.put("opSource", 1);
        ContentHttpHelper.requestGet(URLCenter.getDeviceList(), unit,
                new GMJBeanHttpResponseHandler<DeviceListInfo>(DeviceListInfo.class) {
                    @Override
                    public void onResult(GMJBeanHttpResponseHandler handler, DeviceListInfo info, String desc) {
                        if (info == null) return;
                        if (info.resultCode == 0) {
                            DataCenter.setDevList(info.items);
                            NotificationCenter.notifyObserver("UPDATE_DEVICELIST");
                        }
                    }
                });
    }

    /**
     * A null or empty device list returns false. For a logged-in user it also shows a toast, opens
     * device management and sets needGotoAccount, so the following onResume lands on the account
     * tab.
     */
    private boolean checkHasDevice() {
        List<DeviceListItem> items = DataCenter.getDevList();
        //判断是否有设备
        if (items == null || items.size() == 0) {
            UserInfo userInfos = DataCenter.getCurrentUserInfo();
            if (userInfos.loginType != 1 && userInfos.loginType != 0) {//已登录时提示绑定设备
                ToastHelper.show("您还没有绑定设备，请先绑定!");
                ActivityCenter.gotoDeviceManageActivity(this);
                needGotoAccount = true;
            }
            return false;
        }
        return true;
    }

    /**
     * Sets the drop-down icon on the created device pages' top bars when BaseFragment.viewlist is
     * empty and the pull icon otherwise, so it must be called after that list changes.
     */
    public void arrowStatus() {
        if (BaseFragment.viewlist.size() == 0) {

            if (gmHomeLocationFragment != null) {
                gmHomeLocationFragment.topFragmentNavBar.btn_un_down.setImageResource(R.drawable.t_drop_down);
            }
            if (traceFragment != null) {
                traceFragment.topFragmentNavBar.btn_un_down.setImageResource(R.drawable.t_drop_down);
            }
            if (bluetoothMainFragment != null) {
                bluetoothMainFragment.topFragmentNavBar.btn_un_down.setImageResource(R.drawable.t_drop_down);
            }
        } else {

            if (gmHomeLocationFragment != null) {
                gmHomeLocationFragment.topFragmentNavBar.btn_un_down.setImageResource(R.drawable.t_pull);
            }
            if (traceFragment != null) {
                traceFragment.topFragmentNavBar.btn_un_down.setImageResource(R.drawable.t_pull);
            }
            if (bluetoothMainFragment != null) {
                bluetoothMainFragment.topFragmentNavBar.btn_un_down.setImageResource(R.drawable.t_pull);
            }
        }
    }

    private boolean checkSignAction() {
        return false;
    }
}
