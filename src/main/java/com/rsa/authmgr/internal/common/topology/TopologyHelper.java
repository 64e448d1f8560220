package com.rsa.authmgr.internal.common.topology;

/**
 * Topology Helper: the operations that the authentication manager's callers use.
 */
public interface TopologyHelper {
    /**
     * Two separate questions, of the instance and of the server; one answer does not imply the
     * other.
     */
    boolean isPrimaryInstance() ;
    boolean isPrimaryServer();}
