/*
 * Callback that processes one notification string, and may throw any Exception.
 */
package com.rsa.ims.criticalnotification;

public abstract interface CriticalNotificationHandler {
    public abstract void process(String notification)
            throws Exception;
}
