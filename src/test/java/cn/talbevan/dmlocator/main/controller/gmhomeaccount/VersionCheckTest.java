package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.main.controller.root.HomePageActivity;
import cn.talbevan.dmlocator.main.dialog.VersionUpdateDialog;
import cn.talbevan.dmlocator.model.data.SPF;

/**
 * The version check at start: user/version answers a forced update → SystemObj saved and notified
 * (the home page shows the update dialog and a dot on 我的); in 关于 the dot shows and 检查更新 opens
 * the dialog again, which can't be closed; 立即更新 opens the download URL.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Test
    public void forcedUpdate() throws Exception {
        AppRun run = new AppRun();
        // forceUpdate 1 is what the later checks rely on: the close button hidden and the dialog
        // still showing after back.
        run.server.version.put("versionInt", 2).put("version", "2.0").put("description", "新的定位")
                .put("forceUpdate", 1).put("downloadUrl", "www.app.example/dm.apk");
        HomePageActivity home = MineTab.open(run, "13800000007");
        assertTrue(SPF.getSystemObj().contains("\"description\":\"新的定位\""));
        // The count is 1 here and 2 after 检查更新, so the check at start and the one in 关于 each show
        // their own dialog.
        assertEquals(1, updateDialogs());
        // getTabAt(3) is the fourth tab, 我的, whose custom view holds the red dot.
        assertEquals(View.VISIBLE, ((TabLayout) home.findViewById(R.id.home_tabLayout)).getTabAt(3)
                .getCustomView().findViewById(R.id.tab_item_reddot).getVisibility());

        run.click(R.id.rlSetting);
        Activity about = run.click(R.id.rlAbout);
        assertEquals(View.VISIBLE, about.findViewById(R.id.iv_my_about_new).getVisibility());
        run.click(R.id.update);
        Dialog d = MineTab.dialog();
        assertEquals(2, updateDialogs());
        assertEquals("v2.0", ((TextView) d.findViewById(R.id.gm_version_number)).getText().toString());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.gm_version_close_btn).getVisibility());
        // Both the close click and back are tried; the assertSame at the end proves the same
        // dialog is still the latest one.
        d.findViewById(R.id.gm_version_close_btn).performClick();
        d.onBackPressed();
        run.settle();
        // 立即更新 opens the download URL ("http://" added) in a browser; the dialog stays.
        d.findViewById(R.id.gm_version_update_btn).performClick();
        Intent view = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.app.example/dm.apk", view.getDataString());
        run.settle();
        assertSame(d, MineTab.dialog());
    }

    /**
     * Counts every VersionUpdateDialog Robolectric has recorded as shown in this test, including
     * any already closed.
     */
    private static long updateDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof VersionUpdateDialog).count();
    }
}
