package cn.talbevan.dmlocator.main.controller.gmlogin;

import java.util.HashMap;

/**
 * Outcome of a LoginApi sign-in, always on the main thread.
 */
public interface OnLoginListener {
    /**
     * @param platform the ShareSDK platform name (Wechat.NAME or QQ.NAME)
     * @param res      the platform's user profile
     */
    boolean onLogin(String platform, HashMap<String, Object> res);

    void onFail();

    void onCancel();
}
