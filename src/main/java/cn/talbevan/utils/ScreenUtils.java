package cn.talbevan.utils;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {

    /**
     * dp to pixels with the display density (no Context needed).
     */
    public static int dipToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        AppContext.set(context);
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        AppContext.set(context);
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The system's status_bar_height, or 0 when it has none.
     */
    public static int getStatusbarHeight(Context context) {
        AppContext.set(context);
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
