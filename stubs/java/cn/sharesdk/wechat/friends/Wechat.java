// Stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends.Wechat): profile keys as
// WeChat's user info, for this device's account.
package cn.sharesdk.wechat.friends;

import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected HashMap<String, Object> profile(String openId, String unionId) {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("openid", openId);
        res.put("unionid", unionId);
        res.put("nickname", "微信用户" + openId.substring(0, 4));
        res.put("headimgurl", avatarUrl());
        // Fixed values here, where the real platform reports the WeChat user's own sex, language
        // and region.
        res.put("sex", 0);
        res.put("language", "zh_CN");
        res.put("country", "CN");
        res.put("province", "");
        res.put("city", "");
        res.put("privilege", new ArrayList<String>());
        return res;
    }
}
