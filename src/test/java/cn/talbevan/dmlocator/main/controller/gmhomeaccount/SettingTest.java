/*
 * Opens the 我的 tab for a signed-in user, then the settings screen, and checks its rows one at a
 * time. Clearing the cache must show a 确定 dialog whose confirm closes it and toasts 清除成功. The
 * firmware, alarm and about rows must each open their own screen. run.click returns the screen on
 * top after the click, and run.back returns to settings before the next row.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;

/** 我的 → 设置: clear the map cache (ask, then toast), firmware page, alarm settings, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void settingsRows() throws Exception {
        AppRun run = new AppRun();
        MineTab.open(run, "13800000004");
        run.click(R.id.rlSetting);
        assertEquals("设置", AppRun.text(run.top(), R.id.navbar_title));

        run.click(R.id.rlCleanCache);
        TextView confirm = MineTab.dialog().findViewById(R.id.confirm);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        // settle lets the dialog close and the toast post before both are checked.
        run.settle();
        assertNull(MineTab.dialog());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

        assertEquals("固件升级", AppRun.text(run.click(R.id.rlUpdateRom), R.id.navbar_title));
        run.back();
        assertEquals(WarningSettingActivity.class, run.click(R.id.rlWarning).getClass());
        run.back();
        assertEquals(AboutActivity.class, run.click(R.id.rlAbout).getClass());
    }
}
