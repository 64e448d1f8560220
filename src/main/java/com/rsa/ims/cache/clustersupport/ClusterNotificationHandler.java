package com.rsa.ims.cache.clustersupport;

import com.rsa.ims.cache.BeanFactoryCacheResolver;
import com.rsa.ims.cache.CacheResolver;
import com.rsa.ims.cache.IMSCache;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.components.NoSuchComponentException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.Serializable;
import java.util.Date;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

/**
 * Handler for cluster notification messages. This is a spring message driven
 * POJO instance that will handle the incoming notification message from a JMS
 * listener.
 */
public class ClusterNotificationHandler implements MessageListener, BeanFactoryAware {

    /**
     * Protected so subclasses log to the same trace category.
     */
    protected static final TraceLog TRACE = TraceLog.getTraceLogger(ClusterNotificationHandler.class);
    /**
     * Passed as the origin of every flush applied here, marking it as caused by a cluster
     * notification.
     */
    protected static final String CLUSTER_ORIGIN = "CLUSTER";

    /*
     * Resolver used to look up the managed IMS cache instances a notification
     * applies to.
     */
    private CacheResolver cacheResolver;

    /**
     * Used by the Spring framework to set the bean factory from which cache
     * instances are resolved.
     * 
     * @param beanFactory
     *            the spring context
     */
    public void setBeanFactory(BeanFactory beanFactory) {
        // Replaces any resolver set through setCacheResolver; whichever setter runs last decides.
        cacheResolver = new BeanFactoryCacheResolver(beanFactory);
    }

    /**
     * Sets the cache resolver used to look up cache managers.
     * 
     * @param cacheResolver
     *            the cache resolver
     */
    public void setCacheResolver(CacheResolver cacheResolver) {
        this.cacheResolver = cacheResolver;
    }

    /**
     * Implements the <CODE>javax.jms.MessageListener</CODE> interface for
     * incoming JMS messages.
     * 
     * @param message
     *            the JMS message
     */
    public void onMessage(Message message) {
        try {
            if (!(message instanceof ObjectMessage)) {
                if (TRACE.isEnabled(Level.INFO)) {
                    TRACE.log(Level.INFO,
                            "Cannot handle message of type (class=" + message.getClass().getName() + "). Notification ignored.");
                }
                return;
            }

            ObjectMessage objectMessage = (ObjectMessage) message;

            // ignore notifications sent by this node
            if (objectMessage.getJMSCorrelationID().equals(ClusterNode.getId())) {
                if (TRACE.isEnabled(Level.VERBOSE)) {
                    TRACE.log(Level.VERBOSE, "Ignored cluster notification from self.");
                }
                return;
            }

            // A message carries either a single notification or an array of
            // notifications.
            Serializable content = objectMessage.getObject();
            if (content instanceof ClusterNotification) {
                processMessage(objectMessage, (ClusterNotification) content);
            } else if (content instanceof Object[]) {
                Object[] notifications = (Object[]) content;
                for (int i = 0; i < notifications.length; i++) {
                    // Every array element must be a ClusterNotification. A different element
                    // throws ClassCastException, which is caught below, and the remaining elements
                    // are skipped.
                    processMessage(objectMessage, (ClusterNotification) notifications[i]);
                }
            } else {
                if (TRACE.isEnabled(Level.INFO)) {
                    TRACE.log(Level.INFO, "An unknown cluster notification message received (class="
                            + content.getClass().getName() + "). Notification ignored.");
                }
            }
        } catch (Exception e) {
            // No exception should be sent back to listeners, only log and
            // consume it.
            TRACE.log(Level.ERROR, "Exception during processing of cluster notification", e);
        }
    }

    /**
     * Processes the actual message.
     * 
     * @param message
     *            the JMS object message envelope
     * @param notification
     *            the cluster notification extracted from the JMS message
     */
    private void processMessage(ObjectMessage message, ClusterNotification notification) {
        IMSCacheManager cacheManager = null;
        String cacheId = notification.getCacheId();
        try {
            // The catches below leave cacheManager null, so a notification that arrives too early
            // or names an unknown cache is dropped with a warning.
            cacheManager = cacheResolver.getCache(cacheId);
        } catch (IllegalStateException e) {
            if (TRACE.isEnabled(Level.INFO)) {
                TRACE.log(Level.INFO, "Notification too early: " + e.getMessage());
            }
        } catch (NoSuchComponentException e) {
            if (TRACE.isEnabled(Level.INFO)) {
                TRACE.log(Level.INFO, "Configuration error", e);
            }
        }
        if (cacheManager == null) {
            TRACE.log(Level.WARN, "A cluster notification (" + notification
                    + ") was received, but no cache instance with id=" + cacheId
                    + " is registered on this machine. Notification ignored.");
        } else {
            if (TRACE.isEnabled(Level.INFO)) {
                TRACE.log(Level.INFO, "Received cluster notification " + notification + ".");
            }
            // Subclasses override handleClusterNotification to add their own types; only
            // notifications for a resolved cache reach it.
            handleClusterNotification(cacheManager, message, notification);
        }
    }

    /**
     * Receive and execute a ClusterNotification object.
     * 
     * @param cacheManager
     *            the cache manager of the affected cache
     * @param message
     *            the JMS message that initiated the event
     * @param notification
     *            the cluster notification parsed from the message
     */
    protected void handleClusterNotification(IMSCacheManager cacheManager,
            ObjectMessage message, ClusterNotification notification) {

        IMSCache cache = cacheManager.getCache();
        switch (notification.getType()) {
        case ClusterNotification.FLUSH_KEY:
            // flushing a key.
            cache.flushEntry((String) notification.getData(), CLUSTER_ORIGIN);
            break;
        case ClusterNotification.FLUSH_GROUP:
            // flushing a group.
            cache.flushGroup((String) notification.getData(), CLUSTER_ORIGIN);
            break;
        case ClusterNotification.FLUSH_CACHE:
            // flushing all entries matching the specified date
            cache.flushAll((Date) notification.getData(), CLUSTER_ORIGIN);
            break;
        default:
            if (TRACE.isEnabled(Level.INFO)) {
                TRACE.log(Level.INFO, "The cluster notification (" + notification
                        + ") is of an unknown type. Notification ignored.");
            }
        }
    }
}
