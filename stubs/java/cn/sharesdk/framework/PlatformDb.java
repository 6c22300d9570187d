// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework): the signed-in account of one
// platform. The user id is derived from the platform name and the device (MobSDK.getDeviceId):
// the name-based UUID of "<platform>:<device id>" without dashes; the token is made at each
// authorization and kept in the "mob_sdk" preferences.
package cn.sharesdk.framework;

import android.content.Context;

import com.mob.MobSDK;

import java.nio.charset.Charset;
import java.util.UUID;

public class PlatformDb {
    private final String platform;

    PlatformDb(String platform) {
        this.platform = platform;
    }

    public String getUserId() {
        return derive(platform);
    }

    public String getToken() {
        return MobSDK.getContext().getSharedPreferences("mob_sdk", Context.MODE_PRIVATE)
                .getString("token_" + platform, null);
    }

    void newToken() {
        MobSDK.getContext().getSharedPreferences("mob_sdk", Context.MODE_PRIVATE).edit()
                .putString("token_" + platform, UUID.randomUUID().toString().replace("-", "")).commit();
    }

    /** The id of this device's account for key. */
    static String derive(String key) {
        String seed = key + ":" + MobSDK.getDeviceId();
        return UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
    }
}
