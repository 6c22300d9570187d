/*
 * Runs the login screen, which offers a phone number with an SMS code, Wechat or QQ through
 * ShareSDK's LoginApi, or EAccount authorization delivered by broadcast. Each path writes
 * credentials and a platform number into SPF and then calls AccessTokenHelper.loadAccessToken with
 * mHandler, so mHandler's cases carry the flow forward: token loaded, phone binding needed, or
 * failure. After a successful load, loginType 3 or 4 first uploads the avatar through UploadUtils,
 * then updateUserInfo sends the nickname and an optional image id and finishes the activity. Each
 * finish() here is preceded by setResult with LoginPayCode and a LoginResult extra of SUCCESS,
 * FAIL or CANCEL.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.main.controller.gmlogin.LoginApi;
import cn.talbevan.dmlocator.main.controller.gmlogin.OnLoginListener;
import cn.talbevan.dmlocator.main.dialog.ConfirmDialog;
import cn.talbevan.dmlocator.main.dialog.DialogHelper;
import cn.talbevan.dmlocator.model.JsonObj.GMContent.TYAcObj;
import cn.talbevan.dmlocator.model.JsonObj.User.UserInfo;
import cn.talbevan.dmlocator.model.base.BaseGMJBean;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.network.AccessTokenHelper;
import cn.talbevan.dmlocator.model.network.ContentHttpHelper;
import cn.talbevan.dmlocator.model.network.OtherAPIHttpHelper;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.GMJBeanHttpResponseHandler;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.dmlocator.model.network.utils.JsonObjectResponseHandler;
import cn.talbevan.dmlocator.model.other.ToastHelper;
import cn.talbevan.dmlocator.model.other.UserBehavior;
import cn.talbevan.eaccount.EAccount;
import cn.talbevan.utils.NetworkUtils;
import cn.talbevan.utils.PhoneUtils;
import cn.talbevan.utils.UploadUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.MobSDK;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginRegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed as the result code, not a request code, in every setResult call here; callers tell
     * outcomes apart by the LoginResult extra, which carries SUCCESS, FAIL or CANCEL.
     */
    public static final int LoginPayCode = 120;
    public static final String EXTRA_IS_FORCE_LOGIN = "ExtraForceLogin";
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;
    public static final int CANCEL = 3;
    /**
     * Message codes the countdown runnable posts to mHandler to update or reset the verification
     * button.
     */
    public static final int MSG_UPDATE_TIME = 4;
    public static final int MSG_TIME_END = 5;
    /**
     * Handled in mHandler after OtherAPIHttpHelper.refreshAcToken is given mHandler from the
     * EAccount success broadcast.
     */
    public static final int REFRESH_TY_AC = 15;//刷新天翼帐号
    public static final int REFRESH_TY_AC_FAIL = 16;//刷新天翼帐号失败



    @BindView(R.id.phone)
    public EditText phone;
    @BindView(R.id.acp_verifi)
    public TextView acp_verifi;
    @BindView(R.id.verification)
    public EditText verification;
    @BindView(R.id.login)
    public TextView login;
    @BindView(R.id.checkbox)
    public CheckBox checkBox;
    @BindView(R.id.service)
    public TextView service;
    @BindView(R.id.wechat)
    public TextView wechat;
    @BindView(R.id.tencentqq)
    public TextView tencentqq;
    @BindView(R.id.tianyi)
    public TextView tianyi;
    /**
     * Seconds left before another code may be requested; reset to 60 on each successful request
     * and decremented once per tick by startUpdateRemainTime.
     */
    private int remainTime = 60;
    /**
     * Access token from the latest EAccount broadcast; used as the user id when the token refresh
     * fails.
     */
    public String tyAc;
    private boolean isForceLogin = false;
    /**
     * Registered through EAccount in onCreate and unregistered in onDestroy; the fields below are
     * read before the action switch, so tyAc is overwritten even on a failure broadcast.
     */
    private BroadcastReceiver ctAuthResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // The result arrives as a Message whose obj must be an AuthResultModel; the cast
            // assumes exactly that shape.
            Message msg = intent.getParcelableExtra("extraCtLoginResult");
            AuthResultModel authResultModel = (AuthResultModel) msg.obj;
            String unionId = authResultModel.openId;
            tyAc = authResultModel.accessToken;
            String tyRefresh = authResultModel.refreshToken;
            switch (intent.getAction()) {
                // The nickname is cleared and the union id saved, then the refresh token is
                // exchanged; the outcome returns as REFRESH_TY_AC or REFRESH_TY_AC_FAIL.
                case "ctLoginSuccess":
                    SPF.setNickName("");
                    SPF.setUnionId(unionId);
                    OtherAPIHttpHelper.refreshAcToken(mHandler, tyRefresh);
                    ToastHelper.show("天翼帐号授权成功，正在登录...");
                    break;
                case "ctLoginFailed":
                    ToastHelper.show("天翼帐号授权失败");
                    closeLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Created without a Looper argument, so it binds to the thread building the activity, the main
     * thread, and every case below may touch views.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Disables the button so no second request starts; with remainTime 59 the label
                // shows the number 59 in brackets.
                case MSG_UPDATE_TIME:
                    acp_verifi.setEnabled(false);
                    acp_verifi.setText("已发送(" + String.valueOf(remainTime) + ")");
                    break;
                case MSG_TIME_END:
                    acp_verifi.setEnabled(true);
                    acp_verifi.setText("重新获取验证码");
                    break;
                case REFRESH_TY_AC:
                    Log.i("ChenXiao", "REFRESH_TY_AC SUCCESS");
                    // Both EAccount outcomes write the same fields and differ only in the user id
                    // source: the refreshed token here, the original tyAc in the failure case.
                    // Phone and code are blanked so values from an earlier phone attempt do not
                    // stay in SPF.
                    TYAcObj bean = (TYAcObj) msg.obj;

                    SPF.setPlatform(6);
                    SPF.setUserid(bean.accessToken);
                    SPF.setPhone("");
                    SPF.setMessagecode("");
                    AccessTokenHelper.getInstance().loadAccessToken(mHandler);
                    break;
                case REFRESH_TY_AC_FAIL:
                    Log.i("ChenXiao", "REFRESH_TY_AC FAIL");
                    SPF.setPlatform(6);
                    SPF.setUserid(tyAc);
                    SPF.setPhone("");
                    SPF.setMessagecode("");
                    AccessTokenHelper.getInstance().loadAccessToken(mHandler);
                    break;
                // QQ path: the union id is saved before the token load; on GET_QQUNION_FAIL the
                // load still runs with whatever union id SPF already held.
                case OtherAPIHttpHelper.GET_QQUNION_SUCCESS:
                    // 收到unionId
                    String unionid = (String) msg.obj;
                    SPF.setUnionId(unionid);
                    try {
                        AccessTokenHelper.getInstance().loadAccessToken(mHandler);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                case OtherAPIHttpHelper.GET_QQUNION_FAIL:
                    try {
                        AccessTokenHelper.getInstance().loadAccessToken(mHandler);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                // loginType 3 or 4 takes the icon URL set in login() through download and upload,
                // which returns as UPLOAD_SUCCESS or UPLOAD_FAIL; other types go straight to
                // updateUserInfo without an image.
                case AccessTokenHelper.ACCESS_LOAD_SUCCESS:
                    // 用户信息获取完成，QQ和微信登录先上传头像
                    UserInfo newInfo = DataCenter.getCurrentUserInfo();
                    if (newInfo.loginType == 3 || newInfo.loginType == 4) {
                        UploadUtils.downAndUpload(mHandler, icon);
                    } else {
                        updateUserInfo(-1, false);
                    }
                    break;
                // The FAIL result is set but the activity stays open, so the user can try again;
                // arg1 of 1 selects the wrong-code message instead of the generic one.
                case AccessTokenHelper.ACCESS_LOAD_FAIL:
                    // 用户信息获取失败
                    Log.i("ChenXiao", "REFRESH_TY_AC FAIL");
                    closeLoadingDialog();
                    SPF.setPlatform(7);
                    Intent intent = new Intent();
                    intent.putExtra("LoginResult", FAIL);
                    setResult(LoginPayCode, intent);
                    if (msg.arg1 == 1) {
                        ToastHelper.show("验证码错误");
                    } else ToastHelper.show("登录失败");
                    break;
                // Success finishes with SUCCESS and opens the device-binding screen, failure
                // finishes with FAIL, and cancel only closes the loading dialog, leaving the
                // screen open.
                case AccessTokenHelper.ACCESS_LOAD_BIND:
                    // 需要先绑定手机号
                    ActivityCenter.startBindPhone(LoginRegisterActivity.this, new VerifictionActivity.bindAction() {
                        @Override
                        public void onSuccess() {
                            closeLoadingDialog();
                            Intent intent = new Intent();
                            intent.putExtra("LoginResult", SUCCESS);
                            setResult(LoginPayCode, intent);
                            ActivityCenter.gotoBindDeviceActivity(LoginRegisterActivity.this);

                            UserBehavior.writeBehavorior("020101");

                            finish();
                        }

                        @Override
                        public void onFail() {
                            closeLoadingDialog();
                            SPF.setPlatform(7);
                            Intent intent = new Intent();
                            intent.putExtra("LoginResult", FAIL);
                            setResult(LoginPayCode, intent);
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            closeLoadingDialog();
                        }
                    });
                    break;
                // arg1 carries the uploaded image id; on failure the update still runs without an
                // image, so login completes either way.
                case UploadUtils.UPLOAD_SUCCESS:
                    ToastHelper.show("头像上传成功");
                    updateUserInfo(msg.arg1, true);
                    break;
                case UploadUtils.UPLOAD_FAIL:
                    ToastHelper.show("头像上传失败");
                    updateUserInfo(-1, false);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Avatar URL set by login(): Wechat's headimgurl or QQ's figureurl_2. String.valueOf turns a
     * missing map entry into the text "null".
     */
    public String icon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gm_login_register);

        // Must be read before initActionBar, which hides the return button when it is set;
        // onKeyDown also swallows the back key in that case.
        isForceLogin = getIntent().getBooleanExtra(EXTRA_IS_FORCE_LOGIN, false);
        initActionBar();
        //初始化mobsdk
        MobSDK.init(getApplicationContext());

        // Every button shares onClick, which dispatches on the view id.
        acp_verifi.setOnClickListener(this);
        login.setOnClickListener(this);
        wechat.setOnClickListener(this);
        tencentqq.setOnClickListener(this);
        tianyi.setOnClickListener(this);

        /** 设置字体下划线 **/
        service.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        /** 点击事件 **/
        service.setOnClickListener(this);

        EAccount.registerBroadcastReceiver(this, ctAuthResultReceiver);

        // setCompoundDrawables draws each drawable at its own bounds, so without setBounds the
        // icons would have empty bounds and not appear; each is fixed at 120 by 120 pixels.
        Drawable wechatDrawable = getResources().getDrawable(R.drawable.login_wechat);
        wechatDrawable.setBounds(0, 0, 120, 120);
        wechat.setCompoundDrawables(null, wechatDrawable, null, null);
        Drawable qqDrawable = getResources().getDrawable(R.drawable.login_qq);
        qqDrawable.setBounds(0, 0, 120, 120);
        tencentqq.setCompoundDrawables(null, qqDrawable, null, null);
        Drawable tyDrawable = getResources().getDrawable(R.drawable.login_tianyi);
        tyDrawable.setBounds(0, 0, 120, 120);
        tianyi.setCompoundDrawables(null, tyDrawable, null, null);
    }

    /**
     * Uses topNavBarView from BaseActivity, so it runs after setContentView.
     */
    private void initActionBar() {
        topNavBarView.navTitleView.setText("登录");

        if (isForceLogin) {
            topNavBarView.navReturnBtn.setVisibility(View.GONE);
        } else topNavBarView.navReturnBtn.setVisibility(View.VISIBLE);
        topNavBarView.navReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                intent.putExtra("LoginResult", CANCEL);
                setResult(LoginPayCode, intent);

                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat:
                // Each third-party button checks the network and shows the loading dialog; the
                // dialog is closed later by whichever callback or handler case ends that attempt.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastHelper.show("没有网络");
                    return;
                }
                showLoadingDialog();
                Platform weixin = new Wechat();
                login(weixin.getName());
                break;
            case R.id.tencentqq:
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastHelper.show("没有网络");
                    return;
                }
                showLoadingDialog();
                Platform qq = new QQ();
                login(qq.getName());
                break;
            case R.id.tianyi:
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastHelper.show("没有网络");
                    return;
                }
                showLoadingDialog();
                // The authorization result comes back through ctAuthResultReceiver, not through
                // onActivityResult.
                EAccount.openEAccountAuthActivity(this);
                break;

            case R.id.service:
                String url = "file:///android_asset/service.html";
                String title = "用户服务协议";
                ActivityCenter.startWebBrowse(this, url, title);

                break;
            // The countdown starts only when the server accepts the request; on failure the button
            // stays enabled for an immediate retry.
            case R.id.acp_verifi:
                String phoneNumber = phone.getText().toString();
                if (!PhoneUtils.isMobileNO(phoneNumber))
                    ToastHelper.show("请输入正确的手机号码");
                else {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastHelper.show("没有网络");
                        return;
                    }
                    HttpUnit unit = new HttpUnit();
                    unit.put("type", 1);
                    unit.put("phone", phone.getText().toString());
                    ContentHttpHelper.requestPost(URLCenter.getVerificode(), unit, new JsonObjectResponseHandler(true) {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            ToastHelper.show("验证码已下发");
                            remainTime = 60;
                            startUpdateRemainTime();
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            Log.i("ChenXiao", "verifyCode fail" + throwable.toString());
                            ToastHelper.show("请求获取验证码失败");
                        }

                        @Override
                        public void onSuccess(String result) {
                        }
                    });
                }
                break;
            // Checks run in order: a valid number, a non-empty code, the agreement checkbox (its
            // dialog's confirm does nothing), then the network. Each failed check returns before
            // any SPF write.
            case R.id.login:
                if (!PhoneUtils.isMobileNO(phone.getText().toString())) {
                    ToastHelper.show("请输入正确的手机号码");
                    return;
                }
                if ("".equals(verification.getText().toString())) {
                    ToastHelper.show("请输入验证码");
                    return;
                }

                if (!checkBox.isChecked()) {
                    DialogHelper.buildConfirmDialog(this, "请阅读并勾选用户协议", new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {

                        }
                    });
                    return;
                }

                if (!PhoneUtils.isMobileNO(phone.getText().toString()) || "".equals(verification.getText().toString()) || !checkBox.isChecked())
                    return;

                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastHelper.show("没有网络");
                    return;
                }

                //手机号登录逻辑
                SPF.setNickName("");
                // The phone login stores phone, code and platform 2 in SPF, and the token load
                // then reports back to mHandler like every other path.
                showLoadingDialog();
                SPF.setPhone(phone.getText().toString());
                SPF.setMessagecode(verification.getText().toString());
                SPF.setPlatform(2);
                AccessTokenHelper.getInstance().loadAccessToken(mHandler);
                break;
        }
    }

    /**
     * Starts a ShareSDK login for the named platform; onLogin receives the user fields as a map
     * and returns true. onFail and onCancel only close the loading dialog.
     */
    private void login(String name) {
        LoginApi api = new LoginApi();
        api.setPlatform(name);
        api.setOnLoginListener(new OnLoginListener() {
            @Override
            public boolean onLogin(String platform, HashMap<String, Object> res) {

                Log.i("platform", platform);

                Object unionid = res.get("unionid");

                Object country = res.get("country");

                Object nickname = res.get("nickname");
                Object city = res.get("city");
                Object privilege = res.get("privilege");
                Object language = res.get("language");
                Object province = res.get("province");
                Object headImgUrl = res.get("headimgurl");
                Object sex = res.get("sex");
                Object openid = res.get("openid");

                // Read for every platform but used only on the QQ branch, where it replaces the
                // headimgurl value already put in icon.
                String imgurl = String.valueOf(res.get("figureurl_2"));
                icon = String.valueOf(headImgUrl);

                // Wechat supplies openid as the user id plus the union id, so the token load can
                // start at once.
                if (platform.equals(Wechat.NAME)) {
                    SPF.setPlatform(4);
                    SPF.setUserid(String.valueOf(openid));
                    SPF.setUnionId(String.valueOf(unionid));
                    SPF.setNickName(String.valueOf(nickname));
                    SPF.setPhone("");
                    SPF.setUserIcon(icon);
                    SPF.setMessagecode("");
                    try {
                        AccessTokenHelper.getInstance().loadAccessToken(mHandler);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else if (platform.equals(QQ.NAME)) {
                    SPF.setPlatform(3);
                    SPF.setNickName(String.valueOf(nickname));
                    SPF.setPhone("");
                    SPF.setMessagecode("");
                    icon = imgurl;
                    SPF.setUserIcon(icon);

                    // QQ stores no user id here. requsetUnionId is handed mHandler, whose
                    // GET_QQUNION_SUCCESS case saves the union id and only then loads the access token.
                    try {
                        OtherAPIHttpHelper.requsetUnionId(mHandler, SPF.getLGAC());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onFail() {
                closeLoadingDialog();
            }

            @Override
            public void onCancel() {
                closeLoadingDialog();
            }
        });
        api.login(this);
    }

    /**
     * Sends the nickname, and the image id only when hasImg is true, so the -1 that callers pass
     * otherwise is never sent. Any outcome (null bean, resultCode 0 or another code) closes the
     * dialog and finishes with SUCCESS, since the token load has already succeeded.
     */
    private void updateUserInfo(int imgId, boolean hasImg) {
        HttpUnit unit = new HttpUnit();
        unit.put("nickname", SPF.getNickname());
        if (hasImg) unit.put("imageId", String.valueOf(imgId));
        ContentHttpHelper.requestGet(URLCenter.getUpdateUserInfo(), unit, new GMJBeanHttpResponseHandler<BaseGMJBean>(BaseGMJBean.class) {
            @Override
            public void onResult(GMJBeanHttpResponseHandler handler, BaseGMJBean bean, String msg) {
                if (bean == null) {
                    ToastHelper.show("用户信息更新失败");
                    //登录回去关闭loading框

                    closeLoadingDialog();
                    Intent intent = new Intent();
                    intent.putExtra("LoginResult", SUCCESS);
                    setResult(LoginPayCode, intent);

                    finish();
                } else {
                    if (bean.resultCode == 0) {
                        ToastHelper.show("登录成功");
                        String nickname = SPF.getNickname();
                        String phone = SPF.getPhone();
                        Log.i("ChenXiao", "nickname = " + nickname
                                + " phone = " + phone);
                        // The device-binding screen opens only when the stored phone and nickname
                        // are the same string; otherwise the screen just closes.
                        if (phone.equals(nickname)){
                            ActivityCenter.gotoBindDeviceActivity(LoginRegisterActivity.this);

                            UserBehavior.writeBehavorior("020101");
                        }
                    } else {
                        ToastHelper.show("用户信息更新失败");
                    }
                    //登录回去关闭loading框
                    closeLoadingDialog();

                    Intent intent = new Intent();
                    intent.putExtra("LoginResult", SUCCESS);
                    setResult(LoginPayCode, intent);

                    finish();
                }
            }
        });
    }

    /**
     * The first tick runs at once on a new thread and drops 60 to 59; postDelayed then reschedules
     * the same runnable on mHandler's looper each second. The label counts 59 down to 1, and after
     * about 59 seconds remainTime reaches 0 and MSG_TIME_END re-enables the button.
     */
    private void startUpdateRemainTime() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                remainTime--;
                if (remainTime <= 0) {
                    mHandler.sendEmptyMessage(MSG_TIME_END);
                } else {
                    mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
                    mHandler.postDelayed(this, 1000);
                }
            }
        };
        new Thread(runnable).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without force login, the back key ends the screen with CANCEL, like the return button;
        // with force login, returning true consumes it and the screen cannot be left this way.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (isForceLogin) {
                    return true;
                }

                Intent intent = new Intent();

                intent.putExtra("LoginResult", CANCEL);
                setResult(LoginPayCode, intent);
                finish();
                EAccount.unregisterBroadcastReceiver(ctAuthResultReceiver);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no EAccount broadcast reaches the receiver after
        // teardown.
        EAccount.unregisterBroadcastReceiver(ctAuthResultReceiver);
        super.onDestroy();
    }


    /**
     * Three callbacks matching the three outcomes the screen reports: success, failure and
     * cancellation.
     */
    public interface LoginAction {
        void onSuccess();

        void onFail();

        void onCancel();
    }
}
