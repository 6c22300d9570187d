/*
 * Response bean whose items list holds FenceItem entries, alongside the inherited result fields.
 */
package cn.talbevan.dmlocator.model.JsonObj.Tracker;

import cn.talbevan.dmlocator.model.base.BaseGMJBean;

import java.util.List;

public class FenceList extends BaseGMJBean{
    public List<FenceItem> items;
}
