package com.rsa.ims.cache.clustersupport.hazelcast;

import com.hazelcast.config.ClasspathXmlConfig;
import com.hazelcast.config.Config;
import com.hazelcast.config.GroupConfig;
import com.hazelcast.config.Interfaces;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.config.TcpIpConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.ITopic;
import com.hazelcast.core.MessageListener;
import com.rsa.common.GUID;
import com.rsa.common.Global;
import com.rsa.ims.cache.clustersupport.ClusterNotification;
import com.rsa.ims.cache.clustersupport.IMSCacheClusterNode;
import com.rsa.ims.cache.clustersupport.IMSCacheClusterTopology;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

/**
 * Owns the HazelCast instance and its notification topic; readers take the read lock while
 * rebuilds and shutdown take the write lock.
 */
public class HazelCastConfigFactoryBean implements InitializingBean, DisposableBean {
  private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(HazelCastConfigFactoryBean.class);
  private final ReadWriteLock lock = new ReentrantReadWriteLock();
  private HazelcastInstance hazelcastInstance;
  private ITopic<ClusterNotification> topic;
  private Collection<IMSCacheClusterNode> nodes;
  private GUID homeInstanceId;
  private MessageListener<ClusterNotification> messageListener;
  /**
   * Boolean to notify that the nodes configuration is externally managed.
   */
  private boolean externalConfiguration;
  /**
   * When set and a node IP is known, HazelCast sockets are bound to that IP only.
   */
  private boolean enableAddressBind;

  @Autowired(required = false)
  private IMSCacheClusterTopology clusterTopology;

  public HazelCastConfigFactoryBean() {
    super();
  }

  @Required
  public void setHomeInstanceId(GUID pId) {
    this.homeInstanceId = pId;
  }

  @Required
  public void setMessageListener(MessageListener<ClusterNotification> pMessageListener) {
    this.messageListener = pMessageListener;
  }

  /**
   * Injectable accessor for external configurator.
   * When set, the flag externalConfiguration is meant to prevent IMS cache configuration of the cluster nodes setup.
   * Instead, nodes are autodiscovered.
   *
   * @param pExternalConfiguration True for a local configuration of the cluster network, false otherwise (default).
   */
  public void setExternalConfiguration(boolean pExternalConfiguration) {
    this.externalConfiguration = pExternalConfiguration;
  }

  /**
   * Injectable accessor for external configurator to set if HC address bind is enabled. (default: disabled)
   *
   * @param pEnableAddressBind True for enabling hazelcast address bind setup.
   */
  public void setEnableAddressBind(boolean pEnableAddressBind) {
    this.enableAddressBind = pEnableAddressBind;
  }

  public HazelcastInstance getHazelcastInstance() {
    lock.readLock().lock();
    try {
      return this.hazelcastInstance;
    } finally {
      lock.readLock().unlock();
    }
  }

  public ITopic<ClusterNotification> getTopic() {
    lock.readLock().lock();
    try {
      return this.topic;
    } finally {
      lock.readLock().unlock();
    }
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    // Unless the configuration is external, the node list comes from the autowired topology, so
    // its absence is fatal at startup.
    if (!this.externalConfiguration) {
      if (this.clusterTopology == null) {
        throw new BeanInitializationException("Property clusterTopology could not be autowired");
      }
      this.nodes = this.clusterTopology.getNodes();
    } else {
      // An empty node list leaves the XML defaults untouched in getConfig, so members are
      // discovered instead of listed.
      this.nodes = Collections.emptyList();
      TRACE_LOG.log(Level.VERBOSE, "Local cache cluster mode, nodes autodiscovered");
    }
    updateConfig(this.nodes);
  }

  @Override
  public void destroy() throws Exception {
    lock.writeLock().lock();
    try {
      // Assumes afterPropertiesSet completed; if it did not, topic and instance are null here and
      // this throws.
      this.topic.removeMessageListener(this.messageListener);
      this.topic = null;
      this.hazelcastInstance.getLifecycleService().shutdown();
      this.hazelcastInstance = null;
    } finally {
      lock.writeLock().unlock();
    }
  }

  private void updateConfig(Collection<IMSCacheClusterNode> pNodes) throws Exception {
    lock.writeLock().lock();
    try {
      // Detaches the listener and shuts down any previous instance before building a new one, so
      // one listener is never registered on two live instances.
      if (this.topic != null) {
        topic.removeMessageListener(this.messageListener);
      }
      if (this.hazelcastInstance != null) {
        this.hazelcastInstance.getLifecycleService().shutdown();
      }
      this.hazelcastInstance = Hazelcast.newHazelcastInstance(getConfig(pNodes));
      // Every node must use this same topic name to receive each other's notifications.
      this.topic = this.hazelcastInstance.getTopic("IMSCacheCluster");
      // The listener is attached last, under the write lock, so getTopic never returns a topic
      // that has no listener.
      this.topic.addMessageListener(this.messageListener);
    } finally {
      lock.writeLock().unlock();
    }
  }

  private Config getConfig(Collection<IMSCacheClusterNode> pNodes) throws Exception {
    Config config = new ClasspathXmlConfig("ims-cache-default-hazelcast-config.xml");
    GroupConfig group = config.getGroupConfig();
    // Group name and password both come from the home instance id, so only nodes sharing that id
    // join the same cluster.
    group.setName(this.homeInstanceId.getId());
    group.setPassword(this.homeInstanceId.getId());

    if (pNodes.size() > 0) {
      // With an explicit member list, each node must listen on its configured port exactly, not a
      // fallback port.
      config.setPortAutoIncrement(false);
      NetworkConfig net = config.getNetworkConfig();
      TcpIpConfig tcpip = net.getJoin().getTcpIpConfig();
      // Update the hazelcast config by overriding the interface and adding the node addresses in the cluster.
      Interfaces interfaces = net.getInterfaces();
      // Clear the interfaces list.
      interfaces.clear();
      // bind to the specific address for HC + enable address bind settings.
      if (Global.NODE_IP != null) {
        // Interfaces stay cleared and disabled when NODE_IP is null, which leaves the interface
        // choice to HazelCast.
        interfaces.setEnabled(true);
        interfaces.addInterface(Global.NODE_IP);
        // Binding only to NODE_IP also needs enableAddressBind and a known NODE_IP; otherwise
        // sockets may still bind on any address.
        if (enableAddressBind)
          config.setProperty("hazelcast.socket.bind.any","false");
      }

      // Re-populate the members list with the new node addresses.
      List<String> members = tcpip.getMembers();
      // Replaces rather than appends to any members from the XML file, so only topology nodes are
      // joined.
      members.clear();
      for (IMSCacheClusterNode n : pNodes) {
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
          TRACE_LOG.log(Level.VERBOSE, "Adding cache cluster member: " + n);
        }
        // Includes the local node too; HazelCast recognises its own address in the list.
        members.add(n.getListeningAddress());
      }
    }

    return config;
  }
}
