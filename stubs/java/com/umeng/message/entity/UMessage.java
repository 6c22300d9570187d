// Stand-in for Umeng push's UMessage (com.umeng.message.entity): the fields the app reads, plus
// after_open, which tells UmengNotificationClickHandler.handleMessage what a click does.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_URL = "go_url";
    public static final String NOTIFICATION_GO_ACTIVITY = "go_activity";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    public String title;
    public String url;
    /** The custom payload; the app reads it as JSON with "msgType" and "msgId". */
    public String custom;
    public String after_open = NOTIFICATION_GO_APP;
    public Map<String, String> extra = new HashMap<String, String>();
}
