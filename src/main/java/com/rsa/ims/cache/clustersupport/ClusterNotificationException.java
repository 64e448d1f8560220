package com.rsa.ims.cache.clustersupport;

/**
 * Exception that indicates that an error occured when trying to send a cluster
 * notification message through a JMS queue to the rest of the cluster members.
 *
 */
public class ClusterNotificationException extends RuntimeException {

    /**
     * Unchecked, so sendNotification implementations can declare it without forcing every caller
     * to catch it. The fixed serial version keeps serialized instances compatible.
     */
    private static final long serialVersionUID = -3210441056261580111L;

    /**
     * Constructs a new <CODE>ClusterNotificationException</CODE> with no
     * detailed message.
     */
    public ClusterNotificationException() {
        super();
    }

    /**
     * Constructs a new <CODE>ClusterNotificationException</CODE> with the
     * specified detail message.
     *
     * @param s the detail message.
     */
    public ClusterNotificationException(String s) {
        super(s);
    }

    /**
     * Constructs a new <CODE>ClusterNotificationException</CODE> with the
     * specified cause.
     *
     * @param t the cause.
     */
    public ClusterNotificationException(Throwable t) {
        super(t);
    }

    /**
     * Constructs a new <CODE>ClusterNotificationException</CODE> with the
     * specified detail message and cause.
     *
     * @param s the detail message.
     * @param t the cause.
     */
    public ClusterNotificationException(String s, Throwable t) {
        super(s, t);
    }

}
