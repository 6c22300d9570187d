/*
 * Shared steps that put the app into a known state. owner signs in and binds devices through
 * StubServer calls, and phoneAt fixes the phone's location and the geocoder answers. scan feeds a
 * QR code to CaptureActivity through its camera preview callback. All three work on the AppRun and
 * the Robolectric shadows a test has already set up.
 */
package cn.talbevan.dmlocator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

import cn.talbevan.dmlocator.main.controller.gmhomeaccount.DeviceManageActivity;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.zxinglibrary.android.CaptureActivity;

/** Steps the device, sharing and fence tests share. */
public final class DeviceSteps {

    /**
     * Signs in a new phone user who then binds the devices (through the stand-in, while device
     * management is open) and comes back to the home page's account tab; returns the userid.
     */
    public static int owner(AppRun run, String phone, String... devIds) throws Exception {
        run.signIn(phone);
        int me = DataCenter.getCurrentUserInfo().userid;
        // BACK leaves the screen that signIn left on top; the test then waits for device
        // management before binding.
        run.back();
        run.await(() -> run.top() instanceof DeviceManageActivity);
        for (String devId : devIds)
            run.server.call(me, "contents/dev_bind", "devId", devId);
        run.back();
        return me;
    }

    /**
     * The phone's GPS fix; every address lookup (reverse geocoding, POI search) answers one
     * address in Shenzhen at the given place.
     */
    public static void phoneAt(double lat, double lng, double placeLat, double placeLng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Stamped with the current time, so the fix has no age when it is read.
        fix.setTime(System.currentTimeMillis());
        Context app = AppRun.app();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("广东省");
        a.setLocality("深圳市");
        a.setSubLocality("南山区");
        a.setThoroughfare("科技园路");
        a.setSubThoroughfare("1号");
        a.setLatitude(placeLat);
        a.setLongitude(placeLng);
        // Both geocoders get the same single Address, so any lookup answers with it.
        shadowOf(GeocodeSearch.getGeocoder(app)).setFromLocation(Collections.singletonList(a));
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(a));
    }

    /**
     * Shows a QR code holding devId to the scanner on top: its surface is created, the camera
     * opens, a blank preview frame arrives, then one with the code (NV21, in the Y plane); waits
     * until the scanner closes.
     */
    public static void scan(AppRun run, String devId) throws Exception {
        CaptureActivity capture = (CaptureActivity) run.top();
        SurfaceView sv = (SurfaceView) ((ViewGroup) capture.findViewById(R.id.layout_base_content)).getChildAt(0);
        // The callbacks are called by hand, as a real surface would call them, and this makes
        // CaptureActivity open its camera.
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceCreated(sv.getHolder());
        // The private camera field is read by reflection. It is null if opening failed, and the
        // next line then throws.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at the preview size, so its pixels map one to one onto the frame's
        // pixels.
        BitMatrix m = new QRCodeWriter().encode(devId, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full Y plane plus half as many bytes of chroma. A 640 × 480 preview
        // therefore takes 460800 bytes, of which the first 307200 are Y.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                frame[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
        // A frame of zeros holds no code, so the scanner keeps decoding and the second frame is
        // the one that gets bound.
        shadowOf(camera).invokePreviewCallback(new byte[frame.length]);
        shadowOf(camera).invokePreviewCallback(frame);
        run.await(() -> run.top() != capture);
    }
}
