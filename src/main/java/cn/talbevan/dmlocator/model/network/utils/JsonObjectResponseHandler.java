/*
 * Base handler for responses expected to be a JSON object, reducing each outcome to
 * onSuccess(JSONObject), onSuccess(String) or onFailure(Throwable). An object body is logged and
 * stored in rawJsonobj. If its resultCode marks an expired or invalid access token, the token is
 * reloaded once through AccessTokenHelper and the same request is re-sent with this handler;
 * otherwise the body goes to the subclass. Array bodies and transport failures end in onFailure,
 * after the raw data is kept in rawJsonAry or rawErrorString where the subclass can read it.
 * String success bodies are routed by the compatibility flag passed to the constructor.
 */
package cn.talbevan.dmlocator.model.network.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.talbevan.dmlocator.model.network.AccessTokenHelper;
import cn.talbevan.dmlocator.model.network.BaseHttpHelper;
import cn.talbevan.dmlocator.model.network.config.ResCode;
import cn.talbevan.utils.LogOut;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonObjectResponseHandler extends IcartoonJsonHttpResponseHandler {

    abstract public void onFailure(Throwable error);
    abstract public void onSuccess(JSONObject rawJsonobj);
    abstract public void onSuccess(String errorString);

    /**
     * Raw data of the latest response of each kind, kept for subclass callbacks. Each field is
     * overwritten only by the path that receives that kind of body.
     */
    public String rawErrorString;
    public JSONObject rawJsonobj;
    public JSONArray rawJsonAry;

    public JsonObjectResponseHandler(boolean useRFC5179CompatibilityMode)
    {
        super(useRFC5179CompatibilityMode);
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void onSuccess(int statusCode,Header[] headers, JSONObject rawJsonobj)
    {
        if (httpUnit != null)
            Log.e("response",
                    "success_url=" + url + " param=" + httpUnit.getGetStr() + " response=" + rawJsonobj);
        else
            Log.e("response",
                    "success_url=" + url + " response=" + rawJsonobj);
        // Stored before the token check, so it already holds this body if the request is re-sent.
        this.rawJsonobj = rawJsonobj;
        // A missing or non-numeric resultCode reads as -1.
        int resultCode = rawJsonobj.optInt("resultCode",-1);
        // Only the first token error on an instance reloads the token. Once hasGetAccesstoken is
        // set, a repeated token code from the re-sent request is handed to onSuccess(JSONObject)
        // like any other body, which stops a reload loop.
        if((resultCode == ResCode.ACCESS_TOKEN_ECPIRED || resultCode == ResCode.ACCESS_TOKEN_INVALID) && !hasGetAccesstoken)
        {
            //accessToken验证失败需要重新获取accessToken
            hasGetAccesstoken = true;
            // new Handler() binds to the Looper of the thread running this callback, so the
            // re-send or the failure happens on that thread. Any message other than
            // ACCESS_LOAD_SUCCESS reports failure.
            AccessTokenHelper.getInstance().loadAccessToken(new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // accessToken获取成功
                    if(msg.what == AccessTokenHelper.ACCESS_LOAD_SUCCESS)
                    {
                        if(isPost)
                            BaseHttpHelper.requestPost(url,httpUnit,JsonObjectResponseHandler.this);
                        else
                            BaseHttpHelper.requestGet(url,httpUnit,JsonObjectResponseHandler.this);
                    }else
                    onFailure(new Exception("Cannot request accessToken"));
                }
            });
        }else
        {
            try
            {
                // Exceptions from the subclass are caught and reported through onFailure as
                // url:query; for example, url /item with no httpUnit gives /item:null.
                onSuccess(rawJsonobj);
            } catch (Exception ex)
            {
                LogOut.err(ex);
                onFailure(new Exception(url +":" +(httpUnit != null ? httpUnit.getGetStr() : null)));
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray rawJsonAry)
    {
        this.rawJsonAry = rawJsonAry;
        // An array where an object is expected counts as failure. The array is stored in
        // rawJsonAry before onFailure, so the subclass can still read it there.
        onFailure(new JSONException("response is a JSONArray" +rawJsonAry.toString()));
        if (httpUnit != null)
            Log.e("response",
                    "error_data_url=" + url + " param=" + httpUnit.getGetStr() + " response=" + rawJsonAry);
        else
            Log.e("response",
                    "error_data_url=" + url + " response=" + rawJsonAry);
    }

    @Override
    public void onFailure(int statusCode,Header[] headers, Throwable throwable, JSONObject errorResponse)
    {
        // onFailure runs before the log line, so an exception thrown from it skips the logging;
        // the same order holds in the overloads below.
        onFailure(throwable);
        if (httpUnit != null)
            Log.e("response",
                    "error_data_url=" + url + " param=" + httpUnit.getGetStr() + " response=" + errorResponse
                            + " statusCode=" + statusCode);
        else
            Log.e("response",
                    "error_data_urll=" + url + " response=" + errorResponse + " statusCode=" + statusCode);
    }

    @Override
    public void onFailure(int statusCode,Header[] headers,Throwable throwable, JSONArray errorResponse)
    {
        onFailure(throwable);
        if (httpUnit != null)
            Log.e("response",
                    "error_data_url=" + url + " param=" + httpUnit.getGetStr() + " response=" + errorResponse
                            + " statusCode=" + statusCode);
        else
            Log.e("response",
                    "error_data_url=" + url + " response=" + errorResponse + " statusCode=" + statusCode);
    }

    @Override
    public void onFailure(int statusCode,Header[] headers,String responseString, Throwable throwable)
    {
        // Set before onFailure so the subclass can read the raw error text inside its callback.
        this.rawErrorString = responseString;
        onFailure(throwable);
        if (httpUnit != null)
            Log.e("response",
                    "error_data_url=" + url + " param=" + httpUnit.getGetStr() + " response=" + responseString
                            + " statusCode=" + statusCode);
        else
            Log.e("response",
                    "error_data_url=" + url + " response=" + responseString + " statusCode=" + statusCode);
    }

    // 非RFC5179兼容模式下把字符串响应交给onSuccess(String)处理
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // With the flag off, the body goes to onSuccess(String). With it on, the four-argument
        // onFailure runs, which also stores the body in rawErrorString.
        if (!isUseRFC5179CompatibilityMode())
            onSuccess(responseString);
        else
            onFailure(statusCode, headers, responseString, new JSONException(
                    "Response is a String"));
    }

    private boolean hasGetAccesstoken = false; //当token失效时需要重新获取token，为了防止循环只需要重新获取一次token
}
