package cn.talbevan.eaccount;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.chinatelecom.account.lib.auth.AuthResultListener;
import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;

/**
 * China Telecom (天翼) account sign-in. The result is broadcast in-process (LocalBroadcastManager,
 * so the extra is not parcelled) as ACTION_SUCCESS or ACTION_FAILED with EXTRA_RESULT = a Message
 * whose obj is the AuthResultModel.
 */
public class EAccount {
    public static final String ACTION_SUCCESS = "ctLoginSuccess";
    public static final String ACTION_FAILED = "ctLoginFailed";
    public static final String EXTRA_RESULT = "extraCtLoginResult";

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        CtAuth.getInstance().init(appContext);
    }

    public static void registerBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        appContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(ACTION_SUCCESS);
        filter.addAction(ACTION_FAILED);
        LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, filter);
    }

    public static void unregisterBroadcastReceiver(BroadcastReceiver receiver) {
        if (appContext != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
        }
    }

    public static void openEAccountAuthActivity(Activity activity) {
        final Context context = activity.getApplicationContext();
        CtAuth.getInstance().requestLogin(activity, new AuthResultListener() {
            @Override
            public void onResult(AuthResultModel model) {
                Message msg = Message.obtain();
                msg.obj = model;
                Intent intent = new Intent(model.result == 0 ? ACTION_SUCCESS : ACTION_FAILED);
                intent.putExtra(EXTRA_RESULT, msg);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }
}
