/*
 * Drives one run through the stub server in two parts. First, a second account binds device …12,
 * so when the new user scans that code, a share request is filed; the test reads it back from the
 * owner's messages with msgType 1. Then the user returns to device management and scans …11, which
 * no one owns. That scan lands on SetDeviceInfoActivity carrying that ID, with 下一步 as its button
 * and device management right below it.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.DeviceSteps;
import cn.talbevan.dmlocator.R;
import cn.talbevan.stubserver.StubServer;
import cn.talbevan.zxinglibrary.android.CaptureActivity;

/**
 * QR binding from the scanner a new user lands on: a device someone else owns becomes a share
 * request to its owner; a free device is bound and its info screen opens in the fence flow.
 */
@RunWith(RobolectricTestRunner.class)
public class QrBindTest {

    @Test
    public void scanRequestsSharingOrBinds() throws Exception {
        AppRun run = new AppRun();
        StubServer server = run.server;
        int owner = run.account("13800000011");
        // Binding under the owner's ID first is what makes the later scan of the same code a
        // request rather than a bind.
        server.call(owner, "contents/dev_bind", "devId", "860000000000012");
        assertTrue(run.signIn("13800000010") instanceof CaptureActivity);

        DeviceSteps.scan(run, "860000000000012");
        assertTrue(ShadowToast.showedToast("已提交申请，等待管理员审核"));
        // The owner's first message must be this request, with opType 1 and the scanned device ID.
        JSONObject request = server.call(owner, "message/msg_content", "msgType", "1").optJSONArray("items").getJSONObject(0);
        assertEquals(1, request.optInt("opType"));
        assertEquals("860000000000012", request.optString("devId"));

        // The scan screen must give way to device management before llAddDevice can be tapped.
        run.await(() -> run.top() instanceof DeviceManageActivity);
        run.click(R.id.llAddDevice);
        DeviceSteps.scan(run, "860000000000011");
        assertTrue(run.top() instanceof SetDeviceInfoActivity);
        assertEquals("860000000000011", run.top().getIntent().getStringExtra(SetDeviceInfoActivity.EXTRA_DEVICE_ID));
        assertEquals("下一步", AppRun.text(run.top(), R.id.tvNext));
        assertTrue(run.below(1) instanceof DeviceManageActivity);
    }
}
