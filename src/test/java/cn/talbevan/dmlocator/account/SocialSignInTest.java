/*
 * Pre-registers three accounts under the ids the QQ, Wechat and CtAuth SDKs will report, then
 * signs in through each button in turn on one app run. Between sign-ins, signOut() returns a new
 * login screen. signIn() checks the user id, the server's loginType and the avatar copy. For the
 * CtAuth button it also checks that exactly one user/login and one user/updateinfo were sent, and
 * that the stored userid equals the login screen's tyAc.
 */
package cn.talbevan.dmlocator.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.AccountsAndSecurityActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.DeviceManageActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.LoginRegisterActivity;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.SPF;

/**
 * Job 2: QQ, WeChat and China Telecom sign-in of accounts the backend already knows (bound to a
 * phone): user/login type 3/4/6, the social avatar downloaded and uploaded, user/updateinfo. The QQ
 * union-id and Telecom token hosts don't exist here, so their failure paths carry the sign-in on;
 * each sign-in follows a sign-out on 账号与安全.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    @Test
    public void signsInWithQqWechatAndTelecom() throws Exception {
        AppRun run = new AppRun();
        LoginRegisterActivity login = (LoginRegisterActivity) run.launch();
        String[] ctOpenId = new String[1];
        // The callback stores the openId that the ct account is keyed by. ctOpenId[0] is read two
        // lines on, so this relies on requestLogin having called back by then.
        CtAuth.getInstance().requestLogin(login, m -> ctOpenId[0] = m.openId);
        int qq = run.account("13700000003", "loginType", "3", "identifier", new QQ().getDb().getUserId());
        // The Wechat unionid comes from the same SDK profile call the app will use, so the server
        // account matches what the app sends.
        int wx = run.account("13700000004", "loginType", "4", "unionId", (String) profile(new Wechat()).get("unionid"));
        int ct = run.account("13700000006", "loginType", "6", "unionId", ctOpenId[0]);

        // QQ after a WeChat sign-in and a sign-out: its failed union-id lookup signs in by the openid
        signIn(run, login, R.id.wechat, wx, 4);
        // Reusing one login variable matters. Each sign-out returns a different
        // LoginRegisterActivity, and signIn() waits on that instance being destroyed.
        signIn(run, signOut(run), R.id.tencentqq, qq, 3);
        // the closed login screens no longer answer the Telecom result: one login, and one
        // user/updateinfo that ends the login flow of the one screen that heard it
        login = signOut(run);
        // Request counts before the CtAuth sign-in. The two +1 checks below prove that neither
        // request was repeated by the screens closed earlier.
        int logins = run.server.requests("user/login"), updates = run.server.requests("user/updateinfo");
        signIn(run, login, R.id.tianyi, ct, 6);
        assertEquals(logins + 1, run.server.requests("user/login"));
        assertEquals(updates + 1, run.server.requests("user/updateinfo"));
        assertEquals("the broadcast's token after the failed refresh", login.tyAc, SPF.getUserid());
    }

    /**
     * Opens the account security screen by intent and taps unregister. Returns the forced login
     * screen that comes up, which the next signIn() must click on.
     */
    private static LoginRegisterActivity signOut(AppRun run) throws Exception {
        run.open(new Intent(AppRun.app(), AccountsAndSecurityActivity.class));
        run.click(R.id.unregister);
        return (LoginRegisterActivity) run.await(() -> run.top() instanceof LoginRegisterActivity);
    }

    /**
     * ShadowToast.reset() clears earlier toasts so the showedToast checks see only this sign-in.
     * type 6 is expected to leave the server photo empty. For the others, the bytes fetched from
     * login.icon must equal the bytes of the uploaded server photo.
     */
    private static void signIn(AppRun run, LoginRegisterActivity login, int button, int uid, int type) throws Exception {
        ShadowToast.reset();
        run.click(button);
        run.await(login::isDestroyed);
        // signed in with no device: the home page sends the user to device management
        run.await(() -> run.top() instanceof DeviceManageActivity);
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertEquals(uid, DataCenter.getCurrentUserInfo().userid);
        JSONObject user = run.server.user(uid);
        assertEquals(type, user.getInt("loginType"));
        if (type == 6) {
            assertEquals("", user.getString("photo"));
        } else {
            assertTrue(ShadowToast.showedToast("头像上传成功"));
            assertTrue(user.getString("photo").startsWith(run.server.baseUrl() + "user/image/"));
            assertArrayEquals(bytes(login.icon), bytes(user.getString("photo")));
        }
    }

    /**
     * Collects the map passed to onComplete. On error or cancel the map stays empty and
     * get("unionid") gives null. showUser(null) fetches the profile, and idling the main looper
     * delivers a callback already posted there.
     */
    private static HashMap<String, Object> profile(Platform platform) {
        HashMap<String, Object> res = new HashMap<>();
        platform.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform p, int action, HashMap<String, Object> r) {
                res.putAll(r);
            }

            public void onError(Platform p, int action, Throwable t) {
            }

            public void onCancel(Platform p, int action) {
            }
        });
        platform.showUser(null);
        shadowOf(getMainLooper()).idle();
        return res;
    }

    /**
     * Reads the whole URL body into memory in 4 KB chunks. The loop stops on the first read that
     * returns 0 or -1.
     */
    private static byte[] bytes(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
