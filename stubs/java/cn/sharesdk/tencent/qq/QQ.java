// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ): profile keys as QQ's user info
// (the openid is in getDb().getUserId(), not in the map), for this device's account.
package cn.sharesdk.tencent.qq;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected HashMap<String, Object> profile(String openId, String unionId) {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("nickname", "QQ用户" + openId.substring(0, 4));
        res.put("figureurl_2", avatarUrl());
        return res;
    }
}
