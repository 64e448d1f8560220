package com.rsa.ims.cache.clustersupport;

import com.opensymphony.oscache.base.CacheEntry;
import com.rsa.ims.cache.IMSCache;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.cache.impl.IMSCacheImpl;
import com.rsa.ims.logging.Level;

import java.io.Serializable;
import java.util.Collection;

import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.jms.core.SessionCallback;

/**
 * Extension to the cluster notification handler that handles replication update
 * messages.
 */
public class ClusterReplicationNotificationHandler extends ClusterNotificationHandler {

    /*
     * The handler of completed cache downloads.
     */
    private DownloadCompletionHandler downloadCompletionHandler;

    /*
     * The JMS connection factory to use for broadcasting messages.
     */
    private ConnectionFactory connectionFactory;

    /**
     * Sets the JMS connection factory to use for broadcasting the cache 
     * contents.
     *
     * @param connectionFactory the factory instance
     */
    public void setConnectionFactory(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    /**
     * Sets the handler of download completion.
     *
     * @param downloadCompletionHandler the handler of download completion
     */
    public void setDownloadCompletionHandler(DownloadCompletionHandler downloadCompletionHandler) {
        this.downloadCompletionHandler = downloadCompletionHandler;
    }

    /**
     * Updates the handler with a new completed download.
     *
     * @param cacheId id of cache loaded
     */
    protected void setDownloadComplete(String cacheId) {
        // downloadCompletionHandler has to be set before notifications arrive, or this and
        // isDownloadComplete throw NullPointerException.
        downloadCompletionHandler.setDownloadComplete(cacheId);
    }

    /**
     * Checks if the handler has marked a cache as completed download.
     *
     * @param cacheId id of cache possibly loaded.
     * @return true - completed, false - not completed.
     */
    protected boolean isDownloadComplete(String cacheId) {
        return downloadCompletionHandler.isDownloadComplete(cacheId);
    }

    /**
     * Overridden from base class to handle replication updates.
     *
     * @param cacheManager the cache manager of the affected cache
     * @param message the JMS message that initiated the event
     * @param notification the cluster notification parsed from the message
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void handleClusterNotification(IMSCacheManager cacheManager, ObjectMessage message, ClusterNotification notification) {
        IMSCache cache = cacheManager.getCache();
        switch (notification.getType()) {
            // Add and update are handled alike: put replaces any entry already under the key.
            case ClusterReplicationNotification.ADD_ENTRY:
            case ClusterReplicationNotification.UPDATE_ENTRY:
                // add or replace a cache entry.
                CacheEntry e = (CacheEntry) notification.getData();
                // An entry without groups is put with null groups. No refresh policy is passed,
                // and the put is tagged as coming from the cluster.
                cache.put(e.getKey(), e.getContent(),
                        (e.getGroups() == null) ? null : (String[]) e.getGroups().toArray(new String[0]), null, CLUSTER_ORIGIN);
                break;
            case ClusterReplicationNotification.REMOVE_ENTRY:
                // remove a cache entry.
                cache.remove((String) notification.getData(), CLUSTER_ORIGIN);
                break;
            case ClusterReplicationNotification.CACHE_DOWNLOAD_REQUEST:
                // upload cache contents.
                uploadCache(cacheManager, message, notification);
                break;
            default:
                super.handleClusterNotification(cacheManager, message, notification);
        }
    }

    /**
     * Uploads the contents of the cache of this machine to the requesting node.
     * When the uploading of cache contents is complete, this handler will 
     * publish a cache download complete reply in order for the requesting node
     * to start using the cache content.
     *
     * @param cacheManager the cache manager of the affected cache
     * @param message the JMS message that initiated the event
     * @param notification the cluster notification parsed from the message
     */
    private void uploadCache(IMSCacheManager cacheManager, ObjectMessage message, ClusterNotification notification) {
        final String cacheId = notification.getCacheId();
        // The payload is the requester's node id. It is null when the request is a broadcast.
        String requesterId = (String) notification.getData();
        // A node whose own download of this cache has not completed answers nothing, neither an
        // offer nor contents.
        if (!isDownloadComplete(cacheId)) {
            TRACE.log(Level.INFO, "This node is in the process of starting up. Ignoring download request from node id " + requesterId);
            return;
        }
        // A fresh template is made per request. The settings select point-to-point delivery,
        // non-persistent messages, lazy acknowledgement and no transaction.
        JmsTemplate template = new JmsTemplate(connectionFactory);
        template.setPubSubDomain(false);
        // Without explicit QoS enabled, the template ignores the delivery mode set on the next
        // line.
        template.setExplicitQosEnabled(true);
        template.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
        template.setSessionAcknowledgeMode(Session.DUPS_OK_ACKNOWLEDGE);
        template.setSessionTransacted(false);
        try {
            // Every reply, offer or contents, goes to the reply-to destination of the request.
            Destination jmsReplyTo = message.getJMSReplyTo();
            // A request without a node id is a broadcast, which is answered
            // with an offer to upload. A request carrying a node id selects
            // this node to upload the cache contents.
            if (requesterId == null) {
                template.send(jmsReplyTo, new MessageCreator() {

                    /**
                     * @see MessageCreator#createMessage(Session)
                     */
                    public Message createMessage(Session session) throws JMSException {
                        ObjectMessage o = session.createObjectMessage();
                        // all cluster messages carry the id of the cluster node
                        // as correlation id.
                        o.setObject(new ClusterReplicationNotification(ClusterReplicationNotification.CACHE_DOWNLOAD_ACKNOWLEDGE,
                                cacheId, ClusterNode.getId()));
                        o.setJMSCorrelationID(ClusterNode.getId());
                        return o;
                    }
                });
            } else {
                // A cache that is not an IMSCacheImpl fails the cast here. That failure is logged
                // below and the requester gets no contents.
                Collection values = ((IMSCacheImpl) cacheManager.getCache()).getMap().values();
                // false: the connection is not started, since this session only sends.
                template.execute(new CacheContentsUploadHandler(values, jmsReplyTo, cacheId), false);
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the request is simply left unanswered.
            TRACE.log(Level.ERROR, "Failed to process request to upload cache contents.", e);
        }
    }

    /*
     * Handler for uploading cache contents to a receiving client. This
     * implementation will iterate over a collection of cache entries and send
     * these to the requesting client one by one. Upon completion, a CACHE 
     * COMPLETE notification will be sent.
     */
    private static final class CacheContentsUploadHandler implements SessionCallback {

        private Collection<CacheEntry> contents;
        private Destination queue;
        private String cacheId;
        
        /**
         * Convenience constructor.
         *
         * @param contents the collection of cache entries to send
         * @param queue the destination queue
         * @param cacheId id of the cache instance
         */
        public CacheContentsUploadHandler(Collection<CacheEntry> contents, Destination queue, String cacheId) {
            this.contents = contents;
            this.queue = queue;
            this.cacheId = cacheId;
        }
        
        /**
         * Entry point into the handler. For each one of the cache entries,
         * a replication entry request is sent. When all cache entries have
         * been uploaded, a cache complete message is sent finalizing the
         * upload session.
         *
         * @param session the JMS session in the Spring context
         * @return no return type
         * @throws javax.jms.JMSException forwarded exception from Spring
         */
        public Object doInJms(Session session) throws JMSException {
            // All messages use one producer on the reply queue, so the completion message is sent
            // only after every entry.
            MessageProducer producer = session.createProducer(queue);
            for (CacheEntry entry : contents) {
                // Each entry travels in its own message, as an add on the requesting side.
                sendReply(session, producer, ClusterReplicationNotification.ADD_ENTRY, entry);
            }
            sendReply(session, producer, ClusterReplicationNotification.CACHE_DOWNLOAD_COMPLETE, ClusterNode.getId());
            return null;
        }

        /*
         * Sends a single message using the client supplied type and payload
         * data.
         */
        private void sendReply(Session session, MessageProducer producer, int type, Serializable payload) throws JMSException {
            ObjectMessage message = session.createObjectMessage();
            message.setObject(new ClusterReplicationNotification(type, cacheId, payload));
            // Like every cluster message, it carries this node's id as correlation id.
            message.setJMSCorrelationID(ClusterNode.getId());
            // Priority 4 is the JMS default, and a time to live of 0 means the message never
            // expires.
            producer.send(message, DeliveryMode.NON_PERSISTENT, 4, 0L);
        }
    }
}
