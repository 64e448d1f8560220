package com.rsa.riat.replication;

import com.rsa.riat.replication.listeners.EventListener;

/**
 * The ClusterNode interface provides lifecycle methods.
 */
public interface ClusterNode {

    /**
     * Returns the cluster whose peers this node can query and request updates from.
     */
    Cluster getCluster();

    /**
     * Starts the ClusterNode. The provided EventListener receives the node's events.
     */
    void start(EventListener eventListener);

    /**
     * Stops the ClusterNode.
     */
    void stop();
}
