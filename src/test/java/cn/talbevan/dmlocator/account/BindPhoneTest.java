/*
 * Starts at the login screen and taps the wechat button, which leads to VerifictionActivity. There
 * the test enters a phone and the code the server recorded for it, ticks the agreement and
 * submits. It then checks the result the screen finished with (code 102, bind_status 1) and that
 * the flow moves on to CaptureActivity with the login screen destroyed. Last, it checks that the
 * server's user now has this phone and loginType 4.
 */
package cn.talbevan.dmlocator.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.VerifictionActivity;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.zxinglibrary.android.CaptureActivity;

/** Job 3: a first WeChat sign-in must bind a phone (user/login answers 2): VerifictionActivity, then the QR scanner. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    @Test
    public void bindsAPhoneOnTheFirstWechatSignIn() throws Exception {
        AppRun run = new AppRun();
        Activity login = run.launch();
        run.click(R.id.wechat);
        Activity verify = run.await(() -> run.top() instanceof VerifictionActivity);
        String phone = "13600136000";
        ((EditText) verify.findViewById(R.id.phone)).setText(phone);
        run.click(R.id.acp_verifi);
        // The code request is asynchronous. lastCode stays null until the server has recorded a
        // code for this number, so it is read only after this wait.
        run.await(() -> run.server.lastCode(phone) != null);
        ((EditText) verify.findViewById(R.id.verification)).setText(run.server.lastCode(phone));
        ((CheckBox) verify.findViewById(R.id.checkbox)).setChecked(true);
        run.click(R.id.login);
        run.await(() -> !(run.top() instanceof VerifictionActivity));
        // The result is read from the shadow after the screen is gone. -1 as the default makes a
        // missing bind_status extra fail the check.
        assertEquals(102, shadowOf(verify).getResultCode());
        assertEquals(1, shadowOf(verify).getResultIntent().getIntExtra("bind_status", -1));
        run.await(() -> run.top() instanceof CaptureActivity);
        // login was started before VerifictionActivity and must be closed once the bind flow
        // reaches the scanner.
        assertTrue(login.isDestroyed());
        JSONObject user = run.server.user(DataCenter.getCurrentUserInfo().userid);
        assertEquals(4, user.getInt("loginType"));
        assertEquals(phone, user.getString("phone"));
    }
}
