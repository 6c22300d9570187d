/*
 * Logs the client in to the app server and shares one outcome with every caller waiting for it.
 * Callers queue result Handlers through loadAccessToken, and only one login request runs at a
 * time, guarded by the static running flag; later callers just join the queue. The stored login
 * platform decides which fields the request sends. The server's result code picks the message
 * posted to the internal BaseHandler, whose handleMessage passes a copy to each queued Handler and
 * then empties the queue.
 */
package cn.talbevan.dmlocator.model.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.talbevan.dmlocator.base.controller.BaseApplication;
import cn.talbevan.dmlocator.model.JsonObj.User.UserInfo;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.handle.BaseHandler;
import cn.talbevan.dmlocator.model.handle.BaseHandlerCallback;
import cn.talbevan.dmlocator.model.info.ClientInfo;
import cn.talbevan.dmlocator.model.info.IMSI;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.GMJBeanHttpResponseHandler;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.utils.HandlerUtils;

import java.util.LinkedList;

public class AccessTokenHelper implements BaseHandlerCallback {

	/**
	 * Static, so it is one flag for the whole app; it is set when a request starts and cleared at
	 * the start of each response, before any retry sets it again.
	 */
	private static boolean isAccessTokenRunning = false;
	private int tryTimes = 0;
	public static final int ACCESS_LOAD_BIND = 180611000;
	public static final int ACCESS_LOAD_SUCCESS = 1512111028;
	public static final int ACCESS_LOAD_FAIL = 1512111055;
	public static final String Key_ACCESS_LOAD_SUCCESS = "Key_ACCESS_LOAD_SUCCESS";
	/**
	 * Handlers waiting for the next login outcome; loadAccessToken fills it and handleMessage
	 * drains it.
	 */
	private LinkedList<Handler> list = new LinkedList<Handler>();
	private static AccessTokenHelper instance = null;
	private BaseHandler handler = new BaseHandler(this);

	private AccessTokenHelper() {
	}

	/**
	 * Created on the first call; later calls return the same helper, so the queue and the retry
	 * count are shared.
	 */
	public static AccessTokenHelper getInstance() {
		if (instance == null) {
			instance = new AccessTokenHelper();
		}
		return AccessTokenHelper.instance;
	}

	/**
	 * A null resultHandler still starts a login, but no caller is told the result. While a request
	 * runs, the handler is only queued and receives that request's outcome.
	 */
	public void loadAccessToken(Handler resultHandler) {
		if (resultHandler != null){
			list.offer(resultHandler);
		}
		if (isAccessTokenRunning) {
			return;
		}
		tryTimes = 0;
		requestAccessToken();
	}
	/**
	 * Set when a ticket refresh is asked for during a running login; the next successful response
	 * then clears the ticket and logs in again instead of reporting success.
	 */
	private static boolean refreshTicket = false;
	public void refreshTicket() {
		if (!isAccessTokenRunning){
			UserInfo currentUserInfo = DataCenter.getCurrentUserInfo();
			currentUserInfo.ticket = null;
			requestAccessToken();
		} else {
			refreshTicket = true;
		}
	}

	public static boolean isAccessTokenRunning() {
		return isAccessTokenRunning;
	}
	
	private void requestAccessToken() {
		tryTimes++;
		isAccessTokenRunning = true;
		String url = URLCenter.getUserLogin();

		IMSI imsiInfo = IMSI.getSingle(BaseApplication.getInstance());
		String imsi = imsiInfo.code;
		byte mobileType = imsiInfo.type;
		String macAddr = imsiInfo.mac;
		String imei = imsiInfo.imei;
		String imsi2 = imsiInfo.imsi;
		String uniqueCode = imei+"|"+macAddr+"|"+ClientInfo.getUniqueCode();
		HttpUnit httpUnit = new HttpUnit();

		UserInfo currentUserInfo = DataCenter.getCurrentUserInfo();
		// The stored platform code picks the identifying fields below: for example 2 sends phone
		// and message code, 7 sends the stored user's ticket, and any code not listed falls back
		// to type 1 with the device code.
		int loginType = SPF.getPlatform();
		if(loginType == 1) {
			httpUnit.put("loginType", 1);
			httpUnit.put("identifier", imsi);
		}else if(loginType == 2) {
			httpUnit.put("loginType", 2);
			httpUnit.put("identifier", SPF.getPhone());
			httpUnit.put("messageCode", SPF.getMessagecode());
		}
		else if(loginType == 3) {
			httpUnit.put("loginType", 3);
			httpUnit.put("identifier", SPF.getUserid());
			httpUnit.put("unionId", SPF.getUnionId());
			httpUnit.put("nickname", SPF.getNickname());
			httpUnit.put("phone", SPF.getPhone());
			httpUnit.put("messageCode", SPF.getMessagecode());
		}
		else if(loginType == 4) {
			httpUnit.put("loginType", 4);
			httpUnit.put("identifier", SPF.getUserid());
			httpUnit.put("nickname", SPF.getNickname());
			httpUnit.put("phone", SPF.getPhone());
			httpUnit.put("unionId", SPF.getUnionId());
			httpUnit.put("messageCode", SPF.getMessagecode());
		}else if(loginType == 6) {
			httpUnit.put("loginType", 6);
			httpUnit.put("identifier", SPF.getUserid());
			httpUnit.put("unionId", SPF.getUnionId());
			httpUnit.put("phone", SPF.getPhone());
			httpUnit.put("messageCode", SPF.getMessagecode());
		}
		else if(loginType == 7) {
			httpUnit.put("loginType", 7);
			httpUnit.put("identifier", currentUserInfo.ticket);
		}
		else{
			httpUnit.put("loginType", 1);
			httpUnit.put("identifier", imsi);
		}
		if (imsiInfo.imsi!=null) {
			httpUnit.put("imsi", imsiInfo.imsi);
		}
		if (imsiInfo.imsi!=null) {
			imsi2 = imsiInfo.imsi;
		} else if (imsiInfo.mac!=null) {
			imsi2 = imsiInfo.mac;
		}
		if (imsiInfo.mac!=null) {
			httpUnit.put("mac", imsiInfo.mac);
		}
		httpUnit.put("uniqueCode", ClientInfo.getUniqueCode());

		BaseHttpHelper.requestPost(url, httpUnit, new GMJBeanHttpResponseHandler<UserInfo>(UserInfo.class) {

			@Override
			public void onResult(GMJBeanHttpResponseHandler handler, UserInfo bean, String msg) {
				Log.i("NetDebug", "requestAccessToken error = " + msg);
				// Cleared first so that loadAccessToken can start a new login once this response
				// is handled; a retry below sets it again.
				isAccessTokenRunning = false;
				// Result codes 1 and 3 fail, 2 asks for device binding, and any other code counts
				// as success; a null bean means no usable answer and leads to a retry.
				if (bean != null) {
					if (bean.resultCode == 1){
						HandlerUtils.sendMessage(AccessTokenHelper.this.handler, ACCESS_LOAD_FAIL, bean.resultCode);
						return;
					} else if (bean.resultCode == 2) {
						AccessTokenHelper.this.handler.sendEmptyMessage(ACCESS_LOAD_BIND);
					} else if (bean.resultCode == 3) {
						AccessTokenHelper.this.handler.sendEmptyMessage(ACCESS_LOAD_FAIL);
					} else {
						if (refreshTicket) {
							refreshTicket = false;
							UserInfo currentUserInfo = DataCenter.getCurrentUserInfo();
							currentUserInfo.ticket = null;
							requestAccessToken();
						} else {
							// After a success, later logins use type 7 and send the ticket of the
							// stored current user.
							SPF.setPlatform(7);
							DataCenter.setCurrentUserInfo(respondObj);
							SPF.setUserIcon(bean.photo);
							SPF.setNickName(bean.nickname);
							AccessTokenHelper.this.handler.sendEmptyMessage(ACCESS_LOAD_SUCCESS);
						}
					}
				} else if(tryTimes < 4) {
					requestAccessToken();
				} else {
					AccessTokenHelper.this.handler.sendEmptyMessage(ACCESS_LOAD_FAIL);
				}
			}
		});
	}

	@Override
	public void handleMessage(Message message) {
		// Each waiting handler gets its own copy, because one Message cannot be queued to several
		// handlers. Handlers added after this point wait for the next outcome.
		LinkedList<Handler> handlers = list;

		for(;;) {
			Handler handler = handlers.poll();
			if(null == handler){
				break;
			}
			Message copied = Message.obtain(message);
			copied.what = message.what;
			handler.sendMessage(copied);
		}
		list.clear();
	}
}
