/*
 * JSON bean with one position report: two gps strings, mac_gps, signal power, time and battery
 * voltage.
 */
package cn.talbevan.dmlocator.model.JsonObj.Tracker;

import cn.talbevan.utils.json.JSONBean;

public class InfoItem extends JSONBean {
    public String gps1;
    public String gps2;
    public String signalPower;
    public String currentTime;
    public String mac_gps;
    public String batteryVoltage;

}
