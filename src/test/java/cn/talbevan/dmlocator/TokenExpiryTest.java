/*
 * Checks that an expired token is renewed without the user noticing. The device is bound on the
 * server and StubServer's clock moves on. The device list must then fill, with the access token
 * changed and the userid the same.
 */
package cn.talbevan.dmlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.talbevan.dmlocator.main.controller.gmhomeaccount.DeviceManageActivity;
import cn.talbevan.dmlocator.model.JsonObj.User.UserInfo;
import cn.talbevan.dmlocator.model.data.DataCenter;

/**
 * Three hours after sign-in the token has expired: the device list's contents/devs gets 106, the
 * app signs in again by ticket (user/login type 7) and sends the same request, which now lists the
 * bound device.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenExpiryTest {

    @Test
    public void expiredTokenIsRenewedByTicket() throws Exception {
        AppRun run = new AppRun();
        run.signIn("13800000008");
        run.back();
        run.await(() -> run.top() instanceof DeviceManageActivity);
        UserInfo user = DataCenter.getCurrentUserInfo();
        String token = user.accessToken;
        run.server.call(user.userid, "contents/dev_bind", "devId", "860000000000008");
        // Three hours in milliseconds: 3 × 3600 × 1000 = 10800000.
        run.server.advanceClock(3 * 3600 * 1000L);

        // Opening the add-device screen and backing out returns to device management, which the
        // test expects to request its list again after the clock moved.
        run.click(R.id.llAddDevice);
        run.back();
        // The rows get the device (the empty-state overlay from the first, empty answer stays on top).
        ListView rows = run.top().findViewById(R.id.lvBindDevice);
        run.await(() -> rows.getAdapter().getCount() == 1);
        assertNotEquals(token, DataCenter.getCurrentUserInfo().accessToken);
        assertEquals(user.userid, DataCenter.getCurrentUserInfo().userid);
    }
}
