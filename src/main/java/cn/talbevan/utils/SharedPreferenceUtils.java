package cn.talbevan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, without a Context argument (see AppContext). A set is visible to the
 * next get at once and is written to disk in the background; commit() writes synchronously.
 */
public class SharedPreferenceUtils {

    private static final String NAME = "dmlocator";

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void setStringValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void setIntValue(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void setLongValue(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void setBooleanValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Writes every value set so far to disk before returning.
     */
    public static void commit() {
        prefs().edit().commit();
    }
}
