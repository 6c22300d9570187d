package cn.talbevan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state, with the application Context (see AppContext).
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", "other" when connected otherwise, "" when not connected.
     */
    public static String getNetType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    /**
     * The mobile carrier's name, "" when unknown.
     */
    public static String getProvider() {
        TelephonyManager tm = (TelephonyManager) AppContext.get().getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        if (StringUtils.isEmpty(name) && tm != null) {
            name = tm.getSimOperatorName();
        }
        return name == null ? "" : name;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
