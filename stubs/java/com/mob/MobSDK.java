// Stand-in for MobTech's MobSDK (com.mob), the base of ShareSDK: keeps the application context and
// this device's id (ANDROID_ID, else an id made once and kept in the "mob_sdk" preferences), from
// which the ShareSDK stand-in derives account ids.
package com.mob;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class MobSDK {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("mob_sdk", Context.MODE_PRIVATE);
        id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).commit();
        }
        return id;
    }
}
