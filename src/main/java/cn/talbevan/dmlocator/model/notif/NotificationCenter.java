/*
 * Runs an in-process publish/subscribe hub keyed by notification name, and also acts as an Android
 * broadcast receiver that forwards selected login and system broadcasts into it. Observers
 * register per name and are held only through weak references, so registering does not keep them
 * alive; entries whose referent was collected are skipped on delivery rather than removed. Every
 * notifyObserver overload builds a CMNotification and ends in the one that looks up the name's
 * list and calls each live observer on the caller's thread. The registry is one static HashMap
 * shared by all callers and by the receiver.
 */
package cn.talbevan.dmlocator.model.notif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import cn.talbevan.dmlocator.model.other.UserBehavior;
import cn.talbevan.utils.LogOut;
import cn.talbevan.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class NotificationCenter extends BroadcastReceiver {
	
	/**
	 * 添加通知名称在此定义
	 */
	public static final String DEVINFO_CHANGE = "devinfo_change";
	
	/**
	 * Maps each notification name to its observers in registration order; an observer registered
	 * twice for a name gets two entries and is called twice.
	 */
	private static final HashMap<String, ArrayList<WeakReference<NotificationObserver>>> observerMap = new HashMap<String, ArrayList<WeakReference<NotificationObserver>>>();

	public static void notifyObserver(String notificationName) {
		if (notificationName == null) {
			return;
		}
		// Delegates with no payload and no extra map, so the notification keeps its fresh empty
		// userInfo.
		notifyObserver(notificationName, null, null);
	}

	public static void notifyObserver(String notificationName, int type) {
		if (notificationName == null) {
			return;
		}

		CMNotification notification = CMNotification
				.createNotification(notificationName);
		notification.type = type;
		notifyObserver(notification);
	}

	public static void notifyObserver(String notificationName, Object object) {
		notifyObserver(notificationName, object, null);
	}

	public static void notifyObserver(String notificationName, Object object,
			HashMap<String, Object> userInfo) {
		CMNotification notification = CMNotification
				.createNotification(notificationName);
		notification.object = object;
		// A null map is ignored, so userInfo stays the empty map created with the notification and
		// getUserInfoData does not fail.
		if (userInfo != null) {
			notification.userInfo = userInfo;
		}
		notifyObserver(notification);
	}

	/**
	 * Delivery is synchronous and in list order, and a name with no list is dropped silently.
	 * Observers must not register or unregister for the same name inside the callback, since that
	 * changes the list during the for-each loop and its iterator throws
	 * ConcurrentModificationException.
	 */
	public static void notifyObserver(final CMNotification notification) {
		ArrayList<WeakReference<NotificationObserver>> weakObservers = observerMap
				.get(notification.name);
		if (weakObservers == null) {
			return;
		}
		for (WeakReference<NotificationObserver> obs : weakObservers) {
			// A cleared reference means the observer was garbage collected; it is skipped and its
			// entry stays in the list.
			NotificationObserver observer = obs.get();
			if (observer != null) {
				observer.onReceivedNotification(notification);
			}
		}
		return;
	}

	public static void register(NotificationObserver observer,
			String notificationName) {
		if (notificationName==null || observer == null) {
			return;
		}
		// Only a weak reference is stored, so the caller must hold its own strong reference for as
		// long as it wants notifications.
		WeakReference<NotificationObserver> weakObs = new WeakReference<NotificationObserver>(
				observer);
		ArrayList<WeakReference<NotificationObserver>> weakObservers = observerMap
				.get(notificationName);
		if (weakObservers == null) {
			weakObservers = new ArrayList<WeakReference<NotificationObserver>>();
			observerMap.put(notificationName, weakObservers);
		}
		weakObservers.add(weakObs);
	}

	/**
	 * Removes the observer from every name's list by identity, collecting matches first so no list
	 * changes while it is iterated; names left with empty lists stay as keys.
	 */
	public static void unregister(NotificationObserver observer) {
		if (observer == null) {
			return;
		}
		Collection<ArrayList<WeakReference<NotificationObserver>>> observerLists = observerMap
				.values();
		for (ArrayList<WeakReference<NotificationObserver>> arrayList : observerLists) {
			ArrayList<WeakReference<NotificationObserver>> toRemove = new ArrayList<WeakReference<NotificationObserver>>();
			for (WeakReference<NotificationObserver> weakReference : arrayList) {
				if (weakReference.get() == observer) {
					toRemove.add(weakReference);
				}
			}
			arrayList.removeAll(toRemove);
		}
	}

	public static void unregister(NotificationObserver observer,
			String notificationName) {
		if (observer == null) {
			return;
		}
		if (notificationName == null) {
			unregister(observer);
		}
		ArrayList<WeakReference<NotificationObserver>> weakObservers = observerMap
				.get(notificationName);
		if (weakObservers == null) {
			return;
		}

		ArrayList<WeakReference<NotificationObserver>> toRemove = new ArrayList<WeakReference<NotificationObserver>>();
		for (WeakReference<NotificationObserver> weakReference : weakObservers) {
			if (weakReference.get() == observer) {
				toRemove.add(weakReference);
			}
		}
		// Once the list is empty the name is dropped from the map, so a later register creates a
		// new list.
		weakObservers.removeAll(toRemove);
		int size = weakObservers.size();
		if (size == 0) {
			observerMap.remove(notificationName);
		}
	}

	/**
	 * Drops names whose observer list is empty; names are gathered first because removing keys
	 * while iterating the key set would throw.
	 */
	private static void removeEmptyName(){
		ArrayList<String> nameList = new ArrayList<String>();
		Set<String> names = observerMap.keySet();
		for (String name : names) {
			ArrayList<WeakReference<NotificationObserver>> weakReferences = observerMap.get(name);
			if(weakReferences.size()==0){
				nameList.add(name);
			}
		}
		for(String name:nameList){
			observerMap.remove(name);
		}
	}
	
	/**
	 * Turns selected broadcasts into notifications named after the action string itself, so
	 * observers register using the broadcast action names.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		try {
			if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.endsWith(action)) {
				notifyObserver(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			}else if (ActionParams.LOGIN_CHANGE_ACTION.equals(action)) {
				notifyObserver(ActionParams.LOGIN_CHANGE_ACTION);
			}else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				notifyObserver(ConnectivityManager.CONNECTIVITY_ACTION);
				// After a connectivity change, queued behaviour records are uploaded if the
				// network is reported available.
				if (NetworkUtils.isNetworkAvailable()) {
					UserBehavior.upload();
				}
			}
		} catch (Exception e) {
			// Any exception thrown by an observer or the upload call is logged here instead of
			// escaping onReceive.
			LogOut.err(e);
		}
	}
}
