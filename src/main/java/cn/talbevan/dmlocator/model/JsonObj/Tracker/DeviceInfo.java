/*
 * Response bean for one device's state: two gps strings, mac_gps and bestGps, signal power,
 * battery voltage, current time and the isOline flag.
 */
package cn.talbevan.dmlocator.model.JsonObj.Tracker;

import cn.talbevan.dmlocator.model.base.BaseGMJBean;

public class DeviceInfo extends BaseGMJBean{
    public String gps1;
    public String gps2;
    public String signalPower;
    public String currentTime;
    public String mac_gps;
    public String bestGps;
    public String batteryVoltage;
    public int isOline;//设备是否在线

}
