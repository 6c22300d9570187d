/*
 * JSON bean holding a response's resultCode and resultMessage; getResMessage returns the message
 * as stored.
 */
package cn.talbevan.dmlocator.model.network.config;

import cn.talbevan.utils.json.JSONBean;

public class ResultJBean extends JSONBean {

    public int resultCode;

    public String resultMessage;

    public String getResMessage() {
        return resultMessage;
    }
}
