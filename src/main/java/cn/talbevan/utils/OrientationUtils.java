package cn.talbevan.utils;

import android.content.pm.ActivityInfo;

public class OrientationUtils {

    /**
     * Screen orientation (ActivityInfo.SCREEN_ORIENTATION_*: 0, 1, 8 or 9) from an accelerometer
     * reading in m/s^2. A device lying nearly flat or held near a diagonal keeps
     * currentOrientation.
     */
    public static int checkOrientation(float x, float y, float z, int currentOrientation) {
        float ax = Math.abs(x);
        float ay = Math.abs(y);
        // less than about 30 degrees from flat, or within about 10 degrees of a diagonal
        if (Math.max(ax, ay) < 4.9f || Math.abs(ax - ay) < 2f) {
            return currentOrientation;
        }
        if (ay > ax) {
            return y > 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }
        return x > 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }
}
