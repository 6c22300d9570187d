/*
 * JSON bean for a token response: result code, access and refresh tokens, a long expiry and a
 * message.
 */
package cn.talbevan.dmlocator.model.JsonObj.GMContent;

import cn.talbevan.utils.json.JSONBean;

public class TYAcObj extends JSONBean {
    public int result;
    public String    accessToken;//访问令牌
    public String    refreshToken;
    public long    expiresIn;//过期时间
    public String msg;
}
