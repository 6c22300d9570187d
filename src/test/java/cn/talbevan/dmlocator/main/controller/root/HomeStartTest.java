package cn.talbevan.dmlocator.main.controller.root;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.LoginRegisterActivity;
import cn.talbevan.dmlocator.main.dialog.VersionUpdateDialog;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.utils.view.IntroduceViewPager;

/**
 * A cold start of a first install while the stand-in reports a newer version: the home page shows
 * the splash and the intro pages (under the forced login); a tap ends the splash, the intro's last
 * page ends the intro and clears the first-install flag, and then the version dialog shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Test
    public void coldStartShowsSplashIntroThenVersionDialog() throws Exception {
        AppRun run = new AppRun();
        run.server.version.put("versionInt", 999).put("version", "9.9");
        // The stand-in answers user/version (asked when LaunchActivity is created) only once the
        // home page is being created, so the answer is handled after its onCreate, as with a
        // network slower than two screens.
        CountDownLatch homeCreated = new CountDownLatch(1);
        // Only onActivityCreated acts, and only for HomePageActivity; the other callbacks are
        // required by the interface and do nothing.
        AppRun.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                if (a instanceof HomePageActivity) homeCreated.countDown();
            }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        Thread stall = new Thread(() -> {
            synchronized (run.server) {
                try {
                    homeCreated.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        stall.start();
        while (stall.getState() != Thread.State.WAITING) Thread.sleep(1);
        run.launch();
        // Returns only after the delayed version answer has been handled, which cannot happen
        // before the home page was created and released the stall thread.
        run.await(() -> DataCenter.getSystemObj().hasNewVersion());
        assertEquals(LoginRegisterActivity.class, run.top().getClass());
        HomePageActivity home = (HomePageActivity) run.below(1);
        // The splash is held as children of rootDialogFl, so a visible frame with children means
        // the splash is still up.
        assertEquals(View.VISIBLE, home.rootDialogFl.getVisibility());
        assertTrue(home.rootDialogFl.getChildCount() > 0);
        assertTrue(home.homeIntroduceFragment.isAdded());
        // getLatestDialog stays null only while no dialog has been shown at all, so the version
        // dialog must be held back while splash and intro are up.
        assertNull("no dialog over the splash and intro", ShadowDialog.getLatestDialog());

        // A tap on the frame ends the splash; 300 ms of main-looper time lets the posted removal
        // run, after which the intro must still be attached.
        home.rootDialogFl.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, home.rootDialogFl.getChildCount());
        assertTrue(home.homeIntroduceFragment.isAdded());

        IntroduceViewPager pages = home.homeIntroduceFragment.viewPager;
        // Steps the pager one page at a time up to the last index, e.g. with 3 pages it sets 1 and
        // then 2; reaching the last page is what ends the intro.
        for (int i = 1; i < pages.getAdapter().getCount(); i++) pages.setCurrentItem(i);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        run.settle();
        // The end of the intro is checked through three effects: the first-install flag cleared,
        // the fragment reference dropped and rootMastView hidden.
        assertFalse(SPF.getFirstInstall());
        assertNull(home.homeIntroduceFragment);
        assertEquals(View.GONE, home.rootMastView.getVisibility());
        // The latest dialog must be the version dialog and still showing, so it was shown after
        // the intro and not dismissed.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof VersionUpdateDialog && d.isShowing());
    }
}
