/*
 * Process-wide application object that runs one-time setup of shared singletons, configures the
 * push SDK, and tracks whether the app is in the foreground by counting started activities.
 * Activities report to it through onActivityStart and onActivityStop. When the count reaches zero,
 * it either asks its BaseApplicationReceiver to start a 30 s grace timer or closes the session at
 * once. Returning to the foreground cancels that timer. Session start and duration are written as
 * behavior records, and the class also serves as the handler callback for delayed connectivity
 * notices and cache-cleared messages.
 */
package cn.talbevan.dmlocator.base.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.main.controller.root.HomePageActivity;
import cn.talbevan.dmlocator.model.JsonObj.System.SystemObj;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.FilePathManager;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.handle.BaseHandler;
import cn.talbevan.dmlocator.model.handle.BaseHandlerCallback;
import cn.talbevan.dmlocator.model.info.ClientInfo;
import cn.talbevan.dmlocator.model.info.DeviceInfo;
import cn.talbevan.dmlocator.model.network.AccessTokenHelper;
import cn.talbevan.dmlocator.model.network.BaseHttpHelper;
import cn.talbevan.dmlocator.model.network.OtherAPIHttpHelper;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.GMJBeanHttpResponseHandler;
import cn.talbevan.dmlocator.model.notif.NotificationCenter;
import cn.talbevan.dmlocator.model.other.ExceptionHelper;
import cn.talbevan.dmlocator.model.other.UserBehavior;
import cn.talbevan.utils.CrashHandler;
import cn.talbevan.utils.LogOut;
import cn.talbevan.utils.SharedPreferenceUtils;

import com.besttone.BiAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.lang.ref.WeakReference;

public class BaseApplication extends MultiDexApplication implements BaseHandlerCallback {
    private BaseApplicationReceiver receiver = null;

    /**
     * Assigned only inside init(), so getInstance() returns null until the first onCreate has run
     * init.
     */
    private static BaseApplication sInstance;

    private Bundle metaBundle;

    public UMessage uMessage;

    /**
     * Count of activities between onStart and onStop; zero means no activity is visible and
     * triggers the background logic in onActivityStop.
     */
    public int startedActivityCount = 0;

    private BaseHandler baseHandler;

    /**
     * Static and volatile so init() runs at most once per process, while the handler and push
     * setup in onCreate run on every call.
     */
    private static volatile boolean sInit = false;

    /**
     * Weak so the application does not keep a stopped activity alive; it is cleared in
     * onActivityStop only when it still points at the stopping activity.
     */
    private WeakReference<Activity> currentActivity;

    public HomePageActivity homePageActivity;

    /**
     * Millisecond start of the open session; 0 means no open session, which both onAppInForeground
     * and onAppInbackground check.
     */
    public long foregroundTime;

    public boolean inForeground;

    public static final String NotifRefreshCachedData = "NotifRefreshCachedData";

    public static BaseApplication getInstance() {
        return sInstance;
    }

    public final int DelayInitData = 10170310;
    /**
     * What-code of the connectivity broadcast that onAppInForeground posts 5 s after each start
     * and handleMessage consumes.
     */
    public final int DelayNetworkState = 17041910;

    @Override
    public void onCreate() {
        UMConfigure.setLogEnabled(true);
        Log.d("xxx", "BaseApplication onCreate start SDK:" + Build.VERSION.SDK_INT);
        // Set before super.onCreate so code on the main thread that loads classes through the
        // context class loader gets the application's loader.
        Thread.currentThread().setContextClassLoader(getClassLoader());
        super.onCreate();
        baseHandler = new BaseHandler(this);
        if (!sInit) {
            sInit = true;
            init();
        }

        // A failure here is caught so it cannot prevent initPush from running.
        try {
            BiAgent.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initPush();

        Log.d("xxx", "BaseApplication onCreate end");
    }

    public void initPush() {
        // getInstance() is non-null here only because onCreate has already run init().
        UMConfigure.init(BaseApplication.getInstance(), UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
        final PushAgent mPushAgent = PushAgent.getInstance(this);
        // Zero turns off sound, lights and vibration for push notifications.
        mPushAgent.setNotificationPlaySound(0);
        mPushAgent.setNotificationPlayLights(0);
        mPushAgent.setNotificationPlayVibrate(0);
        mPushAgent.setDisplayNotificationNumber(10);

        // On success the device token is stored; a failure is ignored, so SPF keeps whatever token
        // it held before.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                SPF.setDeviceToken(deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
            }

        });

        // launchApp and openActivity run the SDK default and then route the message through
        // ActivityCenter.handlePushMsg; openUrl opens msg.url in the in-app browser; custom
        // actions skip the default entirely.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
                ActivityCenter.handlePushMsg(context, msg);
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                super.openUrl(context, msg);
                ActivityCenter.startWebBrowse(context, msg.url, msg.title);
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
                ActivityCenter.handlePushMsg(context, msg);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                ActivityCenter.handlePushMsg(context, msg);
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    public void setHomePageActivity(HomePageActivity homePageActivity) {
        this.homePageActivity = homePageActivity;
    }

    private void init() {
        // Set first so getInstance() is valid for everything that runs after it in this setup.
        sInstance = this;
        DataCenter.getInstance();

        ClientInfo.loadAppIdAndKey(this);

        CrashHandler.getInstance().init(this.getApplicationContext());

        OtherAPIHttpHelper.requestAddress();

        AccessTokenHelper.getInstance().loadAccessToken(null);

        DeviceInfo.displaySize(this);

    }

    /**
     * Runs on every activity start: it makes sure the receiver exists, cancels a pending 30 s
     * background report, and queues a connectivity notice in 5 s. Only the first call of a session
     * records the start time and writes "0000".
     */
    public void onAppInForeground() {
        register();

        if (receiver != null)
            receiver.handler.removeMessages(BaseApplicationReceiver.MSG_HOME_30S);

        baseHandler.sendEmptyMessageDelayed(DelayNetworkState, 1000L * 5);

        // A non-zero value means the session is still open, for example after returning within the
        // grace period, so the start is not recorded twice.
        if (foregroundTime > 0)
            return;
        foregroundTime = System.currentTimeMillis();

        UserBehavior.writeBehavorior("0000");
    }


    /**
     * second is subtracted from the measured duration; the receiver passes 30 for its grace delay
     * and onActivityStop passes 0. Example: a session opened at 1 000 000 ms and reported at 1 100
     * 000 ms with second 30 gives 100 − 30 = 70, written as "000170".
     */
    public void onAppInbackground(int second) {
        inForeground = false;
        unregister();

        SharedPreferenceUtils.commit();

        // No open session means nothing to report, so a second call in a row writes no duplicate
        // record.
        if (foregroundTime == 0)
            return;
        long time = (System.currentTimeMillis() - foregroundTime) / 1000;
        time = time - second;

        // Clamps to 0 when the subtracted seconds exceed the elapsed time.
        time = Math.max(time, 0);
        UserBehavior.writeBehavorior("0001" + time);
        foregroundTime = 0;

        UserBehavior.upload();
    }


    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void onActivityCreated(Activity activity) {
        register();
    }

    public void onActivityStart(Activity activity) {
        inForeground = true;
        startedActivityCount++;
        currentActivity = new WeakReference<Activity>(activity);
        onAppInForeground();
    }

    public void onActivityStop(Activity activity) {
        startedActivityCount--;
        // The reference is cleared only if it is still this activity, so a newer activity that
        // already started stays current when an older one stops late.
        if (currentActivity != null && currentActivity.get() == activity) {
            currentActivity = null;
        }

        // With a receiver, the session gets a 30 s grace period; without one, it is closed
        // immediately with nothing subtracted.
        if (startedActivityCount == 0) {
            //全场景 计算前后台
            if (receiver != null) {
                receiver.inTempBackground();
            } else {
                onAppInbackground(0);
            }
        }
    }

    public void onActivityDestroy(Activity activity) {
        // The home page reference is dropped only when no activity is started and the destroyed
        // activity is the home page.
        if (startedActivityCount != 0)
            return;

        //全场景 计算前后台
        if (activity instanceof HomePageActivity) {
            homePageActivity = null;
        }
    }

    /**
     * Creates the receiver only when none exists; on creation it uploads pending exceptions and
     * fetches version info into DataCenter. Exceptions are swallowed, and if they occur before the
     * assignment the receiver stays null, so the next call tries again.
     */
    private void register() {
        try {
            if (receiver == null) {
                ExceptionHelper.getInstance().uploadException();
                BaseHttpHelper.requestGet(URLCenter.getVersion(), null, new GMJBeanHttpResponseHandler<SystemObj>(SystemObj.class) {
                    @Override
                    public void onResult(GMJBeanHttpResponseHandler handler, SystemObj obj, String err) {
                        DataCenter.setSystemObj(obj);
                    }
                }, 2);


                this.receiver = new BaseApplicationReceiver();
                this.receiver.init(this);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Releasing and nulling the receiver makes the next register() build a new one and repeat its
     * startup requests.
     */
    private void unregister() {
        try {
            if (receiver != null) {
                receiver.relase();
                receiver = null;
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint("NewApi")
    private void enableStrictMode() {
        // VM violations are logged, and thread violations show a dialog, with disk reads and
        // writes allowed on the thread.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().permitDiskWrites().permitDiskReads().penaltyDialog().build());
    }

    /**
     * The result is cached after the first lookup, and a missing package caches an empty Bundle. A
     * null metaData, meaning the manifest has no meta-data, is not cached, so the lookup repeats.
     */
    public Bundle getMetaData() {
        if (metaBundle != null)
            return metaBundle;

        try {
            metaBundle = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogOut.err(e);
            metaBundle = new Bundle();
        }
        return metaBundle;
    }


    @Override
    public void handleMessage(Message msg) {
        // DelayNetworkState fans out CONNECTIVITY_ACTION so observers recheck the network after
        // foregrounding. The cache-deleted message bumps the stored cache data version and then
        // tells NotifRefreshCachedData observers to reload.
        switch (msg.what) {
            case DelayNetworkState: {
                NotificationCenter.notifyObserver(ConnectivityManager.CONNECTIVITY_ACTION);
            }
            break;
            case FilePathManager.MSG_FINISH_DELETE_CACHE: {
                //更新数据版本
                SPF.updateCacheDataVersion();

                NotificationCenter.notifyObserver(NotifRefreshCachedData);
            }
            break;
        }
    }

}
