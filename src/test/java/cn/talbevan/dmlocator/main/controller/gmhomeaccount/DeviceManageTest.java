/*
 * Checks the device management screen for a user whose first device needs another owner's consent.
 * The bind is pending, so the bound list starts empty and hidden and the pending tab shows the
 * device. A device bound while the scanner is open appears when the user comes back, and its row's
 * edit button opens the info screen. Unbinding after the confirm dialog empties and hides the
 * list, and the server agrees.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.DeviceSteps;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.stubserver.StubServer;
import cn.talbevan.zxinglibrary.android.CaptureActivity;

/**
 * Device management: the bound and pending lists, edit, unbind after asking, and the add button;
 * a bound list that was empty shows its rows after a later load.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageTest {

    @Test
    public void listsEditsUnbindsAndAdds() throws Exception {
        AppRun run = new AppRun();
        StubServer server = run.server;
        run.signIn("13800000002");
        int me = DataCenter.getCurrentUserInfo().userid;
        int owner = run.account("13800000003");
        server.call(owner, "contents/dev_bind", "devId", "860000000000002");
        // The device already has an owner, so this bind answers 201 and shows only in the pending
        // list.
        assertEquals(201, server.call(me, "contents/dev_bind", "devId", "860000000000002").optInt("resultCode"));
        // Leaves the scanner opened by the sign-in and lands on device management.
        run.back();
        DeviceManageActivity manage = (DeviceManageActivity) run.await(() -> run.top() instanceof DeviceManageActivity);
        ListView bound = manage.findViewById(R.id.lvBindDevice);
        ListView pending = manage.findViewById(R.id.lvVerifyDevice);
        assertEquals(0, bound.getCount());
        // When empty, the bound list's parent is GONE, not just the list.
        assertEquals(View.GONE, ((View) bound.getParent()).getVisibility());
        run.click(R.id.tabVerify);
        assertEquals(1, manage.viewPager.getCurrentItem());
        run.await(() -> pending.getCount() == 1);
        // Default names end in the id's last four digits, as 860000000000002 gives 定位器0002.
        assertEquals("定位器0002", AppRun.text(manage, R.id.tvDeviceName));

        // The user binds a device while the scanner is open; back on the list it shows.
        run.click(R.id.llAddDevice);
        assertTrue(run.top() instanceof CaptureActivity);
        // The bind goes straight to the server, so only a reload on return can show it.
        server.call(me, "contents/dev_bind", "devId", "860000000000001");
        run.back();
        run.await(() -> bound.getCount() == 1);
        // The container hidden at the start is visible again once the list has rows.
        assertTrue(bound.isShown());
        View row = bound.getChildAt(0);
        assertEquals("定位器0001", AppRun.text(manage, R.id.tvDeviceName));

        row.findViewById(R.id.llEdit).performClick();
        Activity edit = run.settle();
        assertTrue(edit instanceof SetDeviceInfoActivity);
        assertEquals("定位器0001", AppRun.text(edit, R.id.etNickName));
        // Opened from management, the info screen's button reads 确定.
        assertEquals("确定", AppRun.text(edit, R.id.tvNext));
        run.back();

        bound.getChildAt(0).findViewById(R.id.llUnbind).performClick();
        run.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        run.await(() -> "解绑设备成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Unbinding the last device hides the list again.
        run.await(() -> !bound.isShown());
        assertEquals(0, server.call(me, "contents/devs", "opSource", "1").optJSONArray("items").length());
    }
}
