/*
 * Broadcasts a cluster notification over the Hazelcast topic held by the shared configuration
 * bean.
 */
package com.rsa.ims.cache.clustersupport.hazelcast;

import com.hazelcast.core.ITopic;
import com.rsa.ims.cache.clustersupport.ClusterNotification;
import com.rsa.ims.cache.clustersupport.ClusterNotificationPublisher;

import org.springframework.beans.factory.annotation.Required;

public class HazelCastClusterNotificationPublisher implements
    ClusterNotificationPublisher {
  private HazelCastConfigFactoryBean configFactoryBean;

  @Override
  public void publish(ClusterNotification pMessage) {
    // The topic is read under the factory bean's read lock. It is null before initialization or
    // after destroy, and the message is then silently dropped.
    ITopic<ClusterNotification> topic = this.configFactoryBean.getTopic();

    if(topic != null)
      topic.publish(pMessage);
  }

  @Required
  public void setConfigFactoryBean(HazelCastConfigFactoryBean pRef) {
    this.configFactoryBean = pRef;
  }
}
