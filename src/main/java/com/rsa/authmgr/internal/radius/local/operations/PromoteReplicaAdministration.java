package com.rsa.authmgr.internal.radius.local.operations;

/**
 * Promote Replica Administration: the operations that the authentication manager's callers use.
 */
public interface PromoteReplicaAdministration {
    /**
     * Can also fail with InvalidRadiusServerStateException when the local server's state forbids
     * it.
     */
    boolean promoteThisReplica() throws com.rsa.common.InvalidConfigurationException, InvalidRadiusServerStateException;}
