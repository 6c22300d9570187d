/*
 * Carries one notification: a name, an int type, a main payload and a map of extra values, which
 * starts empty.
 */
package cn.talbevan.dmlocator.model.notif;

import java.util.HashMap;

public class CMNotification {

	public String name;

	public int type;

	public Object object; // 主对象，需要传递的数据

	// 额外需要传递的数据。
	public HashMap<String, Object> userInfo;

	private CMNotification(String name) {
		this.userInfo = new HashMap<String, Object>();
		this.name = name;
	}

	public static CMNotification createNotification(String name) {
		return new CMNotification(name);
	}

	/**
	 * Returns null for an absent field.
	 */
	public Object getUserInfoData(String field) {
		return userInfo.get(field);
	}

}
