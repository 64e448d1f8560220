/*
 * Supplies the cache cluster with its member list by asking the instance discoverer for the nodes
 * of the configured home instance. Each node's name, host name, listening address and addresses
 * are copied into an IMSCacheClusterNode. Both setters need to be called before getNodes, and each
 * call builds a new list.
 */
package com.rsa.ims.topology.impl;

import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.cache.clustersupport.IMSCacheClusterNode;
import com.rsa.ims.cache.clustersupport.IMSCacheClusterTopology;
import com.rsa.ims.registry.InstanceDiscoverer;
import com.rsa.ims.registry.data.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implementation of IMSCacheClusterTopology, which is used to find out all nodes in the cluster.
 * 
 *
 */
public class IMSCacheClusterTopologyHelper implements IMSCacheClusterTopology {

    private InstanceDiscoverer instanceDiscoverer;

    private GUID homeInstanceId;

    public Collection<IMSCacheClusterNode> getNodes() {
        List<IMSCacheClusterNode> nodes = new ArrayList<IMSCacheClusterNode>();
        try {
            // Nodes are added in the order the discoverer returns them.
            List<Node> registeredNodes = instanceDiscoverer.getInstanceNodes(homeInstanceId);
            for (Node node : registeredNodes) {
                nodes.add(new IMSCacheClusterNode(node.getName(), node.getHostName(),
                    node.getListeningAddress(), node.getAddresses()));
            }
            return nodes;
        } catch (Exception e) {
            // Any exception, checked or runtime, is rethrown as an unchecked SystemException that
            // keeps the original as its cause.
            throw new SystemException("Unable to discover the system nodes", e);
        }
    }

    public void setInstanceDiscoverer(InstanceDiscoverer instanceDiscoverer) {
        this.instanceDiscoverer = instanceDiscoverer;
    }

    public void setHomeInstanceId(GUID homeInstanceId) {
        this.homeInstanceId = homeInstanceId;
    }

}
