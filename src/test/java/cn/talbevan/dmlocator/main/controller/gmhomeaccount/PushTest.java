/*
 * Feeds push notifications straight to the push library's click handler and checks where each tap
 * leads. A share request seeded through the stub server supplies a real message id. Payloads of
 * types 1 and 2 leave the home page on top. Type 0 opens the share request screen, which fetches
 * the message by id and fills in its title, text and controls.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import static cn.talbevan.dmlocator.AppRun.app;
import static cn.talbevan.dmlocator.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;

/**
 * A push of a share request: its notification, tapped, opens DeviceShareRequestActivity, which
 * loads the message (message/msg_detail) and shows it. Other push types open nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aSharePushOpensTheRequest() throws Exception {
        AppRun run = new AppRun();
        int me = MessagesTest.ownerOnAccountTab(run, "13900000031");
        MessagesTest.askToShare(run.server, "访客");
        // The newest system message, the share request just sent, supplies the msgId the payloads
        // carry.
        int msgId = run.server.call(me, "message/msg_content", "msgType", "1", "start", "0", "limit", "1")
                .getJSONArray("items").getJSONObject(0).getInt("msgId");

        Activity home = run.top();
        // Even with a valid id, type 1 opens nothing.
        click(run, "{\"msgType\":\"1\",\"msgId\":\"" + msgId + "\"}");
        assertSame(home, run.top());
        click(run, "{\"msgType\":\"2\"}");
        assertSame(home, run.top());

        // A notification is tapped with no screen of the app at hand: the application's context.
        Activity request = click(run, "{\"msgType\":\"0\",\"msgId\":\"" + msgId + "\"}");
        assertEquals(DeviceShareRequestActivity.class, request.getClass());
        // The text arrives after the detail request returns, so the test polls until it is set.
        run.await(() -> text(request, R.id.desc).length() > 0);
        assertEquals("设备共享申请", text(request, R.id.subTitle));
        assertEquals("用户访客申请共享您的设备(定位器0021)", text(request, R.id.desc));
        assertEquals(View.VISIBLE, request.findViewById(R.id.reques_ly).getVisibility());
    }

    static Activity click(AppRun run, String custom) {
        UMessage msg = new UMessage();
        // NOTIFICATION_GO_CUSTOM routes the tap to the handler's custom-message path, which reads
        // the JSON in custom.
        msg.after_open = UMessage.NOTIFICATION_GO_CUSTOM;
        msg.custom = custom;
        // The application context stands for a tap made with no activity of the app at hand.
        // settle then returns whatever screen the handler started, or the one already on top.
        PushAgent.getInstance(app()).getNotificationClickHandler().handleMessage(app(), msg);
        return run.settle();
    }
}
