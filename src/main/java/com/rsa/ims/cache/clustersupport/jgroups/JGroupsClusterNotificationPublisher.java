/*
 * Broadcasts a cluster notification to the group through the JChannel held by the shared
 * configuration bean, and logs channel-state failures instead of rethrowing them.
 */
package com.rsa.ims.cache.clustersupport.jgroups;

import com.rsa.ims.cache.clustersupport.ClusterNotification;
import com.rsa.ims.cache.clustersupport.ClusterNotificationPublisher;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelNotConnectedException;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.springframework.beans.factory.annotation.Required;

/**
 * JGroups implementation of a cluster notification publisher.
 */
public class JGroupsClusterNotificationPublisher implements ClusterNotificationPublisher {
  private TraceLog traceLog = TraceLog.getTraceLogger(getClass());
  private JGroupsConfigFactoryBean configFactoryBean;

  /**
   * Implementation of ClusterNotificationPublisher interface. Message destination is the cluster.
   *
   * @param pMessage Type ClusterNotification
   */
  @Override
  public void publish(ClusterNotification pMessage) {
    // The channel is read under the bean's read lock. It is null before setup or after destroy,
    // and then nothing is sent.
    JChannel channel = this.configFactoryBean.getJChannel();

    // A message with a null destination goes to the whole group, but the channel was opened with
    // LOCAL disabled, so the sending node gets no copy.
    try {
      // broadcast a ClusterNotification message to all nodes
      if (channel != null)
        channel.send(new Message(null, null, pMessage));

    } catch (ChannelNotConnectedException cnce) {
      // Not-connected and closed channels are only logged, so the caller gets no exception in
      // either of these two states.
      if(this.traceLog.isEnabled(Level.ERROR)) {
        this.traceLog.log(Level.ERROR, "JChannel not connected during transmission", cnce);
      }

    } catch (ChannelClosedException cce) {
      if(this.traceLog.isEnabled(Level.ERROR)) {
        this.traceLog.log(Level.ERROR, "JChannel closed during transmission", cce);
      }
    }
  }

  @Required
  public void setConfigFactoryBean(JGroupsConfigFactoryBean pRef) {
    this.configFactoryBean = pRef;
  }
}
