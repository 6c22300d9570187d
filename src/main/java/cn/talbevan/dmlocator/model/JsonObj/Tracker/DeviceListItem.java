/*
 * JSON bean for one entry of a device list: id, name, image and share strings, numeric status,
 * online, type and mode fields, and bluetooth name and status.
 */
package cn.talbevan.dmlocator.model.JsonObj.Tracker;

import cn.talbevan.utils.json.JSONBean;

public class DeviceListItem extends JSONBean {
    public String devId;
    public String devName;
    public String devImg;
    public String devShare;
    public int status;
    public int isOline;
    public int devType;
    public int devMode;
    public String bluetooth;
    public int btStatus;
    public int isEdit;

}
