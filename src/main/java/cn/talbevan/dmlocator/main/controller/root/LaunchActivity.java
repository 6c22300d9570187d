/*
 * Launch screen that asks for eight runtime permissions through EasyPermissions, then opens
 * HomePageActivity and finishes, whatever the user answers. Results reach EasyPermissions through
 * onRequestPermissionsResult, which then calls onPermissionsGranted or onPermissionsDenied. When
 * every permission is held, the @AfterPermissionGranted method runs again. On the paths where
 * permissions are granted, BiAgent.onStart is called, and hbStarted is set only if that call does
 * not throw.
 */
package cn.talbevan.dmlocator.main.controller.root;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.utils.ApiUtils;

import com.besttone.BiAgent;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * app引导界面
 *
 */
public class LaunchActivity extends BaseActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    /**
     * Static, so it stays set for the life of the process after this activity finishes.
     */
    public static boolean hbStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();

        requireSomePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, EasyPermissions never learns the result, neither callback runs,
        // and the user stays on this screen.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private static final int PERMISSION_REQUEST_CODE = 123;

    @AfterPermissionGranted(PERMISSION_REQUEST_CODE)
    private void requireSomePermission() {
        String[] perms = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA,
        };
        // With every permission already held, no dialog is shown and the home page opens directly.
        // After a full grant in the dialog, onPermissionsGranted has already done both and this
        // screen is finishing.
        if (EasyPermissions.hasPermissions(this, perms)) {
            if (isFinishing()) return;
            // Any exception from BiAgent.onStart is caught so the home page still opens; in that
            // case hbStarted stays false.
            try {
                BiAgent.onStart(LaunchActivity.this, "400002", ApiUtils.getChannelName(this), 1);
                hbStarted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            enterHomePageActivity();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.phone_state_and_storage), PERMISSION_REQUEST_CODE, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Logs the request code joined to the permission list, for example
        // "123[android.permission.CAMERA]".
        Log.i("perms", requestCode + perms.toString());
        if (requestCode == PERMISSION_REQUEST_CODE) {//弹出权限界面获取授权成功后进入到cartoons app中
            try {
                BiAgent.onStart(LaunchActivity.this, "400002", ApiUtils.getChannelName(this), 1);
                hbStarted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached even when only some of the permissions were granted; onPermissionsDenied then
        // finds this screen finishing.
        enterHomePageActivity();
    }

    /**
     * Denial of some or all of the permissions still leads to the home page.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (isFinishing()) return;
        enterHomePageActivity();
    }

    /**
     * 进入主界面
     */
    public void enterHomePageActivity() {
        Intent intent = new Intent();
        intent.setClass(LaunchActivity.this, HomePageActivity.class);
        // finish() takes this screen off the back stack, so pressing Back on the home page does
        // not return here.
        startActivity(intent);
        finish();
    }

}
