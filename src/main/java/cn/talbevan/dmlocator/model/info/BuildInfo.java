/*
 * Reads build flags and channel values from the application's meta-data through BaseApplication.
 * It falls back to defaults when a value is missing or the read throws.
 */
package cn.talbevan.dmlocator.model.info;

import cn.talbevan.dmlocator.base.controller.BaseApplication;

public class BuildInfo {

    /**
     * Caches the result of isTestApi: 0 means not read yet, 1 means true, 2 means false.
     */
    public static int testAPI;
    public static final String BUILD_TIME = "cn.talbevan.dmlocator.BuildInfo.BuildTime";
    public static final String CTCHANNEL = "CTChannel";
    public static final String TEST_API = "cn.talbevan.dmlocator.BuildInfo.TEST_API";
    public static final String UMENG_CHANNEL = "UMENG_CHANNEL";

    public static boolean isTestApi() {
        if(testAPI == 0) {
            testAPI = BaseApplication.getInstance().getMetaData().getBoolean(TEST_API, false) ? 1 : 2;
        }
        return testAPI == 1;
    }

    /**
     * 开启腾讯的tingyun aip
     */
    public static boolean isEnableTingYun() {
        // Both channel checks are plain substring tests on getUMENGCHANNEL, which never returns
        // null, so a missing channel gives false.
        return getUMENGCHANNEL().contains("腾讯");
    }

    public static boolean isBaiduChannel() {
        return getUMENGCHANNEL().contains("百度");
    }

    public static int getCTChannel() {
        // Defaults to 2 unless the meta-data value is stored as an Integer; a value stored as a
        // String still yields 2.
        int v = 2;
        try {
            Object obj = BaseApplication.getInstance().getMetaData().get(CTCHANNEL);
            if (obj instanceof  Integer) {
                v = (int) obj;
            }

        } catch (Exception e) {
        }
        return v;
    }

    public static String getUMENGCHANNEL() {
        String v = "";
        try {
            // Returns "" when the key is absent or the read throws.
            v = BaseApplication.getInstance().getMetaData().getString(UMENG_CHANNEL, "");

        } catch (Exception e) {
        }
        return v;
    }

    public static String getBuildTime() {
        String v = "";
        try {
            // Unlike getUMENGCHANNEL, this can return null when the key is absent, because
            // getString is called without a default.
            v = BaseApplication.getInstance().getMetaData().getString(BUILD_TIME);
        } catch (Exception e) {
        }
        return v;
    }

    public static boolean isDefaultBuildTime() {
        // Compares against a fixed marker string; a null build time gives false.
        return "%build_time%".equals(getBuildTime());
    }

}
