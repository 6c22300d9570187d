package cn.talbevan.utils;

public class AudioHelper {

    /**
     * Releases the app's sound players. The app creates none, so there is nothing to release.
     */
    public static void releasAllSound() {
    }
}
