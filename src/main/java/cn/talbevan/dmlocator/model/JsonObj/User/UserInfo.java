/*
 * JSON bean for the signed-in user: ids, login type, nickname, ticket, photo, vip code, token and
 * expiry. DataCenter loads it and saves it. The helpers return fallback values rather than null:
 * an empty phone string, a 0/1 vip flag and an empty token.
 */
package cn.talbevan.dmlocator.model.JsonObj.User;

import cn.talbevan.dmlocator.model.base.BaseGMJBean;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.utils.StringUtils;

public class UserInfo extends BaseGMJBean {

    public int    userid;//用户ID
    public int acctid;
    public int    loginType;//登录方式
    public String nickname = "";//昵称
    public String ticket;//后台通讯ticket
    public String photo;//头像路径
    public int vip;//是否是守护vip


    public int expiresIn;//过期时间
    public String    accessToken;//访问令牌
    public String phone;

    public String getPhone() {
        return StringUtils.isEmpty(phone) ? "" : phone;
    }

    /**
     * Maps vip codes 1 and 3 to 1 and any other value, such as 0 or 2, to 0.
     */
    public int getIsGuardVip() {
        return (vip == 1 || vip == 3) ? 1 : 0;
    }

    /**
     * Static: reads the token of DataCenter's current user, which that call loads lazily if
     * needed, and returns an empty string when the token is null.
     */
    public static String getAccessToken() {
        if (DataCenter.getCurrentUserInfo().accessToken != null) {
            return DataCenter.getCurrentUserInfo().accessToken;
        } else {
            return "";
        }
    }
}
