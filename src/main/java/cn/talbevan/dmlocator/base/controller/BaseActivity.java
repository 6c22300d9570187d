/*
 * Base screen for the app's activities. setContentView places each subclass layout inside a shared
 * frame, which holds a status-bar spacer, a top navigation bar, a no-network bar and an overlay
 * for loading, empty and error states, and then binds those shared views with ButterKnife.
 * Lifecycle callbacks report each activity to BaseApplication and to the analytics and push
 * agents. The overlay methods switch visibility between content and overlay and set
 * enableInfoClickable, so a tap on an error overlay shows the spinner and calls onRetry, which
 * subclasses override to reload. Results from the login and bind screens go to listeners set
 * beforehand, and a granted storage permission refreshes the stored client code, IMSI code and
 * access ticket.
 */
package cn.talbevan.dmlocator.base.controller;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.view.TopInfoBar;
import cn.talbevan.dmlocator.base.view.TopNavBar;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.LoginRegisterActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.VerifictionActivity;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.info.ClientInfo;
import cn.talbevan.dmlocator.model.info.DeviceInfo;
import cn.talbevan.dmlocator.model.info.IMSI;
import cn.talbevan.dmlocator.model.network.AccessTokenHelper;
import cn.talbevan.dmlocator.model.other.LoadingDialog;
import cn.talbevan.dmlocator.model.other.ToastHelper;
import cn.talbevan.utils.NetworkUtils;
import cn.talbevan.utils.ScreenUtils;

import com.besttone.BiAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseActivity extends FragmentActivity {
    @BindView(R.id.layout_base_status_bg)
    protected View statusbgView;
    @BindView(R.id.base_info_screen)
    protected ViewGroup infoLayout;
    @BindView(R.id.emptyLoading)
    protected View loadingView;
    @BindView(R.id.error_info_img)
    protected ImageView infoImg;
    @BindView(R.id.error_info_tv)
    protected TextView infoMsg;
    @BindView(R.id.base_navbar)
    protected TopNavBar topNavBarView;
    @BindView(R.id.base_topbar)
    protected TopInfoBar topInfoBarView;
    @BindView(R.id.base_root_rl)
    public RelativeLayout rootView;
    @BindView(R.id.root_mast_view)
    public FrameLayout rootMastView;
    @BindView(R.id.root_dialog_view)
    public RelativeLayout rootDialogFl;
    @BindView(R.id.root_content_back)
    public ImageView rootContentBackBtn;

    /**
     * Gets the login screen's outcome in onActivityResult, and onDestroy clears it.
     */
    private LoginRegisterActivity.LoginAction loginActionListener;
    /**
     * Gets the bind screen's outcome. onActivityResult calls it directly on a BIND_CODE result, so
     * it must be set before that result comes back.
     */
    private VerifictionActivity.bindAction bindActionListener;

    /**
     * Container inside the base layout that holds the subclass view. It is null before
     * setContentView.
     */
    protected ViewGroup contentLayout;

    /**
     * Both flags are read in setContentView, so they must be set before it; enableInfoBar is also
     * checked on each onResume.
     */
    public boolean enableNavBar; //开启返回键
    public boolean enableInfoBar; //开启网络错误条
    /**
     * Set by setTranslucentStatus. It must already be true when setContentView runs for the status
     * spacer and fitsSystemWindows to follow it.
     */
    protected boolean isTranslucentStatus = false;
    protected boolean isReady = false;
    protected boolean isLoading = false;
    protected boolean isInitData = false;
    /**
     * True only while the overlay shows an error, so a tap there retries. The loading and empty
     * states set it false.
     */
    private boolean enableInfoClickable;
    /**
     * Holds at most one dialog: showLoadingDialog closes any earlier one first, and
     * closeLoadingDialog nulls the field.
     */
    public LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 隐藏activity 有标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before super.onCreate and before any content is set,
        // because Android accepts window features only before content is added.
        super.onCreate(savedInstanceState);
        Log.d("xxx", getLocalClassName() + " on onCreate");
        // Create, start, stop and destroy are each passed on to BaseApplication from the matching
        // callback.
        BaseApplication.getInstance().onActivityCreated(this);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Only request code GrantPermissions.STORAGE acts. The code, ticket and IMSI refresh runs only when
     * updateOrSaveUniqueCode reports true.
     */
    public void onPermissionChanged(int requestCode) {
        if (requestCode == GrantPermissions.STORAGE) {
            if (ClientInfo.updateOrSaveUniqueCode()) {
                IMSI.getSingle(BaseActivity.this).updateCode();
                AccessTokenHelper.getInstance().refreshTicket();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        BaseApplication.getInstance().onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume, so the no-network bar shows connectivity as it is when the
        // screen comes back. Screens without the bar skip the check.
        if (enableInfoBar) {
            if (!NetworkUtils.isNetworkAvailable())
                topInfoBarView.setVisibility(View.VISIBLE);
            else
                topInfoBarView.setVisibility(View.GONE);
        }
        MobclickAgent.onResume(this);
        onHandlePushMsg();
        BiAgent.onResume();
    }

    public void onHandlePushMsg()
    {
        if(BaseApplication.getInstance().uMessage != null)
        {
            // The pending push message is taken and the shared field cleared right away, so only
            // one resume handles a given push.
            UMessage msg = BaseApplication.getInstance().uMessage;
            BaseApplication.getInstance().uMessage = null;
            Intent intent = new Intent();
            Map<String, String> extraMsgs = msg.extra;
            Iterator<Map.Entry<String, String>> iterator = extraMsgs.entrySet().iterator();
            while(iterator.hasNext())
            {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with a null key are skipped. Null values are still copied.
                if(key != null)
                    intent.putExtra(key, value);
            }
        }
    }

    @Override
    protected void onPause() {
        // The BiAgent pause call is wrapped so that an exception from it cannot prevent
        // super.onPause, which Android requires to run.
        try {
            BiAgent.onPause(this.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Returns the simple class name of the given context, for example "MainActivity" when called
     * from that activity. It also reads the top running task, and get(0) throws if getRunningTasks
     * returns an empty list.
     */
    public static String getAppPackageName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List runninglist = manager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo ar = (ActivityManager.RunningTaskInfo) runninglist.get(0);
        ComponentName componentName = ar.topActivity;
        String currentActivity = context.getClass().getSimpleName();
        Log.d("lixx", "当前应用:" + currentActivity);
        return currentActivity;
    }
    
    public void setLoginActionListener(LoginRegisterActivity.LoginAction action) {
        this.loginActionListener = action;
    }

    public void setBindActionListener(VerifictionActivity.bindAction action) {
        this.bindActionListener = action;
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseApplication.getInstance().onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().onActivityDestroy(this);
        // The dialog is dismissed so it does not stay attached to a destroyed window. The login
        // listener is dropped so no later result reaches it.
        closeLoadingDialog();
        this.loginActionListener = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch depends only on resultCode LoginPayCode, whatever the request code. A missing
        // LoginResult reads as -1 and triggers no callback.
        if (resultCode == LoginRegisterActivity.LoginPayCode) { //登录注册接口结果返回
            int loginResult = data.getIntExtra("LoginResult", -1);
            // With no listener set, the result is ignored, and no toast is shown either.
            if (loginActionListener == null) {
                return;
            }
            if (loginResult == LoginRegisterActivity.SUCCESS) {
                ToastHelper.show("登录成功");
                loginActionListener.onSuccess();
            } else if (loginResult == LoginRegisterActivity.FAIL) {
                ToastHelper.show("登录失败");
                loginActionListener.onFail();
            } else if (loginResult == LoginRegisterActivity.CANCEL) {
                ToastHelper.show("取消");
                loginActionListener.onCancel();
            }
        }else if (requestCode == VerifictionActivity.BIND_CODE){
            int closeResult = data.getIntExtra("bind_status", -1);
            // Success closes the dialog, notifies the listener and finishes this screen. Fail and
            // cancel set the platform value to 7, notify the listener and stay on this screen.
            if(closeResult == VerifictionActivity.BIND_SUCCESS){
                closeLoadingDialog();
                bindActionListener.onSuccess();
                finish();
            }else if(closeResult == VerifictionActivity.BIND_FAIL){
                SPF.setPlatform(7);
                closeLoadingDialog();
                bindActionListener.onFail();
                ToastHelper.show("绑定失败");
            }else if(closeResult == VerifictionActivity.BIND_CANCEL){
                SPF.setPlatform(7);
                closeLoadingDialog();
                bindActionListener.onCancel();
                ToastHelper.show("取消绑定");
            }
        }
    }

    @Override
    public void setContentView(View view) {
        // 设置基础样式
        super.setContentView(R.layout.gm_activity_base);
        // The base layout is inflated first. The given view is then added into layout_base_content
        // so that it fills the container.
        contentLayout = findViewById(R.id.layout_base_content);
        contentLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Binding happens after the base layout is in place, so every base view can be found. The
        // second bind fills the nav bar's own annotated views.
        ButterKnife.bind(this);
        ButterKnife.bind(topNavBarView);
        // setView后透明化状态栏效果
        if (isTranslucentStatus) {
            if (DeviceInfo.supportBlackFontStatueBar()) {
                statusbgView.setVisibility(View.GONE);
            } else {
                statusbgView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = statusbgView.getLayoutParams();
                layoutParams.height = ScreenUtils.getStatusbarHeight(this);
                statusbgView.setLayoutParams(layoutParams);
            }
            rootView.setFitsSystemWindows(false);
        } else {
            statusbgView.setVisibility(View.GONE);
            rootView.setFitsSystemWindows(true);
        }
        // 设置顶部导航栏是否存在
        if (!enableNavBar)
            topNavBarView.setVisibility(View.GONE);
        // 是否显示无网提示条
        if (!enableInfoBar)
            topInfoBarView.setVisibility(View.GONE);
        // A new screen starts with its content visible and the overlay hidden.
        hideLoadingStateTip();
    }

    @OnClick({R.id.navbar_left_return, R.id.root_content_back})
    public void onClickNavBackBtn() {
        finish();
    }

    @Override
    public void setContentView(int layoutResId) {
        // Inflates with a null parent and hands the view to the other overload, so a layout id
        // gets the same wrapping.
        setContentView(getLayoutInflater().inflate(layoutResId, null));
    }
    
    /**
     * The error states set the image and then make it INVISIBLE, so it keeps its space but is not
     * drawn, while the content is GONE.
     */
    private void showLoadingStateNetError() {
        enableInfoClickable = true;
        contentLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        infoImg.setImageResource(R.drawable.common_error);
        infoMsg.setText(R.string.network_error);
        infoImg.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    public void showLoadingStateDataWarning() {
        enableInfoClickable = true;
        contentLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        infoMsg.setText(R.string.load_error);
        infoImg.setImageResource(R.drawable.common_error);
        infoImg.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Picks the message by current connectivity: the load error when a network is available,
     * otherwise the network error.
     */
    public void showDataErrorStateTip() {
        if (NetworkUtils.isNetworkAvailable())
            showLoadingStateDataWarning();
        else
            showLoadingStateNetError();
    }

    /**
     * The content is made INVISIBLE, not GONE, so it keeps its size under the overlay. A tap on
     * the spinner does not retry again. Always returns true.
     */
    public boolean showLoadingStateLoading() {
        enableInfoClickable = false;
        contentLayout.setVisibility(View.INVISIBLE);
        infoLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        infoImg.setVisibility(View.GONE);
        infoMsg.setText(R.string.loading_tryhard);
        return true;
    }

    /**
     * Shows the empty image and text, using the default no-content string when content is null.
     * Taps on this state do not retry.
     */
    public void showLoadingStateEmpty(String content) {
        enableInfoClickable = false;
        contentLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        infoImg.setImageResource(R.drawable.bg_empty);
        infoImg.setVisibility(View.VISIBLE);
        infoMsg.setVisibility(View.VISIBLE);
        if (content == null)
            infoMsg.setText(R.string.noany_content);
        else
            infoMsg.setText(content);
    }

    public void hideLoadingStateTip() {
        contentLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
    }

    /**
     * True whenever the overlay is visible, in the loading, empty or any error state.
     */
    public boolean isLoadingStateTipShowing() {
        return infoLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Empty hook that subclasses override to reload data after a retry tap.
     */
    public void onRetry() {
    }

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    public void showLoadingDialog(String msg) {
        // Closing first keeps a single dialog. The new one can't be dismissed with Back or an
        // outside tap.
        closeLoadingDialog();
        loadingDialog = new LoadingDialog(this, msg);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void closeLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Nulled even if it was already null, so a repeated call does nothing.
        loadingDialog = null;
    }

    @OnClick(R.id.base_info_screen)
    public void onClickInfo(View v) {
        // A retry runs only when the overlay is showing an error state; taps on the spinner or the
        // empty state do nothing.
        if (isLoadingStateTipShowing() && enableInfoClickable) {
            showLoadingStateLoading();
            onRetry();
        }
    }

    /**
     * 如果支持透明状态栏，启动透明化状态。
     */
    protected boolean setTranslucentStatus() {
        // If already translucent, returns true without changes. Otherwise it clears fullscreen;
        // only where full screen is supported does it switch to dark status text when available
        // and add the translucent flag, returning true. It returns false otherwise.
        if (isTranslucentStatus) //上层已经设置，不设置
            return true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //关闭全屏属性
        if (DeviceInfo.supportFullScreen()) { //支持透明化
            if (DeviceInfo.supportBlackFontStatueBar()) { //本来就支持状态黑字
                DeviceInfo.changeToBlackFontStatueBar(this);
            }
            isTranslucentStatus = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that arrive while the activity is finishing are dropped.
        if (isFinishing())
            return;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case GrantPermissions.STORAGE:
                // A denied storage permission shows the exit dialog. A granted one refreshes the
                // stored codes through onPermissionChanged and then requests phone state.
                if (!GrantPermissions.checkPermission(permissions, grantResults, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    GrantPermissions.showPermisionExitDialog(this, "SD读写权限");
                } else {
                    onPermissionChanged(GrantPermissions.STORAGE);
                    GrantPermissions.grandPhoneStates(this);
                }
                break;
            case GrantPermissions.READ_PHONE_STATE:
                // A denied phone-state permission only shows a warning toast.
                if (!GrantPermissions.checkPermission(permissions, grantResults, android.Manifest.permission.READ_PHONE_STATE))
                    ToastHelper.show("你已经禁止了读取电话状态权限，这将导致应用无法正常使用，可到设置－应用权限管理打开权限");
                break;
            default:
                break;
        }
    }
}
