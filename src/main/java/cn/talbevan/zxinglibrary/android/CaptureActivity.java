/*
 * Scans a QR code with the Camera API and binds the device it names. openCamera opens the camera
 * only when a surface exists and no camera is held. It is called both from surfaceCreated and from
 * a granted permission answer, so whichever of the two comes last can succeed. Preview frames go
 * to onPreviewFrame until one decodes; decoding then stays off, bindDevice asks the server, and
 * the screen finishes whatever the answer. onPause releases the camera and nulls it, so a later
 * openCamera can start over.
 */
package cn.talbevan.zxinglibrary.android;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.model.network.DeviceHttpHelper;
import cn.talbevan.dmlocator.model.other.ToastHelper;

/**
 * 扫二维码绑定设备: camera preview frames are decoded as QR codes; the code holds the device id,
 * which is bound and then handed to the device info screen in the fence flow.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int CAMERA = 160122;

    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Cleared on the first decoded code and never set again here, so later frames and a second
     * bind request are ignored.
     */
    private boolean decoding = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableNavBar = true;
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        topNavBarView.navTitleView.setText("扫一扫");
        surfaceView.getHolder().addCallback(this);
        // Below Android M the camera permission is granted from the manifest at install time, so
        // no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The preview callback is removed before release, so no frame arrives for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Without a holder, openCamera returns early until the surface exists again.
        this.holder = null;
    }

    private void openCamera() {
        if (camera != null || holder == null)
            return;
        try {
            // Any failure while opening or starting the preview is caught below and shown as a
            // toast.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.show("无法打开相机");
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!decoding || data == null)
            return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The source reads only the first width × height bytes, which are the Y plane of the
            // default NV21 preview format. It uses the whole frame as its crop and does not mirror
            // it.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            // decode throws NotFoundException when the frame holds no code; that and any other
            // failure skip the frame and leave decoding on.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            decoding = false;
            bindDevice(result.getText().trim());
        } catch (Exception e) {
            // no QR code in this frame: wait for the next one
        }
    }

    private void bindDevice(final String devId) {
        showLoadingDialog();
        DeviceHttpHelper.requestBindDevice(devId, new DeviceHttpHelper.BindDeviceListener() {
            @Override
            public void onResult(int resultCode, String msg) {
                closeLoadingDialog();
                // A resultCode of 0 means success and opens the device info screen for devId; any
                // other code shows the server's message. In both cases finish() closes the
                // scanner.
                if (resultCode == 0) {
                    ActivityCenter.gotoSetDeviceInfoActivity(CaptureActivity.this, devId, true);
                } else {
                    ToastHelper.show(msg);
                }
                finish();
            }
        });
    }
}
