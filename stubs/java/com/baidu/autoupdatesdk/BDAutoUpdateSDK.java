// Stand-in for the Baidu auto-update SDK's BDAutoUpdateSDK (com.baidu.autoupdatesdk): there is no
// update service, so a check finds nothing and reports completion on the main thread.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BDAutoUpdateSDK {
    public static void asUpdateAction(Context context, final UICheckUpdateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckComplete();
            }
        });
    }
}
