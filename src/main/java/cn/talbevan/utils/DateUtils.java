package cn.talbevan.utils;

public class DateUtils {

    /**
     * Unix time in seconds.
     */
    public static long getUnixCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }
}
