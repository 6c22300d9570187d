/*
 * Signs in a user with nickname and device, then opens SetAccountInfoActivity from the tab 3 name.
 * The avatar is changed through the album three times. First a missing file is refused and the
 * crop screen closes. Next an upload to an unreachable address fails and the screen stays for
 * another try. Last a good photo is cropped to a square and uploaded. Saving then checks the
 * server, SPF and the home header. The test ends with the log-out button, which leads to a forced
 * login screen.
 */
package cn.talbevan.dmlocator.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.LoginRegisterActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.MessagesTest;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.SetAccountInfoActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.photocrop.Crop3Activity;
import cn.talbevan.dmlocator.main.controller.root.HomePageActivity;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.network.config.URLCenter;

/**
 * Job 5: personal settings from the 我的 tab: new nickname and album avatar (cropped, uploaded; a
 * photo that can't be read refused, a failed upload tried again), saved; then sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class SetAccountInfoTest {

    @Test
    public void changesNicknameAndAvatarThenSignsOut() throws Exception {
        AppRun run = new AppRun();
        String phone = "13300133000";
        int me = run.account(phone);
        run.server.call(me, "user/updateinfo", "nickname", "小红");
        run.server.call(me, "contents/dev_bind", "devId", "860000000000002");
        run.signIn(phone);
        run.tab(3);
        // Tapping the user name on tab 3 opens the account info screen, prefilled with the current
        // nickname.
        Activity info = run.click(R.id.tvUserName);
        assertEquals(SetAccountInfoActivity.class, info.getClass());
        assertEquals("小红", AppRun.text(info, R.id.etNickName));

        File photo = new File(AppRun.app().getCacheDir(), "album.png");
        // A 300x200 bitmap, so it is not square. The equal width and height checked later show
        // that the crop made it square.
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A photo that can't be read (gone since it was picked) can't be cropped: the screen says so
        // and closes.
        Activity broken = crop(run, info, new File(AppRun.app().getCacheDir(), "gone.png"));
        // gone.png was never written, so the crop screen cannot decode it.
        use(broken);
        run.await(broken::isDestroyed);
        assertEquals("图片已损坏或格式不正确..", ShadowToast.getTextOfLatestToast());

        // A failed upload closes its loading dialog and leaves the screen for another try.
        URLCenter.serviceUrl = MessagesTest.OFFLINE;
        Activity failing = crop(run, info, photo);
        URLCenter.serviceUrl = run.server.baseUrl();
        use(failing);
        run.await(() -> ShadowToast.showedToast("上传图片失败"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Not finishing means the screen stays open after the error. back() then closes it so the
        // next crop() starts from info.
        assertFalse(failing.isFinishing());
        run.back();

        Activity crop = crop(run, info, photo);
        assertEquals(photo.getPath(), crop.getIntent().getStringExtra("Uri"));
        use(crop);
        run.await(crop::isDestroyed);
        // The finished crop screen returns the uploaded image id and a file Uri of the cropped
        // picture. The path is taken from the Uri before decoding.
        String imageId = shadowOf(crop).getResultIntent().getStringExtra("ExtraResultImgId");
        Bitmap square = BitmapFactory.decodeFile(Uri.parse(shadowOf(crop).getResultIntent().getStringExtra("ExtraResultPath")).getPath());
        assertEquals(square.getWidth(), square.getHeight());

        ((EditText) info.findViewById(R.id.etNickName)).setText("小红帽");
        run.click(R.id.tvSave);
        run.await(info::isDestroyed);
        assertTrue(ShadowToast.showedToast("修改用户信息成功！"));
        JSONObject user = run.server.user(me);
        assertEquals("小红帽", user.getString("nickname"));
        // The stored photo URL is the server's image path plus the id and a dot before some
        // extension, hence startsWith rather than equals.
        assertTrue(user.getString("photo").startsWith(run.server.baseUrl() + "user/image/" + imageId + "."));
        assertEquals("小红帽", SPF.getNickname());
        assertTrue(SPF.getUserIcon().startsWith("file://"));
        assertEquals("小红帽", AppRun.text(run.top(), R.id.tvUserName));

        // Reopens the info screen, since the save closed it, to reach the log-out button.
        info = run.click(R.id.tvUserName);
        run.click(R.id.tvLogOut);
        Activity login = run.await(() -> run.top() instanceof LoginRegisterActivity);
        assertTrue(login.getIntent().getBooleanExtra("ExtraForceLogin", false));
        assertTrue(info.isDestroyed());
        assertEquals(HomePageActivity.class, run.below(1).getClass());
        assertEquals(1, DataCenter.getCurrentUserInfo().loginType);
        // The log-out clears the stored phone to an empty string.
        assertEquals("", SPF.getPhone());
    }

    /** The avatar from the album: the picked photo opens the crop screen. */
    private static Activity crop(AppRun run, Activity info, File photo) {
        // Each call starts from info on top: tap the avatar, then choose the album row of the
        // chooser dialog.
        run.click(R.id.ivAvatar);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.tvAlbum).performClick();
        // getNextStartedActivity removes the intent from the app's queue, so the pick must be the
        // next activity the app started.
        Intent pick = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeds the pick back to info as if the album returned the file's Uri. settle() then lets
        // info start the crop screen.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity crop = run.settle();
        assertEquals(Crop3Activity.class, crop.getClass());
        return crop;
    }

    /** Taps 使用 on the crop screen. */
    private static void use(Activity crop) {
        ViewGroup navRight = crop.findViewById(R.id.navbar_rightView);
        // The action is the last child of the nav bar's right view. Adding a child after it would
        // move the click to a different view.
        navRight.getChildAt(navRight.getChildCount() - 1).performClick();
    }
}
