/*
 * Integer result codes from the server: -1 as the generic default, 3 for an unsupported request,
 * 105 and 106 for access_token problems.
 */
package cn.talbevan.dmlocator.model.network.config;

public class ResCode {


    /**
     * 默认错误
     */
    public static final int DEFAULT=-1;

    /**
     * 不支持的请求
     */
    public static final int UNSUPPORTED_OPRNAPI_METHOD=3;

    /**
     * access_token 同步的码段（106：access_token 过期&105：access_token 非法）
     */
    public static final int ACCESS_TOKEN_INVALID=105;
    public static final int ACCESS_TOKEN_ECPIRED=106;
}
