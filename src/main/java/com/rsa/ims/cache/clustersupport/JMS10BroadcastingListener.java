package com.rsa.ims.cache.clustersupport;

import com.opensymphony.oscache.base.Cache;
import com.opensymphony.oscache.base.Config;
import com.opensymphony.oscache.base.FinalizationException;
import com.opensymphony.oscache.base.InitializationException;
import com.opensymphony.oscache.base.events.CacheEntryEvent;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

/**
 * Implements the AbstractBroadcastingListener for JMS 1.0 message spec. This
 * class will provide cache entry events that must be propagated to other
 * members in a cluster.
 * 
 */
public class JMS10BroadcastingListener extends AbstractBroadcastingListener {

	protected static final TraceLog TRACE = TraceLog.getTraceLogger(JMS10BroadcastingListener.class);
	protected static final AuditLog AUDIT = AuditLogFactory.getLog(JMS10BroadcastingListener.class);

	private BatchNotificationProcessor notificationProcessor = null;
	/**
	 * Off by default, so removals stay local unless they are enabled.
	 */
	private boolean removePropagation = false;

	/**
	 * Sets the value of the notification processor, that will be used to upload
	 * and broadcast the messages to the JMS topic.
	 * 
	 * @param notificationProcessor
	 *            the implementation specific notification processor.
	 */
	public void setNotificationProcessor(BatchNotificationProcessor notificationProcessor) {
		this.notificationProcessor = notificationProcessor;
	}

	/**
	 * Sets the value that indicates if remove events should be propagated.
	 * 
	 * @param removePropagation
	 *            true - remove events are propagated, false - remove events are
	 *            not propagated
	 */
	public void setRemovePropagation(boolean removePropagation) {
		this.removePropagation = removePropagation;
	}

	/**
	 * @see com.opensymphony.oscache.base.events.CacheEventListener#finialize()
	 */
	public void finialize() throws FinalizationException {
		AUDIT.logSystemEvent(SystemActionKey.JMS_CLUSTERING_SHUTDOWN, new String[]{getCacheId()});
	}

	/**
	 * @see com.opensymphony.oscache.base.events.CacheEventListener#initialize(Cache,
	 *      Config)
	 */
	@Override
	public void initialize(Cache cache, Config config) throws InitializationException, ClusterInitializationException {
		// The superclass is initialized first, so the start event is audited only if
		// initialization did not throw.
		super.initialize(cache, config);
		AUDIT.logSystemEvent(SystemActionKey.JMS_CLUSTERING_START, new String[]{getCacheId()});
	}

	/**
	 * This method is executed when an entry has been removed from the cache. An
	 * entry notification is broadcasted to the JMS topic, given that this class
	 * is configured to propagate remove events.
	 * 
	 * @param event
	 *            a <code>CacheEntryEvent</code> object
	 */
	@Override
	public void cacheEntryRemoved(CacheEntryEvent event) {
		// Both conditions must hold before a removal is sent to the cluster.
		if (removePropagation && shouldProcess(event)) {
			if (TRACE.isEnabled(Level.INFO)) {
				TRACE.log(Level.INFO, "cacheEntryRemoved called (" + event + ")");
			}
			// The removed key is the data. The null destination means the message names no reply
			// destination.
			sendNotification(new ClusterReplicationNotification(
					ClusterReplicationNotification.REMOVE_ENTRY, getCacheId(),
					event.getKey()), null);
		}
	}

	/**
	 * Implements the abstract method from the super class.
	 * 
	 * @param notification
	 *            the cluster notification to send
	 * @param destination
	 *            the optional destination to use for the message response
	 * @see #setRemovePropagation(boolean)
	 */
	@Override
	protected void sendNotification(ClusterNotification notification, Object destination) throws ClusterNotificationException {
		// The processor must be set before the first cache event, or this call fails.
		notificationProcessor.sendNotification(notification, destination);
	}
}
