/*
 * Takes a freshly signed-in phone user past the screens a user without devices meets, onto the
 * home page's 我的 tab. It also offers the dialog now on screen, if there is one.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.main.controller.root.HomePageActivity;

/** Gets a new phone user from the app's start to the home page's 我的 tab. */
public final class MineTab {

    /** Signs in, leaves the QR scanner and device management (no device bound yet), taps 我的. */
    public static HomePageActivity open(AppRun run, String phone) throws Exception {
        run.signIn(phone);
        // The first back leaves the scanner. Device management then comes up, and the second back
        // leaves it for the home page.
        run.back();
        run.await(() -> run.top() instanceof DeviceManageActivity);
        run.back();
        HomePageActivity home = (HomePageActivity) run.top();
        run.tab(3);
        return home;
    }

    /** The dialog on screen, or null. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is still showing, so a dismissed one gives null.
        return d != null && d.isShowing() ? d : null;
    }
}
