// Stand-in for Besttone's analytics agent (com.besttone.BiAgent): nothing is recorded or sent; the
// calls are only logged.
package com.besttone;

import android.content.Context;
import android.util.Log;

public class BiAgent {
    private static final String TAG = "BiAgent";

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void onStart(Context context, String appId, String channel, int type) {
        Log.d(TAG, "onStart " + appId + " " + channel + " " + type);
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause(String pageName) {
        Log.d(TAG, "onPause " + pageName);
    }
}
