/*
 * Handles responses that are expected to be a JSON array and reduces every outcome to
 * onSuccess(JSONArray) or onFailure(Throwable). An array body is logged and handed to the
 * subclass. An object body counts as an error, with one exception: the first expired or invalid
 * access token code reloads the token through AccessTokenHelper and re-sends the same request
 * through BaseHttpHelper with this same handler. String bodies and transport failures end in
 * onFailure. The url, httpUnit and isPost values used for logging and re-sending are inherited
 * fields.
 */
package cn.talbevan.dmlocator.model.network.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import cn.talbevan.dmlocator.model.network.AccessTokenHelper;
import cn.talbevan.dmlocator.model.network.BaseHttpHelper;
import cn.talbevan.dmlocator.model.network.config.ResCode;
import cn.talbevan.utils.LogOut;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class JsonArrayResponseHandler extends IcartoonJsonHttpResponseHandler
{
    abstract public void onFailure(Throwable error);
    abstract public void onSuccess(JSONArray response);

    @Override
    @SuppressLint("HandlerLeak")
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
        if (httpUnit != null)
            LogOut.out("url=" + url + " param=" + httpUnit.getGetStr() + " response=" + response);
        else
            LogOut.out("url=" + url + " response=" + response);

        /*
         * 如果response的JSONObject包含resultCode则表示获取数据失败，根据不同resultCode返回错误信息
         * 如果resultCode为106或105则需要重新获取accessToken
         */
        if(response.has("resultCode"))
        {
            // optInt falls back to -1 when resultCode is not a number, so such a body ends in
            // onFailure with a message of the form url:-1.
            int resultCode = response.optInt("resultCode",-1);
            // Only the first token error on an instance reloads the token. Once hasGetAccesstoken
            // is set, the re-sent request returning the token code again goes to onFailure as
            // url:code instead of looping.
            if((resultCode == ResCode.ACCESS_TOKEN_ECPIRED || resultCode == ResCode.ACCESS_TOKEN_INVALID) && !hasGetAccesstoken) {
               //accessToken验证失败需要重新获取accessToken
                hasGetAccesstoken = true;
                // new Handler() binds to the Looper of the thread running this callback, so the
                // re-send or the failure runs there. The re-sent request reuses this handler, so
                // its response comes back through these same callbacks.
                AccessTokenHelper.getInstance().loadAccessToken(new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        // accessToken获取成功
                        if(msg.what == AccessTokenHelper.ACCESS_LOAD_SUCCESS)
                        {
                            if(isPost)
                                BaseHttpHelper.requestPost(url,httpUnit,JsonArrayResponseHandler.this);
                            else
                                BaseHttpHelper.requestGet(url,httpUnit,JsonArrayResponseHandler.this);
                        }else
                        onFailure(new Exception("Cannot request accessToken"));
                    }
                });
            }else
            onFailure(new Exception(url +":"+ resultCode));
        }else
        //response为JsonObject并且不包含resultCode，则表示请求JsonArray失败
        onFailure(new JSONException("response is a JSONObject" +response.toString()));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
        onFailure(throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        onFailure(throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
        onFailure(throwable);
        if (httpUnit != null)
            LogOut.out("error_data_url=" + url + " param=" + httpUnit.getGetStr() + " response=" + responseString
                    + " statusCode=" + statusCode);
        else
            LogOut.out("error_data_url=" + url + " response=" + responseString + " statusCode=" + statusCode);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // A plain-string success body is routed through the four-argument onFailure so the raw
        // text still gets logged with its status code.
        onFailure(statusCode,headers,responseString,new JSONException("Response is a String"));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray rawJsonAry) {
        try {
            if (httpUnit != null)
                LogOut.out("url=" + url + " param=" + httpUnit.getGetStr() + " response=" + rawJsonAry);
            else
                LogOut.out("url=" + url + " response=" + rawJsonAry);
            onSuccess(rawJsonAry);
        } catch (Exception e) {
            LogOut.err(e);
            // Exceptions thrown by the subclass's onSuccess become a failure carrying url and
            // query string; for example, url /list with no httpUnit gives the message /list:null.
            onFailure(new Exception(url +":" +(httpUnit != null ? httpUnit.getGetStr() : null)));
        }
    }

    /**
     * Only ever set to true here, so each handler instance reloads the token at most once.
     */
    private boolean hasGetAccesstoken = false;
}
