package cn.talbevan.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ApiUtils {

    /**
     * The UMENG_CHANNEL meta-data of the application, or "" without one.
     */
    public static String getChannelName(Context context) {
        AppContext.set(context);
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (Exception e) {
            LogOut.err(e);
        }
        return "";
    }
}
