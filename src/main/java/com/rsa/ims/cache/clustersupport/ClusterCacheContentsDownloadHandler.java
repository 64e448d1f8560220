package com.rsa.ims.cache.clustersupport;

import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TemporaryQueue;

import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.SessionCallback;
import org.springframework.jms.support.JmsUtils;

/**
 * A cluster notification handler that assists at startup time, when a node has
 * just joined the cluster and requests the contents of a cache.
 *
 * The order of events is as follows.
 *
 * 1. A download request without a target instance id is sent to the cluster.
 * Replies are directed to a temporary queue owned by this node.
 *
 * 2. Active nodes that have completed their own download answer with a
 * download acknowledge, carrying their node id as correlation id.
 *
 * 3. The first acknowledge received selects the uploading node, and a download
 * request carrying that node's id is sent. Further offers are ignored.
 *
 * 4. The selected node uploads its cache entries, followed by a download
 * complete notification, which marks the cache as downloaded on this node.
 *
 * If no message arrives within the download timeout, the download is aborted.
 */
public class ClusterCacheContentsDownloadHandler extends ClusterReplicationNotificationHandler implements Runnable, SessionCallback {

    private static final AuditLog AUDIT = AuditLogFactory.getLog(ClusterCacheContentsDownloadHandler.class);

    /**
     * Timeout in seconds; run multiplies it by 1000, so the default of 5 gives a receive timeout
     * of 5000 ms between messages.
     */
    private static final long DEFAULT_DOWNLOAD_TIMEOUT = 5L;

    private BatchNotificationProcessor notificationProcessor = null;
    private ConnectionFactory connectionFactory;
    private JmsTemplate jmsQueueTemplate;
    private TemporaryQueue receiveQueue = null;
    private String cacheId = null;
    private long downloadTimeout = DEFAULT_DOWNLOAD_TIMEOUT;
    private boolean started;
    private boolean stopNow;

    /**
     * Sets the id of the cache to inspect.
     *
     * @param cacheId id of the cache
     */
    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    /**
     * Sets the implementation specific notification processor required to 
     * migrate messages to the appropriate JMS resources.
     *
     * @param notificationProcessor implementation specific notification sender
     */
    public void setNotificationProcessor(BatchNotificationProcessor notificationProcessor) {
        this.notificationProcessor = notificationProcessor;
    }

    /**
     * Sets the time in seconds to wait for a download response before the
     * download is aborted.
     *
     * @param downloadTimeout the maximum time in seconds to wait for a
     * download response
     */
    public void setDownloadTimeout(long downloadTimeout) {
        this.downloadTimeout = downloadTimeout;
    }

    /**
     * Sets the queue connection factory to use with JMS.
     *
     * @param connectionFactory the JMS queue connection factory
     */
    public void setQueueConnectionFactory(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }
    
    /**
     * Initiates the cache content download, unless the download of the cache
     * has already been completed.
     */
    public void run() {
        // A cache already marked as downloaded is not requested again, so a second run does
        // nothing.
        if (!isDownloadComplete(cacheId)) {
            jmsQueueTemplate = new JmsTemplate(connectionFactory);
            jmsQueueTemplate.setPubSubDomain(false);
            jmsQueueTemplate.setExplicitQosEnabled(true);
            jmsQueueTemplate.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
            jmsQueueTemplate.setSessionAcknowledgeMode(Session.DUPS_OK_ACKNOWLEDGE);
            jmsQueueTemplate.setSessionTransacted(false);
            // Seconds to milliseconds, e.g. 5 becomes 5000. This value bounds each wait for a
            // single message, not the whole download.
            jmsQueueTemplate.setReceiveTimeout(downloadTimeout * 1000L);

            try {
                // Both flags are reset for every run, so the first acknowledge of this run selects
                // the uploader and the loop keeps going until completion or timeout.
                started = false;
                stopNow = false;
                // The second argument asks the template to start the connection, without which the
                // consumer on the temporary queue would receive nothing.
                jmsQueueTemplate.execute((SessionCallback) this, true);
            } finally {
                // The template only exists while execute runs; doInJms reads its receive timeout,
                // so it must not be called outside run.
                jmsQueueTemplate = null;
            }
        }
    }

    /**
     * Callback for doing the download in a Spring safe context.
     *
     * @param session session to use
     * @return does not return anything
     * @throws JMSException in case of errors in the JMS framework
     */
    public Object doInJms(Session session) throws JMSException {
        MessageConsumer consumer = null;
        try {
            // The queue must exist before the broadcast, because sendDownloadRequest passes it as
            // the reply destination for acknowledges, entries and the completion notice.
            receiveQueue = session.createTemporaryQueue();
            consumer = session.createConsumer(receiveQueue);
            if (TRACE.isEnabled(Level.INFO)) {
            	String logText = "Broadcasting download request for cache contents of " + cacheId + ".";
                TRACE.log(Level.INFO, logText);
                System.out.println(logText);
            }
            // A null target means the request is open to every node that can answer it.
            sendDownloadRequest(null);
            // The loop ends when a download complete notification sets stopNow in onMessage, which
            // runs on this same thread, or when a wait times out.
            while (!stopNow) {
                // The timeout restarts for every message, so an upload may take longer than the
                // timeout in total as long as no gap exceeds it.
                Message message = consumer.receive(jmsQueueTemplate.getReceiveTimeout());
                if (message == null) {
                    if (TRACE.isEnabled(Level.INFO)) {
                    	String logText = "No download response received in the last " 
                            + jmsQueueTemplate.getReceiveTimeout() + " milliseconds. Download aborted, assuming stale " 
                            + "or first active node.";
                        TRACE.log(Level.INFO, logText);
                        System.out.println(logText);
                    }
                    // On timeout the cache is not marked as downloaded.
                    break;
                }
                onMessage(message);
            }
        } catch (Exception e) {
            // Errors are audited and logged but not rethrown, so run returns normally and the
            // cache stays unmarked.
            AUDIT.logSystemEvent(SystemActionKey.JMS_CONTENTS_DOWNLOAD, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e,
                    cacheId);
            if (TRACE.isEnabled(Level.INFO)) {
            	String logText = "Failed to download cache contents of " + cacheId;
                TRACE.log(Level.INFO, logText);
                System.out.println(logText);
            }
        } finally {
            if (consumer != null) {
                JmsUtils.closeMessageConsumer(consumer);
            }
            if (receiveQueue != null) {
                // the queue must now be deleted.
                receiveQueue.delete();
                // Cleared so that a later request cannot name the deleted queue as its reply
                // destination.
                receiveQueue = null;
            }
        }
        return null;
    }

    /**
     * Overridden from base class to handle download acknowledge and download
     * complete notifications.
     *
     * @param cacheManager the cache manager of the affected cache
     * @param message the JMS message that initiated the event
     * @param notification the cluster notification parsed from the message
     */
    @Override
    protected void handleClusterNotification(IMSCacheManager cacheManager, ObjectMessage message, ClusterNotification notification) {
        switch (notification.getType()) {
        case ClusterReplicationNotification.CACHE_DOWNLOAD_ACKNOWLEDGE:
            try {
                // The offering node's id is carried as correlation id and becomes the target of
                // the directed request.
                String jmsCorrelationID = message.getJMSCorrelationID();
                if (!started) {
                    if (TRACE.isEnabled(Level.INFO)) {
                        TRACE.log(Level.INFO, "Requesting download of cache contents for "
                                + cacheId + " from instance id " + jmsCorrelationID + '.');
                    }
                    sendDownloadRequest(jmsCorrelationID);
                    // Set only after the send succeeds; if sending throws, a later offer can still
                    // be accepted.
                    started = true;
                } else {
                    if (TRACE.isEnabled(Level.INFO)) {
                        TRACE.log(Level.INFO, "Ignoring download offer from instance id " + jmsCorrelationID + '.');
                    }
                }
            } catch (Exception e) {
                // A failed send is only logged; the receive loop goes on waiting until another
                // offer arrives or the timeout ends it.
                TRACE.log(Level.ERROR, "Failed to send download request to selected target instance", e);
            }
            break;
        case ClusterReplicationNotification.CACHE_DOWNLOAD_COMPLETE:
            if (TRACE.isEnabled(Level.INFO)) {
                TRACE.log(Level.INFO, "Download of cache contents for " + cacheId + " completed.");
            }
            setDownloadComplete(cacheId);
            // Ends the receive loop in doInJms after this message.
            stopNow = true;
            break;
        default:
            // All other notification types, including replicated entries, are left to the
            // superclass.
            super.handleClusterNotification(cacheManager, message, notification);
        }
    }

    /**
     * Broadcasts a download request for the current cache. If an id is provided
     * (defining the upload sender), the request is directed to this single
     * instance id.
     *
     * @param instanceId id of the instance that is proposed as sender of
     * cache contents
     */
    private void sendDownloadRequest(String instanceId) {
        // The target instance id travels as the notification data; null leaves the request
        // undirected.
        ClusterReplicationNotification notification = new ClusterReplicationNotification(
                ClusterReplicationNotification.CACHE_DOWNLOAD_REQUEST, cacheId, instanceId);
        // receiveQueue is only set while doInJms runs, so requests are sent from within the
        // download session.
        notificationProcessor.sendNotification(notification, receiveQueue);
    }
}
