/*
 * Sends every GET and POST of the app through one shared async client. Each request gets fresh
 * headers, and parsed responses are turned into Handler messages.
 */
package cn.talbevan.dmlocator.model.network;

import android.os.Handler;
import android.os.Message;

import cn.talbevan.dmlocator.model.JsonObj.User.UserInfo;
import cn.talbevan.dmlocator.model.info.ClientInfo;
import cn.talbevan.dmlocator.model.network.utils.CacheableAsyncHttpClient;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.dmlocator.model.network.utils.IcartoonJsonHttpResponseHandler;
import cn.talbevan.dmlocator.model.network.utils.JsonBeanHttpResponseHandler;
import cn.talbevan.utils.DateUtils;
import cn.talbevan.utils.json.JSONBean;

public class BaseHttpHelper {

	/**
	 * In milliseconds, so 15 seconds.
	 */
	public static final int TIMEOUT = 15*1000;

	/**
	 * Shared by every helper; the static block builds it once when the class loads, with redirects
	 * turned off.
	 */
	private static CacheableAsyncHttpClient client = null;
	static {
		init();
	}
	private static void init() {
		if (client == null) {
			client = new CacheableAsyncHttpClient();
			client.setTimeout(TIMEOUT);
			client.setEnableRedirects(false);
		}
	}

	public static void requestGet(String url, HttpUnit httpUnit, IcartoonJsonHttpResponseHandler handler) {
		requestGet(url, httpUnit, handler, CacheableAsyncHttpClient.MODE_NET_ONLY);
	}
	/**
	 * mode, one of the CacheableAsyncHttpClient MODE_ values, is passed to the client unchanged.
	 */
	public static void requestGet(String url, HttpUnit httpUnit, IcartoonJsonHttpResponseHandler handler, int mode) {
		// Headers are rebuilt before each call, so the token and timestamp are current when the
		// request is sent.
		setHeads();
		if (httpUnit == null) {
			httpUnit = new HttpUnit();
		} 
		handler.init(url, httpUnit, false);
		// The timestamp set in the header is also handed to the request parameters, so both carry
		// the same value.
		client.get(url, httpUnit.toRequestParams(client.timeStamp), handler, mode);
	}

	public static void requestPost(String url, HttpUnit httpUnit, IcartoonJsonHttpResponseHandler handler) {
		requestPost(url, httpUnit, handler, CacheableAsyncHttpClient.MODE_NET_ONLY);
	}
	public static void requestPost(String url, HttpUnit httpUnit, IcartoonJsonHttpResponseHandler handler, int mode) {
		setHeads();
		if (httpUnit == null) {
			httpUnit = new HttpUnit();
		} 
		handler.init(url, httpUnit, true);
		client.post(url, httpUnit.toRequestParams(client.timeStamp), handler, mode);
	}

	/**
	 * Clears the previous request's headers, then sets the app id, a new timestamp, the current
	 * access token and the user agent.
	 */
	private static synchronized void setHeads(){
		client.removeAllHeaders();
		client.timeStamp = DateUtils.getUnixCurrentTime();
		client.addHeader("AppId", ClientInfo.appId);
		client.addHeader("timestamp", String.valueOf(client.timeStamp));
		client.addHeader("AccessToken", UserInfo.getAccessToken());
		client.setUserAgent(ClientInfo.getUA());
	}


	/**
	 * arg1 is -1 when obj is null and 0 otherwise, so a receiver can test for success without
	 * casting obj.
	 */
	public static void sendJsonBeanMessage(Handler handler, int message, JSONBean obj) {
		if (handler == null) {
			return;
		}
		
		Message msg = handler.obtainMessage();
		msg.what = message;
		if (obj == null) {
			msg.arg1 = -1;
			msg.obj = null;
		}else {
			msg.arg1 = 0;
			msg.obj = obj;
		}
		handler.sendMessage(msg);
	}

	public static void sendJsonBeanMessage(Handler handler, int message, JsonBeanHttpResponseHandler obj) {
		if (handler == null) {
			return;
		}

		Message msg = handler.obtainMessage();
		msg.what = message;
		// On failure, obj is the response handler itself so the receiver can still inspect it; on
		// success, obj is the parsed bean and arg2 its data type.
		if (obj == null || obj.respondObj == null) {
			msg.arg1 = -1;
			msg.obj = obj;
		}else {
			msg.arg1 = 0;
			msg.arg2 = obj.respondDataType;
			msg.obj = obj.respondObj;
		}
		handler.sendMessage(msg);
	}
}
