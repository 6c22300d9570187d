// Stand-in for the China Telecom (天翼) account SDK's sign-in entry (cn.com.chinatelecom.account.lib.auth):
// no authorization screen. requestLogin answers on the main thread as this device's account:
// result 0, openId = the name-based UUID of "189:<ANDROID_ID, else an id made once and kept in the
// "ct_account" preferences>" without dashes; accessToken and refreshToken are made anew each time.
package cn.com.chinatelecom.account.lib.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;

public class CtAuth {
    private static final CtAuth instance = new CtAuth();

    public static CtAuth getInstance() {
        return instance;
    }

    /** Nothing to set up: there is no service behind this stand-in. */
    public void init(Context ctx) {
    }

    public void requestLogin(final Activity activity, final AuthResultListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AuthResultModel model = new AuthResultModel();
                model.result = 0;
                model.msg = "success";
                model.openId = UUID.nameUUIDFromBytes(("189:" + deviceId(activity)).getBytes(Charset.forName("UTF-8")))
                        .toString().replace("-", "");
                model.accessToken = UUID.randomUUID().toString().replace("-", "");
                model.refreshToken = UUID.randomUUID().toString().replace("-", "");
                listener.onResult(model);
            }
        });
    }

    private static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("ct_account", Context.MODE_PRIVATE);
        id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).commit();
        }
        return id;
    }
}
