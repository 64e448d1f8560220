package com.rsa.ims.common.jmx;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

/**
 * A default implementation of javax.management.NotificationBroadcaster. Classes using
 * this implementation should extend this class and then call sendNotification() on
 * any subclass events that might be of interest.
 */
public class NotificationBroadcasterImpl implements NotificationBroadcaster {
	/**
	 * A map of listener to filter/handback combinations.
	 */
	private Map<NotificationListener,NotificationListenerInfo> listeners = new HashMap<NotificationListener,NotificationListenerInfo>();

	/**
	 * A list of unique notification types that have been broadcast. This is used so
	 * that external classes can query to get all the notification types that this
	 * broadcaster has emitted.
	 */
	private Set<String> notifications = new HashSet<String>();

	/**
	 * Invoked on any NotificationBroadcaster instance to get a list of notifications
	 * emitted from the broadcaster.
	 */
	public MBeanNotificationInfo[] getNotificationInfo() {
		// Exactly one info entry is returned, holding every type seen so far; before any
		// notification has been sent its type array is empty.
		MBeanNotificationInfo[] notificationInfo = new MBeanNotificationInfo[1];
		// The types are copied into a fresh array, so later sends do not change an array already
		// handed out.
		String[] notificationTypes = new String[notifications.size()];
		int i = 0;
		for (String notification : notifications) {
			notificationTypes[i++] = notification;
		}
		// The type order comes from the HashSet, so it is unspecified and may differ between
		// calls.
		notificationInfo[0] = new MBeanNotificationInfo(
				notificationTypes, "NotificationTypes", "Types of notificationInfo emitted by this broadcaster");
		return notificationInfo;
	}

	/**
	 * @see javax.management.NotificationBroadcaster#addNotificationListener(javax.management.NotificationListener, javax.management.NotificationFilter, java.lang.Object)
	 */
	public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) {
		// Listeners are keyed by identity in a map, so adding the same listener again replaces its
		// earlier filter and handback instead of registering it twice.
		listeners.put(listener, new NotificationListenerInfo(filter, handback));
	}

	/**
	 * @see javax.management.NotificationBroadcaster#removeNotificationListener(javax.management.NotificationListener)
	 */
	public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
		// Removes the listener whatever filter and handback it was added with; a listener that was
		// never added fails with the checked exception.
		if (listeners.remove(listener) == null) {
			throw new ListenerNotFoundException("Listener not found: " + listener);
		}
	}

	/**
	 * This method will broadcast a notification to any Listeners listening for the
	 * specified type of notification.
	 *
	 * @param notification a javax.management.Notification to send to all Listeners.
	 */
	protected void sendNotification(Notification notification) {
		// A null notification is dropped quietly, before its type is recorded.
		if (notification == null) {
			return;
		}
		// make sure we're aware of this type of notification
		notifications.add(notification.getType());
		// send the notification to any interested listeners
		for (Map.Entry<NotificationListener,NotificationListenerInfo> entry : new HashMap<NotificationListener,NotificationListenerInfo>(listeners).entrySet()) {
			// The loop walks a copy of the map. A listener that adds or removes listeners while
			// handling does not disturb this delivery; the change applies from the next send.
			NotificationListener listener = entry.getKey();
			NotificationListenerInfo listenerInfo = entry.getValue();
			NotificationFilter filter = listenerInfo.getFilter();
			Object handback = listenerInfo.getHandback();
			// A null filter means the listener receives every notification.
			if (filter == null || filter.isNotificationEnabled(notification)) {
				// A listener that throws stops delivery to the listeners not yet reached, and the
				// exception passes to the caller of sendNotification.
				listener.handleNotification(notification, handback);
			}
		}
	}

	/**
	 * Holds the filter and handback given for one listener, so each is passed back unchanged on
	 * delivery.
	 */
	private class NotificationListenerInfo {
		/**
		 * Both fields may be null. A null filter passes every notification, and a null handback is
		 * delivered as null.
		 */
		private NotificationFilter filter;
		private Object handback;
		public NotificationListenerInfo(NotificationFilter filter, Object handback) {
			this.filter = filter;
			this.handback = handback;
		}
		public NotificationFilter getFilter() {
			return filter;
		}
		public Object getHandback() {
			return handback;
		}
	}
}
