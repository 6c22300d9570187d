/*
 * Response bean with a recordNum count and an items list of MsgItem entries.
 */
package cn.talbevan.dmlocator.model.JsonObj.Tracker;

import cn.talbevan.dmlocator.model.base.BaseGMJBean;

import java.util.List;

public class MsgContent extends BaseGMJBean{
    public int recordNum;
    public List<MsgItem> items;
}
