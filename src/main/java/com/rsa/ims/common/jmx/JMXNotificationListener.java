package com.rsa.ims.common.jmx;

/**
 * Interface to implement to be able to listen to
 * JMX specific notifications.
 */
public interface JMXNotificationListener {
    /**
     * Returns the notification source id. Caller must provide
     * a valid id, otherwise the
     * {@link JMXNotificationService#addListener(JMXNotificationListener)}
     * method will throw a {@link JMXNotificationServiceException}.
     *
     * @return A non-null {@link String} value.
     */
    String getObjectName();

    /**
     * Returns the notifications of interest to listener.
     *
     * @return A non-null {@link String}[] value.
     *         <i>Zero</i> implies that the caller is interested in all
     *         the notifications.
     */
    String[] getNotifications();

    /**
     * To inform the implementor that the JMXNotificationService
     * has successfully added it into the list of 'observers'.
     * The implementor can do necessary processing at this point.
     */
    void startup();

    /**
     * The callback invoked when a notification is available.
     * 
     * @param info the {@link NotificationInfo} instance that
     * intuitively simplifies the information the caller wanted.
     */
    void handleNotification(NotificationInfo info);
}
