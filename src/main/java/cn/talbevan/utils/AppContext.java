package cn.talbevan.utils;

import android.content.Context;

/**
 * The application Context for the utils that take none (SharedPreferenceUtils, NetworkUtils). It
 * comes from the utils calls that receive one; CrashHandler.init runs first at start-up.
 */
class AppContext {

    private static volatile Context context;

    static void set(Context ctx) {
        if (ctx != null) {
            Context app = ctx.getApplicationContext();
            context = app != null ? app : ctx;
        }
    }

    static Context get() {
        if (context == null) {
            throw new IllegalStateException("cn.talbevan.utils has no Context yet: CrashHandler.init has not run");
        }
        return context;
    }
}
