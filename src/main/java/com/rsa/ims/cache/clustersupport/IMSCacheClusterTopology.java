/*
 * Exposes a cluster topology as a collection of node value beans.
 */
package com.rsa.ims.cache.clustersupport;

import java.util.Collection;

public interface IMSCacheClusterTopology {
	Collection<IMSCacheClusterNode> getNodes();
}
