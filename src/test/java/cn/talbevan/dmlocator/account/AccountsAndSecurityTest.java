/*
 * Gives a phone user a nickname and a bound device, signs in, then starts
 * AccountsAndSecurityActivity straight from an intent. The test checks that the screen shows the
 * nickname and phone, that change_account opens SetAccountInfoActivity and back() resumes the same
 * screen, and that unregister ends on a forced LoginRegisterActivity with this screen destroyed.
 */
package cn.talbevan.dmlocator.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.AccountsAndSecurityActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.LoginRegisterActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.SetAccountInfoActivity;
import cn.talbevan.dmlocator.model.data.DataCenter;

/** Job 6: 账号与安全, opened by an intent (nothing in the app starts it): account info, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsAndSecurityTest {

    @Test
    public void showsTheAccountOpensItsInfoAndSignsOut() throws Exception {
        AppRun run = new AppRun();
        String phone = "13200132000";
        int me = run.account(phone);
        run.server.call(me, "user/updateinfo", "nickname", "老王");
        // With a bound device, sign-in stays on the home page instead of being sent to device
        // management.
        run.server.call(me, "contents/dev_bind", "devId", "860000000000003");
        run.signIn(phone);
        Activity security = run.open(new Intent(AppRun.app(), AccountsAndSecurityActivity.class));
        assertEquals(AccountsAndSecurityActivity.class, security.getClass());
        assertEquals("老王", AppRun.text(security, R.id.nickname));
        assertEquals(phone, AppRun.text(security, R.id.phone));

        assertEquals(SetAccountInfoActivity.class, run.click(R.id.change_account).getClass());
        // back() returns the new top activity. Comparing it with security proves the same instance
        // came back, not a fresh one.
        assertEquals(security, run.back());

        run.click(R.id.unregister);
        Activity login = run.await(() -> run.top() instanceof LoginRegisterActivity);
        assertTrue(login.getIntent().getBooleanExtra("ExtraForceLogin", false));
        assertTrue(security.isDestroyed());
        // loginType 1 is the value the other tests also read after a sign-out.
        assertEquals(1, DataCenter.getCurrentUserInfo().loginType);
    }
}
