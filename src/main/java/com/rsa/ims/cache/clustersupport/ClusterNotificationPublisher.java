package com.rsa.ims.cache.clustersupport;

/**
 * Sends a cluster notification (a cache flush) to the other nodes of the cache cluster.
 */
public interface ClusterNotificationPublisher {

	/**
	 * Publishes the notification to the cluster.
	 * 
	 * @param pMessage the notification to send
	 */
	public void publish(ClusterNotification pMessage);
}
