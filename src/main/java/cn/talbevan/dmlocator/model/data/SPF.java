/*
 * Keeps app settings and session data as separate key/value entries through SharedPreferenceUtils,
 * with a static getter and setter per key. Each getter returns a fixed default when its key is
 * absent. Some setters follow the write with SharedPreferenceUtils.commit(), and the rest leave it
 * out. Saving the age data or a new device token also re-registers the push alias.
 * updateBindDeviceToken and removeBindDeviceToken do nothing when no device token is stored;
 * otherwise they bind or unbind the current user's id, under the alias type NATIVE, through the
 * push SDK's PushAgent.
 */
package cn.talbevan.dmlocator.model.data;

import android.util.Log;

import cn.talbevan.dmlocator.base.controller.BaseApplication;
import cn.talbevan.dmlocator.model.JsonObj.System.SystemObj;
import cn.talbevan.dmlocator.model.JsonObj.User.UserInfo;
import cn.talbevan.dmlocator.model.info.ClientInfo;
import cn.talbevan.utils.SharedPreferenceUtils;
import cn.talbevan.utils.StringUtils;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

public class SPF {
	public static final String LGAC = "LGAC";
	/**
	 * Four int codes, 0 through 3; no method in this class stores or reads them.
	 */
	public static final int BQ=0;
	public static final int GQ=1;
	public static final int CQ=2;
	public static final int AUTOQ=3;
	/**
	 * Stored as an int rather than a boolean, and read back as 0 when never set.
	 */
	private static final String IS_LIGHTEN= "is_lighten";
	private static final String TYPE_WAY="type_way";
	public static final String SHARE_CONTENT = "sharecontent";
	private static final String NEED_SHOW_NEW = "need_show_new";
	
	private static final String PIEX= "piex" ;
	// 判断是否第一次初始化
	private static final String FirsetInstall = "FirsetInstall";
	// 记录分享id和分享类型
	private static final String POST_SHARE_ID = "post_share_id";
	private static final String SHARE_TYPE = "share_type";
	public static final String REQUEST_DATE = "request_date";

	// LoginTime
	private static final String LoginTime = "LoginTime";
	/**
	 * Holds the app version code that cached data was last marked for, and is compared with the
	 * running build in isCurrentVersionCahceData.
	 */
	private static final String CACHEDATAVERSION = "CACHEDATAVERSION";
	public static final String DEVID = "devId";
	public static final String DEVIMG = "devImg";
	private static final String ENABLE_DOWNLOAD_IN_CELLULAR = "enableDownloadInCellular";

	// 百度定位
	private static final String PROVINCE = "BaiduPROVINCE";
	private static final String CITY = "BaiduCity";

	private static final String UNIONID = "unionid";
	// 登录信息
	private static final String USERID = "userId";
	private static final String PLATFORM = "platform";
	private static final String USERNAME = "username";
	private static final String NICKNAME = "nickname";
	private static final String PHONE = "phone";
	private static final String USERICON = "usericon";
	/**
	 * Holds the text from UserInfo.toString(), which saveUserInFo writes and getUserInfo returns
	 * as a raw string.
	 */
	private static final String USERINFO = "USERINFO";
	private static final String AGEDATA = "agedata";

	/**
	 * Holds the text from SystemObj.toString(), in the same way as the user info key.
	 */
	private static final String SYSTEMOBJ = "SYSTEMOBJ";
	// ParentLockTime
	private static final String ParentLockTime = "ParentLockTime";
	// deviceToken
	private static final String DeviceToken = "DeviceToken";
	// messageCode
	private static final String MESSAGECODE = "messageCode";

	private static final String WAP_TOKEN = "wap_token";

	private static final String MOVIE_LOCK = "movie_lock";

	// 定时锁浏览
	private static final String START_TIME = "start_time";
	private static final String END_TIME = "end_time";
	private static final String REST_TIME = "rest_time";
    private static final String START_TIME1 = "start_time1";
	private static final String END_TIME1 = "end_time1";
 
	//tv index
	private static final String TV_INDEX = "tv_index";
	
	 
	// LastCrash
	private static final String LAST_CRASH_TIME = "last_crash_time";

	private static final String MARKOBJ = "markobj";
	 
	private static final String PEOPLE_BEHAVIOR = "people_behavior";

	private static final String GAMETIME = "gametime";
	
	private static final String GAMECOUNT = "gamecount";

	private static final String MEDAL = "medal";
	private static final String MEDALITEM = "medal_item";
	
	public static final String DEVICE_BLUETOOTH = "DeviceBluetooth";
	
	public static final String SELECTED_DEVICE = "selected_device";
	
	private static final String PRIZE_TYPE = "prize_type";

	public static long getLastCrashTime() {
		// A result of 0 means no crash time has been recorded yet.
		return SharedPreferenceUtils.getLong(LAST_CRASH_TIME, 0);
	}

	public static void setLastCrashTime(long time) {
		SharedPreferenceUtils.setLongValue(LAST_CRASH_TIME, time);
	}

	public static void setPlatform(int platform) {
		SharedPreferenceUtils.setIntValue(PLATFORM, platform);
	}

	public static int getPlatform() {
		// Returns -1 when no platform has been stored.
		return SharedPreferenceUtils.getInt(PLATFORM, -1);
	}

	public static void setUserid(String userid) {
		SharedPreferenceUtils.setStringValue(USERID, userid);
	}

	public static String getUserid() {
		// Returns an empty string, not null, when no user id is stored; the other string getters
		// in this class use the same empty default.
		return SharedPreferenceUtils.getString(USERID, "");
	}

	public static void setUnionId(String unionid) {
		SharedPreferenceUtils.setStringValue(UNIONID, unionid);
	}

	public static String getUnionId() {
		return SharedPreferenceUtils.getString(UNIONID, "");
	}

	public static void setNickName(String nickname) {
		SharedPreferenceUtils.setStringValue(NICKNAME, nickname);
	}

	public static String getNickname() {
		return SharedPreferenceUtils.getString(NICKNAME, "");
	}

	public static void setUserName(String name) {
		SharedPreferenceUtils.setStringValue(USERNAME, name);
	}

	public static String getUsername() {
		return SharedPreferenceUtils.getString(USERNAME, "");
	}

	public static void setPhone(String phone) {
		SharedPreferenceUtils.setStringValue(PHONE, phone);
	}

	public static String getPhone() {
		return SharedPreferenceUtils.getString(PHONE, "");
	}

	public static void setUserIcon(String icon) {
		SharedPreferenceUtils.setStringValue(USERICON, icon);
	}

	public static String getUserIcon() {
		return SharedPreferenceUtils.getString(USERICON, "");
	}

	public static String getCity() {
		return SharedPreferenceUtils.getString(CITY, "");
	}

	public static void setCity(String city) {
		SharedPreferenceUtils.setStringValue(CITY, city);
	}

	public static String getProvince() {
		return SharedPreferenceUtils.getString(PROVINCE, "");
	}

	public static void setProvince(String province) {
		SharedPreferenceUtils.setStringValue(PROVINCE, province);
	}

	public static String getUserInfo() {
		return SharedPreferenceUtils.getString(USERINFO, "");
	}

	public static void saveUserInFo(UserInfo info) {
		// Stores the object's toString() text, so what getUserInfo returns depends on how UserInfo
		// formats itself. A null info throws before anything is written.
		SharedPreferenceUtils.setStringValue(USERINFO, info.toString());
		SharedPreferenceUtils.commit();
	}

	public static void cleanUserInFo() {
		// Writes an empty string rather than removing the key, and getUserInfo then returns the
		// same value as for a key that was never set.
		SharedPreferenceUtils.setStringValue(USERINFO, "");
		SharedPreferenceUtils.commit();
	}

	public static String getSystemObj() {
		return SharedPreferenceUtils.getString(SYSTEMOBJ, "");
	}

	public static void saveSystemObj(SystemObj obj) {
		SharedPreferenceUtils.setStringValue(SYSTEMOBJ, obj.toString());
		SharedPreferenceUtils.commit();
	}

	public static int getParentLockTime() {
		// Returns 0 when no lock time has been stored.
		return SharedPreferenceUtils.getInt(ParentLockTime, 0);
	}

	public static void setParentLockTime(int time) {
		SharedPreferenceUtils.setIntValue(ParentLockTime, time);
		SharedPreferenceUtils.commit();
	}

	public static boolean getFirstInstall() {
		// Defaults to true, so a fresh install reads as a first install until
		// setFirstInstall(false) is called.
		return SharedPreferenceUtils.getBoolean(FirsetInstall, true);
	}

	public static void setFirstInstall(boolean isFirst) {
		SharedPreferenceUtils.setBooleanValue(FirsetInstall, isFirst);
		SharedPreferenceUtils.commit();
	}

	public static long getLoginTime() {
		return SharedPreferenceUtils.getLong(LoginTime, 0);
	}

	public static void setLoginTime(long time) {
		SharedPreferenceUtils.setLongValue(LoginTime, time);
		SharedPreferenceUtils.commit();
	}
	public static void setPIEX(int piex){
		SharedPreferenceUtils.setIntValue(PIEX, piex);
	}
	public static int getPIEX(){
		// Returns 2 when nothing has been stored.
		return SharedPreferenceUtils.getInt(PIEX,2);
	}
	public static String getMedal() {

		return SharedPreferenceUtils.getString(MEDAL, "");
	}
	
	public static void setAgeEffect(boolean effect) {
		// Uses a literal key with no matching constant; getAgeEffect reads the same literal and
		// defaults to true.
		SharedPreferenceUtils.setBooleanValue("AgeEffect", effect);
		SharedPreferenceUtils.commit();
	}

	public static boolean getAgeEffect() {
		return SharedPreferenceUtils.getBoolean("AgeEffect", true);
	}

	public static void setAgeData(String ageData) {
		SharedPreferenceUtils.setStringValue(AGEDATA, ageData);
		SharedPreferenceUtils.commit();
		// Re-binds the push alias after the commit; this has an effect only if a device token is
		// already stored.
		updateBindDeviceToken();
	}

	public static String getAgeData() {
		return SharedPreferenceUtils.getString(AGEDATA, "");
	}
	
	

	/**
	 * Reads the same AGEDATA key as getAgeData, so both methods return the same string.
	 */
	public static String getAgeUnixTime() {
		return SharedPreferenceUtils.getString(AGEDATA, "");
	}

	public static boolean isCurrentVersionCahceData() {
		// If the key was never written, this reads 0. With a version code of 5 the method then
		// returns false until updateCacheDataVersion stores 5.
		int cacheVersion = SharedPreferenceUtils.getInt(CACHEDATAVERSION, 0);
		int versionCode = ClientInfo.getVersionCode();
		return cacheVersion == versionCode;
	}

	public static void updateCacheDataVersion() {
		// Records the running version code without a commit call, after which
		// isCurrentVersionCahceData returns true for this build.
		int versionCode = ClientInfo.getVersionCode();
		SharedPreferenceUtils.setIntValue(CACHEDATAVERSION, versionCode);
	}

	public static boolean getEnableDownloadInCellular() {
		// Cellular downloads default to off when the flag was never set.
		return SharedPreferenceUtils.getBoolean(
				ENABLE_DOWNLOAD_IN_CELLULAR, false);
	}

	public static void setEnableDownloadInCellular(boolean enabled) {
		SharedPreferenceUtils.setBooleanValue(
				ENABLE_DOWNLOAD_IN_CELLULAR, enabled);

	}

	public static void setPostShareId(String postShareId) {
		SharedPreferenceUtils.setStringValue(POST_SHARE_ID, postShareId);

	}

	public static String getPostShareId() {
		return SharedPreferenceUtils.getString(POST_SHARE_ID, "");

	}

	public static void setShareType(int shareType) {
		SharedPreferenceUtils.setIntValue(SHARE_TYPE, shareType);

	}

	public static int getShareType() {
		// Returns 0 when no share type has been stored.
		return SharedPreferenceUtils.getInt(SHARE_TYPE, 0);
	}
	public static void setTypeWay(int typeWay) {
		SharedPreferenceUtils.setIntValue(TYPE_WAY, typeWay);

	}

	public static int getTypeWay() {
		return SharedPreferenceUtils.getInt(TYPE_WAY, 0);
	}
	public static void setIsLighten(int isLighten) {
		SharedPreferenceUtils.setIntValue(IS_LIGHTEN, isLighten);

	}

	public static int getIsLighten() {
		return SharedPreferenceUtils.getInt(IS_LIGHTEN, 0);
	}

	public static String getDeviceToken() {
		return SharedPreferenceUtils.getString(DeviceToken, "");
	}

	public static void setDeviceToken(String deviceToken) {
		SharedPreferenceUtils.setStringValue(DeviceToken, deviceToken);
		SharedPreferenceUtils.commit();
		// The token is committed first because updateBindDeviceToken reads it back through
		// getDeviceToken and returns early when it is empty.
		updateBindDeviceToken();
	}

	public static void setMessagecode(String messagecode) {
		SharedPreferenceUtils.setStringValue(MESSAGECODE, messagecode);

	}

	public static String getMessagecode() {
		return SharedPreferenceUtils.getString(MESSAGECODE, "");

	}
	public static void setNeedShowNew(boolean needShow){
		SharedPreferenceUtils.setBooleanValue(NEED_SHOW_NEW, needShow);
	}
	public static boolean getNeedShowNew() {
		// Defaults to false, so the flag is off until setNeedShowNew(true) is called.
		return SharedPreferenceUtils.getBoolean(NEED_SHOW_NEW,false);

	}
	public static void setWapToken(String token) {
		SharedPreferenceUtils.setStringValue(WAP_TOKEN, token);

	}

	public static String getWapToken() {
		return SharedPreferenceUtils.getString(WAP_TOKEN, "");

	}

	public static void removeBindDeviceToken() {
		// Returns early, with nothing to unbind, when no device token has been stored.
		if (StringUtils.isEmpty(SPF.getDeviceToken()))
			return;
		PushAgent mPushAgent = PushAgent
				.getInstance(BaseApplication.getInstance());

		// Prefixing an empty string turns the user id into text. The result callback ignores both
		// the outcome and the message.
		mPushAgent.deleteAlias("" + DataCenter.getCurrentUserInfo().userid,
				"NATIVE", new UTrack.ICallBack() {

					@Override
					public void onMessage(boolean isSuccess, String message) {
					}

				});

	}

	public static void updateBindDeviceToken() {
		if (StringUtils.isEmpty(SPF.getDeviceToken()))
			return;

		PushAgent mPushAgent = PushAgent
				.getInstance(BaseApplication.getInstance());

		// Uses the same alias text and type as removeBindDeviceToken; the callback only logs the
		// message the push SDK returns.
		mPushAgent.addAlias("" + DataCenter.getCurrentUserInfo().userid,
				"NATIVE", new UTrack.ICallBack() {

					@Override
					public void onMessage(boolean isSuccess, String message) {

						Log.d("xxx", "PushAgent alias:" + message);
					}

				});

	}

	public static void setShareContent(String content) {
		SharedPreferenceUtils.setStringValue(SHARE_CONTENT, content);
	}

	public static String getShareContent() {
		return SharedPreferenceUtils.getString(SHARE_CONTENT, "");
	}

	public static String getLGAC() {
		return SharedPreferenceUtils.getString(LGAC, "");

	}

	public static void setLGAC(String lgac) {
		SharedPreferenceUtils.setStringValue(LGAC, lgac);
	}

	public static String getDevId() {
		return SharedPreferenceUtils.getString(DEVID, "");
	}

	public static void setDevId(String devId) {
		SharedPreferenceUtils.setStringValue(DEVID, devId);
	}

	public static void setDevImg(String devImg) {
		SharedPreferenceUtils.setStringValue(DEVIMG, devImg);
	}

	public static String getDevImg() {
		return SharedPreferenceUtils.getString(DEVIMG, "");
	}

	public static void setClickLocationGuide(boolean isClick) {
		// The key is declared further down, which Java allows for a static final constant.
		SharedPreferenceUtils.setBooleanValue(
				LOCATION_GUIDE, isClick);

	}

	/**
	 * 获取是否点击过定位引导
	 */
	public static boolean getClickLocatonGuide() {
		// Returns true when the flag was never stored, as the Bluetooth guide getter below also
		// does.
		return SharedPreferenceUtils.getBoolean(LOCATION_GUIDE, true);

	}

	public static final String LOCATION_GUIDE = "location_guide";
	
	
	public static final String BLUETOOTH_GUIDE = "bluetooth_guide";
	
	public static void setClickBlueToothGuide(boolean isClick) {
		SharedPreferenceUtils.setBooleanValue(
				BLUETOOTH_GUIDE, isClick);

	}

	/**
	 * 获取是否点击过连接蓝牙引导
	 */
	public static boolean getClickBlueToothGuide() {
		return SharedPreferenceUtils.getBoolean(BLUETOOTH_GUIDE, true);

	}

	/**
	 * The date is kept as three separate int keys, and each one reads as 0 when unset.
	 */
	public static final String YEAR = "year";
	public static final String MONTH = "month";
	public static final String DAY = "day";

	public static void setYear(int  year) {
		SharedPreferenceUtils.setIntValue(YEAR, year);
    } 
   public static int getYear() {
	   return SharedPreferenceUtils.getInt(YEAR, 0);
   }
   public static void setMonth(int  month) {
		SharedPreferenceUtils.setIntValue(MONTH, month);
   } 
  public static int getMonth() {
	   return SharedPreferenceUtils.getInt(MONTH, 0);  
  }
  public static void setDay(int  day) {
		SharedPreferenceUtils.setIntValue(DAY, day);
  } 
  public static int getDay() {
	   return SharedPreferenceUtils.getInt(DAY, 0); 
  }

  public static String getRequsetDate() {
	  // Returns the string given to setRequestDate, or an empty string if none has been stored.
	  return SharedPreferenceUtils.getString(REQUEST_DATE, "");     
  }
  public static void setRequestDate(String requestDate) {
	  SharedPreferenceUtils.setStringValue(REQUEST_DATE, requestDate);
  } 
  
     
}
