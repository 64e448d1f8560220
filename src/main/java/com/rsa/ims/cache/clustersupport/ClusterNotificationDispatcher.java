package com.rsa.ims.cache.clustersupport;

import com.rsa.ims.cache.BeanFactoryCacheResolver;
import com.rsa.ims.cache.CacheResolver;
import com.rsa.ims.cache.IMSCache;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.components.NoSuchComponentException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Date;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

/**
 * Applies the cluster notifications that the cluster receivers (Hazelcast, JGroups) hand in to the
 * cache of this node that they name.
 */
public class ClusterNotificationDispatcher implements BeanFactoryAware {
	private static final TraceLog TRACE = TraceLog.getTraceLogger(ClusterNotificationDispatcher.class);
	/**
	 * Passed with every flush applied here, to mark it as received from the cluster.
	 */
	private static final String CLUSTER_ORIGIN = "CLUSTER";

	private CacheResolver cacheResolver;

	public void setBeanFactory(BeanFactory beanFactory) {
		// The bean-factory resolver is only a default. A resolver set earlier through
		// setCacheResolver is kept, and a later call replaces this one.
		if (this.cacheResolver == null) {
			this.cacheResolver = new BeanFactoryCacheResolver(beanFactory);
		}
	}

	public void setCacheResolver(CacheResolver cacheResolver) {
		this.cacheResolver = cacheResolver;
	}

	/**
	 * Flushes what the notification names from the local instance of its cache.
	 * 
	 * @param notification the notification received from the cluster
	 */
	public void dispatchClusterNotification(ClusterNotification notification) {
		IMSCacheManager cacheManager = null;
		try {
			// Lookup failures are logged and fall through to the null check, so a notification for
			// an unresolvable cache is dropped rather than thrown back to the receiver.
			cacheManager = this.cacheResolver.getCache(notification.getCacheId());
		} catch (IllegalStateException e) {
			TRACE.log(Level.INFO, "Notification too early: " + e.getMessage());
		} catch (NoSuchComponentException e) {
			TRACE.log(Level.INFO, "Configuration error", e);
		} catch (RuntimeException e) {
			TRACE.log(Level.WARN, "Cache " + notification.getCacheId() + " can't be resolved", e);
		}
		if (cacheManager == null) {
			TRACE.log(Level.WARN, "A cluster notification (" + notification + ") was received, but no cache instance with id="
				+ notification.getCacheId() + " is registered on this machine. Notification ignored.");
			return;
		}
		IMSCache cache = cacheManager.getCache();
		// The payload type follows the notification type: a String key, a String group, or a Date
		// for a full flush. A mismatched payload fails with ClassCastException.
		switch (notification.getType()) {
		case ClusterNotification.FLUSH_KEY:
			cache.flushEntry((String) notification.getData(), CLUSTER_ORIGIN);
			break;
		case ClusterNotification.FLUSH_GROUP:
			cache.flushGroup((String) notification.getData(), CLUSTER_ORIGIN);
			break;
		case ClusterNotification.FLUSH_CACHE:
			cache.flushAll((Date) notification.getData(), CLUSTER_ORIGIN);
			break;
		default:
			TRACE.log(Level.INFO, "The cluster notification (" + notification + ") is of an unknown type. Notification ignored.");
		}
	}
}
