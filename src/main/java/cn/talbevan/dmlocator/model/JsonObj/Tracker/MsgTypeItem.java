/*
 * JSON bean holding three strings for one message type: its type, name and count.
 */
package cn.talbevan.dmlocator.model.JsonObj.Tracker;

import cn.talbevan.utils.json.JSONBean;

public class MsgTypeItem  extends JSONBean{
    public String msgType;
    public String msgName;
    public String msgNum;
}
