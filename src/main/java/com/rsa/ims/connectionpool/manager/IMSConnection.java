package com.rsa.ims.connectionpool.manager;

/**
 * Represents a connection to IMS external resource
 * Must be thread safe
 */
public interface IMSConnection {
    /**
     * Implementations must tolerate concurrent use, per the interface contract.
     */
    boolean isReadOnly();
}
