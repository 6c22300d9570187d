/*
 * Response bean whose items field is one nested SetItem, not a list, holding a msgType and the
 * notify, shake and ring ints.
 */
package cn.talbevan.dmlocator.model.JsonObj.Tracker;

import cn.talbevan.dmlocator.model.base.BaseGMJBean;

public class NotifySet  extends BaseGMJBean{
   public SetItem items;

    public static class SetItem extends BaseGMJBean {
        public int msgType;
        public int notify;
        public int shake;
        public int ring;
    }
}
