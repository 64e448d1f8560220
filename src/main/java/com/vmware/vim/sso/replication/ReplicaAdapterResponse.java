package com.vmware.vim.sso.replication;

/**
 * This simple interface marks responses of a simple ping-pong messaging protocol to be adapted
 * for fulfilling {@link ReplicaAdapterInterface} contract.
 *
 */
public interface ReplicaAdapterResponse extends Response<ReplicaAdapterResponseVisitor>
{
   // intentionally nothing to define.
}
