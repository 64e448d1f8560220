/*
 * Reports a pool's name and whether it is read-only.
 */
package com.rsa.ims.connectionpool.manager;

public interface PoolMetaDataProvider {

    boolean isReadOnly();

    String getName();
}
