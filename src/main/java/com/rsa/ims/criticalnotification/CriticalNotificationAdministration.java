/*
 * Declares how a named critical-notification event is raised, with zero, one or two string
 * arguments added to the event name. Callers must handle three failures: lacking the privilege, a
 * rejected argument, and data that cannot be found. How the arguments are used is left to
 * implementations.
 */
package com.rsa.ims.criticalnotification;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

public abstract interface CriticalNotificationAdministration {
    public static final String BEAN_NAME = "CriticalNotificationAdministration";
    public abstract void notifyEvent(String eventName)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    public abstract void notifyEvent(String eventName, String firstArgument)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    public abstract void notifyEvent(String eventName, String firstArgument, String secondArgument)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;
}
