/*
 * JSON bean for one message: numeric id and operation type, title, content, device id and a read
 * status.
 */
package cn.talbevan.dmlocator.model.JsonObj.Tracker;

import cn.talbevan.utils.json.JSONBean;

public class MsgItem extends JSONBean {
    public int msgId;
    public int opType;
    public String msgTitle;//标题
    public String msgContent;//信息内容
    public String devId;//设备id
    public int status;//是否已读
}
