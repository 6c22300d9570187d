/*
 * Checks the alarm switch screens reached from 我的 → 设置 → 告警设置. Each of the five rows opens a
 * screen whose notify, ring and vibrate boxes come from a message/notify_set query. The fence
 * row's stored setting differs from the defaults, and tapping its ring box writes the change back.
 * With the service URL pointed offline, the battery screen keeps its laid-out unchecked boxes. The
 * boxes helper encodes the three switches as a string so a row's state fits one comparison.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import static cn.talbevan.dmlocator.AppRun.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.stubserver.StubServer;

/**
 * Alarm settings: "我的" → 设置 → 告警设置 → each of the five rows shows its type's three switches
 * (notify, ring, vibrate); a tap sends them; with no network the switch screen stays as laid out.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {

    @Test
    public void eachAlarmRowShowsAndSetsItsSwitches() throws Exception {
        AppRun run = new AppRun();
        StubServer server = run.server;
        int me = MessagesTest.ownerOnAccountTab(run, "13900000041");
        // Set earlier for fence alarms: notify off, ring off, vibrate on.
        server.call(me, "message/notify_set", "type", "0", "msgType", "3", "ring", "1", "shake", "2", "notify", "1");
        run.click(R.id.rlSetting);
        run.click(R.id.rlWarning);

        // The order here fixes the order in the expected string below.
        int[] rows = {R.id.rlFarAway, R.id.rlEmergency, R.id.rlFence, R.id.rlBattery, R.id.rlSignal};
        StringBuilder seen = new StringBuilder();
        for (int row : rows) {
            Activity sw = run.click(row);
            // Vibrate is on for every type, so a checked box shows the query has answered.
            run.await(() -> ((CheckBox) sw.findViewById(R.id.cbShake)).isChecked());
            seen.append(text(sw, R.id.navbar_title)).append(boxes(sw)).append(' ');
            if (row == R.id.rlFence) {
                run.click(R.id.cbRing);
                run.await(() -> server.call(me, "message/notify_set", "type", "1", "msgType", "3")
                        .getJSONObject("items").getInt("ring") == 2);
                // Only ring changed, from 1 to 2; notify and shake keep their earlier values.
                assertEquals("{\"msgType\":3,\"notify\":1,\"shake\":2,\"ring\":2}",
                        server.call(me, "message/notify_set", "type", "1", "msgType", "3").getJSONObject("items").toString());
            }
            run.back();
        }
        assertEquals("远离告警111 紧急告警111 围栏告警001 电量告警111 信号告警111 ", seen.toString());

        // A failed query leaves the switches as laid out (it used to crash on the missing answer).
        String url = URLCenter.serviceUrl;
        URLCenter.serviceUrl = MessagesTest.OFFLINE;
        Activity sw = run.click(R.id.rlBattery);
        // This waits until the network log shows the notify_set request was tried, so the boxes
        // are read after its failure.
        run.await(() -> ShadowLog.getLogsForTag("Network").stream().anyMatch(l -> l.msg.contains("notify_set")));
        assertEquals("000", boxes(sw));
        // The real URL is restored for anything that runs after.
        URLCenter.serviceUrl = url;
    }

    /** The notify, ring and vibrate switches as 1 (on) / 0 (off). */
    static String boxes(Activity sw) {
        // For example, notify off, ring off and vibrate on give "001".
        String s = "";
        for (int id : new int[]{R.id.cbNotify, R.id.cbRing, R.id.cbShake})
            s += ((CheckBox) sw.findViewById(id)).isChecked() ? "1" : "0";
        return s;
    }
}
