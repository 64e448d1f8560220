package com.rsa.ims.cache.clustersupport.jgroups;

import com.rsa.common.GUID;
import com.rsa.common.Global;
import com.rsa.ims.cache.clustersupport.IMSCacheClusterNode;
import com.rsa.ims.cache.clustersupport.IMSCacheClusterTopology;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jgroups.Channel;
import org.jgroups.JChannel;
import org.jgroups.Receiver;
import org.jgroups.blocks.executor.ExecutionService;
import org.jgroups.conf.ProtocolConfiguration;
import org.jgroups.conf.ProtocolStackConfigurator;
import org.jgroups.conf.XmlConfigurator;
import org.jgroups.util.Util;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

/**
 * Owns the JGroups channel and its execution service; rebuilds and shutdown hold the write lock
 * while getters hold the read lock.
 */
public class JGroupsConfigFactoryBean implements InitializingBean,
		DisposableBean {
	private final TraceLog traceLog = TraceLog.getTraceLogger(getClass());
	private final ReadWriteLock lock = new ReentrantReadWriteLock();
	private JChannel channel;
	private ExecutorService executorService;
	private Collection<IMSCacheClusterNode> nodes;
	private GUID homeInstanceId;
	/**
	 * Boolean to notify that the nodes configuration is externally managed.
	 */
	private boolean externalConfiguration;
	private boolean useBioSockets;
	private boolean bindToAddress;
	private int bindPort;
	@Autowired(required = false)
	private IMSCacheClusterTopology clusterTopology;

	private Receiver receiver;

	public JGroupsConfigFactoryBean() {
		super();
	}

	/**
	 * Return underlying channel.
	 * 
	 * @return JChannel
	 */
	public JChannel getJChannel() {
		lock.readLock().lock();
		try {
			return this.channel;
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Get the executorService running tasks on the cluster.
	 * 
	 * @return ExecutorService
	 */
	public ExecutorService getExecutorService() {
		lock.readLock().lock();
		try {
			return this.executorService;
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		if (!externalConfiguration) {
			if (clusterTopology == null) {
				throw new BeanInitializationException(
						"Property clusterTopology could not be autowired");
			}
			this.nodes = this.clusterTopology.getNodes();
		} else {
			this.nodes = Collections.emptyList();
			traceLog.log(Level.VERBOSE,
					"Local cache cluster mode, nodes autodiscovered");
		}
		updateConfig(this.nodes);
	}

	@Override
	public void destroy() throws Exception {
		lock.writeLock().lock();
		try {
			if (channel != null) {
				// The executor is shut down before the channel it runs over is closed.
				executorService.shutdown();
				executorService = null;
				Util.close(channel);
				channel = null;
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Constructs a JChannel connected to the group as identified by
	 * homeInstanceId using the configuration from getConfig(pNodes) method.
	 * 
	 * @param pNodes
	 *            Nodes collection.
	 * @throws Exception
	 */
	private void updateConfig(Collection<IMSCacheClusterNode> pNodes)
			throws Exception {
		// The configuration is parsed before taking the write lock, so readers are not blocked
		// during XML loading.
		ProtocolStackConfigurator configurator = getConfig(pNodes);
		lock.writeLock().lock();
		try {
			// Reentrant write lock: destroy takes it again safely and clears any previous channel
			// first.
			destroy();
			channel = new JChannel(configurator);
			executorService = new ExecutionService(channel);
			// The receiver is set before connect so that no message arriving on join is missed.
			channel.setReceiver(receiver);
			// We don't want to receive our own notifications.
			channel.setOpt(Channel.LOCAL, Boolean.FALSE);
			// Join the home instance cluster.
			channel.connect(homeInstanceId.getId());
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Obtains an XMLConfig from the packages resources (for TCP, NIO or BIO)
	 * using the Collection of nodes to construct the InitialHosts list for JGroups, and 
	 * replacing some TCP archetype properties in overrides below.
	 * 
	 * @param pNodes Nodes collection.
	 * @return ProtocolStackConfigurator
	 */
	@SuppressWarnings("resource")
	private ProtocolStackConfigurator getConfig(Collection<IMSCacheClusterNode> pNodes) {
		// Assign resource config corresponding to bio/nio sockets flag.
		String name = useBioSockets ? 
									/* TCP bio sockets */ "/ims-cache-default-jgroups-bio-config.xml" : 
									/* TCP nio sockets */ "/ims-cache-default-jgroups-nio-config.xml";
		InputStream is = getClass().getResourceAsStream(name);
		// A missing resource fails startup immediately instead of producing a channel with no
		// protocol stack.
		if (is == null) {
			throw new IllegalStateException("Unable to find classpath resource "+ name);
		}
		XmlConfigurator xmlConfig = null;
		try {
			xmlConfig = XmlConfigurator.getInstance(is, Boolean.FALSE);
		} catch (IOException ioe) {
			throw new IllegalStateException("Failed to parse " + name, ioe);
		}
		// Must match the transport protocol name used in each XML resource; otherwise no bind
		// settings are applied.
		String tcpName = this.useBioSockets ? "TCP" : "TCP_NIO";
		for (ProtocolConfiguration protocol : xmlConfig.getProtocolStack()) {
			// Variables are resolved before the overrides below, so the explicit values replace
			// whatever the XML resolved to.
			protocol.substituteVariables();
			if (tcpName.equals(protocol.getProtocolName())) {
				Map<String, String> params = protocol.getProperties();
				// When externally configured, the bind address from the
				// resource is left untouched.
				if (!this.externalConfiguration) {
					// bind_addr is set only when binding is requested and the host name is known;
					// otherwise it is removed so JGroups picks the address.
					if (bindToAddress && Global.NODE_HOSTNAME != null)
						params.put("bind_addr", Global.NODE_HOSTNAME);
					else
						params.remove("bind_addr");
				}
				// bind_port is always overridden, also in external mode, and the same port is used
				// for every host in initial_hosts.
				params.put("bind_port", Integer.toString(bindPort));
			} else if ("TCPPING".equals(protocol.getProtocolName())) {
				Map<String, String> params = protocol.getProperties();
				// With no nodes, the initial_hosts from the XML resource stays as it is.
				if (pNodes.size() > 0) {
					String initialHosts = constructNodesString((pNodes));
					params.put("initial_hosts", initialHosts);
				}
			}
		}
		return xmlConfig;
	}

	/**
	 * Converts nodes collection to a comma separated "server[port]" string.
	 * 
	 * @param pNodes
	 *            Nodes collection.
	 * @return initialNodes String of IMS local cluster nodes
	 *         "server[port],server[port]".
	 */
	private String constructNodesString(Collection<IMSCacheClusterNode> pNodes) {
		StringBuilder initialNodes = new StringBuilder();
		for (IMSCacheClusterNode node : pNodes) {
			// The local host is skipped by a case-insensitive name match; a node listed under
			// another alias for this host would still be included.
			if (node.getHostName().equalsIgnoreCase(Global.NODE_HOSTNAME))
				continue;
			if (traceLog.isEnabled(Level.VERBOSE)) {
				traceLog.log(Level.VERBOSE, "Adding cache cluster member: "
						+ node);
			}
			initialNodes.append(node.getHostName()).append('[').append(bindPort)
					.append(']').append(',');
		}
		// Drops the trailing comma, e.g. "a[7800],b[7800]," becomes "a[7800],b[7800]"; if every
		// node was the local host, the result is empty.
		if (initialNodes.length() > 0)
			return initialNodes.substring(0, initialNodes.length() - 1);
		else
			return "";
	}

	/**
	 * Injectable accessor for external configurator.
	 * 
	 * @param pExternalConfiguration
	 *            True for local auto discovery, False otherwise (default).
	 */
	public void setExternalConfiguration(boolean pExternalConfiguration) {
		this.externalConfiguration = pExternalConfiguration;
	}

	@Required
	public void setHomeInstanceId(GUID pId) {
		this.homeInstanceId = pId;
	}

	@Required
	public void setNotificationReceiver(Receiver pReference) {
		this.receiver = pReference;
	}
	
	@Required
	public void setUseBioSockets(boolean pUseBioSockets) {
		this.useBioSockets = pUseBioSockets;
	}

	@Required
	public void setBindToAddress(boolean pBindToAddress) {
		this.bindToAddress = pBindToAddress;
	}

	@Required
	public void setBindPort(int pBindPort) {
		this.bindPort = pBindPort;
	}
}
