/*
 * Walks one owner through a new fence on the second of two bound devices, from an empty list to a
 * saved and then edited fence. The editor is opened twice: first before the phone has a fix, where
 * next is refused and a tapped place shows no address, then after a fix, where the circle starts
 * at the phone and follows a map tap and a search. After naming, the list is reopened to check the
 * card, its checkbox and an edit, and each change is read back from the stub server. The helper
 * name is shared with FenceRulesTest.
 */
package cn.talbevan.dmlocator.main.controller.gmfence;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.DeviceSteps;
import cn.talbevan.dmlocator.R;

/**
 * Fences of the second of two devices (the home page shows the first): an empty list, a new fence
 * (first without a fix or an address, then) centred on the phone, moved by a map tap and then to a
 * searched address, named (an empty name refused); the card's checkbox disables it; the card opens
 * it for editing.
 */
@RunWith(RobolectricTestRunner.class)
public class FenceTest {

    @Test
    public void addsDisablesAndEditsAFence() throws Exception {
        AppRun run = new AppRun();
        // The owner helper binds both ids and returns the user id that the server calls below
        // need.
        int me = DeviceSteps.owner(run, "13800000040", "860000000000041", "860000000000042");
        run.click(R.id.rlWeilan);
        ListView devices = run.top().findViewById(R.id.lvBindDevice);
        run.await(() -> devices.getCount() == 2);
        devices.getChildAt(1).performClick();
        GmFenceListActivity first = (GmFenceListActivity) run.settle();
        run.await(() -> first.emptyLy.getVisibility() == View.VISIBLE);

        // With no fix yet, next asks for a place; a place without an address shows none.
        GmFenceActivity unplaced = (GmFenceActivity) run.click(R.id.addfence);
        run.click(R.id.next);
        assertEquals("请先在地图上选择围栏位置", ShadowToast.getTextOfLatestToast());
        ((MapView) unplaced.findViewById(R.id.map)).getMap().getOnMapClickListener().onMapClick(new LatLng(22.53, 113.94));
        run.settle();
        assertEquals("地址：", AppRun.text(unplaced, R.id.fence_ad));
        run.back();
        // The phone's fix is at 22.54, 113.95, and the search answer is at 22.55, 113.96.
        DeviceSteps.phoneAt(22.54, 113.95, 22.55, 113.96);

        run.click(R.id.addfence);
        GmFenceActivity fence = (GmFenceActivity) run.top();
        AMap map = ((MapView) fence.findViewById(R.id.map)).getMap();
        // The circle appears only once the fix arrives, centred on it.
        run.await(() -> map.getCircles().size() == 1);
        assertEquals(new LatLng(22.54, 113.95), map.getCircles().get(0).getCenter());
        assertEquals("地址：科技园路1号", AppRun.text(fence, R.id.fence_ad));
        map.getOnMapClickListener().onMapClick(new LatLng(22.53, 113.94));
        assertEquals(new LatLng(22.53, 113.94), map.getCircles().get(0).getCenter());
        ((EditText) fence.findViewById(R.id.searchEdt)).setText("科技园");
        run.click(R.id.searchBtn);
        // A search recentres the circle on the answer, replacing the tapped point.
        assertEquals(new LatLng(22.55, 113.96), map.getCircles().get(0).getCenter());
        ((SeekBar) fence.findViewById(R.id.radius_bar)).setProgress(100);
        // Progress 100 reads as 150 m. The same value comes back on the card and as the progress
        // when the fence is reopened.
        assertEquals("半径：150米", AppRun.text(fence, R.id.radius));
        run.click(R.id.next);
        // An empty name is refused and the dialog stays up, so the next call types into the same
        // dialog.
        name(run, "");
        assertEquals("围栏名称不能为空", ShadowToast.getTextOfLatestToast());
        name(run, "学校");
        // The editor closes as it posts, so the list may load before the fence is saved: open it again.
        run.await(() -> "围栏设置成功".equals(ShadowToast.getTextOfLatestToast()));
        run.back();
        // Row 1 again, because the list first opened may have loaded before the save.
        devices.getChildAt(1).performClick();
        GmFenceListActivity again = (GmFenceListActivity) run.settle();
        run.await(() -> again.findViewById(R.id.fenceName) != null);
        assertEquals("学校 方圆150米", AppRun.text(again, R.id.fenceName));
        assertEquals("科技园路1号", AppRun.text(again, R.id.fencAdd));
        // Unchecking disables the fence, and the server then holds status 2.
        run.click(R.id.fencCB);
        run.await(() -> "停用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, fence(run, me).optInt("status"));

        run.click(R.id.fencely);
        SeekBar radius = run.top().findViewById(R.id.radius_bar);
        assertEquals(100, radius.getProgress());
        radius.setProgress(1000);
        // Progress 1000 reads as 500 m, and 500 is the fenceNum saved below.
        assertEquals("半径：500米", AppRun.text(run.top(), R.id.radius));
        run.click(R.id.next);
        name(run, "学校门口");
        run.await(() -> "围栏修改成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject edited = fence(run, me);
        assertEquals("学校门口", edited.optString("fenceName"));
        assertEquals(500, edited.optInt("fenceNum"));
        // The latitude is still the searched 22.55, so the edit kept the centre and changed only
        // the name and radius.
        assertEquals("22.55", edited.optString("fenceLat"));
    }

    /** Types a name in the fence name dialog and confirms. */
    static void name(AppRun run, String name) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        run.settle();
    }

    private static JSONObject fence(AppRun run, int me) throws Exception {
        // The first fence of the second device, the only one this test creates.
        return run.server.call(me, "contents/dev_fences", "devId", "860000000000042").optJSONArray("items").getJSONObject(0);
    }
}
