/*
 * Response bean whose items list holds TraceItem entries, alongside the inherited result fields.
 */
package cn.talbevan.dmlocator.model.JsonObj.Tracker;

import cn.talbevan.dmlocator.model.base.BaseGMJBean;

import java.util.List;

public class TraceInfo extends BaseGMJBean{
    public List<TraceItem> items;
}
