/*
 * JSON-mapped address result: a top-level address string, a content object holding its own address
 * plus a detail object read from the address_detail key, and lastUpdateTime, which starts at 0.
 */
package cn.talbevan.dmlocator.model.network.BaiduData;

import cn.talbevan.utils.json.JSONBean;
import cn.talbevan.utils.json.annotation.JsonKey;

public class BaiduAddress extends JSONBean {


    public String address;
    public BaiduAddressContent content;
    public long lastUpdateTime=0L;

    public static class BaiduAddressContent extends JSONBean{
        public String address;
        @JsonKey("address_detail")
        public BaiduAddressDetail addressDetail;
    }

    public static class BaiduAddressDetail extends JSONBean{
        public String city;
        public String city_code;
        public String district;
        public String province;
        public String street;
        public String street_number;
    }




}
