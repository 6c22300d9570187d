/*
 * Sets up an owner of DEV and two other accounts that each try to bind it, which yields two share
 * requests among the owner's system messages. The owner opens the messages tab and the first
 * message type, then open picks a request row by the requester's phone. Agree must share the
 * device with that requester. Reject must leave the other with no devices in either opSource list.
 * Each step waits for its toast first, so the server has handled the answer before it is read.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.DeviceSteps;
import cn.talbevan.dmlocator.R;
import cn.talbevan.stubserver.StubServer;
import cn.talbevan.utils.view.ptr.PtrRecyclerView;

/**
 * Share requests reach the owner as system messages: agreeing shares the device with the
 * requester, rejecting drops the request.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareRequestTest {

    private static final String DEV = "860000000000031";

    @Test
    public void ownerAgreesOrRejects() throws Exception {
        AppRun run = new AppRun();
        StubServer server = run.server;
        DeviceSteps.owner(run, "13800000030", DEV);
        int friend = run.account("13800000031"), other = run.account("13800000032");
        // A bind of a device that already has an owner files a request to that owner instead of
        // binding.
        server.call(friend, "contents/dev_bind", "devId", DEV);
        server.call(other, "contents/dev_bind", "devId", DEV);
        run.click(R.id.llMessage);
        ListView types = run.top().findViewById(R.id.msglv);
        run.await(() -> types.getCount() > 0);
        // The first row of msglv is taken to be the system messages that carry the requests.
        types.getChildAt(0).performClick();

        open(run, "13800000031");
        // The description names the requester's phone and the device as 定位器0031, the last four
        // digits of DEV.
        assertEquals("用户13800000031申请共享您的设备(定位器0031)", AppRun.text(run.top(), R.id.desc));
        run.click(R.id.agree);
        run.await(() -> "申请通过".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(DEV, devs(server, friend, "1").getJSONObject(0).optString("devId"));

        open(run, "13800000032");
        run.click(R.id.reject);
        run.await(() -> "拒绝申请".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, devs(server, other, "1").length());
        assertEquals(0, devs(server, other, "2").length());
    }

    /** Taps the system message that tells of the request from the requester's phone. */
    private static void open(AppRun run, String requester) throws Exception {
        // Waits for the detail screen, then searches its rows inside await because they fill in
        // after the screen opens; row is a one-element array so the lambda can store the match.
        Activity detail = run.await(() -> run.top() instanceof MessageDetailActivity);
        RecyclerView rows = ((PtrRecyclerView) detail.findViewById(R.id.msg_content)).getRefreshableView();
        View[] row = new View[1];
        run.await(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView desc = rows.getChildAt(i).findViewById(R.id.desc);
                // Matching on the phone number finds the right request whatever the row order; if
                // several rows mention it, the last one wins.
                if (desc != null && desc.getText().toString().contains(requester))
                    row[0] = rows.getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].performClick();
        run.settle();
    }

    /**
     * The items array of the user's device list for the given opSource.
     */
    private static JSONArray devs(StubServer server, int user, String opSource) {
        return server.call(user, "contents/devs", "opSource", opSource).optJSONArray("items");
    }
}
