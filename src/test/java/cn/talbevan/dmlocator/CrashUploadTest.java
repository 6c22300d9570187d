/*
 * Checks crash reporting in two steps. First, an uncaught exception on a worker thread must leave
 * exactly one .logtemp file and send nothing. Then uploadException must deliver that file to
 * StubServer's crashes() and rename it.
 */
package cn.talbevan.dmlocator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.talbevan.dmlocator.model.data.FilePathManager;
import cn.talbevan.dmlocator.model.other.ExceptionHelper;

/**
 * A crash on a worker thread is written by CrashHandler as a .logtemp file; what the next start
 * does (BaseApplication.register → ExceptionHelper.uploadException) sends it to
 * user/exception.json and renames it to .log.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashUploadTest {

    @Test
    public void crashIsUploadedOnTheNextStart() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        worker.start();
        // join returns only after the thread's uncaught exception handler has run, so the file is
        // already written when the checks begin.
        worker.join();
        File dir = new File(FilePathManager.logPath);
        // dir.list gives null if the log directory does not exist, which fails on the next line.
        String[] logs = dir.list((d, name) -> name.endsWith(".logtemp"));
        assertEquals(1, logs.length);
        assertTrue(run.server.crashes().isEmpty());

        // The next start: BaseApplication.register's first step on the first registration.
        ExceptionHelper.getInstance().uploadException();
        run.await(() -> !run.server.crashes().isEmpty());
        JSONObject crash = run.server.crashes().get(0);
        assertEquals("java.lang.IllegalStateException", crash.getString("code"));
        assertEquals("Android", crash.getString("os"));
        assertTrue(crash.getString("data").contains("boom"));
        run.await(() -> dir.list((d, name) -> name.endsWith(".logtemp")).length == 0);
        // The name keeps its base and swaps its ending, so "a.logtemp" becomes "a.log". It must
        // also be the only .log file in the directory.
        assertArrayEquals(new String[]{logs[0].replace("logtemp", "log")},
                dir.list((d, name) -> name.endsWith(".log")));
    }
}
