package com.rsa.ims.registry;

import com.rsa.common.GUID;
import com.rsa.ims.registry.data.Node;

import java.util.List;

/**
 * The discovery mechanism is dependent on the deployment environment and other constraints.  This interface
 * allows implementations to handle a variety of discovery environments.
 */
public interface InstanceDiscoverer {

    /**
     * Discovers instance nodes within the installation and returns a <code>List</code> of <code>Node</code> objects describing them.
     * @param instanceId The instance whose nodes are discovered.
     * @return The <code>List</code> of <code>Node</code>s.
     * @throws Exception If the operation fails for any reason.
     */
    public List<Node> getInstanceNodes( GUID instanceId ) throws Exception;
}
