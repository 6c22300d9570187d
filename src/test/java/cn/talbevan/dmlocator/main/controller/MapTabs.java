/*
 * Shared helpers for the map-tab tests. signInAndBind() leaves a phone user signed in and on
 * DeviceManageActivity with a device bound on the server only. fragment() then finds a tab's
 * fragment in the home activity.
 */
package cn.talbevan.dmlocator.main.controller;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.talbevan.dmlocator.AppRun;
import cn.talbevan.dmlocator.model.data.DataCenter;

/** Steps the map-tab tests share: a signed-in user with a bound device, the tabs' fragments. */
public final class MapTabs {

    /**
     * Signs a new phone user in, leaves the QR scanner for device management (the home page has no
     * device yet) and binds devId for that user through the stand-in; back then goes home, whose
     * resume loads the device.
     */
    public static void signInAndBind(AppRun run, String devId) throws Exception {
        run.signIn("13800000001");
        run.back();
        // The class is matched by simple name, so a same-named class in another package would also
        // pass.
        run.await(() -> run.top().getClass().getSimpleName().equals("DeviceManageActivity"));
        run.server.call(DataCenter.getCurrentUserInfo().userid, "contents/dev_bind", "devId", devId);
    }

    /**
     * Returns the first support fragment of the given type. Throws AssertionError when none is
     * attached, so a tab that was never opened fails here.
     */
    public static <T extends Fragment> T fragment(Activity home, Class<T> cls) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments())
            if (cls.isInstance(f))
                return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }
}
