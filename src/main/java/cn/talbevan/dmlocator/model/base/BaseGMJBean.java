/*
 * Base response bean that adds resultCode and resultMessage. After the normal JSON load, any
 * fields found inside a nested "items" object are copied onto this bean as well.
 */
package cn.talbevan.dmlocator.model.base;

import cn.talbevan.utils.json.JSONBean;
import cn.talbevan.utils.json.JSONHelper;

public class BaseGMJBean extends JSONBean {

    public int resultCode;

    public String resultMessage;

    @Override
    public void onCreatedFromJSON() {
        super.onCreatedFromJSON();

        if (rawJson != null && rawJson.optJSONObject("items") != null) {
            JSONHelper.fromJSON(rawJson.optJSONObject("items"), this);
        }
    }
}
