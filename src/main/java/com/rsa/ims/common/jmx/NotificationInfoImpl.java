/*
 * Wraps a JMX Notification and answers the NotificationInfo queries from it. Only an
 * AttributeChangeNotification carries an attribute name and values, so any other notification
 * reports the String "N/A" for each of them.
 */
package com.rsa.ims.common.jmx;

import javax.management.AttributeChangeNotification;
import javax.management.Notification;

final class NotificationInfoImpl implements NotificationInfo {
	private Notification notification;

	protected NotificationInfoImpl(Notification notification) {
		this.notification = notification;
	}

	public String getType() {
		return notification.getType();
	}

	public String getName() {
		if (notification instanceof AttributeChangeNotification) {
			return ((AttributeChangeNotification)notification).getAttributeName();
		}
		return "N/A";
	}

	public Object getNewValue() {
		if (notification instanceof AttributeChangeNotification) {
			return ((AttributeChangeNotification)notification).getNewValue();
		}
		return "N/A";
	}

	public Object getOldValue() {
		if (notification instanceof AttributeChangeNotification) {
			return ((AttributeChangeNotification)notification).getOldValue();
		}
		return "N/A";
	}

	@Override
	public String toString() {
		// The output format depends on the notification class; for example, attribute Size going
		// from 1 to 2 prints "[AttributeChangeNotification, Size changed to 2 from 1]".
		if (notification instanceof AttributeChangeNotification) {
			return "[AttributeChangeNotification, " + getName() + " changed to " + getNewValue() + " from " + getOldValue() + "]";
		}
		return "[Notification type=" + getType() + "]";
	}
}
