package cn.talbevan.utils.json;

import org.json.JSONObject;

import cn.talbevan.utils.LogOut;
import cn.talbevan.utils.StringUtils;

/**
 * Base of the JSON beans: public instance fields are filled from a JSONObject by JSONHelper, and
 * toString() gives the same fields back as JSON text (SPF persists beans with it).
 */
public class JSONBean {

    /**
     * The object this bean was last filled from; set before onCreatedFromJSON() runs.
     */
    public JSONObject rawJson;

    public String rawCachedDataKey;

    public void fromJSON(JSONObject json) {
        if (json == null) {
            return;
        }
        rawJson = json;
        JSONHelper.fromJSON(json, this);
        onCreatedFromJSON();
    }

    /**
     * Empty or unparsable text leaves the bean as it is.
     */
    public void fromJSON(String json) {
        if (StringUtils.isEmpty(json)) {
            return;
        }
        try {
            fromJSON(new JSONObject(json));
        } catch (Exception e) {
            LogOut.err(e);
        }
    }

    /**
     * Called after the fields were filled by fromJSON(JSONObject).
     */
    public void onCreatedFromJSON() {
    }

    @Override
    public String toString() {
        return JSONHelper.toJSON(this).toString();
    }

    /**
     * A new clz filled from the text, or null when the text or the class is unusable.
     */
    public static JSONBean getJSONBean(String json, Class<?> clz) {
        try {
            JSONBean bean = (JSONBean) JSONHelper.newInstance(clz);
            bean.fromJSON(new JSONObject(json));
            return bean;
        } catch (Exception e) {
            LogOut.err(e);
            return null;
        }
    }
}
