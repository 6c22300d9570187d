/*
 * Response bean whose items list holds MsgTypeItem entries with the inherited result fields.
 */
package cn.talbevan.dmlocator.model.JsonObj.Tracker;

import cn.talbevan.dmlocator.model.base.BaseGMJBean;

import java.util.List;

public class MessageType  extends BaseGMJBean {
    public List<MsgTypeItem> items;
}
