/*
 * Turns a JSON response into an instance of the JSONBean class given to the constructor and
 * reports either that bean or an error text through the single onResult callback. Array bodies are
 * wrapped as an object under "items". String bodies that reach the failure path are reparsed as an
 * object or array. Every parseable body therefore ends in onSuccess(JSONObject), after the
 * parent's token check.
 */
package cn.talbevan.dmlocator.model.network.utils;

import android.util.Log;

import cn.talbevan.dmlocator.model.network.config.ResultJBean;
import cn.talbevan.utils.StringUtils;
import cn.talbevan.utils.json.JSONBean;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class JsonBeanHttpResponseHandler<T extends JSONBean> extends JsonObjectResponseHandler {

    abstract public void onResult(JsonBeanHttpResponseHandler caller, T bean, ResultJBean resultBean, String errorCode);  // errorCode：请求失败时为错误信息

    //如果rawResult的JSONObject包含resultCode则可以解析为ResultJBean
    public ResultJBean resultBean;
    public T respondObj;
    public Object bindObj;
    public int bindMsg1;
    public int bindMsg2;
    public int classNum = 0;
    Class clz,clz2;
    public JsonBeanHttpResponseHandler (Class clz) {
        super(true);
        this.clz = clz;
    }

    @Override
    public void onSuccess(JSONObject rawJsonobj) {
        this.rawJsonobj = rawJsonobj;
        if (clz == null) {
            onFailure(new Exception("need construct with (Class clz)"));
            return;
        }
        try {
            // -1000 serves as the absence marker: resultBean is built only when resultCode exists
            // and differs from it. Otherwise the field keeps whatever it held before.
            if (rawJsonobj.optInt("resultCode", -1000) != -1000) {
                resultBean = new ResultJBean();
                resultBean.fromJSON(rawJsonobj);
            }

            // clz needs a public no-argument constructor. Reflection errors, a class that is not a
            // JSONBean and errors in fromJSON are all caught below and reported through onFailure.
            JSONBean jsonBean = (JSONBean) clz.newInstance();
            jsonBean.fromJSON(rawJsonobj);
            respondObj = (T) jsonBean;
            // Carries the inherited cachedDataKey onto the bean so the receiver gets it along with
            // the data.
            respondObj.rawCachedDataKey = cachedDataKey;
            onResult(this, respondObj, resultBean,null);
        } catch (Exception ex) {
            // An exception thrown by onResult itself also lands here, so onResult is then called a
            // second time, with a null bean.
            onFailure(ex);
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        Log.d("Network","url:"+url+"error:"+throwable.toString());
        try {
            // On failure, bean and resultBean are passed as null and errorCode is the throwable's
            // toString().
            onResult(this, null, null, throwable.toString());   // 忽略onResult中抛出的异常
        } catch (Exception ex) {
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
    {
        // An empty body cannot be reparsed, so it goes straight to the parent failure path.
        if (StringUtils.isEmpty(responseString)){
            super.onFailure(statusCode, headers, responseString, throwable);
            return;
        }
        // 解析失败后尝试以JSONObject和JSONArray格式分别解析,一旦解析成功则按照onSuccess规则处理
        try {
            JSONObject dataObject = new JSONObject(responseString);
            if (dataObject != null) {
                // super.onSuccess runs the token check in JsonObjectResponseHandler and then calls
                // onSuccess(JSONObject) above.
                super.onSuccess(statusCode, headers, dataObject);
                return;
            }
        } catch (JSONException e) {
            try {
                JSONArray dataArray = new JSONArray(responseString);
                if (dataArray != null) {
                    // Not super: the array goes through the wrapping overload below.
                    onSuccess(statusCode, headers, dataArray);
                    return;
                }
            } catch (Exception e1) {
            }
        }
        // Reached only when the body parses as neither an object nor an array.
        super.onFailure(statusCode, headers, responseString, throwable);
    }

    // server返回JsonArray时,把JsonArray放到JsonObject的"items"中，按JsonObject处理
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray rawJsonAry)
    {
        if (rawJsonAry != null) {
            JSONObject responseJSONObject = new JSONObject();
            try {
                // For example, the body [1,2] becomes {"items":[1,2]}, so the bean class must read
                // its list from "items".
                responseJSONObject.put("items", rawJsonAry);
            } catch (JSONException e) {
            }
            onSuccess(statusCode, headers, responseJSONObject); // 最终返回JsonObject
        }else
        super.onSuccess(statusCode,headers,rawJsonAry);
    }

    /**
     * Required by the abstract declaration in JsonObjectResponseHandler; does nothing here.
     */
    @Override
    public void onSuccess(String responseString)
    {
    }
}
