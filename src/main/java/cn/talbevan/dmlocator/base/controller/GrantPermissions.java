/*
 * Static helpers that check Android runtime permissions for an Activity and, when one is missing,
 * start the system request with its own request code so replies can be told apart. The boolean
 * grand methods return true when the permission is already held or the platform is below Android
 * M, and false when a request was started; the void ones only start the request. Overlay and
 * write-settings access open a settings screen instead of the permission dialog. checkPermission
 * reads a reply back, and showPermisionExitDialog tells the user a permission was refused before
 * closing the activity.
 */
package cn.talbevan.dmlocator.base.controller;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

/**
 * The grand methods check SDK_INT themselves, so on older platforms they return true or do nothing
 * instead of reaching M-only calls.
 */
@TargetApi(Build.VERSION_CODES.M)
public class GrantPermissions {
    /**
     * These values are the request codes passed to requestPermissions. The result comes back in
     * onRequestPermissionsResult with the same code; SYSTEM_ALERT_WINDOW and WRITE_SETTINGS are
     * granted on a settings screen, whose result comes back in onActivityResult.
     */
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * One code per permission kind; each value only has to differ from the other request codes the
     * same activity handles.
     */
    public static final int STORAGE = 1401;
    public static final int READ_PHONE_STATE = 1402;
    public static final int GET_TASKS = 1405;
    public static final int SMS = 1406;
    public static final int CONTACTS = 1407;
    public static final int RECIVER = 1408;
    public static final int SMARTCARD = 1409;
    public static final int SYSTEM_ALERT_WINDOW = 1410;
    public static final int READ_LOGS = 1411;
    public static final int WRITE_SETTINGS = 1412;
    public static final int CHANGE_CONFIGURATION = 1413;
    public static final int MANAGE_ACCOUNTS = 1415;
    public static final int AUTHENTICATE_ACCOUNTS = 1416;
    public static final int ACCESS_FINE_LOCATION = 1430;
    public static final int CAMERA = 160121;// 相机
    public static final int RECORD_AUDIO = 1501;// 录音


    /**
     * Reports whether a permission was granted in a result callback. permissions and grantResults
     * must be parallel arrays of equal length. It returns false for a null permission or one that
     * was not in the request.
     */
    public static boolean checkPermission(String[] permissions, int[] grantResults, String permission) {
        // A null permission is answered false before the loop, so it is never compared.
        if (permission == null) {
            return false;
        }
        int i = 0;
        // Walks permissions with index i kept in step with grantResults; the first match decides.
        // Example: permissions {CAMERA, RECORD_AUDIO} and grantResults {GRANTED, DENIED} asked for
        // RECORD_AUDIO match at i=1 and return false.
        for (String s : permissions) {
            if (s.equals(permission)) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
            i++;
        }
        return false;
    }

    /**
     * 请求访问外部存储
     *
     * @return 是否有权限
     */
    public static boolean grandExtSTORAGE(Activity activity) {
        // Below M, permissions are granted at install time, so true is returned without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous: false means only that the system dialog was
                // started; the answer arrives in onRequestPermissionsResult with code STORAGE.
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE);
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * 请求访问PhoneStats
     */
    public static boolean grandPhoneStates(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE);
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * 请求录音
     */
    public static boolean grandRecordAudio(Activity activity) {
        // Same pattern as grandExtSTORAGE, with the answer coming back under code RECORD_AUDIO.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO);
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Unlike the boolean helpers, this gives the caller no sign of whether a request was started.
     */
    public static void grandReadContact(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS);
            }
        }
    }

    public static void grandCAMERA(Object context) {
        // The cast is unchecked, so anything other than an Activity throws ClassCastException;
        // otherwise it behaves like grandCAMERAS.
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA);
            }
        }
    }

    public static void grandCAMERAS(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA);
            }
        }
    }

    public static void grandSMS(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, SMS);
            }
        }
    }

    public static void grandLocation(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION);
            }
        }
    }

    public static void grandAlertWindow(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                // Overlay access is not granted through requestPermissions; the user switches it
                // on in the settings page for this package, and on return onActivityResult gets
                // SYSTEM_ALERT_WINDOW, where canDrawOverlays can be read again.
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())), SYSTEM_ALERT_WINDOW);
            }
        }
    }

    public static void grandReadLog(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.READ_LOGS}, READ_LOGS);
            }
        }
    }

    public static void grandWriteSetting(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(activity)) {
                // Write-settings access is likewise granted on a settings page, returning to
                // onActivityResult with code WRITE_SETTINGS, where canWrite can be read again.
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())), WRITE_SETTINGS);
            }
        }
    }

    public static void grandChangeConfiguration(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.CHANGE_CONFIGURATION) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.CHANGE_CONFIGURATION}, CHANGE_CONFIGURATION);
            }
        }
    }

    public static void grandSmartCard(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission name is a literal string because Manifest.permission has no constant
            // for it.
            if (activity.checkSelfPermission("org.simalliance.openmobileapi.SMARTCARD") != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{"org.simalliance.openmobileapi.SMARTCARD"}, SMARTCARD);
            }
        }
    }

    public static void showPermisionExitDialog(final Activity activity, String permissionNme) {
        // Returns early so no dialog is built for an absent activity or one that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The message tells the user the named permission was denied, that the app cannot work
        // normally, and that it can be turned on in the app permission settings; the listener
        // given finishes the activity.
        BaseDialogHelper.buildBaseDialog(activity, null,
                "你已经禁止了" + permissionNme + "权限，这将导致应用无法正常使用，可到设置－应用权限管理打开权限",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }, null);
    }


    /**
     * Adds the permission to permissionsList when it is not held and returns whether the system
     * would show a rationale for it; a held permission adds nothing and returns true.
     */
    private boolean addPermission(Activity activity, List<String> permissionsList, String permission) {

        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return activity.shouldShowRequestPermissionRationale(permission);
        }

        return true;
    }


}
