/*
 * Signs in, binds A and B, and has A report low battery, weak signal and SOS, so three unread
 * alerts exist. Back on the home page, A must be selected and stored in SPF, and the location and
 * trace fragments must both list two devices and show 3 on the message dot. Picking the second
 * device in the avatar popup must select and store B. Reloads after the messages screen must keep
 * B and pick up its new name, and with both devices unbound the app sends the user to device
 * management. The second test recreates the activity and checks its fragments are attached after
 * an UPDATE_MSG notice.
 */
package cn.talbevan.dmlocator.main.controller.root;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseFragment;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.DeviceManageActivity;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.notif.NotificationCenter;

/**
 * The home page of a signed-in user: the device list, the selected device in the bars, the message
 * red dot, switching the device in the popup, the stored device kept on reload, a map tab with no
 * device bound, and back twice to exit. Recreated by the system, it still reaches its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    static final String A = "860000000000001", B = "860000000000002";

    @Test
    public void devicesPopupRedDotNoDeviceAndExit() throws Exception {
        AppRun run = new AppRun();
        run.signIn("13800000002");
        int uid = DataCenter.getCurrentUserInfo().userid;
        for (String dev : new String[]{A, B}) run.server.call(uid, "contents/dev_bind", "devId", dev);
        // low battery, weak signal and SOS: one unread alert of each type
        run.server.call(0, "tracker/report", "devId", A, "lat", "31.2", "lng", "121.4", "battery", "15",
                "signal", "-105", "sos", "1");
        HomePageActivity home = (HomePageActivity) run.back();
        // The wait ends once the location fragment has its popup and a visible message dot, which
        // the checks below read.
        run.await(() -> home.gmHomeLocationFragment.popwindow != null
                && home.gmHomeLocationFragment.topFragmentNavBar.msg_dot.getVisibility() == View.VISIBLE);
        assertEquals(A, DataCenter.getDeviceListItem().devId);
        assertEquals(A, SPF.getDevId());
        run.tab(1);   // the trace tab; the pager then also builds the Bluetooth page
        for (BaseFragment f : new BaseFragment[]{home.gmHomeLocationFragment, home.traceFragment}) {
            assertEquals(2, f.popwindow.adapter.getCount());
            // One unread alert for each of the three types gives the count 3.
            assertEquals("3", f.topFragmentNavBar.msg_dot.getText().toString());
        }

        // the popup of the avatar switches to the second device
        home.traceFragment.topFragmentNavBar.user_icons.performClick();
        assertTrue(home.traceFragment.popwindow.isShowing());
        ListAdapter devices = home.traceFragment.popwindow.horizontalListView.getAdapter();
        // The row for index 1, B, is built from the popup's adapter and clicked.
        devices.getView(1, null, home.traceFragment.popwindow.horizontalListView).performClick();
        run.settle();
        assertFalse(home.traceFragment.popwindow.isShowing());
        assertEquals(B, DataCenter.getDeviceListItem().devId);
        assertEquals(B, SPF.getDevId());
        // the stored device stays selected when the list reloads (on return from the messages)
        run.server.call(uid, "contents/dev_update", "devId", B, "devName", "奶奶的手表");
        // Opening messages and coming back is what triggers the reload checked here.
        home.traceFragment.topFragmentNavBar.message.performClick();
        run.settle();
        run.back();
        run.await(() -> "奶奶的手表".equals(DataCenter.getDeviceListItem().devName));
        // The Bluetooth fragment, built after the switch to tab 1, must also hold both devices.
        for (BaseFragment f : new BaseFragment[]{home.gmHomeLocationFragment, home.traceFragment, home.bluetoothMainFragment}) {
            assertEquals(2, f.popwindow.adapter.getCount());
        }

        // no device bound: the list reload, then the location tab, lead to device management
        for (String dev : new String[]{A, B}) run.server.call(uid, "contents/dev_status", "devId", dev, "opType", "3");
        home.traceFragment.topFragmentNavBar.message.performClick();
        run.settle();
        run.back();
        run.await(() -> run.top() instanceof DeviceManageActivity);
        run.back();
        // The pager is on index 3 when device management closes, and stays there after the
        // location tab sends the user away again.
        assertEquals(3, home.mViewPager.getCurrentItem());
        ShadowToast.reset();
        run.tab(0);
        assertEquals("您还没有绑定设备，请先绑定!", ShadowToast.getTextOfLatestToast());
        assertTrue(run.top() instanceof DeviceManageActivity);
        run.back();
        assertEquals(3, home.mViewPager.getCurrentItem());

        // back twice exits
        back(home);
        assertEquals("再按一次返回键，退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    /** The back key as the screen handles it. */
    private static void back(HomePageActivity home) {
        // Sends a back key-down straight to onKeyDown; the first call only toasts, and the second
        // finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aRecreatedHomePageReachesItsTabs() throws Exception {
        new AppRun();
        // setup runs the full lifecycle, recreate rebuilds the activity as the system would, and
        // get returns the new instance.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().recreate().get();
        shadowOf(getMainLooper()).idle();
        // The UPDATE_MSG notice is sent to the recreated page, and afterwards both map fragments
        // must still be attached.
        NotificationCenter.notifyObserver("UPDATE_MSG");
        shadowOf(getMainLooper()).idle();
        assertTrue(home.traceFragment.isAdded() && home.gmHomeLocationFragment.isAdded());
    }
}
