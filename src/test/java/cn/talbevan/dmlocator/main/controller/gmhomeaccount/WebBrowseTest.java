/*
 * Puts a feedback URL into the stub version reply and opens 意见反馈 from 我的. This must start
 * WebBrowseActivity titled 意见反馈 and load that URL unchanged. The last view in the navbar's right
 * area is the share icon: it must be visible and open a ShareDialog, and tapping 微信 must close it.
 * Two history entries are then pushed onto the shadow WebView. The first return then goes back
 * within the page, counted once, and the second closes the screen to the home page.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.main.controller.root.HomePageActivity;
import cn.talbevan.utils.sharesdk.ShareDialog;
import cn.talbevan.utils.view.web.WebBrowseActivity;

/**
 * 我的 → 意见反馈 opens the server's feedback URL (with a share_id) in WebBrowseActivity: its title,
 * the share icon → ShareDialog, back goes back in the page, then closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBrowseTest {

    @Test
    public void feedbackPage() throws Exception {
        AppRun run = new AppRun();
        String url = "http://www.app.example/faq.html?share_id=77";
        run.server.version.put("feedbackUrl", url);
        MineTab.open(run, "13800000006");
        Activity web = run.click(R.id.rlFeedback);
        assertEquals(WebBrowseActivity.class, web.getClass());
        assertEquals("意见反馈", AppRun.text(web, R.id.navbar_title));
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.mWebView));
        // The share_id query must reach the WebView untouched.
        assertEquals(url, page.getLastLoadedUrl());

        ViewGroup right = web.findViewById(R.id.navbar_rightView);
        View shareIcon = right.getChildAt(right.getChildCount() - 1);
        assertTrue(shareIcon.isShown());
        shareIcon.performClick();
        run.settle();
        Dialog share = MineTab.dialog();
        assertTrue(share instanceof ShareDialog);
        ArrayList<View> wechat = new ArrayList<>();
        // findViewsWithText on the dialog's decor view finds the 微信 entry by its label rather than
        // an id; the first match is clicked.
        share.getWindow().getDecorView().findViewsWithText(wechat, "微信", View.FIND_VIEWS_WITH_TEXT);
        wechat.get(0).performClick();
        run.settle();
        assertNull(MineTab.dialog());

        // The user follows a link in the page: back goes to the first page, then closes the screen.
        page.pushEntryToHistory(url);
        page.pushEntryToHistory("http://www.app.example/answer.html");
        // click returns the top screen, so getting web back means the screen stayed open and the
        // WebView went back instead.
        assertEquals(web, run.click(R.id.navbar_left_return));
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(HomePageActivity.class, run.click(R.id.navbar_left_return).getClass());
    }
}
