// Stand-in for the Umeng common SDK's UMConfigure (com.umeng.commonsdk): only the members the app
// calls. Nothing is sent anywhere; init only logs when logging is on.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        if (logEnabled) {
            android.util.Log.d("UMConfigure", "init deviceType=" + deviceType);
        }
    }
}
