package com.rsa.ims.common.jmx;

import javax.management.MBeanServer;

/**
 * A JMX service to add/remove notification listeners.
 */
public interface JMXNotificationService {

    /**
     * A well-known component identifier.
     *
     */
    static final String COMPONENT_ID = "JMXNotificationService";

    /**
     * Returns the backing {@link MBeanServer} instance.
     *
     * @return {@link MBeanServer} instance.
    */
    MBeanServer getServer();

    /**
     * Add a listener for the specified set of notifications
     * for the specified object name.
     * @param changeEventlistener listener to add as an observer.
     *
     * @return An non-null identifier. This identifier can be used
     *         to remove the listener from the notification list.
     *
     * @throws JMXNotificationServiceException
     *            in case of a failure during the registration
     *            process, such as an invalid or non-existing id.
     */
    Object addListener
        ( JMXNotificationListener changeEventlistener )
        throws JMXNotificationServiceException;

    /**
     * Removes the listener, if any, from the list of
     * currently registered listeners.
     * @param listener listener to be removed. This MUST
     *        non-null and MUST have been returned by a previous
     *        call to {@link #addListener(JMXNotificationListener)}
     *        on this instance. This method is idempotent.
     */
    void removeListener(Object listener);
}
