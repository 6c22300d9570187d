/*
 * Checks the start path through AppRun, and the permission answer through LaunchActivity alone.
 * The second test drives LaunchActivity directly and counts HomePageActivity intents instead of
 * opening them.
 */
package cn.talbevan.dmlocator;

import static cn.talbevan.dmlocator.AppRun.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.talbevan.dmlocator.main.controller.gmhomeaccount.LoginRegisterActivity;
import cn.talbevan.dmlocator.main.controller.root.HomePageActivity;
import cn.talbevan.dmlocator.main.controller.root.LaunchActivity;

/**
 * The start: LaunchActivity → HomePageActivity → with no user signed in, the forced login screen.
 * Prints what the screen on top shows. Asked for its permissions, the start opens the home page
 * once, whether all or only some are granted.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsAtTheForcedLoginOverTheHomePage() throws Exception {
        AppRun run = new AppRun();
        Activity top = run.launch();
        System.out.println("== The screen on top ==\n" + run.describe());
        assertEquals(LoginRegisterActivity.class, top.getClass());
        assertTrue(top.getIntent().getBooleanExtra("ExtraForceLogin", false));
        assertEquals(HomePageActivity.class, run.below(1).getClass());
    }

    @Test
    public void permissionAnswersOpenTheHomePageOnce() throws Exception {
        // Created only for its constructor, so StubServer and the service URL are in place before
        // LaunchActivity runs.
        new AppRun();
        int[] all = new int[AppRun.PERMISSIONS.length];
        assertEquals(1, homePagesOpened(all));
        int[] some = all.clone();
        some[0] = PackageManager.PERMISSION_DENIED;
        assertEquals(1, homePagesOpened(some));
    }

    /** LaunchActivity without the permissions, then the answer to its request. */
    private static int homePagesOpened(int[] results) {
        // Every permission starts denied so LaunchActivity has to ask; this also resets the grants
        // left by the previous call.
        shadowOf(app()).denyPermissions(AppRun.PERMISSIONS);
        // setup() runs create, start, postCreate, resume and visible.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The grants are made to agree with results before the answer arrives, so checks inside
        // the handler see the same state.
        for (int i = 0; i < results.length; i++)
            if (results[i] == PackageManager.PERMISSION_GRANTED)
                shadowOf(app()).grantPermissions(AppRun.PERMISSIONS[i]);
        launch.onRequestPermissionsResult(123, AppRun.PERMISSIONS, results);
        int opened = 0;
        // Drains the queue of started intents, so the next call starts from an empty one; only
        // intents naming HomePageActivity are counted.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; )
            if (new ComponentName(app(), HomePageActivity.class).equals(next.getComponent()))
                opened++;
        return opened;
    }
}
