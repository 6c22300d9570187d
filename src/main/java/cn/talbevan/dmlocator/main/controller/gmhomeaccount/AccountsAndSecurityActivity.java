/*
 * Shows the current user's avatar, name and phone and offers two actions: opening the account info
 * screen, or the unregister action. Unregister clears the saved user fields in SPF, shows a
 * loading dialog and asks AccessTokenHelper for a new token. The result arrives through mHandler
 * at handleMessage, which in both outcomes closes the dialog, opens the forced login screen and
 * finishes this activity.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.model.JsonObj.User.UserInfo;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.glide.GlideHelper;
import cn.talbevan.dmlocator.model.handle.BaseHandler;
import cn.talbevan.dmlocator.model.handle.BaseHandlerCallback;
import cn.talbevan.dmlocator.model.network.AccessTokenHelper;
import cn.talbevan.dmlocator.model.other.ToastHelper;
import cn.talbevan.utils.NetworkUtils;
import cn.talbevan.utils.view.CircleTextImageView;

public class AccountsAndSecurityActivity extends BaseActivity implements View.OnClickListener, BaseHandlerCallback {

    @BindView(R.id.ivUserIcon)
    protected CircleTextImageView user_icon;
    @BindView(R.id.nickname)
    protected TextView nickname;
    @BindView(R.id.phone)
    protected TextView phone;
    @BindView(R.id.change_account)
    protected Button change_account;
    @BindView(R.id.unregister)
    protected Button unregister;


    /**
     * Created in onCreate with this activity as callback, before the buttons get their listeners,
     * so it exists by the time a tap can use it.
     */
    public BaseHandler mHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableNavBar = true;
        setContentView(R.layout.gm_accounts_and_security);
        initActionBar();
        mHandler = new BaseHandler(this);
        change_account.setOnClickListener(this);
        unregister.setOnClickListener(this);
    }

    private void initActionBar() {
        topNavBarView.navTitleView.setText("账号与安全");
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserInfo userInfo = DataCenter.getCurrentUserInfo();
        // Runs on every resume, so values saved while the user was away show on return.
        GlideHelper.displayDefault(user_icon, SPF.getUserIcon(), R.drawable.ic_default_user_icon);
        String nicknameStr = SPF.getNickname();
        // An empty or missing nickname falls back to the phone stored in SPF, while the phone line
        // below comes from DataCenter's user info.
        if (nicknameStr == null || nicknameStr.length() == 0) {
            nicknameStr = SPF.getPhone();
        }
        nickname.setText(nicknameStr);
        phone.setText(userInfo.phone);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.change_account:
                ActivityCenter.gotoAccountInfoActivity(this);
                break;
            case R.id.unregister:
                // Checked before anything is cleared, so being offline leaves the saved account
                // untouched.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastHelper.show("没有网络");
                    return;
                }
                // Saved user fields are reset before the token request, so they stay cleared
                // whichever way the request ends.
                SPF.setPlatform(0);
                SPF.setNickName("");
                SPF.setUserid("");
                SPF.setPhone("");
                SPF.setDevId("");
                showLoadingDialog();
                AccessTokenHelper.getInstance().loadAccessToken(mHandler);
                break;
        }
    }

    // Results posted to mHandler by the access token request
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case AccessTokenHelper.ACCESS_LOAD_SUCCESS:
                closeLoadingDialog();
                ActivityCenter.gotoForceLoginRegister(this);
                finish();
                break;
            case AccessTokenHelper.ACCESS_LOAD_FAIL:
                closeLoadingDialog();
                // A failed token load also sets platform to 7 before leaving; the success path
                // keeps the 0 set on click.
                SPF.setPlatform(7);
                ActivityCenter.gotoForceLoginRegister(this);
                finish();
                break;
        }
    }
}
