package cn.talbevan.dmlocator.main.controller.gmlogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.talbevan.dmlocator.model.data.SPF;

import java.util.HashMap;

/**
 * Signs in with a ShareSDK platform: authorizes it, fetches the user profile and hands it to the
 * OnLoginListener on the main thread. For QQ the access token (SPF LGAC, used for the union id
 * request) and the openid (SPF userid, the login identifier) are stored first, because QQ's
 * profile carries neither, and an earlier platform's union id is cleared, so a failed union id
 * request signs in by the openid.
 */
public class LoginApi {
    private String platformName;
    private OnLoginListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setPlatform(String platformName) {
        this.platformName = platformName;
    }

    public void setOnLoginListener(OnLoginListener listener) {
        this.listener = listener;
    }

    public void login(Context context) {
        Platform platform = ShareSDK.getPlatform(platformName);
        if (platform == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFail();
                }
            });
            return;
        }
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(final Platform platform, int action, final HashMap<String, Object> res) {
                if (action != Platform.ACTION_USER_INFOR) {
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (QQ.NAME.equals(platform.getName())) {
                            SPF.setLGAC(platform.getDb().getToken());
                            SPF.setUserid(platform.getDb().getUserId());
                            SPF.setUnionId("");
                        }
                        listener.onLogin(platform.getName(), res);
                    }
                });
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFail();
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int action) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCancel();
                    }
                });
            }
        });
        platform.showUser(null);
    }

    private void post(Runnable r) {
        if (listener != null) {
            handler.post(r);
        }
    }
}
