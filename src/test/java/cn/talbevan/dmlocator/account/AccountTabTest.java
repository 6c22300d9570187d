/*
 * Signs in a user whose nickname, uploaded avatar and device binding were set on the local server,
 * opens tab 3 of HomePageActivity and checks the header name, the unread badge and the decoded
 * avatar bitmap. It then taps each row and comes back. upload() runs before sign-in and supplies
 * the image id that user/updateinfo stores. row() is the tap, check class and go back step used
 * for every row, so each tap starts from the home page.
 */
package cn.talbevan.dmlocator.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.main.controller.gmfence.FenceDeviceList;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.DeviceManageActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.MessageListActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.SettingActivity;
import cn.talbevan.dmlocator.main.controller.root.HomePageActivity;
import cn.talbevan.utils.UploadUtils;
import cn.talbevan.utils.view.web.WebBrowseActivity;

/**
 * Job 4: the 我的 tab of a signed-in user with a nickname, an avatar, one device and one unread
 * share request; each row opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

    @Test
    public void showsTheUserAndOpensEachRow() throws Exception {
        AppRun run = new AppRun();
        // These three URLs are put in the server's version data. The last three row checks read
        // them back from the WebBrowseActivity intent's url extra, so a row that opened the wrong
        // page fails there.
        run.server.version.put("findUrl", "http://127.0.0.1/find").put("childClass", "http://127.0.0.1/class")
                .put("feedbackUrl", "http://127.0.0.1/feedback");
        String phone = "13500135000";
        int me = run.account(phone);
        run.server.call(me, "user/updateinfo", "nickname", "小明", "imageId", upload(run));
        run.server.call(me, "contents/dev_bind", "devId", "860000000000001");
        // A second account binds the devId that me already holds. This is the only server activity
        // besides me's own setup, so it is what the badge value of 1 counts.
        run.server.call(run.account("13500135001"), "contents/dev_bind", "devId", "860000000000001");

        Activity home = run.signIn(phone);
        assertEquals(HomePageActivity.class, home.getClass());
        // Tab 3 is the one holding tvUserName, msg_dots and ivAvatar, which are read next.
        run.tab(3);
        assertEquals("小明", AppRun.text(home, R.id.tvUserName));
        assertEquals("1", AppRun.text(home, R.id.msg_dots));
        assertEquals(View.VISIBLE, home.findViewById(R.id.msg_dots).getVisibility());
        ImageView avatar = home.findViewById(R.id.ivAvatar);
        // The avatar arrives asynchronously. The wait ends only on a BitmapDrawable whose
        // created-from resource id is -1, which skips any drawable built from a resource and waits
        // for the downloaded picture.
        run.await(() -> avatar.getDrawable() instanceof BitmapDrawable && shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // The uploaded picture was a 60x60 PNG, all red. Whatever size it is shown at, the centre
        // pixel must be Color.RED.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        row(run, R.id.llMessage, MessageListActivity.class);
        row(run, R.id.llDeviceManage, DeviceManageActivity.class);
        row(run, R.id.rlWeilan, FenceDeviceList.class);
        row(run, R.id.rlSetting, SettingActivity.class);
        assertEquals("http://127.0.0.1/find", row(run, R.id.rlDiscover, WebBrowseActivity.class).getIntent().getStringExtra("url"));
        assertEquals("http://127.0.0.1/class", row(run, R.id.rlClass, WebBrowseActivity.class).getIntent().getStringExtra("url"));
        assertEquals("http://127.0.0.1/feedback", row(run, R.id.rlFeedback, WebBrowseActivity.class).getIntent().getStringExtra("url"));
    }

    /**
     * Returns the opened activity so callers can still read its intent after back() has closed it.
     * The check that HomePageActivity is on top again keeps the next row's click aimed at the home
     * page.
     */
    private static Activity row(AppRun run, int id, Class<?> screen) {
        Activity a = run.click(id);
        assertEquals(screen, a.getClass());
        run.back();
        assertEquals(HomePageActivity.class, run.top().getClass());
        return a;
    }

    /** A picture uploaded to the stand-in; returns its image id. */
    private static String upload(AppRun run) throws Exception {
        // A 60x60 bitmap erased to Color.RED and written as a lossless PNG in the cache dir.
        // AccountTabTest checks this colour again on the shown avatar.
        File f = new File(AppRun.app().getCacheDir(), "me.png");
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String[] id = new String[1];
        // The handler is bound to the main looper, so handleMessage runs only when that looper is
        // idled. m.obj is taken as the image id string.
        UploadUtils.uploadFile(run.server.baseUrl() + "user/uploadimage", f.getPath(), "me.png", new Handler(getMainLooper()) {
            public void handleMessage(Message m) {
                id[0] = (String) m.obj;
            }
        });
        // idle() runs only messages already posted to the main looper. If the upload answer is not
        // yet posted, id[0] stays null and null is returned.
        shadowOf(getMainLooper()).idle();
        return id[0];
    }
}
