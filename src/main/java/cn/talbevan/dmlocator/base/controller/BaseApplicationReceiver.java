/*
 * Broadcast receiver that lives while the app is in use: it turns Home-key and recent-apps presses
 * into a temporary background and records the battery level into static fields. A temporary
 * background starts a 30 s timer on its own handler, and BaseApplication.onAppInForeground cancels
 * it. If it fires, it closes the session through onAppInbackground(30). init must run before
 * relase, because relase unregisters through the context stored by init.
 */
package cn.talbevan.dmlocator.base.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;

import cn.talbevan.dmlocator.model.handle.BaseHandler;
import cn.talbevan.dmlocator.model.handle.BaseHandlerCallback;
import cn.talbevan.dmlocator.model.other.UserBehavior;

public class BaseApplicationReceiver extends BroadcastReceiver implements BaseHandlerCallback {

    private static final String SYSTEM_REASON = "reason";
    private static final String SYSTEM_HOME_KEY = "homekey";
    private static final String SYSTEM_RECENT_APPS = "recentapps";

    public Context mContext;
    public Handler handler;

    /**
     * What-code of the delayed message that closes the session after the grace period.
     */
    public static final int MSG_HOME_30S = 1507131735;


    public BaseApplicationReceiver() {
        this.handler = new BaseHandler(this);
    }

    public void relase() {
        mContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //全场景 计算前后台
        String action = intent.getAction();

        // The close-system-dialogs broadcast carries a reason extra; only the Home-key and
        // recent-apps reasons start the grace period.
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(SYSTEM_REASON);
            if (reason != null) {
                if (reason.equals(SYSTEM_HOME_KEY)) {
                    inTempBackground();
                } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                    inTempBackground();
                }
            }
        } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            // Missing extras default to level 0 and scale 100.
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        }
    }

    /**
     * Uploads behaviour and marks the app not in foreground but keeps the session open. The 30 s
     * report that closes it is scheduled again; coming back to the foreground cancels it.
     */
    public void inTempBackground() {
        UserBehavior.upload();
        BaseApplication.getInstance().inForeground = false;

        // Removing before sending keeps at most one pending message, so each call restarts the
        // full 30 s count.
        handler.removeMessages(MSG_HOME_30S);
        handler.sendEmptyMessageDelayed(MSG_HOME_30S, 30 * 1000);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_HOME_30S:
                // 30 is passed so the grace period is not counted in the session duration.
                BaseApplication.getInstance().onAppInbackground(30);
                break;
        }
    }

    /**
     * Static so other code can read them without an instance; both stay at 100 until the first
     * battery broadcast arrives.
     */
    public static int level = 100;
    public static int scale = 100;

    public void init(Context context) {
        this.mContext = context;

        UserBehavior.upload();

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registration delivers the current
        // battery state right away.
        mContext.registerReceiver(this, mFilter);
    }

}
