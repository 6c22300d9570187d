/*
 * Opens 我的 → 设置 → 关于 for a new user and checks the screen while the server offers no newer
 * version. It checks the version name and the hidden new-version dot, the update check's toast,
 * and that cleaning the cache deletes a file placed in the download folder. It also opens the
 * service agreement in the web view and returns, then double-taps the logo to bring up a dialog
 * with the build details.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.model.data.FilePathManager;
import cn.talbevan.utils.view.web.WebBrowseActivity;

/**
 * 我的 → 设置 → 关于, with no newer version on the server: version name, no dot, 检查更新 →
 * 当前已经是最新版本, clean the cache, the agreement page, a double tap on the logo.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutScreen() throws Exception {
        AppRun run = new AppRun();
        MineTab.open(run, "13800000005");
        run.click(R.id.rlSetting);
        Activity about = run.click(R.id.rlAbout);
        assertEquals("1.0", AppRun.text(about, R.id.tv_my_about_version));
        // INVISIBLE, not GONE, so the dot keeps its place in the layout.
        assertEquals(View.INVISIBLE, about.findViewById(R.id.iv_my_about_new).getVisibility());

        run.click(R.id.update);
        assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());

        // Any file in the download folder stands as cached data. It is created first so the clean
        // has something to remove.
        File download = new File(FilePathManager.donwloadPath, "old.apk");
        download.getParentFile().mkdirs();
        assertTrue(download.createNewFile());
        run.click(R.id.btn_my_setting_clean);
        // The delete happens off the click, so the test polls for it.
        run.await(() -> !download.exists());

        Activity web = run.click(R.id.tv_my_setting_about_term);
        assertEquals(WebBrowseActivity.class, web.getClass());
        assertEquals("用户服务协议", AppRun.text(web, R.id.navbar_title));
        assertEquals("file:///android_asset/service.html",
                shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl());
        // The back arrow closes the web page and returns to the about screen.
        assertEquals(about, run.click(R.id.navbar_left_return));

        View logo = about.findViewById(R.id.ivLogo);
        long t = SystemClock.uptimeMillis();
        // All four events share downTime t and fall at t, t+60, t+120 and t+180. The two taps are
        // close enough to count as a double tap.
        for (int i = 0; i < 4; i++) // down, up, down, up: 60 ms apart
            logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i,
                    i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 10, 10, 0));
        run.settle();
        // Only the start is checked, because the text goes on past the version.
        assertTrue(((TextView) MineTab.dialog().findViewById(R.id.dialog_base_desc)).getText().toString()
                .startsWith("版本号:1.0 release"));
    }
}
