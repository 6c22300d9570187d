/*
 * Checks behaviour uploads end to end through AppRun's StubServer, whose behaviorLog() collects
 * the uploaded records as JSON arrays.
 */
package cn.talbevan.dmlocator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import cn.talbevan.dmlocator.model.other.UserBehavior;

/**
 * The start writes the behaviour record "0000"; a press on Home uploads the behaviour file with
 * user/locusupload, and the record leaves the file once the stand-in answers resultCode 0. Thirty
 * seconds later the session closes: its record "0001" and length is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class BehaviorUploadTest {

    @Test
    public void homePressUploadsTheStartRecord() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        // ACTION_CLOSE_SYSTEM_DIALOGS with the reason "homekey" is the broadcast the system sends
        // when Home is pressed.
        AppRun.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        run.await(() -> !run.server.behaviorLog().isEmpty());
        JSONArray record = run.server.behaviorLog().get(0);
        // Records are read by position, and getString fails the test when field 1 or field 5 is
        // missing.
        assertEquals("0000", record.getString(1));
        assertEquals("1.0", record.getString(5));
        // Deleted on the answer; a later upload with nothing buffered may leave an empty file.
        run.await(() -> new File(UserBehavior.getFilePath()).length() == 0);

        // idleFor moves the main looper's clock forward 30 s, so tasks delayed by that long now
        // run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        run.await(() -> run.server.behaviorLog().stream().anyMatch(r -> r.optString(1).startsWith("0001")));
    }
}
