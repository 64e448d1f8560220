/*
 * Read-only view of a notification's type, attribute name, and new and old values.
 */
package com.rsa.ims.common.jmx;

public interface NotificationInfo {
	public String getType();
	public String getName();
	public Object getNewValue();
	public Object getOldValue();
}
