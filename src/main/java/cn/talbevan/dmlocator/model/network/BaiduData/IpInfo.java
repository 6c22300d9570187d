package cn.talbevan.dmlocator.model.network.BaiduData;

import cn.talbevan.utils.json.JSONBean;

/**
 * Ip查询到的信息，用于确定自己的位置
 */
public class IpInfo extends JSONBean {

    /**
     * GPRS或WIFI的ip地址
     */
    public String ip;

    /**
     * 省名
     */
    public String pro;

    /**
     * 省编码
     */
    public String proCode;

    /**
     * 市名
     */
    public String city;

    /**
     * 市编码
     */
    public String cityCode;

    /**
     * 地区
     */
    public String region;

    /**
     * 地区编码
     */
    public String regionCode;

    /**
     * 地区名
     */
    public String regionNames;

    /**
     * 地址
     */
    public String addr;
}
