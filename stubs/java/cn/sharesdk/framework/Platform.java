// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): no third-party app is involved.
// showUser() authorizes at once as this device's account (see PlatformDb) and answers
// ACTION_USER_INFOR with the platform's profile map; share() answers ACTION_SHARE as completed.
// Answers come on the main thread. The profile's avatar is a picture made once in the app's cache
// folder, given as a file:// URL (there is no image host here).
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private final Handler main = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;

    public abstract String getName();

    /** The profile of the account with openId (unionId: the account across the maker's apps). */
    protected abstract HashMap<String, Object> profile(String openId, String unionId);

    /**
     * The avatar of this device's account: a file:// URL of a PNG in one colour per account, ""
     * if it can't be written.
     */
    protected String avatarUrl() {
        File f = new File(MobSDK.getContext().getCacheDir(), "sharesdk_avatar_" + getName() + ".png");
        if (!f.exists()) {
            Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xFF000000 | getDb().getUserId().hashCode());
            try (OutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return "";
            }
        }
        return Uri.fromFile(f).toString();
    }

    public PlatformDb getDb() {
        return new PlatformDb(getName());
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public void showUser(String account) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (MobSDK.getContext() == null) {
                    listener.onError(Platform.this, ACTION_USER_INFOR, new IllegalStateException("MobSDK.init was not called"));
                    return;
                }
                PlatformDb db = getDb();
                db.newToken();
                listener.onComplete(Platform.this, ACTION_USER_INFOR, profile(db.getUserId(), PlatformDb.derive("unionid")));
            }
        });
    }

    /**
     * params is ignored and nothing is sent anywhere, so the answer is always onComplete with an
     * empty map; ShareSDK's share() hands the params to the platform app and can report an error
     * or a cancel.
     */
    public void share(ShareParams params) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    public static class ShareParams {
        private int shareType;
        private String text;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
