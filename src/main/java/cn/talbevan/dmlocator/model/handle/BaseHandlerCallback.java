/*
 * Receiver to which BaseHandler forwards each message, reached through a weak reference.
 */
package cn.talbevan.dmlocator.model.handle;

import android.os.Message;

public interface BaseHandlerCallback {
	public void handleMessage(Message msg);
}
