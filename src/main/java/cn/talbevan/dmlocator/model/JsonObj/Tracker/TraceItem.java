/*
 * JSON bean for one point of a device track: device id, two gps strings, date, mac_gps and
 * bestGps.
 */
package cn.talbevan.dmlocator.model.JsonObj.Tracker;

import cn.talbevan.utils.json.JSONBean;

public class TraceItem extends JSONBean {
    public String devId;
    public String gps1;
    public String gps2;
    public String date;
    public String mac_gps;
    public String bestGps;

}
