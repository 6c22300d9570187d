// Stand-in for com.amap.api.services.geocoder.RegeocodeAddress of the AMap search SDK: the address
// found for a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    public RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    /** Province, city, district, street and number in one string, e.g. "广东省深圳市南山区科技南路18号". */
    public String getFormatAddress() {
        return formatAddress;
    }
}
