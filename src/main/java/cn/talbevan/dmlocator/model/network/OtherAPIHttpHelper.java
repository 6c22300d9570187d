/*
 * Calls outside services: an IP location lookup that stores the city and province, an access-token
 * refresh whose outcome goes to a Handler, and a QQ lookup of the account's union id from an
 * access token. All three go through BaseHttpHelper, so they share its client and headers.
 */
package cn.talbevan.dmlocator.model.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.talbevan.dmlocator.main.controller.gmhomeaccount.LoginRegisterActivity;
import cn.talbevan.dmlocator.model.JsonObj.GMContent.TYAcObj;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.network.BaiduData.BaiduAddress;
import cn.talbevan.dmlocator.model.network.config.ResultJBean;
import cn.talbevan.dmlocator.model.network.utils.CacheableAsyncHttpClient;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.dmlocator.model.network.utils.JsonBeanHttpResponseHandler;
import cn.talbevan.dmlocator.model.network.utils.JsonObjectResponseHandler;
import cn.talbevan.utils.HandlerUtils;

import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherAPIHttpHelper {

    public static final int HANDLER_IP_INFO = 20150715;
    public static final int GET_QQUNION_SUCCESS = 180815;
    public static final int GET_QQUNION_FAIL = 180816;
    private static final int TIMEOUT = 5000;
    private static AsyncHttpClient client;
    public static final String IPinfo_URL = "http://whois.pconline.com.cn/ipJson.jsp?json=true";
    public static final String Baidu_URL = "http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_AK&mcode=YOUR_BAIDU_MCODE";

    /**
     * Results go only to the stored preferences, and nothing is returned to the caller. The
     * request passes MODE_CACHE_OR_NET instead of the network-only default.
     */
    public static void requestAddress() {
        // Sent through BaseHttpHelper, so it carries the app headers.
        BaseHttpHelper.requestGet(Baidu_URL, null, new JsonBeanHttpResponseHandler<BaiduAddress>(BaiduAddress.class) {
            @Override
            public void onSuccess(String responseString) {
            }

            @Override
            public void onResult(JsonBeanHttpResponseHandler handler, BaiduAddress bean, ResultJBean respondBean, String msg) {
                // A null bean or missing content throws here and is swallowed, which leaves the
                // stored city and province unchanged.
                try{
                    SPF.setCity(bean.content.addressDetail.city);
                    SPF.setProvince(bean.content.addressDetail.province);
                } catch (Exception ex){

                }
            }
        }, CacheableAsyncHttpClient.MODE_CACHE_OR_NET);
    }
    /**
     * handler must be non-null. On result 0 the message has what REFRESH_TY_AC; otherwise, or when
     * no answer came (bean null), REFRESH_TY_AC_FAIL. In both cases obj is the bean.
     */
    public static void refreshAcToken(final Handler handler, String refreshToken) {

        final JsonBeanHttpResponseHandler responseHandler = new JsonBeanHttpResponseHandler<TYAcObj>(TYAcObj.class) {

            @Override
            public void onSuccess(String responseString) {

            }

            @Override
            public void onResult(JsonBeanHttpResponseHandler source, TYAcObj bean, ResultJBean respondBean, String msg) {
                // bean is null when nothing was parsed, and the test below checks that before
                // reading result.
                Message message = new Message();
                message.what = bean != null && bean.result == 0 ? LoginRegisterActivity.REFRESH_TY_AC : LoginRegisterActivity.REFRESH_TY_AC_FAIL;
                message.obj=bean;
                handler.sendMessage(message);
            }
        };
        // Fixed refresh endpoint; the parameters ask for the refresh_token grant and a JSON reply.
        String url="https://open.e.189.cn/api/oauth2/refreshToken.do";
        HttpUnit httpUnit = new HttpUnit();
        httpUnit.put("clientId", "YOUR_CLIENT_ID");
        httpUnit.put("refreshToken", refreshToken);
        httpUnit.put("grantType", "refresh_token");
        httpUnit.put("format", "json");
        BaseHttpHelper.requestPost(url, httpUnit, responseHandler, CacheableAsyncHttpClient.MODE_CACHE_OR_NET);

    }

    /**
     * Reports GET_QQUNION_SUCCESS with the union id, or GET_QQUNION_FAIL with "1" (also on a
     * transport failure).
     */
    public static void requsetUnionId(final Handler handler, String accessToken){
        String url="https://graph.qq.com/oauth2.0/me";
        HttpUnit httpUnit=new HttpUnit();
        httpUnit.put("access_token",accessToken);
        // Asks the endpoint to include the union id in its reply.
        httpUnit.put("unionid","1");
        // The raw-text onSuccess does the parsing; the JSONObject overload only logs.
        BaseHttpHelper.requestGet(url,httpUnit,new JsonObjectResponseHandler(false) {

            @Override
            public void onSuccess(String response) {

                Log.i("response",response);
                // The JSON is cut from the first "{" to the last "}", e.g. x( {"a":1} ); gives
                // {"a":1}. A body without "{" is parsed whole and fails below.
                int start = response.indexOf("{");
                int end = response.lastIndexOf("}");
                String json = start < 0 ? response : response.substring(start, end + 1);
                JSONObject jsonObject = null;
                // A parse failure leaves jsonObject null, which leads to the failure message.
                try {
                    jsonObject = new JSONObject(json);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // Any reply without a unionid field, including an error object, reports
                // GET_QQUNION_FAIL.
                if(jsonObject != null && jsonObject.has("unionid")){
                    String unionid=jsonObject.optString("unionid");
                    HandlerUtils.sendMessage(handler, GET_QQUNION_SUCCESS, unionid);
                }else{
                    HandlerUtils.sendMessage(handler, GET_QQUNION_FAIL, "1");
                }
            }
            @Override
            public void onFailure(Throwable error) {
                Log.i("response",error.toString());
                HandlerUtils.sendMessage(handler, GET_QQUNION_FAIL, "1");
            }
            @Override
            public void onSuccess(JSONObject obj) {
                Log.i("response",obj.toString());
            }

        });
    }
}
