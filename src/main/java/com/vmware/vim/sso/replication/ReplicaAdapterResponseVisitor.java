/*
 * Callbacks a response invokes to hand its payload to a handler.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.data.ReplicaStateDTO;

public interface ReplicaAdapterResponseVisitor
{
   void onGetIdResponse(Id id);


   void onGetStateResponse(ReplicaStateDTO state);
}
