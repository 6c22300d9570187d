/*
 * Drives a first-time phone sign-in. The test enters a number, requests a code and watches the
 * send button count down and re-enable. It then enters the server's code, ticks the agreement and
 * submits. The app should land on CaptureActivity over HomePageActivity with the login screen
 * destroyed. It then checks the phone and platform saved in SPF, and the server and DataCenter
 * records.
 */
package cn.talbevan.dmlocator.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.LoginRegisterActivity;
import cn.talbevan.dmlocator.main.controller.root.HomePageActivity;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.zxinglibrary.android.CaptureActivity;

/** Job 1: phone sign-in on the forced login screen, code countdown, first-time user to the QR scanner. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {

    @Test
    public void signsInWithThePhoneCode() throws Exception {
        AppRun run = new AppRun();
        Activity login = run.launch();
        assertEquals(LoginRegisterActivity.class, login.getClass());
        String phone = "13800138000";
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        run.click(R.id.acp_verifi);
        TextView send = login.findViewById(R.id.acp_verifi);
        // Both the toast and the button's new label must be present before reading the countdown,
        // because the label changes only after the server answers.
        run.await(() -> ShadowToast.showedToast("验证码已下发") && send.getText().toString().startsWith("已发送"));
        // The countdown starts at 59 and the button is disabled. Idling the main looper for
        // exactly 59 seconds runs it to the end, when the label switches to the retry text and the
        // button is enabled again.
        assertEquals("已发送(59)", send.getText().toString());
        assertFalse(send.isEnabled());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("重新获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        ((EditText) login.findViewById(R.id.verification)).setText(run.server.lastCode(phone));
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        run.click(R.id.login);
        // Waits for the first top activity that is no longer the login screen and returns it.
        Activity top = run.await(() -> !(run.top() instanceof LoginRegisterActivity));

        assertEquals(CaptureActivity.class, top.getClass());
        // below(1) is the activity just under the top one, so the scanner was opened over the home
        // page.
        assertEquals(HomePageActivity.class, run.below(1).getClass());
        assertTrue(login.isDestroyed());
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertEquals(phone, SPF.getPhone());
        // After a phone sign-in, SPF's platform reads 7 and the server's loginType reads 2.
        assertEquals(7, SPF.getPlatform());
        int uid = DataCenter.getCurrentUserInfo().userid;
        assertEquals(2, run.server.user(uid).getInt("loginType"));
        assertEquals(phone, run.server.user(uid).getString("phone"));
        assertEquals(phone, DataCenter.getCurrentUserInfo().phone);
    }
}
