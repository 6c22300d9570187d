/*
 * Drives the fence screens against the stub server to check four rules. Ten fences are seeded on
 * one device, with every odd one disabled, and the card list is scrolled to show that recycled
 * cards change no status. The add button is then refused at the limit. An edit of the first fence
 * is refused when moved onto its neighbour and accepted when moved onto itself. Last, the second
 * device, whose list is empty, saves a fence on the very spot of the first device's first fence.
 */
package cn.talbevan.dmlocator.main.controller.gmfence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.DeviceSteps;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.main.dialog.FenceNextDialog;

/**
 * Fence rules: scrolling recycled cards changes no fence; at most 10 fences; an edited fence may
 * not overlap another of its device but may overlap itself; another device's fences count for
 * neither rule once its own (empty) list has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class FenceRulesTest {

    /**
     * FULL is seeded with the ten fences and EMPTY with none. The device list shows FULL in row 0
     * and EMPTY in row 1.
     */
    private static final String FULL = "860000000000051", EMPTY = "860000000000052";

    @Test
    public void limitOverlapAndRecycledCards() throws Exception {
        AppRun run = new AppRun();
        // Both points are F0's centre, so the fence added at the end lands exactly on it.
        DeviceSteps.phoneAt(22.60, 114.00, 22.60, 114.00);
        int me = DeviceSteps.owner(run, "13800000050", FULL, EMPTY);
        for (int i = 0; i < 10; i++) {
            String id = run.server.call(me, "contents/dev_fence_info", "devId", FULL, "fenceName", "F" + i,
                    "fenceNum", "100", "fenceLat", String.valueOf(22.60 + i * 0.01), "fenceLng", "114.0")
                    .getJSONObject("items").optString("fenceId");
            // The odd fences F1, F3 … F9 are disabled through the server with opType 2. They store
            // status 2 and the rest keep 1.
            if (i % 2 == 1)
                run.server.call(me, "contents/dev_fence_status", "devId", FULL, "fenceId", id, "opType", "2");
        }
        run.click(R.id.rlWeilan);
        ListView devices = run.top().findViewById(R.id.lvBindDevice);
        run.await(() -> devices.getCount() == 2);
        devices.getChildAt(0).performClick();
        GmFenceListActivity list = (GmFenceListActivity) run.settle();
        RecyclerView cards = list.contentView.getRefreshableView();
        run.await(() -> cards.getChildCount() > 0);
        // Ten scrolls of 300 px push cards off screen so their views are rebound to other fences.
        // A checkbox listener fired by that rebinding would flip a stored status, and the check
        // below would catch it.
        for (int i = 0; i < 10; i++) {
            cards.scrollBy(0, 300);
            run.settle();
        }
        Thread.sleep(300);
        run.settle();
        JSONArray fences = run.server.call(me, "contents/dev_fences", "devId", FULL).optJSONArray("items");
        for (int i = 0; i < 10; i++)
            assertEquals("F" + i, i % 2 == 1 ? 2 : 1, fences.getJSONObject(i).optInt("status"));

        run.click(R.id.addfence);
        assertEquals("围栏数量不能超过10个", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the list on top, so no editor opened.
        assertTrue(run.top() == list);

        cards.scrollToPosition(0);
        run.settle();
        cards.getChildAt(0).performClick();
        run.settle();
        AMap map = ((MapView) run.top().findViewById(R.id.map)).getMap();
        // 22.61 is F1's centre, about 1.1 km (0.01° of latitude) from F0. F0 moved there would lie
        // on F1.
        map.getOnMapClickListener().onMapClick(new LatLng(22.61, 114.0));
        run.click(R.id.next);
        assertEquals("新建围栏不能和已有围栏重叠", ShadowToast.getTextOfLatestToast());
        // 22.6005 is about 55 m from F0's old centre. That is inside its own 100 m circle and far
        // from F1, so it overlaps only itself.
        map.getOnMapClickListener().onMapClick(new LatLng(22.6005, 114.0));
        run.click(R.id.next);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FenceNextDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals("取消设置", ShadowToast.getTextOfLatestToast());
        // The two backs leave the editor and the fence list, returning to the device list whose
        // rows are reused below.
        run.back();
        run.back();

        devices.getChildAt(1).performClick();
        GmFenceListActivity empty = (GmFenceListActivity) run.settle();
        run.await(() -> empty.emptyLy.getVisibility() == View.VISIBLE);
        run.click(R.id.addfence);
        GmFenceActivity fence = (GmFenceActivity) run.top();
        AMap newMap = ((MapView) fence.findViewById(R.id.map)).getMap();
        run.await(() -> newMap.getCircles().size() == 1);
        run.click(R.id.next);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        FenceTest.name(run, "家");
        // This polls the server because the dialog closes before the save is done. EMPTY gets its
        // fence even though FULL holds ten and F0 sits at the same point.
        run.await(() -> run.server.call(me, "contents/dev_fences", "devId", EMPTY).optJSONArray("items").length() == 1);
    }
}
