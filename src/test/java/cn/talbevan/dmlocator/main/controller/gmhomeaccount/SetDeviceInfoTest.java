/*
 * Walks SetDeviceInfoActivity after a QR bind. Each of the four type buttons must rewrite the tip,
 * then the pet type and a nickname are chosen, and an avatar comes from the album. The album
 * answer is fed straight to onActivityResult through the result helper, which opens Crop3Activity;
 * its 使用 button returns an image ID in ExtraResultImgId. Pressing next must open
 * GmFenceListActivity for the device, and the server's device list must then hold the name, type 3
 * and an image path ending in that ID.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.DeviceSteps;
import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.main.controller.gmfence.GmFenceListActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.photocrop.Crop3Activity;
import cn.talbevan.dmlocator.model.data.DataCenter;

/**
 * Device info after a QR bind: the four types with their tips, a name, an avatar picked from the
 * album, cropped and uploaded; saving moves on to the device's fence list.
 */
@RunWith(RobolectricTestRunner.class)
public class SetDeviceInfoTest {

    @Test
    public void typeNameAvatarThenFences() throws Exception {
        AppRun run = new AppRun();
        run.signIn("13800000020");
        DeviceSteps.scan(run, "860000000000021");
        Activity info = run.top();
        // types and tips are paired by index; each tap must make the tip start with 温馨提示： followed
        // by the matching text.
        int[] types = {R.id.ivTypeOld, R.id.ivTypeChild, R.id.ivTypePet, R.id.ivTypeItem};
        String[] tips = {"爸妈老了", "宝宝很调皮", "宠物配带设备", "请勿将重物"};
        for (int i = 0; i < 4; i++) {
            run.click(types[i]);
            assertTrue(AppRun.text(info, R.id.tvTip).startsWith("温馨提示：" + tips[i]));
        }
        // The pet button is tapped again because the loop ends on the item type; the server later
        // reports devType 3 for this choice.
        run.click(R.id.ivTypePet);
        ((EditText) info.findViewById(R.id.etNickName)).setText("小白");

        run.click(R.id.ivAvatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAlbum).performClick();
        // Only the pick intent's action is checked; no album answers it here, so the result is
        // delivered by hand below.
        assertEquals(Intent.ACTION_PICK, shadowOf(AppRun.app()).getNextStartedActivity().getAction());
        File png = new File(info.getCacheDir(), "pet.png");
        // A real 200×160 PNG in the screen's cache directory gives the crop screen an image file
        // to load.
        ImageIO.write(new BufferedImage(200, 160, BufferedImage.TYPE_INT_RGB), "png", png);
        result(info, SetDeviceInfoActivity.ALBUM_REQUEST_CODE, new Intent().setData(Uri.fromFile(png)));
        Activity crop = run.settle();
        assertTrue(crop instanceof Crop3Activity);
        ViewGroup right = crop.findViewById(R.id.navbar_rightView);
        // The last child of the right-hand navbar is taken as the 使用 button, so adding views after
        // it there would change which one is clicked.
        right.getChildAt(right.getChildCount() - 1).performClick();  // "|  使用"
        run.await(() -> run.top() == info);
        // The crop result intent is kept so its image ID can be compared with the devImg saved on
        // the server.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent cropped = shadowOf(crop).getResultIntent();

        run.click(R.id.tvNext);
        Activity fences = run.await(() -> run.top() instanceof GmFenceListActivity);
        assertEquals("860000000000021", fences.getIntent().getStringExtra(GmFenceListActivity.EXTENAL_BIND_DEVICE));
        // The server's device list for the signed-in user must hold the name, the pet type as 3
        // and an image path built from the cropped image's ID.
        JSONObject dev = run.server.call(DataCenter.getCurrentUserInfo().userid, "contents/devs", "opSource", "1")
                .optJSONArray("items").getJSONObject(0);
        assertEquals("小白", dev.optString("devName"));
        assertEquals(3, dev.optInt("devType"));
        assertTrue(dev.optString("devImg").endsWith("/user/image/" + cropped.getStringExtra("ExtraResultImgId") + ".png"));
    }

    /** A result as the platform hands it back to the screen that asked for it. */
    private static void result(Activity a, int requestCode, Intent data) {
        // Calls the protected onActivityResult by reflection with RESULT_OK, so the screen handles
        // data as if the picker had returned it; the request code passed here is
        // ALBUM_REQUEST_CODE.
        ReflectionHelpers.callInstanceMethod(a, "onActivityResult", ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data));
    }
}
