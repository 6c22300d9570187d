/*
 * Builds app file paths under external storage and creates folders when they are asked for. It
 * also measures cache sizes and clears caches. Paths are computed once, when the class loads.
 * deleteAllCacheData posts a begin message, then runs CacheDelTask on its own thread, which clears
 * the network and image caches, the stored user data and several folders before posting a finish
 * message.
 */
package cn.talbevan.dmlocator.model.data;

import android.os.Environment;
import android.os.Handler;

import cn.talbevan.dmlocator.base.controller.BaseApplication;
import cn.talbevan.dmlocator.model.network.utils.NetworkDiskLruCache;
import cn.talbevan.utils.FileUtility;
import cn.talbevan.utils.security.MD5;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Random;

public class FilePathManager {

    /**
     * Codes posted to the caller's handler around cache deletion; don't reuse them for other
     * messages on that handler.
     */
    public static final int MSG_BEGIN_DELETE_CACHE = 2015021701;
    public static final int MSG_FINISH_DELETE_CACHE = 2015021702;

    public static String defHomePath = "/Android/data/cn.talbevan.goodmom/";

    /**
     * Every derived path below is concatenated once at class load, so assigning appRoot later does
     * not change them.
     */
    public static String appRoot = Environment.getExternalStorageDirectory()
            + defHomePath;
    // 临时数据目录
    public static String tmpPath = appRoot + "tmp/";

    // 行为日志目录
    public static String logPath = appRoot + "behavior/";
    // 图片保存目录
    public static String picPath = appRoot + "pic/";
    // 漫画相关资源目录
    public static String dataPath = appRoot + "data/";
    // 合并漫画目录
    public static String zipPath = appRoot + "zip/";

    // 网络相关缓存目录
    public static String httpPath = appRoot + "network/";

    // 用户头像目录
    public static String iconPath = appRoot + "icon/";
    /**
     * The relative form is kept so gamePath can be rebuilt against the storage root.
     */
    public static String relativeGamePath = FilePathManager.defHomePath
            + "game/";
    // 游戏存放缓存文件路径
    public static String gamePath = Environment.getExternalStorageDirectory()
            + relativeGamePath;


    // 封面缓存目录
    public static String coverPath = appRoot + "cover/";

    // 下载路径
    public static String donwloadPath = appRoot + "download/";

    /**
     * Both live inside donwloadPath, so deleting that folder removes them too.
     */
    public static String downloadCover = donwloadPath + "cover/";
    public static String downloadCache = donwloadPath + "cache/";

    //存放设备ID

    public static String deviceUniqueCode = Environment
            .getExternalStorageDirectory() + "/data/cm_unique_code.txt";

    public static String oldDeviceUniqueCode = appRoot + "cm_unique_code.txt";

    public static String shareCachePath = appRoot + "shareCache/";

    /**
     * Creates the parent folder if needed, but not the file itself.
     */
    public static String getDeviceUniqueCodeFath() {
        File f = new File(Environment.getExternalStorageDirectory() + "/data/");
        if (!f.exists() || !f.isDirectory()) {
            f.mkdirs();
        }
        return deviceUniqueCode;
    }

    public static String getOldDeviceUniqueCodeFath() {
        File f = new File(appRoot);
        if (!f.exists() || !f.isDirectory()) {
            f.mkdirs();
        }
        return oldDeviceUniqueCode;
    }


    /**
     * Recreates the folder when it is missing or a plain file has that name; getUserIconPath does
     * the same for iconPath.
     */
    public static String getUnZipFolderFath() {
        File f = new File(zipPath);
        if (!f.exists() || !f.isDirectory()) {
            f.mkdirs();
        }
        return zipPath;
    }




    public static String getUserIconPath() {
        File f = new File(iconPath);
        if (!f.exists() || !f.isDirectory()) {
            f.mkdirs();
        }
        return iconPath;
    }




    /**
     * Only checks existence before creating, and appends path as given with no separator added.
     */
    public static String getDownloadCover(String path) {
        File f = new File(downloadCover);
        if (!f.exists()) {
            f.mkdirs();
        }
        return downloadCover + path;
    }


    /**
     * Drops everything from the last '?' so query changes map to one file. For example
     * "a/b.png?v=2" and "a/b.png?v=3" both hash "a/b.png". The cached file is always named .jpg.
     */
    public static String getCoverCacheFilePath(String url) {
        String key = url;
        if (key != null && key.contains("?")) {
            key = key.substring(0, key.lastIndexOf("?"));
        }
        key = MD5.getMD5ofStr(key);
        File f = new File(picPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        return picPath + key + ".jpg";
    }


    /**
     * Named by the current millisecond, with no folder creation; two calls in the same millisecond
     * give the same path.
     */
    public static String getCameraFilePath() {
        return Environment.getExternalStorageDirectory().toString() + "/"
                + System.currentTimeMillis() + ".jpg";
    }

    public static String getPicSavePath() {
        return Environment.getExternalStorageDirectory().toString()
                + "/DCIM/icartoon/" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Returns the folder getPicSavePath writes into, without creating it.
     */
    public static String getPicSaveDic() {
        return Environment.getExternalStorageDirectory().toString()
                + "/DCIM/icartoon";
    }

    /*
    * 8位随机数字
    * */
    public static String getrandom() {

        // Always eight characters, each digit 0-9, and leading zeros are kept.
        StringBuilder retValue = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 8; i++)
            retValue.append(random.nextInt(10));
        return retValue.toString();
    }



    /**
     * 计算全部的缓存大小
     *
     * @return
     */
    public static long caculTotalCacheSize() {
        // Everything under appRoot minus the data and behavior folders. Example: 50 MB total, 10
        // MB data and 2 MB behavior give 38 MB. A failed size read is printed and skipped.
        long ret = 0L;

        File baseDir = new File(appRoot);
        try {
            ret = FileUtility.getFolderSize(baseDir);
        } catch (Exception e) {
            e.printStackTrace();
        }

        File f = new File(dataPath);
        if (f.exists()) {
            try {
                ret -= FileUtility.getFolderSize(f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        f = new File(logPath);
        if (f.exists()) {
            try {
                ret -= FileUtility.getFolderSize(f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * 计算我的空间里面的缓存大小
     *
     * @return
     */
    public static long caculAppCacheSize() {
        // Only the cover and tmp folders are summed; a missing folder adds 0.
        long ret = 0L;

        File f = new File(FilePathManager.coverPath);
        if (f.exists()) {
            try {
                ret += FileUtility.getFolderSize(f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        f = new File(tmpPath);
        if (f.exists()) {
            try {
                ret += FileUtility.getFolderSize(f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * 删除全部的缓存数据
     */
    public static void deleteAllCacheData(Handler handler) {

        // The begin message is sent on the caller's thread before the worker starts, so it always
        // arrives ahead of the finish message.
        if (handler != null)
            handler.sendEmptyMessage(MSG_BEGIN_DELETE_CACHE);
        (new CacheDelTask(handler, true)).start();
    }



    /**
     * Worker thread for cache deletion. isTotal adds the Glide disk cache, stored user info and
     * the download, zip and tmp folders to the network cache clear.
     */
    public static class CacheDelTask extends Thread {
        private Handler handler;
        private boolean isTotal;

        public CacheDelTask(Handler handler, boolean isTotal) {
            this.handler = handler;
            this.isTotal = isTotal;
        }

        @Override
        public void run() {
            // 清除网络缓存
            NetworkDiskLruCache.getInstance().clear();
            // Glide's disk cache clear has to run off the main thread, which this worker provides.
            if (isTotal) {

                //清除磁盘缓存
                Glide.get(BaseApplication.getInstance()).clearDiskCache();
                SPF.cleanUserInFo();
                // Failures in this block are swallowed, so the finish message is still sent after
                // them.
                try {
                    FinalDbHelper.getFinalDb();
                    //清理文件夹
                    FileUtility.deleteFolderFile(FilePathManager.donwloadPath,true);
                    FileUtility.deleteFolderFile(FilePathManager.zipPath,true);
                    FileUtility.deleteFolderFile(FilePathManager.tmpPath,true);
                } catch (Exception e) {
                }
            }
            // Sent whether or not isTotal was set, once deletion has returned.
            if (handler != null)
                handler.sendEmptyMessage(MSG_FINISH_DELETE_CACHE);
        }
    }

}
