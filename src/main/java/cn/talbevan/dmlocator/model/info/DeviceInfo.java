/*
 * Static helpers for screen size, dp-to-pixel conversion, manufacturer checks and status-bar
 * styling. displaySize must run before SCREENWIDTH and SCREENHEIGHT hold values; ClientInfo calls
 * it when building the user-agent.
 */
package cn.talbevan.dmlocator.model.info;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import cn.talbevan.dmlocator.base.controller.BaseApplication;

public class DeviceInfo {

    public static int SCREENWIDTH;
    public static int SCREENHEIGHT;

    public static void displaySize(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The shorter side goes to width and the longer to height, so a 1920x1080 landscape
        // display is stored as 1080 and 1920 whatever the orientation.
        SCREENWIDTH = Math.min(width, height);
        SCREENHEIGHT = Math.max(width, height);
    }

    public static boolean isMeizu() {
        // Case-sensitive substring test on Build.MANUFACTURER; isNubia works the same way.
        return Build.MANUFACTURER.contains ("Meizu");
    }

    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Density times dp, truncated by the int cast: 2.5 dp at density 3.0 gives 7.5, returned
        // as 7. The negated test below also catches NaN.
        float px = dpValue * scale;
        // 非正值时至少返回1像素
        if (!(px > 0)) {
            px = 1;
        }
        return (int) px;
    }

    public static int dipToPx(float dpValue){
        return dip2px(BaseApplication.getInstance(), dpValue);
    }

    public static boolean isNubia() {
        return Build.MANUFACTURER.contains ("nubia");
    }

    public static boolean supportFullScreen() {
        // False for the manufacturer matched by isMeizu and below API 19.
        return !isMeizu() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 支持黑色的状态栏字
     */
    public static boolean supportBlackFontStatueBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void changeToBlackFontStatueBar(Activity activity) {
        if (!isMeizu()) {
            View decorView = activity.getWindow().getDecorView();
            // setSystemUiVisibility replaces all earlier flags with these two. The light status
            // bar flag exists only from API 23, the level supportBlackFontStatueBar checks.
            int systemUIVisibilityOption = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(systemUIVisibilityOption);
        }
    }
}
