/*
 * Response bean whose items list holds DeviceListItem entries, alongside the inherited result
 * fields.
 */
package cn.talbevan.dmlocator.model.JsonObj.Tracker;

import cn.talbevan.dmlocator.model.base.BaseGMJBean;

import java.util.List;

public class DeviceListInfo  extends BaseGMJBean{
    public List<DeviceListItem> items;

}
