/*
 * Handler that forwards each message to a BaseHandlerCallback held only through a weak reference,
 * so a pending message does not keep the callback alive. Once the callback has been collected,
 * messages are silently dropped.
 */
package cn.talbevan.dmlocator.model.handle;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.talbevan.utils.LogOut;

import java.lang.ref.WeakReference;

public class BaseHandler extends Handler {

	private WeakReference<BaseHandlerCallback> callback;

	/**
	 * Without a Looper argument, the Handler binds to the calling thread's Looper.
	 */
	public BaseHandler(BaseHandlerCallback callback) {
		this.callback = new WeakReference<>(callback);
	}

	public BaseHandler(Looper looper, BaseHandlerCallback callback) {
		super(looper);
		this.callback = new WeakReference<>(callback);
	}

	@Override
    public void handleMessage(Message msg) {
        // Any Exception thrown by the callback is logged and swallowed, so it does not leave the
        // Looper's dispatch.
        try {
            super.handleMessage(msg);
			BaseHandlerCallback cb = callback.get();
			if (cb != null) {
				cb.handleMessage(msg);
			}
        } catch (Exception e) {
            LogOut.err(e);
        }
    }
	
}
