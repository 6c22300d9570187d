/*
 * Keeps process-wide client identity in static fields: the app id (sent as a header by DMGlideUrl)
 * and key, a cached user-agent, OS version, device model, app version and a device code. Most
 * getters fill their field on first call and return the cached value afterwards. loadAppIdAndKey
 * must run before appId or key are read, or both stay empty. The device code is stored in a file
 * from FilePathManager so it survives restarts.
 */
package cn.talbevan.dmlocator.model.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.talbevan.dmlocator.base.controller.BaseApplication;
import cn.talbevan.dmlocator.model.data.FilePathManager;
import cn.talbevan.utils.FileUtility;
import cn.talbevan.utils.LogOut;
import cn.talbevan.utils.StringUtils;
import cn.talbevan.utils.security.AES;

import java.io.File;
import java.io.InputStream;
import java.util.Random;

public class ClientInfo {

    /**
     * Both stay empty until loadAppIdAndKey sets them.
     */
    public static String appId = "";
    public static String key = "";

    /**
     * getUA rebuilds this whenever StringUtils.isEmpty reports it empty.
     */
    public static String UA = "";
    public static String systemVer;
    public static String model;
    public static int versionCode;
    public static String versionName;
    public static String uniqueCode;

    /**
     * 应用ID
     */
    public static final String APPID_BAIDU = "YOUR_BAIDU_APP_ID";
    public static final String APPID_OPPO = "YOUR_OPPO_APP_ID";
    public static final String APPID_VIVO = "YOUR_VIVO_APP_ID";
    public static final String APPID_HUAWEI = "YOUR_HUAWEI_APP_ID";
    public static final String APPID_TENCENT = "YOUR_TENCENT_APP_ID";
    public static final String APPID_XIAOMI = "YOUR_XIAOMI_APP_ID";

    /**
     * 应用密钥
     */
    public static final String APPKEY_BAIDU = "YOUR_BAIDU_APP_KEY";
    public static final String APPKEY_OPPO = "YOUR_OPPO_APP_KEY";
    public static final String APPKEY_VIVO = "YOUR_VIVO_APP_KEY";
    public static final String APPKEY_HUAWEI = "YOUR_HUAWEI_APP_KEY";
    public static final String APPKEY_TENCENT = "YOUR_TENCENT_APP_KEY";
    public static final String APPKEY_XIAOMI = "YOUR_XIAOMI_APP_KEY";

    /**
     * 按渠道设置appId与key，其他渠道从assets中的info.txt解密读取
     * @param cxt
     */
    public static void loadAppIdAndKey(Context cxt) {
        try {
            //编译官方渠道特殊处理
            String channel = BuildInfo.getUMENGCHANNEL();
            // The channel is tested against each lowercase substring in this fixed order. The
            // first match sets both fields and returns, and the test is case-sensitive.
            if (channel.contains("baidu")) {
                appId = APPID_BAIDU;
                key = APPKEY_BAIDU;
                return;
            } else if (channel.contains("oppo")) {
                appId = APPID_OPPO;
                key = APPKEY_OPPO;
                return;
            } else if (channel.contains("vivo")) {
                appId = APPID_VIVO;
                key = APPKEY_VIVO;
                return;
            } else if (channel.contains("huawei")) {
                appId = APPID_HUAWEI;
                key = APPKEY_HUAWEI;
                return;
            } else if (channel.contains("tencent")) {
                appId = APPID_TENCENT;
                key = APPKEY_TENCENT;
                return;
            } else if (channel.contains("xiaomi")) {
                appId = APPID_XIAOMI;
                key = APPKEY_XIAOMI;
                return;
            }
              // Any other channel reads the whole asset, decodes it with AES.decode and splits it
              // on ';'. "a;b" sets appId to "a" and key to "b", "a" sets only appId, and extra
              // parts are ignored.
              InputStream is = cxt.getAssets().open("info.txt");
              byte[] srcByte = new byte[is.available()];
              is.read(srcByte);
              String passwd = AES.decode(new String(srcByte));
                String[] vals = passwd.split(";");
                if(vals.length >= 1) {
                    appId = vals[0];
                }
                if(vals.length >= 2) {
                    key = vals[1];
                }
              is.close();
        } catch(Exception ee) {
            // On any failure the error is logged and appId and key keep their previous values.
            LogOut.err(ee);
        }
    }

    public static String getUA() {
        if (StringUtils.isEmpty(UA)) {
            UA = createUserAgent();
        }
        return UA;
    }

    public static String getVersionName() {

        // Cached after the first lookup; if the package lookup throws, the value becomes "1.0".
        if (null != versionName) {
            return versionName;
        }

        Context ctx = BaseApplication.getInstance();
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            versionName = "1.0";
            LogOut.err(e);
        }

        return versionName;
    }

    public static int getVersionCode() {
        // 0 marks the value as unread, so a real version code of 0 is looked up again on every
        // call. If the lookup throws, the value becomes 1000000.
        if(versionCode != 0)
            return versionCode;

        Context ctx = BaseApplication.getInstance();
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            LogOut.err(e);
            versionCode = 1000000;
        }

        return versionCode;
    }

    public static String getSysgemVersion() {

        if (null != systemVer) {
            return systemVer;
        }

        // A null or empty release string becomes "unknown" and is cached like any other value.
        systemVer = android.os.Build.VERSION.RELEASE;

        if(systemVer == null || systemVer.equals("")){
            systemVer = "unknown";
        }

        return systemVer;
    }

    public static String getSysgemModel() {

        if (null != model) {
            return model;
        }

        model = android.os.Build.MODEL;

        if(model == null || model.equals("")){
            model = "unknown";
        }

        // Spaces become underscores so the user-agent carries no spaces from the model, e.g. "A B
        // 2" becomes "A_B_2".
        model = model.replaceAll(" ", "_");

        return model;
    }

    private static String createUserAgent() {

        String os = "Android/" + getSysgemVersion();
        String mod = getSysgemModel();

        // Refreshes DeviceInfo's screen size first, because the width and height below are read
        // from its static fields.
        DeviceInfo.displaySize(BaseApplication.getInstance());
        // Joins version name, "Android/" plus release, shorter*longer screen side such as
        // 1080*1920, and the model with ';', ending in ";)".
        return "Client(GOODMOM/" + getVersionName() + ";" +
                os + ";" + DeviceInfo.SCREENWIDTH + "*" + DeviceInfo.SCREENHEIGHT + ";" +
                mod + ";" + ")";
    }

    /**
     * 有历史数据的文件处理
     */
    public static boolean updateOrSaveUniqueCode() {
        try{
            // Does nothing unless uniqueCode is already set. If the stored file exists, its
            // content replaces the in-memory code and true is returned. Otherwise the file is
            // created, the current code is written to it and false is returned.
            if (uniqueCode != null) {
                File newFile = new File(FilePathManager.getDeviceUniqueCodeFath());
                if (newFile.exists()) {
                    //读取
                    uniqueCode = FileUtility.readTxtFile(newFile);
                    return true;
                } else {
                    newFile.createNewFile();
                    FileUtility.writeTxtFile(uniqueCode, newFile);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 获取设备（终端）的唯一标识
     */
    public static String getUniqueCode() {
        if (uniqueCode != null){
            return uniqueCode;
        }
        // Fallback code made of the model, the current milliseconds and eight random digits joined
        // by '_', with spaces also turned into '_', e.g. "A_B_<millis>_04719362".
        String candidate = Build.MODEL
                + "_" + System.currentTimeMillis()
                + "_" + getrandom();
        candidate = candidate.replaceAll(" ", "_");
        try{
            File newFile = new File(FilePathManager.getDeviceUniqueCodeFath());
            // The new file is used if it has content. If it exists but is empty, the candidate is
            // written to it. If it is missing, the old file's content is carried over, or else the
            // candidate is used, and the new file is created holding it.
            if (newFile.exists()) {
                //读取
                uniqueCode = FileUtility.readTxtFile(newFile);
                if (!StringUtils.isEmpty(uniqueCode)) {
                    return uniqueCode;
                } else {
                    uniqueCode = candidate;
                    FileUtility.writeTxtFile(uniqueCode, newFile);
                    return uniqueCode;
                }
            } else {
                //存在旧文件时沿用旧文件中的标识
                File oldFile = new File(FilePathManager.getOldDeviceUniqueCodeFath());
                if(oldFile.exists()) {
                    uniqueCode = FileUtility.readTxtFile(oldFile) + "\r\n";
                } else {
                    uniqueCode = candidate;
                }
                newFile.createNewFile();
                FileUtility.writeTxtFile(uniqueCode, newFile);
                return uniqueCode;

            }
        }catch (Exception e){
            LogOut.err(e);
            // On failure a code already read is kept; otherwise the candidate is used for this
            // process without being written.
            if (uniqueCode == null) {
                uniqueCode = candidate;
            }
            return uniqueCode;

        }

    }

    public static String getrandom() {
        // Eight independent digits from 0 to 9, so leading zeros are kept, e.g. "00731945".
        StringBuilder sb = new StringBuilder();
        Random r = new Random();
        for (int i = 0; i < 8; i++) {
            sb.append(r.nextInt(10));
        }
        return sb.toString();
    }

}
