/*
 * Turns a JSON response into a typed bean and hands it to onResult. The class passed to the
 * constructor is instantiated by reflection, filled with fromJSON and tagged with the cache key;
 * onResult then receives the bean plus either null or the server's resultMessage. Failure bodies
 * that still parse as JSON are rerouted to the success path, and top-level arrays are wrapped
 * under the key items.
 */
package cn.talbevan.dmlocator.model.network.utils;

import android.util.Log;

import cn.talbevan.dmlocator.model.base.BaseGMJBean;
import cn.talbevan.dmlocator.model.network.config.ResultJBean;
import cn.talbevan.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GMJBeanHttpResponseHandler<T extends BaseGMJBean> extends JsonObjectResponseHandler {


    public T respondObj;
    public int bindMsg1;
    public int bindMsg2;
    public Object bindObj;
    public ResultJBean resultBean;

    /**
     * Bean class created for each success; it needs an accessible no-argument constructor,
     * otherwise newInstance throws and the error goes to onFailure.
     */
    Class clz;


    public GMJBeanHttpResponseHandler(Class clz) {
        super(true);
        this.clz = clz;
    }

    @Override
    public void onSuccess(JSONObject response) {
        rawJsonobj = response;
        if (clz == null) {
            onFailure(new Exception("need construct with (Class clz)"));
        }
        try {
            BaseGMJBean bean = (BaseGMJBean) clz.newInstance();
            bean.fromJSON(response);
            respondObj = (T) bean;
            respondObj.rawCachedDataKey=cachedDataKey;
            // A nonzero resultCode still delivers the bean, but with resultMessage as err; callers
            // test err for null to tell success from a server-reported error.
            if(respondObj.resultCode!=0){
                onResult(this, respondObj, respondObj.resultMessage);
            }else{
                onResult(this, respondObj, null);
            }
        } catch (Exception e) {
            onFailure(e);
        }
    }

    @Override
    public void onFailure(Throwable e) {
        // Transport and parsing errors reach onResult with a null bean and the exception text as
        // err.
        Log.d("Network","url:"+url+";error:"+e.toString());
        onResult(this, null, e.toString());
    }



    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // An error status may still carry JSON: object bodies go to the parent's success path,
        // array bodies to the wrapping overload below, anything else to the parent's failure.
        if(StringUtils.isEmpty(responseString)){
            super.onFailure(statusCode, headers, responseString, throwable);
            return;
        }
        try{
            JSONObject dataObject = new JSONObject(responseString);
            if (dataObject != null) {
                super.onSuccess(statusCode, headers, dataObject);
                return;
            }
        } catch (JSONException je) {
            try{
                JSONArray array = new JSONArray(responseString);
                if(array!=null){
                    onSuccess(statusCode, headers, array);
                    return;
                }
            }catch (Exception e){

            }
        }

        super.onFailure(statusCode, headers, responseString, throwable);
    }

    @Override
    public void onSuccess(String responseString) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        // Example: a body [1,2] becomes {"items":[1,2]} and then follows the object path, so the
        // bean reads its list from the items key.
        if (response != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("items", response);
            } catch (JSONException e) {
            }
            onSuccess(statusCode, headers, jsonObject);
        }else{
            super.onSuccess(statusCode, headers, response);
        }
    }

    abstract public void onResult(GMJBeanHttpResponseHandler handler, T obj, String err);


}
