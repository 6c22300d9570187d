/*
 * JSON bean for one fence: numeric id and number, name, address, longitude and latitude strings,
 * status and edit flag.
 */
package cn.talbevan.dmlocator.model.JsonObj.Tracker;

import cn.talbevan.utils.json.JSONBean;

public class FenceItem  extends JSONBean{

    public int    fenceId;//围栏ID
    public int    fenceNum;//围栏编号
    public String fenceName;//围栏名称
    public String fenceAddr;//围栏地址
    public String fenceLng;//围栏经度
    public String fenceLat;//围栏纬度
    public int status;//围栏状态

    public int isEdit;
}
