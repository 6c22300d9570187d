package cn.talbevan.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Posts a Message to a handler; a null handler is ignored.
 */
public class HandlerUtils {

    public static void sendMessage(Handler handler, int what) {
        sendMessage(handler, what, null);
    }

    public static void sendMessage(Handler handler, int what, Object obj) {
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    /**
     * The int goes to arg1 (and, boxed, to obj).
     */
    public static void sendMessage(Handler handler, int what, int arg1) {
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(what, arg1, 0, arg1));
    }
}
