package com.vmware.vim.sso.replication.attended;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;

import java.util.List;

/**
 * A service-provider interface representing an administration utility for
 * full data replication over existing structures, i.e. over DB-schemas where
 * no notion of replication data is kept,
 * this being the RIAT Replication case
 * 
 */
public interface FullDataAssistant {

   /**
    * @return a list of chunks representing a snapshot of the whole server's
    *         current state
    * @throws InsufficientPrivilegeException
    *            if the current authenticated subject isn't authorized to
    *            export the data or the admin role isn't met
    */
   List<ReplicatedTransactionDTO> exportData()
         throws InsufficientPrivilegeException;

   /**
    * Imports a full data-set; the data is expected to be complete, according
    * to the subsequent replication transactions which aren't encapsulated
    * internally, but rather retained directly by the server's current state
    * 
    * @param data
    *           - data-chunks representing a consistent server state (not
    *           checked for consistency!)
    * @throws UnsupportedOperationException
    *            - if an import over the same host node was affected or a
    *            simultaneous import from the same source node is already
    *            underway!
    * @throws InsufficientPrivilegeException
    *            - if either data exportation to a remote peer is not allowed
    *            or the admin role is not met
    */
   void importData(List<ReplicatedTransactionDTO> data)
         throws UnsupportedOperationException, InsufficientPrivilegeException;
}
