/*
 * Hands each cluster notification delivered by a Hazelcast topic, unchanged, to the injected
 * dispatcher.
 */
package com.rsa.ims.cache.clustersupport.hazelcast;

import com.hazelcast.core.MessageListener;
import com.rsa.ims.cache.clustersupport.ClusterNotification;
import com.rsa.ims.cache.clustersupport.ClusterNotificationDispatcher;

import org.springframework.beans.factory.annotation.Required;

public class HazelCastClusterMessageListener implements MessageListener<ClusterNotification> {
  private ClusterNotificationDispatcher notificationDispatcher;

  public HazelCastClusterMessageListener() {
    super();
  }

  @Override
  public void onMessage(ClusterNotification pMessage) {
    // There is no null check here, so the dispatcher must be injected before this listener is
    // registered on a topic, or delivery throws NullPointerException.
    this.notificationDispatcher.dispatchClusterNotification(pMessage);
  }

  @Required
  public void setNotificationDispatcher(ClusterNotificationDispatcher pDispatcher) {
    this.notificationDispatcher = pDispatcher;
  }
}
