// Stand-in for the China Telecom account SDK's AuthResultModel
// (cn.com.chinatelecom.account.lib.base.entities): the result of a 天翼 sign-in; result 0 = signed in.
package cn.com.chinatelecom.account.lib.base.entities;

public class AuthResultModel {
    public int result;
    public String msg;
    public String openId;
    public String accessToken;
    public String refreshToken;
}
