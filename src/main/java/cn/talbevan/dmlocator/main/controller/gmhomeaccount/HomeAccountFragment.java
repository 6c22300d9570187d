/*
 * Account tab of the home screen. It shows the user's name and avatar, a message badge, and a set
 * of rows that open login, account, message, device, fence, settings and web pages. Every onResume
 * rebuilds the header from DataCenter and SPF, and refreshes the badge from the static
 * HomePageActivity.dot_num. The fragment also registers for login-change notifications in onCreate
 * and unregisters in onDestroy under the same name. That name must stay identical in both places,
 * or the observer is never removed.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseFragment;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.main.controller.gmlocation.GmHomeLocationFragment;
import cn.talbevan.dmlocator.main.controller.root.HomePageActivity;
import cn.talbevan.dmlocator.model.JsonObj.User.UserInfo;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.glide.GlideHelper;
import cn.talbevan.dmlocator.model.notif.CMNotification;
import cn.talbevan.dmlocator.model.notif.NotificationCenter;
import cn.talbevan.dmlocator.model.notif.NotificationObserver;
import cn.talbevan.dmlocator.model.other.UserBehavior;
import cn.talbevan.utils.StringUtils;
import cn.talbevan.utils.view.CircleTextImageView;

public class HomeAccountFragment extends BaseFragment implements NotificationObserver {

    @BindView(R.id.rlClass)
    protected RelativeLayout rlClass;

    @BindView(R.id.rlDiscover)
    protected RelativeLayout rlDiscover;

    @BindView(R.id.tvUserName)
    protected TextView tvUserName;

    @BindView(R.id.ivAvatar)
    protected CircleTextImageView ivAvatar;

    @BindView(R.id.msg_dots)
    protected TextView msg_dot;
    /**
     * Taken from the host context in onCreate. The host must implement
     * GmHomeLocationFragment.TIPListner, or the cast throws ClassCastException.
     */
    public GmHomeLocationFragment.TIPListner tipListner;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_account, container, false);
    }

    @Override
    protected void onCreated() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tipListner = (GmHomeLocationFragment.TIPListner) getContext();
        NotificationCenter.register(this, "cn.talbevan.goodmom.ACTION_LOGIN_CHANGE");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.unregister(this, "cn.talbevan.goodmom.ACTION_LOGIN_CHANGE");
    }

    @Override
    public void onResume() {
        super.onResume();
        HomePageActivity.isshowtip = false;
        tipListner.showTip("");
        initContentView();
    }

    /**
     * Reads HomePageActivity.dot_num. A value of 0 hides the badge, 7 shows "7", and anything
     * above 99 (for example 150) shows "..." so the text fits the dot.
     */
    public void refreshRedDot() {

        if (HomePageActivity.dot_num == 0) {
            msg_dot.setVisibility(View.GONE);
        } else {

            msg_dot.setVisibility(View.VISIBLE);
            if (HomePageActivity.dot_num > 99) {
                msg_dot.setText("...");
            } else {
                msg_dot.setText(String.valueOf(HomePageActivity.dot_num));
            }
        }

    }

    /**
     * The class and discover rows are hidden when their URL in the system object is empty. This
     * method only ever hides them, so a row hidden once stays hidden while this view exists.
     */
    private void initContentView() {
        if (StringUtils.isEmpty(DataCenter.getSystemObj().childClass)) {
            rlClass.setVisibility(View.GONE);
        }

        if (StringUtils.isEmpty(DataCenter.getSystemObj().findUrl)) {
            rlDiscover.setVisibility(View.GONE);
        }

        UserInfo user = DataCenter.getCurrentUserInfo();

        // loginType 0 or 1 is treated as not logged in: the name slot shows a "tap to log in"
        // prompt. clickUserAvatar uses the same test to choose between login and the account page.
        if (user.loginType == 1 || user.loginType == 0) {
            tvUserName.setText("点击登录");
            GlideHelper.displayDefault(ivAvatar, SPF.getUserIcon(), R.drawable.ic_default_user_icon);
        } else {
            String nickname = SPF.getNickname();

            // An empty or missing nickname falls back to the stored phone number.
            if (nickname == null || nickname.length() == 0) {
                nickname = SPF.getPhone();
            }

            tvUserName.setText(nickname);
            GlideHelper.displayDefault(ivAvatar, SPF.getUserIcon(), R.drawable.ic_default_user_icon);
        }

        // Runs last, so the badge matches dot_num after every resume.
        refreshRedDot();
    }

    @Override
    public void onReceivedNotification(CMNotification notification) {
        notification.name.equalsIgnoreCase("cn.talbevan.goodmom.ACTION_LOGIN_CHANGE");
    }

    @OnClick({R.id.tvUserName, R.id.ivAvatar})
    protected void clickUserAvatar() {

        UserInfo user = DataCenter.getCurrentUserInfo();
        if (user.loginType == 1 || user.loginType == 0) {

            ActivityCenter.startLoginRegister(getContext());

        } else {

            ActivityCenter.gotoAccountInfoActivity(getActivity());
        }
    }

    @OnClick(R.id.rlDiscover)
    protected void clickDiscover() {
        String discoverUrl = DataCenter.getSystemObj().findUrl;
        Log.i("DevUser", "discoverUrl = " + discoverUrl);
        ActivityCenter.startWebBrowse(getActivity(), discoverUrl, "发现");
    }

    @OnClick(R.id.llMessage)
    protected void clickMessage() {

        UserBehavior.writeBehavorior("070002");
        ActivityCenter.gotoMessageListActivity(getContext());
    }

    @OnClick(R.id.llDeviceManage)
    protected void clickDeviceManage() {
        ActivityCenter.gotoDeviceManageActivity(getContext());
    }


    @OnClick(R.id.rlWeilan)
    protected void clickWeilan() {

        ActivityCenter.startFenceDevice(getContext());
    }

    @OnClick(R.id.rlClass)
    protected void clickClass() {
        String classUrl = DataCenter.getSystemObj().childClass;
        Log.i("DevUser", "classUrl = " + classUrl);
        ActivityCenter.startWebBrowse(getActivity(), classUrl, "亲子课堂");
    }

    @OnClick(R.id.rlSetting)
    protected void clickSetting() {
        ActivityCenter.gotoSettingActivity(getContext());
    }

    @OnClick(R.id.rlFeedback)
    protected void clickFeedback() {

        // An empty configured feedback URL falls back to a fixed address.
        String feedback = DataCenter.getSystemObj().feedbackUrl;
        if (StringUtils.isEmpty(feedback)) {
            feedback = "http://www.app.example/index.php?sysap=waph&m=losemember&c=service&a=faq&isfirst=1&nodisplay=1";
        }
        ActivityCenter.startWebBrowse(getContext(), feedback, "意见反馈");
    }
}
