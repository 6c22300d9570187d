/*
 * Phone-number login screen: the user requests an SMS code, enters it and ticks the service
 * agreement, and the activity then loads an access token and updates the profile before finishing
 * with a result. Clicks go through onClick. Token outcomes, upload results and countdown ticks all
 * arrive as messages on mHandler, which drives the order: ACCESS_LOAD_SUCCESS, an optional icon
 * upload, then updateUserInfo, which sets the result and finishes. With EXTRA_IS_FORCE_LOGIN true,
 * the back button is hidden and the back key consumed.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.content.Intent;
import android.graphics.Paint;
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

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.main.dialog.ConfirmDialog;
import cn.talbevan.dmlocator.main.dialog.DialogHelper;
import cn.talbevan.dmlocator.model.JsonObj.User.UserInfo;
import cn.talbevan.dmlocator.model.base.BaseGMJBean;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.network.AccessTokenHelper;
import cn.talbevan.dmlocator.model.network.ContentHttpHelper;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.GMJBeanHttpResponseHandler;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.dmlocator.model.network.utils.JsonObjectResponseHandler;
import cn.talbevan.dmlocator.model.other.ToastHelper;
import cn.talbevan.utils.NetworkUtils;
import cn.talbevan.utils.PhoneUtils;
import cn.talbevan.utils.UploadUtils;

import org.json.JSONObject;

public class VerifictionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Boolean extra read in onCreate; when it is absent, isForceLogin stays false.
     */
    public static final String EXTRA_IS_FORCE_LOGIN = "ExtraForceLogin";

    /**
     * Status values carried in the "bind_status" result extra; the shown code sets BIND_SUCCESS
     * and BIND_FAIL.
     */
    public static final int BIND_SUCCESS = 1;

    public static final int BIND_FAIL = 2;

    public static final int BIND_CANCEL = 3;

    /**
     * Passed to setResult as the result code itself, so the caller sees 102 and reads the outcome
     * from "bind_status".
     */
    public static final int BIND_CODE = 102;

    private boolean isForceLogin = false;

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
    public TextView service;//用户协议

    /**
     * Seconds left before a code can be requested again. It is reset to 60 only by MSG_TIME_END.
     */
    public int remainTime = 60;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it uses the
     * main thread's looper and every case below runs on the UI thread, including the countdown
     * ticks posted with postDelayed.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Login types 3 and 4 re-upload the stored icon first and pass mHandler along;
                // cases UPLOAD_SUCCESS and UPLOAD_FAIL then call updateUserInfo. Other types update the
                // profile at once without an image.
                case AccessTokenHelper.ACCESS_LOAD_SUCCESS:
                    UserInfo userInfo = DataCenter.getCurrentUserInfo();
                    if (userInfo.loginType == 3 || userInfo.loginType == 4) {
                        UploadUtils.downAndUpload(mHandler, SPF.getUserIcon());
                    } else {
                        updateUserInfo(-1, false);
                    }
                    break;
                // A token failure skips the profile update and returns BIND_FAIL at once.
                case AccessTokenHelper.ACCESS_LOAD_FAIL:
                    closeLoadingDialog();
                    Intent intent = new Intent();
                    intent.putExtra("bind_status", BIND_FAIL);
                    setResult(BIND_CODE, intent);
                    finish();
                    break;
                // Keeps the button disabled during the countdown; for example, remainTime 42 shows
                // 已发送(42), "sent (42)".
                case LoginRegisterActivity.MSG_UPDATE_TIME:
                    acp_verifi.setEnabled(false);
                    acp_verifi.setText("已发送(" + String.valueOf(remainTime) + ")");
                    break;
                // Re-enables the button with the "get code again" text and restores 60, so the
                // next request starts a full countdown.
                case LoginRegisterActivity.MSG_TIME_END:
                    acp_verifi.setEnabled(true);
                    acp_verifi.setText("重新获取验证码");
                    remainTime = 60;
                    break;
                // arg1 carries the uploaded image id, which updateUserInfo sends as imageId.
                case UploadUtils.UPLOAD_SUCCESS:
                    ToastHelper.show("头像上传成功");
                    updateUserInfo(msg.arg1, true);
                    break;
                // A failed upload still updates the nickname, just without an image, so the login
                // does not stop here.
                case UploadUtils.UPLOAD_FAIL:
                    ToastHelper.show("头像上传失败");
                    updateUserInfo(-1, false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gm_verification_code);
        // Must be read before initActionBar, which sets the back button's visibility from it.
        isForceLogin = getIntent().getBooleanExtra(EXTRA_IS_FORCE_LOGIN, false);
        initActionBar();

        acp_verifi.setOnClickListener(this);
        login.setOnClickListener(this);
        service.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        service.setOnClickListener(this);
    }

    private void initActionBar() {
        topNavBarView.navTitleView.setText("验证号码");
        if (isForceLogin) {//强制登录，看不见左上角返回键
            topNavBarView.navReturnBtn.setVisibility(View.GONE);
        } else {
            topNavBarView.navReturnBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acp_verifi://验证码
                // The countdown and request start only for a valid number with a network, and the
                // countdown starts before the request, so it keeps running even if sending fails.
                if (!PhoneUtils.isMobileNO(phone.getText().toString())) {
                    ToastHelper.show("请输入正确的手机号码");
                    return;
                } else if (!NetworkUtils.isNetworkAvailable()) {
                    ToastHelper.show("没有网络");
                } else {
                    startUpdateRemainTime();
                    HttpUnit params = new HttpUnit();
                    // Posts type 1 and the phone to the verification-code URL; success only shows
                    // a toast, and a failure is only logged.
                    params.put("type", 1);
                    params.put("phone", phone.getText().toString());

                    JsonObjectResponseHandler verifyCodeHandler = new JsonObjectResponseHandler(true) {
                        @Override
                        public void onSuccess(JSONObject response) {
                            ToastHelper.show("验证码已下发");
                        }

                        @Override
                        public void onSuccess(String response) {

                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.i("th", t.toString());
                        }
                    };

                    ContentHttpHelper.requestPost(URLCenter.getVerificode(), params, verifyCodeHandler);
                }
                break;
            case R.id.login:
                // A bad number or an unticked agreement shows a message and returns, but an empty
                // code only shows a toast and falls through.
                if (!PhoneUtils.isMobileNO(phone.getText().toString())) {
                    ToastHelper.show("请输入正确的手机号码");
                    return;
                } else {
                    if ("".equals(verification.getText().toString())) {
                        ToastHelper.show("请输入验证码");
                    } else {
                        if (!checkBox.isChecked()) {
                            DialogHelper.buildConfirmDialog(this, "请阅读并勾选用户协议", new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {

                                }
                            });
                            return;
                        }
                    }
                }
                // Repeats all three checks, so the empty-code case lands in the empty branch and
                // stops; only a valid number, a non-empty code and a ticked box go on.
                if (!PhoneUtils.isMobileNO(phone.getText().toString()) || "".equals(verification.getText().toString()) || !checkBox.isChecked()) {
                } else {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastHelper.show("没有网络");
                    } else {
                        showLoadingDialog();
                        // Phone and code are stored in SPF, then the token load starts with
                        // mHandler, whose ACCESS_LOAD cases take the outcome.
                        SPF.setPhone(phone.getText().toString());
                        SPF.setMessagecode(verification.getText().toString());

                        AccessTokenHelper.getInstance().loadAccessToken(mHandler);
                    }
                }
                break;

            case R.id.service:
                ActivityCenter.startWebBrowse(this, "file:///android_asset/service.html", "用户服务协议");
                break;
        }
    }

    /**
     * Sends the stored nickname by GET, adding imageId only when isUpload is true, so the -1 from
     * the non-upload paths is never sent. Every outcome closes the loading dialog and finishes
     * with BIND_SUCCESS, because by now the token load has succeeded; only the toast differs.
     * resultCode 0 shows 登录成功, "login succeeded", while a null result or any other code shows the
     * update-failed message.
     */
    private void updateUserInfo(int imageId, boolean isUpload) {
        HttpUnit httpUnit = new HttpUnit();
        httpUnit.put("nickname", SPF.getNickname());
        if (isUpload) {
            httpUnit.put("imageId", String.valueOf(imageId));
        }

        ContentHttpHelper.requestGet(URLCenter.getUpdateUserInfo(), httpUnit, new GMJBeanHttpResponseHandler<BaseGMJBean>(BaseGMJBean.class) {
            @Override
            public void onResult(GMJBeanHttpResponseHandler handler, BaseGMJBean result, String resultStr) {
                if (result == null) {
                    ToastHelper.show("用户信息更新失败");
                    closeLoadingDialog();
                    Intent intent = new Intent();
                    intent.putExtra("bind_status", BIND_SUCCESS);
                    setResult(BIND_CODE, intent);
                    finish();
                    return;
                }
                if (result.resultCode == 0) {
                    ToastHelper.show("登录成功");
                } else {
                    ToastHelper.show("用户信息更新失败");
                }
                closeLoadingDialog();
                Intent intent = new Intent();
                intent.putExtra("bind_status", BIND_SUCCESS);
                setResult(BIND_CODE, intent);
                finish();
            }
        });
    }

    public void startUpdateRemainTime() {
        // The first tick runs on a new thread and later ticks run on mHandler's thread once a
        // second. Starting from 60 it shows 已发送(59) down to 已发送(1), then the 60th tick sends
        // MSG_TIME_END and re-enables the button.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // handler自带方法实现定时器
                remainTime--;
                // Using <= ends the chain even if remainTime was already at or below zero when
                // this tick ran.
                if (remainTime <= 0) {
                    mHandler.sendEmptyMessage(LoginRegisterActivity.MSG_TIME_END);
                } else {
                    mHandler.sendEmptyMessage(LoginRegisterActivity.MSG_UPDATE_TIME);
                    mHandler.postDelayed(this, 1000);
                }
            }

        };

        new Thread(runnable).start();
    }

    /**
     * Callback shape for the three bind outcomes, matching BIND_SUCCESS, BIND_FAIL and
     * BIND_CANCEL.
     */
    public interface bindAction {
        void onSuccess();

        void onFail();

        void onCancel();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on a forced login. Otherwise super tracks it, so back closes the screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isForceLogin) {//强制登录，不执行onBack去掉本activity
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
