package cn.talbevan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import cn.talbevan.dmlocator.model.data.FilePathManager;
import cn.talbevan.utils.json.JSONBean;

/**
 * Default uncaught-exception handler: writes each crash as one JSON ExceptionLog file
 * (*.logtemp) into FilePathManager.logPath, where ExceptionHelper picks it up for upload, then
 * hands the crash on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    private CrashHandler() {
    }

    public void init(Context ctx) {
        AppContext.set(ctx);
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            save(ex);
        } catch (Throwable e) {
            LogOut.err(e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    private void save(Throwable ex) throws Exception {
        File dir = new File(FilePathManager.logPath);
        dir.mkdirs();
        File file = new File(dir, "crash_" + System.currentTimeMillis() + ".logtemp");

        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));

        ExceptionLog log = new ExceptionLog();
        log.title = String.valueOf(ex);
        log.code = ex.getClass().getName();
        log.data = trace.toString();
        log.timestamp = (int) DateUtils.getUnixCurrentTime();
        log.os_version = Build.VERSION.RELEASE;
        log.app_name = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            log.app_version = info.versionCode;
        } catch (Exception e) {
            LogOut.err(e);
        }
        log.filename = file.getAbsolutePath();
        FileUtility.writeTxtFile(log.toString(), file);
    }

    /**
     * One crash, as stored in a .logtemp file; filename is that file's absolute path.
     */
    public static class ExceptionLog extends JSONBean {
        public String title;
        public String app_name;
        public int app_version;
        public String code;
        public int timestamp;
        public String os_version;
        public String data;
        public String filename;
    }
}
