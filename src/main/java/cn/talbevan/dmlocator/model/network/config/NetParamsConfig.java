/*
 * Shared parameter and field names; TRACK_ID's value is the name HttpUnit.getCacheSaveStr leaves
 * out and RequestItem.getKey masks, and RES_CODE matches ResultJBean's resultCode field.
 */
package cn.talbevan.dmlocator.model.network.config;

public class NetParamsConfig {

    public static final String identifier="identifier";
    public static final String APPID="AppId";
    public static final String ACCESS_TOKEN="AccessToken";
    public static final String timestamp="timestamp";
    public static final String imsi="imsi";
    public static final String id="id";
    public static final String UID="uid";
    public static final String RES_CODE="resultCode";
    public static final String TRACK_ID="trackid";

}
