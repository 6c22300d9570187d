package cn.talbevan.utils;

import android.util.Log;

public class LogOut {

    private static final String TAG = "DMLocator";

    public static void err(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void out(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
