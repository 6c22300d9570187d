/*
 * Uploads saved crash logs: a background thread scans the log directory for files ending in
 * .logtemp, parses each into a CrashHandler.ExceptionLog, and posts every valid one as a message
 * to a BaseHandler built with this object as its callback. handleMessage then passes the log's
 * fields to SystemHttpHelper.uploadException. The isRunning flag keeps a second scan from starting
 * while one is in progress. One shared instance is created eagerly when the class loads.
 */
package cn.talbevan.dmlocator.model.other;

import android.os.Message;

import cn.talbevan.dmlocator.model.data.FilePathManager;
import cn.talbevan.dmlocator.model.handle.BaseHandler;
import cn.talbevan.dmlocator.model.handle.BaseHandlerCallback;
import cn.talbevan.dmlocator.model.network.SystemHttpHelper;
import cn.talbevan.utils.CrashHandler;
import cn.talbevan.utils.FileUtility;
import cn.talbevan.utils.NetworkUtils;

import java.io.File;

public class ExceptionHelper implements BaseHandlerCallback {

    /**
     * Message code that lets handleMessage recognise upload requests posted by this helper.
     */
    private final static int HANDLE_UPLOAD_EXCEPTION = 1702221606;

    private BaseHandler baseHandler;
    public boolean isRunning = false;
    private static ExceptionHelper exceptionHelper = new ExceptionHelper();

    public static ExceptionHelper getInstance() {
        return exceptionHelper;
    }

    private ExceptionHelper() {
        baseHandler = new BaseHandler(this);
    }

    /**
     * Returns at once when offline or when a scan is already running; the flag is set here, before
     * the thread starts, so a quick second call cannot start another scan.
     */
    public void uploadException() {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        if (isRunning) {
            return;
        }
        isRunning = true;
        Thread uploadThread = new Thread() {
            public void run() {
                _uploadException();
            }
        };
        // Priority 3 is below Thread.NORM_PRIORITY (5), so the scan yields to normal-priority
        // work.
        uploadThread.setPriority(3);
        uploadThread.start();
    }

    private void _uploadException() {
        try {
            File dir = new File(FilePathManager.logPath);
            // The flag must be cleared on this early return too, otherwise every later call would
            // keep returning early.
            if (!dir.exists() || !dir.isDirectory()) {
                isRunning = false;
                return;
            }
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.getName().endsWith(".logtemp")) {
                    String content = FileUtility.getFileData(file);
                    // Files with no content are skipped; no file is deleted or renamed by this
                    // scan.
                    if (content == null || content.length() <= 0) {
                        continue;
                    }
                    CrashHandler.ExceptionLog log = (CrashHandler.ExceptionLog) CrashHandler.ExceptionLog
                            .getJSONBean(content, CrashHandler.ExceptionLog.class);
                    // Logs missing a code or a data field are skipped and not posted.
                    if (log == null || log.code == null || log.data == null) {
                        continue;
                    }
                    Message msg = Message.obtain();
                    msg.obj = log;
                    msg.what = HANDLE_UPLOAD_EXCEPTION;
                    baseHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            System.err.println(e);
        }
        // Reached after both normal completion and a caught exception, so a failed scan still lets
        // the next one run.
        isRunning = false;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored.
        if (msg.what == HANDLE_UPLOAD_EXCEPTION) {
            CrashHandler.ExceptionLog log = (CrashHandler.ExceptionLog) msg.obj;
            SystemHttpHelper.uploadException(log.title, log.app_name, log.app_version, log.code, log.timestamp,
                    log.os_version, log.data, log.filename);
        }
    }
}
