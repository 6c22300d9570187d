// Stand-in for Umeng push's PushAgent (com.umeng.message): no push service and no notifications
// (the display setters do nothing). register() reports a device token made once on this device and
// kept in the "umeng_push" preferences; the click handler is kept so a
// test can deliver a click:
//   PushAgent.getInstance(ctx).getNotificationClickHandler().handleMessage(ctx, msg)
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /**
     * Does nothing, whereas Umeng's onAppStart records the app start for its push statistics.
     */
    public void onAppStart() {
    }

    public void setNotificationPlaySound(int mode) {
    }

    public void setNotificationPlayLights(int mode) {
    }

    public void setNotificationPlayVibrate(int mode) {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    /** Answers on the main thread with this device's token. */
    public void register(final IUmengRegisterCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(getRegistrationId());
            }
        });
    }

    /** The token register() reports: made once and kept. */
    public String getRegistrationId() {
        SharedPreferences sp = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = sp.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_token", token).commit();
        }
        return token;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }

    public void addAlias(final String alias, final String type, final UTrack.ICallBack callBack) {
        answer(callBack, "alias " + alias + " added for " + type);
    }

    public void deleteAlias(final String alias, final String type, final UTrack.ICallBack callBack) {
        answer(callBack, "alias " + alias + " deleted for " + type);
    }

    /**
     * Always reports success with a message made here, while Umeng's alias calls can report
     * failure from its service.
     */
    private void answer(final UTrack.ICallBack callBack, final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(true, message);
            }
        });
    }
}
