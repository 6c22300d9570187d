package cn.talbevan.dmlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.talbevan.dmlocator.main.controller.gmhomeaccount.LoginRegisterActivity;
import cn.talbevan.dmlocator.main.controller.root.HomePageActivity;

/**
 * The start: LaunchActivity → HomePageActivity → with no user signed in, the forced login screen.
 * Prints what the screen on top shows.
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
}
