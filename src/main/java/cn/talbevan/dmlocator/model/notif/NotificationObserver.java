/*
 * Callback interface that NotificationCenter invokes synchronously for each matching notification.
 */
package cn.talbevan.dmlocator.model.notif;

public interface NotificationObserver {

	public void onReceivedNotification(CMNotification notification);
	
}
