package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.adapters.ReplicaAdapterInterface;

import java.io.Serializable;

/**
 * A request must be serializable and is executed on the receiving side against the local adapter.
 */
public interface ReplicaAdapterRequest extends Serializable
{
   /**
    * @param target - on which we have to execute the current requests.
    */
   ReplicaAdapterResponse execute(final ReplicaAdapterInterface target);
}
