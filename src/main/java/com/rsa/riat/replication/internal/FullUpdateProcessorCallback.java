/*
 * Receives one or more replicated actions during a full update.
 */
package com.rsa.riat.replication.internal;

public interface FullUpdateProcessorCallback {

    void process(final ReplicatedAction... actions);
}
