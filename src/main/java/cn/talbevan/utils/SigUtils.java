package cn.talbevan.utils;

import android.content.Context;

import cn.talbevan.utils.security.MD5;

/**
 * Request signature. The signing secret is not in the project, so this is the hex MD5 of the
 * content followed by the timestamp.
 */
public class SigUtils {

    public SigUtils(Context context) {
        AppContext.set(context);
    }

    public String getSignature(String content, long timestampSeconds) {
        return MD5.getMD5ofStr(content + timestampSeconds);
    }
}
