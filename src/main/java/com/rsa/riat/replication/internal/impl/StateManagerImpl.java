/*
 * Answers replica state queries by combining the index range held in persistence with the per-peer
 * last successful indexes kept in the replication status store. getState reports the first and
 * last available indexes, together with a map of peer ids to indexes that leaves out this
 * replica's own id. getLastSuccessfullIndexForPeer reads one peer's entry. Every checked data
 * store exception from these reads is logged as an error and rethrown as an unchecked
 * ReplicationSystemException, so callers handle only one failure type.
 */
package com.rsa.riat.replication.internal.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.data.ReplicaStateDTO;
import com.rsa.riat.replication.exceptions.ReplicationSystemException;
import com.rsa.riat.replication.internal.Persistence;
import com.rsa.riat.replication.internal.StateManager;
import com.rsa.riat.replication.internal.dal.ReplicationStatusAccess;

import java.util.Map;

import org.springframework.beans.factory.annotation.Required;

public class StateManagerImpl implements StateManager
{
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(StateManagerImpl.class);
    private static final AuditLog SYS_LOG = AuditLogFactory.getLog(StateManagerImpl.class);
    
    /**
     * Identifies this replica; its own entry is stripped from the status map so the DTO lists only
     * peers.
     */
    private Id replicaId;
    private ReplicationStatusAccess replicationStatusAccess;
    private Persistence persistence;

    public ReplicaStateDTO getState()
    {
        try
        {
            // The first and last indexes come from two separate persistence calls, so they
            // describe the range as seen at two moments.
            long first = persistence.getFirstAvailableIndex();
            long last = persistence.getLastAvailableIndex();
            Map<Id, Long> lastSuccessful = replicationStatusAccess.getAll();
            // Removing a key that is absent leaves the map unchanged, so this is harmless when the
            // store holds no entry for this replica.
            lastSuccessful.remove(replicaId);
            return new ReplicaStateDTO(replicaId, first, last, lastSuccessful);
        }
        catch (UnexpectedDataStoreException e)
        {
            // Both exception types end the same way: they are logged and wrapped, so getState
            // never returns partial state.
            TRACE_LOG.log(Level.ERROR, "Unexpected exception reading data", e);
            throw new ReplicationSystemException(e);
        }
        catch (DataNotFoundException e)
        {
            TRACE_LOG.log(Level.ERROR, "Unexpected exception reading data", e);
            throw new ReplicationSystemException(e);
        }
    }
    
    public long getLastSuccessfullIndexForPeer(Id peer)
    {
        try
        {
            // Any checked failure from lookup, including DataNotFoundException for this peer,
            // reaches the caller only as a ReplicationSystemException.
            return replicationStatusAccess.lookup(peer);
        }
        catch (UnexpectedDataStoreException e)
        {
            TRACE_LOG.log(Level.ERROR, "Unexpected exception reading data", e);
            throw new ReplicationSystemException(e);
        }
        catch (DataNotFoundException e)
        {
            TRACE_LOG.log(Level.ERROR, "Unexpected exception reading data", e);
            throw new ReplicationSystemException(e);
        }
        catch (InvalidArgumentException e)
        {
            TRACE_LOG.log(Level.ERROR, "Unexpected exception reading data", e);
            throw new ReplicationSystemException(e);
        }
    }

    @Required
    public void setReplicaId(Id replicaId)
    {
        this.replicaId = replicaId;
    }

    @Required
    public void setReplicationStatusAccess(ReplicationStatusAccess replicationStatusAccess)
    {
        this.replicationStatusAccess = replicationStatusAccess;
    }

    @Required
    public void setPersistence(Persistence persistence)
    {
        this.persistence = persistence;
    }

}
