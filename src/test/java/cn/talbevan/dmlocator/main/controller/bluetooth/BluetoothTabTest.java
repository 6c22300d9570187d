/*
 * Checks the Bluetooth tab end to end. The phone's last location and both geocoders are seeded, a
 * device with MAC is bound and reported, and the tab is opened. TRACK turns on discovery, and
 * found() broadcasts scan results whose rssi moves the locator icon and replaces GATT clients. Ten
 * idle seconds raise the notification, and FIND closes the link and shows the map. A later report
 * and a 30 s idle update battery and marker. Last, a local HttpServer answers opType 3 late, to
 * check that OFF holds either way.
 */
package cn.talbevan.dmlocator.main.controller.bluetooth;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.main.controller.MapTabs;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.network.config.URLCenter;

/**
 * Bluetooth ("追踪") tab: the checkboxes switch OFF / TRACK / FIND and set the device through the
 * stand-in; discovery finds the bound tracker by its address (rssi text, icon height, one GATT
 * client at a time, closed when the mode changes); in TRACK ten
 * seconds without a reading raise the far-away notification and message; the location tab's device
 * refresh updates the battery; back to OFF whichever of its two answers comes first.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTabTest {

    /**
     * MAC is sent as the report's bluetooth field. Discovery matches the tracker by this address.
     */
    static final String DEV = "860000000000002", MAC = "aa:bb:cc:dd:ee:01";

    @Test
    public void findsTheTrackerByBluetooth() throws Exception {
        AppRun run = new AppRun();
        // Gives the map and address lookups a phone position and an address without any network.
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(30.27);
        phone.setLongitude(120.12);
        phone.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, "浙江省杭州市西湖区文三路90号");
        shadowOf(GeocodeSearch.getGeocoder(AppRun.app())).setFromLocation(Collections.singletonList(a));
        shadowOf(AMapLocationClient.getGeocoder(AppRun.app())).setFromLocation(Collections.singletonList(a));
        MapTabs.signInAndBind(run, DEV);
        int uid = DataCenter.getCurrentUserInfo().userid;
        // Sent before the tab opens, so the first view already shows 55% and knows the tracker's
        // address.
        report(run, "55");
        // Leaves device management, which signInAndBind() left on top, and returns the home page.
        Activity home = run.back();
        run.tab(2);
        View v = MapTabs.fragment(home, BluetoothMainFragment.class).getView();
        CheckBox track = v.findViewById(R.id.cbTrackMode), find = v.findViewById(R.id.cbFindMode);
        assertFalse(track.isChecked() || find.isChecked());
        assertEquals("55%", text(v, R.id.tvBattery));

        // TRACK: Bluetooth on at the device (opType 4) and discovery on the phone.
        track.performClick();
        run.await(() -> device(run, uid).getInt("btStatus") == 1);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(View.VISIBLE, v.findViewById(R.id.llTip).getVisibility());
        // A device with any other address is ignored: rssi stays empty.
        found(run, "11:22:33:44:55:66", -50);
        assertEquals("", text(v, R.id.tvRssi));
        // The report sent the MAC in lower case. Finding it in upper case proves the match ignores
        // case.
        BluetoothDevice first = found(run, MAC.toUpperCase(Locale.US), -60);
        assertEquals("rssi = -60", text(v, R.id.tvRssi));
        assertEquals(View.GONE, v.findViewById(R.id.llTip).getVisibility());
        float near = v.findViewById(R.id.rlLocator).getY();
        // The icon's Y grows with signal strength. At -60 it lies between 10 and the phone's row.
        // At -100 (705) it is pinned at 10, the far end.
        assertTrue(near > 10 && near < v.findViewById(R.id.rlPhone).getY());
        BluetoothDevice second = found(run, MAC.toUpperCase(Locale.US), -100);
        assertEquals(10f, v.findViewById(R.id.rlLocator).getY(), 0);
        // Each reading before the link is up tries a new GATT client; the earlier one is closed.
        assertTrue(shadowOf(shadowOf(first).getBluetoothGatts().get(0)).isClosed());
        BluetoothGatt gatt = shadowOf(second).getBluetoothGatts().get(0);
        assertFalse(shadowOf(gatt).isClosed());

        // Ten seconds without a reading: the far-away notification, and a message from the stand-in.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        List<Notification> shown = shadowOf((NotificationManager) AppRun.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("您的定位器设备(定位器0002)已经远离！", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Item 1 of message/msg_type holds the count that the far-away message raises to "1".
        run.await(() -> "1".equals(run.server.call(uid, "message/msg_type").getJSONArray("items")
                .getJSONObject(1).getString("msgNum")));

        // FIND: the device in GPS tracking (opType 2) on the map with the phone; the GATT link
        // to the tracker is closed.
        shadowOf(second).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        find.performClick();
        run.await(() -> device(run, uid).getInt("devMode") == 2);
        assertFalse(track.isChecked());
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(View.VISIBLE, v.findViewById(R.id.rlMap).getVisibility());
        AMap map = ((MapView) v.findViewById(R.id.mapView)).getMap();
        assertEquals(30.27, map.getMyLocation().getLatitude(), 1e-9);

        // The location tab's next device refresh (30 s) brings the new battery and position here.
        run.server.call(0, "tracker/report", "devId", DEV, "lat", "30.3", "lng", "120.2", "battery", "15", "signal", "-70");
        // Idling 30 s lets the location tab's refresh timer run and fetch the new report.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        run.await(() -> "15%".equals(text(v, R.id.tvBattery)));
        assertEquals(30.3, map.getMarkers().get(0).getPosition().latitude, 1e-9);

        // OFF posts Bluetooth off (3) and normal mode (1); it stays OFF when normal mode answers
        // first (a server that answers opType 3 late).
        List<String> posted = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = read(ex.getRequestBody());
            // Keeps only "opType=N" from the form body. A body without an opType stays whole and
            // fails the contains checks below.
            posted.add(body.replaceAll(".*(opType=\\d).*", "$1"));
            try {
                // opType 3 is answered 300 ms late so the opType 1 answer comes back first. The
                // cached thread pool lets both requests be served at once, so the sleep does not
                // hold up the other one.
                Thread.sleep(body.contains("opType=3") ? 300 : 0);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            byte[] ok = "{\"resultCode\":0}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, ok.length);
            ex.getResponseBody().write(ok);
            ex.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        URLCenter.serviceUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Tapping the checked FIND box again unchecks it, which switches to OFF.
        find.performClick();
        // The wait ends on DataCenter's btStatus 2, not on the server, because this server saves
        // nothing.
        run.await(() -> DataCenter.getDeviceListItem().btStatus == 2);
        server.stop(0);
        // Exactly two posts, one of each opType, so OFF sent no extra or repeated request.
        assertEquals(2, posted.size());
        assertTrue(posted.contains("opType=3") && posted.contains("opType=1"));
        assertFalse(track.isChecked() || find.isChecked());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    private static void report(AppRun run, String battery) {
        run.server.call(0, "tracker/report", "devId", DEV, "lat", "30.28", "lng", "120.13", "battery", battery,
                "signal", "-70", "bluetooth", MAC);
    }

    /**
     * First item of the user's device list, the only bound device.
     */
    private static JSONObject device(AppRun run, int uid) throws Exception {
        return run.server.call(uid, "contents/devs", "opSource", "1").getJSONArray("items").getJSONObject(0);
    }

    /** Discovery reports a device with its signal strength. */
    private static BluetoothDevice found(AppRun run, String mac, int rssi) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(mac);
        AppRun.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, d).putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
        run.settle();
        return d;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads one byte at a time until -1 and decodes the result as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; )
            out.write(b);
        return out.toString("UTF-8");
    }
}
