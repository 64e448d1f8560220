/*
 * Applies replicated transactions downloaded from the single peer named by peerReplicaId. Each
 * serialized payload is deserialized and handed to the replication handler, or read as the peer's
 * replica state when it closes a full update. The resulting indexes are written to the replication
 * status store, adding a row when none exists yet. downloadDone closes a download once the final
 * chunk arrives or any failure occurs: it marks the download finished, processes every failed
 * transaction, then signals that the peer is active. onError also asks DataTransferHelper for a
 * full update when the error demands one.
 */
package com.rsa.riat.replication.internal.listeners;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.data.ReplicaStateDTO;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.rsa.riat.replication.exceptions.FullUpdateRequiredException;
import com.rsa.riat.replication.exceptions.ReplicationSystemException;
import com.rsa.riat.replication.internal.DownloadProgressMonitor;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.ReplicationActivityMonitor;
import com.rsa.riat.replication.internal.dal.ReplicationStatusAccess;
import com.rsa.riat.replication.internal.handlers.FailedTransactionHandler;
import com.rsa.riat.replication.internal.handlers.ReplicationHandler;
import com.rsa.riat.replication.internal.utils.ObjectSerializationUtil;
import com.rsa.riat.replication.listeners.DataListener;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Required;

/**
 * Implementation of the handler process for the replicated actions on one replica peer.
 * Reconstructs serialized modifications and applies them locally.
 */
public class DataListenerImpl implements DataListener
{
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(DataListenerImpl.class);
    private static final AuditLog SYS_LOG = AuditLogFactory.getLog(DataListenerImpl.class);
    /**
     * This replica's own id, removed from a peer's reported map so our own status entry is not
     * overwritten.
     */
    private Id id;
    /**
     * Not marked required; downloadDone and the progress calls pass it on as-is, even if it was
     * never set.
     */
    private Id peerReplicaId;
    private Replica peerReplica;
    /**
     * Stays at Integer.MAX_VALUE until configured and is returned unchanged by
     * getPreferredChunkSize.
     */
    private int preferredDataChunkSize = Integer.MAX_VALUE;
    private ReplicationHandler replicationHandler;
    private ReplicationStatusAccess replicationStatusAccess;
    private ReplicationActivityMonitor activityMonitor;
    private DownloadProgressMonitor downloadProgressMonitor;
    private DataTransferHelper dataTransferHelper;
    private FailedTransactionHandler failedTransactionHandler;

    public int getPreferredChunkSize()
    {
        return preferredDataChunkSize;
    }

    public void onData(List<ReplicatedTransactionDTO> data, boolean moreData)
    {
        // An empty list with moreData false only runs downloadDone.
        for (ReplicatedTransactionDTO replicatedTransaction: data)
        {
            // Progress is recorded before the transaction is applied, so a transaction that then
            // fails still counts as progress.
            downloadProgressMonitor.updateDownloadProgress(peerReplicaId);
            try
            {
                long index = replicatedTransaction.getIndex();
                // index -2 marks the end of a full update and carries the peer's replica state
                if (index == -2L)
                {
                    handleFullUpdateEnd(replicatedTransaction.getData());
                }
                else
                {
                    handleNormalUpdate(index, replicatedTransaction.getData());
                }
            }
            catch (IOException e)
            {
                TRACE_LOG.log(Level.FATAL, "Unable to deserialize object. Corrupted data?", e);
                downloadDone();
                throw new ReplicationSystemException(e);
            }
            catch (ClassNotFoundException e)
            {
                TRACE_LOG.log(Level.FATAL, "Unexpected programming error", e);
                downloadDone();
                throw new ReplicationSystemException(e);
            }
            catch (Exception e)
            {
                TRACE_LOG.log(Level.FATAL, "Unexpected error during replication data download", e);
                downloadDone();
                throw new ReplicationSystemException(e);
            }
        }
        // When more data follows, the download stays open and waits for the next chunk.
        if (!moreData)
        {
            downloadDone();
        }
    }

    private void downloadDone()
    {
        // The download is marked done first, then failed transactions are processed, and only then
        // is the peer signalled as active.
        downloadProgressMonitor.markDownloadDone(peerReplicaId);
        failedTransactionHandler.processAllFailedTransactions();
        activityMonitor.signalReplicationActive(peerReplicaId);
    }
    
    private void handleFullUpdateEnd(byte[] serializedData)
            throws IOException,
                ClassNotFoundException,
                InvalidArgumentException,
                DuplicateDataException
    {
        // A payload that is not a ReplicaStateDTO fails the cast and ends up as a
        // ReplicationSystemException in onData.
        ReplicaStateDTO state = (ReplicaStateDTO)ObjectSerializationUtil.deserialize(serializedData);
        // The peer's last available index is stored as this replica's progress for that peer.
        updatePeerIndex(peerReplicaId, state.getLastAvailableIndex());
        // update the replication indexes of all other peers
        Map<Id, Long> indexes = state.getLastSuccessfulReplicationIndexes();
        // This changes the map held by the deserialized DTO.
        indexes.remove(id);
        // With the reported map {A:50, self:70, C:30}, the store receives A=50 and C=30, and the
        // entry for self is dropped.
        for (Map.Entry<Id, Long> peer: indexes.entrySet())
        {
            updatePeerIndex(peer.getKey(), peer.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private void handleNormalUpdate(long index, byte[] serializedData)
            throws IOException,
                ClassNotFoundException,
                InvalidArgumentException,
                DuplicateDataException
    {
        // Only the LinkedList type is checked at run time; the element type is not checked until
        // the actions are used.
        LinkedList<ReplicatedAction> actions =
                (LinkedList<ReplicatedAction>)ObjectSerializationUtil.deserialize(serializedData);
        // The actions are applied before the index is stored, so if processing throws, the stored
        // index for the peer does not advance.
        replicationHandler.processReplicatedTransaction(peerReplicaId,
                                                        index,
                                                        actions);
        // index -1 carries no peer index to store
        if (index != -1L)
        {
            updatePeerIndex(peerReplicaId, index);
        }
    }

    /**
     * Update the stored peer index, adding it if it is not stored yet
     * @param peerId
     * @param index
     * @throws InvalidArgumentException
     * @throws DuplicateDataException
     */
    private void updatePeerIndex(Id peerId, long index) throws InvalidArgumentException, DuplicateDataException
    {
        try
        {
            // Tries an update first and adds a row only on DataNotFoundException, so a new peer's
            // first index costs one failed update; a DuplicateDataException from add still
            // propagates.
            replicationStatusAccess.update(peerId, index);
        }
        catch (DataNotFoundException e)
        {
            replicationStatusAccess.add(peerId, index);
        }
    }

    public void onError(Exception error)
    {
        TRACE_LOG.log(Level.FATAL, "Unexpected error during replication data download", error);
        // The download is closed before a full update is requested, so failed transactions are
        // processed and activity is signalled first.
        downloadDone();
        if (error instanceof FullUpdateRequiredException)
        {
            // Only a FullUpdateRequiredException leads to a full update; any other error just ends
            // the download. This call uses peerReplica, which must have been set through
            // setPeerReplica.
            dataTransferHelper.triggerFullUpdateDataProcessing(peerReplicaId, peerReplica);
        }
    }

    /**
     * @return the dataTransferHelper
     */
    protected final DataTransferHelper getDataTransferHelper()
    {
        return dataTransferHelper;
    }
    
    /**
     * @return the activityMonitor
     */
    protected final ReplicationActivityMonitor getActivityMonitor()
    {
        return activityMonitor;
    }
    
    /**
     * @return the downloadProgressMonitor
     */
    protected final DownloadProgressMonitor getDownloadProgressMonitor()
    {
        return downloadProgressMonitor;
    }

    /**
     * @param peerReplicaId the peerReplicaId to set
     */
    public void setPeerReplicaId(Id peerReplicaId)
    {
        this.peerReplicaId = peerReplicaId;
    }

    /**
     * @param peerReplica the peerReplica to set
     */
    public void setPeerReplica(Replica peerReplica)
    {
        this.peerReplica = peerReplica;
    }

    @Required
    public void setId(Id id)
    {
        this.id = id;
    }

    @Required
    public void setPreferredDataChunkSize(int preferredDataChunkSize)
    {
        this.preferredDataChunkSize = preferredDataChunkSize;
    }

    @Required
    public void setReplicationHandler(ReplicationHandler reference)
    {
        replicationHandler = reference;   
    }

    @Required
    public void setReplicationStatusAccess(ReplicationStatusAccess reference)
    {
        replicationStatusAccess = reference;
    }

    @Required
    public void setActivityMonitor(ReplicationActivityMonitor reference)
    {
        activityMonitor = reference;
    }
    
    @Required
    public void setDownloadProgressMonitor(DownloadProgressMonitor downloadProgressMonitor)
    {
        this.downloadProgressMonitor = downloadProgressMonitor;
    }

    @Required
    public void setDataTransferHelper(DataTransferHelper reference)
    {
        dataTransferHelper = reference;
    }

    @Required
    public void setFailedTransactionHandler(FailedTransactionHandler reference)
    {
        failedTransactionHandler = reference;
    }
}
