/*
 * Holds the broadcast action name for login changes and three result status codes.
 */
package cn.talbevan.dmlocator.model.notif;

public class ActionParams {

	public static final String LOGIN_CHANGE_ACTION = "cn.talbevan.goodmom.ACTION_LOGIN_CHANGE";
	
	public static final int SUCCESS = 1;
	public static final int FAIL = 2;
	public static final int CANCEL = 3;
	
}
