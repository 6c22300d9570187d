/*
 * Signs in, binds DEV through MapTabs and reports three points for today, then reads the trace
 * fragment's map. The home page's device list draws the trace once. Switching to tab 1 must
 * replace that drawing with one three-point polyline and start, point and end markers holding each
 * report's time. Marker taps look up addresses through GeocodeSearch's shadow, and the date bar's
 * calendar, next and previous move the day. Last, a second local HttpServer, set as
 * URLCenter.serviceUrl, sends a reply with an unreadable middle point to check that the other two
 * survive.
 */
package cn.talbevan.dmlocator.main.controller.gmtrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.view.View;
import android.widget.PopupWindow;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.main.controller.MapTabs;
import cn.talbevan.dmlocator.model.network.config.URLCenter;

/**
 * Trace tab: today's points of the bound tracker as a line with start, point and end markers (each
 * with its time; a tap shows the address); the date bar opens the calendar at the first tap and
 * yesterday chosen there has no points (toast); next and previous day; a reply with a point that
 * can't be read keeps the other points' times and icons.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceTabTest {

    static final String DEV = "860000000000001";

    @Test
    public void showsTheTraceOfTheChosenDay() throws Exception {
        AppRun run = new AppRun();
        MapTabs.signInAndBind(run, DEV);
        Calendar day = Calendar.getInstance();
        // today is formatted as yyyy-MM-dd in Locale.US, matching the time strings sent with each
        // report and the snippets checked below.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        // Rows are time, latitude and longitude, reported in this order.
        String[][] points = {{"08:00:00", "30.27", "120.12"}, {"09:30:00", "30.28", "120.13"}, {"11:15:00", "30.29", "120.15"}};
        for (String[] p : points)
            run.server.call(0, "tracker/report", "devId", DEV, "lat", p[1], "lng", p[2], "battery", "80",
                    "signal", "-70", "time", today + " " + p[0]);
        Activity home = run.back();
        GmHomeTraceFragment trace = MapTabs.fragment(home, GmHomeTraceFragment.class);
        AMap map = ((MapView) trace.getView().findViewById(R.id.map)).getMap();
        // The home page's device list draws the trace once; the tab draws it anew.
        run.await(() -> map.getPolylines().size() == 1);
        // The first marker of the list's drawing is kept, so the wait below can tell when the tab
        // has removed it and drawn anew.
        Marker before = map.getMarkers().get(0);
        run.tab(1);
        run.await(() -> before.isRemoved() && map.getPolylines().size() == 1);
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        List<Marker> markers = map.getMarkers();
        int[] icons = {R.drawable.traj_start, R.drawable.traj, R.drawable.traj_end};
        // Markers follow report order: index 0 gets traj_start, 1 gets traj and 2 gets traj_end,
        // and each snippet is the full date and time.
        for (int i = 0; i < 3; i++) {
            assertEquals(today + " " + points[i][0], markers.get(i).getSnippet());
            assertEquals(icons[i], markers.get(i).getIcon().getResourceId());
            assertEquals(Double.parseDouble(points[i][1]), markers.get(i).getPosition().latitude, 1e-9);
        }

        // A tap on a marker shows its address over its time.
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("浙江省");
        a.setLocality("杭州市");
        a.setSubLocality("西湖区");
        a.setThoroughfare("文三路");
        a.setSubThoroughfare("90号");
        // The full address 浙江省杭州市西湖区文三路90号 is longer than 9 characters, so the title shows only
        // street and number, 文三路90号, while the snippet keeps the time.
        assertEquals("文三路90号", titleOnTap(run, map, markers.get(1), a));
        assertEquals(today + " 09:30:00", markers.get(1).getSnippet());
        // An address of 9 characters or fewer is shown whole.
        Address road = new Address(Locale.CHINA);
        road.setThoroughfare("文三路");
        assertEquals("文三路", titleOnTap(run, map, markers.get(0), road));

        // The first tap on the date bar opens the calendar; yesterday chosen there has no points.
        ShadowToast.reset();
        run.click(R.id.pop);
        PopupWindow calendar = shadowOf(AppRun.app()).getLatestPopupWindow();
        assertTrue(calendar != null && calendar.isShowing());
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar months count from 0, hence the +1; calendar cells are matched by an int[] tag
        // of year, month and day.
        int[] yesterday = {day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)};
        dayCell(calendar.getContentView(), yesterday).performClick();
        run.await(() -> "没有轨迹记录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(calendar.isShowing());
        assertTrue(map.getMarkers().isEmpty() && map.getPolylines().isEmpty());
        // The date bar ends with the chosen month and day, each zero-padded to two digits.
        assertTrue(AppRun.text(home, R.id.date_text).endsWith(String.format(Locale.US, " %02d-%02d", yesterday[1], yesterday[2])));

        // The next day is today again, the day before it yesterday again.
        run.click(R.id.next);
        run.await(() -> map.getMarkers().size() == 3);
        ShadowToast.reset();
        run.click(R.id.pre);
        run.await(() -> "没有轨迹记录".equals(ShadowToast.getTextOfLatestToast()) && map.getMarkers().isEmpty());

        // A reply whose middle point can't be read: the other two keep their own times and icons.
        String g = "{\"lat\":30.27,\"lng\":120.12}";
        JSONArray items = new JSONArray();
        for (String[] p : new String[][]{{g, "t1"}, {"", "t2"}, {g, "t3"}})
            items.put(new JSONObject().put("bestGps", p[0]).put("date", p[1]));
        byte[] reply = new JSONObject().put("resultCode", 0).put("items", items).toString().getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which is read back for the service URL; every
        // path gets the same reply.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        other.start();
        // Pointing URLCenter.serviceUrl at this server sends the next trace request there instead
        // of to the stub server.
        URLCenter.serviceUrl = "http://127.0.0.1:" + other.getAddress().getPort() + "/";
        run.click(R.id.next);
        run.await(() -> map.getMarkers().size() == 2);
        other.stop(0);
        // Only two markers come back, and t1 keeps its own time rather than taking a neighbour's.
        assertEquals("t1", map.getMarkers().get(0).getSnippet());
        assertEquals("t3", map.getMarkers().get(1).getSnippet());
        // t3 is last in the reply and keeps traj_end although the item before it was dropped.
        assertEquals(R.drawable.traj_end, map.getMarkers().get(1).getIcon().getResourceId());
    }

    /** The marker's title once a tap on it has looked up the given address. */
    private static String titleOnTap(AppRun run, AMap map, Marker marker, Address address) throws Exception {
        // Sets the address the next GeocodeSearch lookup returns, calls the map's marker-click
        // listener directly, and waits for the info window, whose title then carries the address.
        shadowOf(GeocodeSearch.getGeocoder(AppRun.app())).setFromLocation(Collections.singletonList(address));
        map.getOnMarkerClickListener().onMarkerClick(marker);
        run.await(marker::isInfoWindowShown);
        return marker.getTitle();
    }

    /**
     * Breadth-first search of the view tree for the view whose int[] tag equals date. Children are
     * appended to all while it is walked, so each level is reached in turn. The test fails if no
     * cell matches.
     */
    private static View dayCell(View v, int[] date) {
        List<View> all = new ArrayList<>(Collections.singletonList(v));
        for (int i = 0; i < all.size(); i++) {
            View c = all.get(i);
            if (c.getTag() instanceof int[] && java.util.Arrays.equals((int[]) c.getTag(), date))
                return c;
            if (c instanceof android.view.ViewGroup)
                for (int j = 0; j < ((android.view.ViewGroup) c).getChildCount(); j++)
                    all.add(((android.view.ViewGroup) c).getChildAt(j));
        }
        throw new AssertionError("no calendar day " + java.util.Arrays.toString(date));
    }
}
