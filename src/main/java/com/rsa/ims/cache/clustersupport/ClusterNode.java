package com.rsa.ims.cache.clustersupport;

import com.rsa.ims.common.UniqueIDGenerator;

/**
 * Entiity that represents the local node in a cluster.
 */
final public class ClusterNode {

	/**
	 * Generated once when the class loads, so every handler in this JVM reports the same node id.
	 */
	private static final String CLUSTER_NODE_ID = UniqueIDGenerator.generate();

	/**
	 * Holds only static state and is never instantiated.
	 */
	private ClusterNode() {}

	/**
	 * Gets the unique id for the local node.
	 *
	 * @return identification of the local node.
	 */
	protected static String getId() {
		return CLUSTER_NODE_ID;
	}
}
