// Stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework): only getPlatform, for the two
// platforms the app uses.
package cn.sharesdk.framework;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        }
        if (QQ.NAME.equals(name)) {
            return new QQ();
        }
        return null;
    }
}
