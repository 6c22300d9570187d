/*
 * Sets the phone's last GPS fix and canned answers for the two geocoders. It then signs in, binds
 * DEV, reports a position with battery 8 and signal -75, and adds two fences, the second of which
 * is switched off. Back on the home page, the location fragment must show the device at
 * 22.54,113.95 with its short address, report time, battery and signal icons and a low-battery
 * tip. It must centre on the device at zoom 17.1 and mark the phone too. Its buttons are then run
 * in order: locate, search, zoom, fence toggle and mode toggle, with the last toggle failing once
 * DEV is unbound.
 */
package cn.talbevan.dmlocator.main.controller.gmlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.geocoder.GeocodeSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.main.controller.root.HomePageActivity;
import cn.talbevan.dmlocator.model.data.DataCenter;

/**
 * The location tab: the selected device's position, address, time, battery and signal, and its
 * buttons (locate the phone or the device, zoom, fences, normal/tracking mode).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTabTest {
    static final String DEV = "860000000000011";

    @Test
    public void showsDeviceAndRunsItsButtons() throws Exception {
        AppRun run = new AppRun();
        Context app = AppRun.app();
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.53);
        phone.setLongitude(113.93);
        phone.setTime(System.currentTimeMillis());
        // The phone fix at 22.53,113.93 is where the second marker stands and where the locate
        // button centres the camera.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        // The locate button's address comes from AMapLocationClient's geocoder and is shown whole.
        // The device's comes from GeocodeSearch's and is shown as street and number only.
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(
                Collections.singletonList(address("中国", "广东省", "深圳市", "南山区", "深南大道", "9号")));
        shadowOf(GeocodeSearch.getGeocoder(app)).setFromLocation(
                Collections.singletonList(address(null, "广东省", "深圳市", "南山区", "科技园路", "1号")));
        run.signIn("13800000003");
        int uid = DataCenter.getCurrentUserInfo().userid;
        run.server.call(uid, "contents/dev_bind", "devId", DEV);
        // User 0 reports for the tracker; battery 8 is what the 8%, the d5 icon and the
        // low-battery tip are checked against.
        run.server.call(0, "tracker/report", "devId", DEV, "lat", "22.54", "lng", "113.95", "battery", "8", "signal", "-75");
        // Each row is name, latitude and radius; both fences share longitude 113.95.
        for (String[] f : new String[][]{{"家", "22.541", "200"}, {"学校", "22.56", "300"}}) {
            run.server.call(uid, "contents/dev_fence_info", "devId", DEV, "fenceName", f[0], "fenceLat", f[1],
                    "fenceLng", "113.95", "fenceNum", f[2]);
        }
        // Turning fence 2 off leaves only 家 to be drawn by the fence button later.
        run.server.call(uid, "contents/dev_fence_status", "devId", DEV, "fenceId", "2", "opType", "2");
        // The server's currentTime is read back so the update-time line can be compared exactly.
        String time = run.server.call(uid, "contents/devinfo", "devId", DEV).getJSONObject("items").getString("currentTime");

        // run.back returns to the home page from the screen that sign-in left on top; the fragment
        // and its map are reached through their fields.
        HomePageActivity home = (HomePageActivity) run.back();
        GmHomeLocationFragment loc = home.gmHomeLocationFragment;
        View tab = loc.getView();
        AMap map = loc.aMap;
        LatLng device = new LatLng(22.54, 113.95);
        // Both the geocoded address and the device marker must be in place before the bars are
        // checked.
        run.await(() -> "地址：科技园路1号".equals(text(tab, R.id.address)) && markerAt(map, device));
        assertEquals("更新时间：" + time, text(tab, R.id.update_time));
        assertEquals("8%", text(tab, R.id.bypercent));
        assertEquals(R.drawable.d5, icon(tab, R.id.battery));
        assertEquals(R.drawable.x1, icon(tab, R.id.signal));
        assertEquals(R.drawable.normal_mode, icon(tab, R.id.local_model));
        assertEquals(View.VISIBLE, home.tip_msg.getVisibility());
        assertEquals("当前设备电量低", home.tip_msg.getText().toString());
        assertTrue(markerAt(map, new LatLng(22.53, 113.93)));
        assertEquals(device, map.getCameraPosition().target);
        // The starting zoom is 17.1; add raises it by one to 18.1, and two sub taps bring it to
        // 16.1 below.
        assertEquals(17.1f, map.getCameraPosition().zoom, 0.01);

        click(run, tab, R.id.locate);
        // After locate, the phone's full address is shown and the camera moves to the phone, while
        // the device marker stays.
        run.await(() -> text(tab, R.id.address).equals("地址：中国广东省深圳市南山区深南大道9号") && markerAt(map, device));
        assertEquals(new LatLng(22.53, 113.93), map.getCameraPosition().target);
        click(run, tab, R.id.search);
        run.await(() -> "地址：科技园路1号".equals(text(tab, R.id.address)));
        // search moves the camera back to the device and shows its short address again.
        assertEquals(device, map.getCameraPosition().target);
        // an address of 9 characters or fewer is shown whole
        shadowOf(GeocodeSearch.getGeocoder(app)).setFromLocation(
                Collections.singletonList(address(null, null, null, null, "科技园路", null)));
        click(run, tab, R.id.search);
        run.await(() -> "地址：科技园路".equals(text(tab, R.id.address)));
        click(run, tab, R.id.add);
        assertEquals(18.1f, map.getCameraPosition().zoom, 0.01);
        click(run, tab, R.id.sub);
        click(run, tab, R.id.sub);
        assertEquals(16.1f, map.getCameraPosition().zoom, 0.01);

        // fences: only the enabled one is drawn, as a circle of its radius
        click(run, tab, R.id.fence);
        assertEquals("已切换显示安全围栏", ShadowToast.getTextOfLatestToast());
        run.await(() -> map.getCircles().size() == 1 && markerAt(map, device));
        // The single circle must be fence 家, with centre 22.541,113.95 and radius 200.
        assertEquals(new LatLng(22.541, 113.95), map.getCircles().get(0).getCenter());
        assertEquals(200, map.getCircles().get(0).getRadius(), 0.01);
        click(run, tab, R.id.fence);
        assertEquals("安全围栏已隐藏", ShadowToast.getTextOfLatestToast());
        run.await(() -> markerAt(map, device));
        assertEquals(0, map.getCircles().size());

        // mode: tracking, then a failure once the device is unbound
        click(run, tab, R.id.local_model);
        run.await(() -> "已切换到追踪模式".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.track_mode, icon(tab, R.id.local_model));
        // The new mode 2 must be held both in DataCenter's selected item and on the server.
        assertEquals(2, DataCenter.getDeviceListItem().devMode);
        assertEquals(2, run.server.call(uid, "contents/devs").getJSONArray("items").getJSONObject(0).getInt("devMode"));
        // opType 3 unbinds DEV, so the next toggle is refused and the icon stays on tracking.
        run.server.call(uid, "contents/dev_status", "devId", DEV, "opType", "3");
        click(run, tab, R.id.local_model);
        run.await(() -> "模式切换失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.track_mode, icon(tab, R.id.local_model));
    }

    /**
     * Builds a China-locale Address from its parts; a null part is passed to its setter as null.
     */
    private static Address address(String country, String province, String city, String district, String street,
                                   String number) {
        Address a = new Address(Locale.CHINA);
        a.setCountryName(country);
        a.setAdminArea(province);
        a.setLocality(city);
        a.setSubLocality(district);
        a.setThoroughfare(street);
        a.setSubThoroughfare(number);
        return a;
    }

    /**
     * Clicks a view in the tab and runs pending work, so the result can be read right after.
     */
    private static void click(AppRun run, View tab, int id) {
        tab.findViewById(id).performClick();
        run.settle();
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private static int icon(View tab, int id) {
        // The icon is identified by the resource ID Robolectric records for the drawable.
        return shadowOf(((ImageView) tab.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * True if any marker's position equals at.
     */
    private static boolean markerAt(AMap map, LatLng at) {
        for (Marker m : map.getMarkers()) if (at.equals(m.getPosition())) return true;
        return false;
    }
}
