package com.rsa.riat.replication.internal.impl;

import com.rsa.ims.components.spring.IMSContainerRunningEvent;
import com.rsa.ims.components.spring.IMSContainerStoppingEvent;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.Cluster;
import com.rsa.riat.replication.ClusterNode;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.adapters.EventListenerDispatcher;
import com.rsa.riat.replication.data.ReplicaStateDTO;
import com.rsa.riat.replication.events.DataEvent;
import com.rsa.riat.replication.events.Event;
import com.rsa.riat.replication.events.ReplicaOfflineEvent;
import com.rsa.riat.replication.events.ReplicaOnlineEvent;
import com.rsa.riat.replication.exceptions.DispatcherNotReadyException;
import com.rsa.riat.replication.exceptions.ReplicationSystemException;
import com.rsa.riat.replication.internal.EventSink;
import com.rsa.riat.replication.internal.PeerLocator;
import com.rsa.riat.replication.internal.ReplicationActivityMonitor;
import com.rsa.riat.replication.internal.auditlog.ReplicationReasonKey;
import com.rsa.riat.replication.internal.auditlog.ReplicationSystemActionKey;
import com.rsa.riat.replication.internal.imsevents.ReplicationInitializedEvent;
import com.rsa.riat.replication.internal.imsevents.ReplicationShutdownEvent;
import com.rsa.riat.replication.internal.listeners.DataTransferHelper;
import com.rsa.riat.replication.listeners.EventListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.core.task.TaskExecutor;

/**
 * Acts as the replication bootstrap and shutdown controller.
 * <p>
 * Upon receiving the container running event this component will attempt to locate the transport
 * {@link ClusterNode}. If this component is unable to locate it, it logs a system action audit log message about
 * replication being disabled and the transport being missing.
 * <p>
 * If the node is located, this component subscribes itself to peer online/offline events. Each peer coming online
 * triggers either a data transfer or a full state transfer from that peer; triggering the full state transfer is
 * retried with a delay if the transport is not yet able to transfer the data.
 * <p>
 * On the shutdown side this component notifies replication components that we are shutting down.
 */
public abstract class AbstractReplicationBootstrap
    implements ApplicationEventPublisherAware, IMSStartStopListener, PeerLocator, EventSink, EventListener
{



    /**
     * Receives the Spring publisher, used to announce replication initialized and replication
     * shutdown events to other beans.
     */
    private ApplicationEventPublisher publisher;

    /** Whether or not linked mode is enabled. */
    private boolean linkedMode;

    /** The helper. */
    private DataTransferHelper dataTransferHelper;
    /** The subject dispatcher. */
    private EventListenerDispatcher eventListenerDispatcher;
    /** Connects and disconnects the replica entities. */
    private ClusterNode clusterNode;
    /** The Cluster object used to access remote replicas. */
    private Cluster cluster;

    /** The remote replicas. */
    private final Map<Id, Replica> remoteReplicas = new ConcurrentHashMap<>();
    /** The task executor. */
    private TaskExecutor taskExecutor;

    /** The activity monitor. */
    private ReplicationActivityMonitor activityMonitor;

    protected AbstractReplicationBootstrap()
    {
    }

    /**
     * Called once when the container is running. Any exception it throws is caught by the caller,
     * audited as a missing transport, and disables replication instead of failing startup.
     */
    protected abstract ClusterNode locateClusterNode();

    /**
     * Provides access to peer IDs.
     *
     * @return the peer ids
     * @see PeerLocator#getPeerIds()
     */
    @Override
    public List<Id> getPeerIds()
    {
        // Returns a new list snapshot of the keys, so callers can iterate or modify it while peers
        // come and go concurrently.
        return new LinkedList<>(this.remoteReplicas.keySet());
    }

    /**
     * Locates a remote peer replica based on the Id.
     *
     * @param id The ID of the target peer
     * @return the {@link Replica} representing the peer
     */
    @Override
    public Replica getPeer(Id id)
    {
        // A peer is present only between its online event and its offline event. An unknown or
        // already removed ID fails fast rather than returning null.
        final Replica peer = this.remoteReplicas.get(id);
        if (peer == null)
        {
            throw new ReplicationSystemException("No replica registered with ID " + id);
        }
        return peer;
    }

    @Override
    public void notifyEvent(Event event)
    {
        // The cluster is assigned only after the node is located at container start. Calling this
        // before then, or when replication is disabled, dereferences a null cluster.
        this.cluster.notifyEvent(event);
    }

    private void publishIMSEvent(IMSEvent event)
    {
        this.publisher.publishEvent(event);
    }

    /**
     * Subclasses may override this to resolve peers differently. By default it asks the cluster
     * cached at startup.
     */
    protected Replica locateRemoteReplica(Id id)
    {
        return this.cluster.getPeer(id);
    }


    @Override
    public void onEvent(Event event)
    {
        // Subscribed only to online and offline events. Any other event type is ignored.
        if (event instanceof ReplicaOnlineEvent)
        {
            final ReplicaOnlineEvent addedEvent = (ReplicaOnlineEvent) event;
            // The peer is registered in the map and the activity monitor before the transfer task
            // runs, so the task and getPeer both see it.
            final Replica replica = locateRemoteReplica(addedEvent.getOrigin());
            this.remoteReplicas.put(addedEvent.getOrigin(), replica);
            this.activityMonitor.registerReplicaId(addedEvent.getOrigin());
            // Trigger the update from the new peer on another thread
            this.taskExecutor.execute(new FullUpdateTriggerTask(addedEvent.getOrigin(), replica));
        }
        else if (event instanceof ReplicaOfflineEvent)
        {
            // Only the lookup entry is removed. A transfer task already running for this peer
            // keeps its own replica reference and continues.
            final ReplicaOfflineEvent removedEvent = (ReplicaOfflineEvent) event;
            this.remoteReplicas.remove(removedEvent.getOrigin());
        }
    }

    /**
     * Handles container start and stop. Start wires replication only when linked mode is on and a
     * cluster node can be located. Stop tears it down only if start reached that point.
     */
    @Override
    public void onApplicationEvent(IMSEvent event)
    {
        // Startup problems are logged rather than thrown, so the platform can complete its startup.
        if (event instanceof IMSContainerRunningEvent)
        {
            // Replication requires linked mode to be enabled.
            if (!this.linkedMode)
            {
                AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_STARTUP, Result.WARN,
                    ReplicationReasonKey.REPLICATION_DISABLED);
                System.out.println("INFO: Linked mode is not enabled, replication disabled.");
                // Linked mode is not enabled, so there's nothing more for us to do here.
                return;
            }

            // Locate the cluster node. If it is not available, audit log and print a notice to the console
            // and disable the subsystem gracefully instead of throwing an exception.
            try
            {
                // Locate the node
                this.clusterNode = locateClusterNode();
                // And cache the cluster for later use
                this.cluster = this.clusterNode.getCluster();
            }
            catch (Exception e)
            {
                AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_STARTUP, Result.WARN,
                    ReplicationReasonKey.REPLICATION_TRANSPORT_MISSING);
                System.out
                    .println("INFO: Failed to locate replication transport components, replication disabled.");
                // Cluster is not enabled, so there's nothing more for us to do here.
                return;
            }

            // Register for ReplicaOnline and ReplicaOffline events to trigger transfers from a new peer
            this.eventListenerDispatcher.subscribeEvent(ReplicaOnlineEvent.class, this);
            // Both subscriptions come before the node is started, so no online event raised during
            // start is missed.
            this.eventListenerDispatcher.subscribeEvent(ReplicaOfflineEvent.class, this);

            // Start the cluster node with our event listener dispatcher
            this.clusterNode.start(this.eventListenerDispatcher);

            // Notify replication components that replication has been initialized
            this.publisher.publishEvent(new ReplicationInitializedEvent(this));

            // This success audit is reached only after the node has started and the initialized
            // event has been published.
            AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_STARTUP);
        }
        else if (event instanceof IMSContainerStoppingEvent)
        {
            // A null cluster node means startup returned early, so there is nothing to stop or
            // announce.
            if (this.linkedMode && this.clusterNode != null)
            {
                // Notify our beans to allow them triggering any form of shutdown activity
                publishIMSEvent(new ReplicationShutdownEvent(this));
                // Shutdown listeners are notified before the node stops, while the transport is
                // still usable.
                this.clusterNode.stop();
                AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_SHUTDOWN);
            }
        }
    }

    @Required
    public void setEventRegister(IMSEventRegister eventRegister)
    {
        // Registration happens on injection. Without this setter the bootstrap never receives
        // container start or stop events.
        eventRegister.registerForEvent(this, IMSContainerRunningEvent.class, null);
        eventRegister.registerForEvent(this, IMSContainerStoppingEvent.class, null);
    }

    @Override
    public void setApplicationEventPublisher(ApplicationEventPublisher publisher)
    {
        this.publisher = publisher;
    }

    @Required
    public void setEventListenerDispatcher(EventListenerDispatcher eventListenerDispatcher)
    {
        this.eventListenerDispatcher = eventListenerDispatcher;
    }

    @Required
    public void setDataTransferHelper(DataTransferHelper dataTransferHelper)
    {
        this.dataTransferHelper = dataTransferHelper;
    }

    @Required
    public void setLinkedMode(boolean linkedMode)
    {
        this.linkedMode = linkedMode;
    }

    @Required
    public void setTaskExecutor(TaskExecutor taskExecutor)
    {
        this.taskExecutor = taskExecutor;
    }

    @Required
    public void setActivityMonitor(ReplicationActivityMonitor activityMonitor)
    {
        this.activityMonitor = activityMonitor;
    }

    /**
     * Runs on the task executor for each peer that comes online. It decides between a full state
     * transfer and an incremental data catch-up. It may block for a long time retrying, so it must
     * not run on the event thread.
     */
    private class FullUpdateTriggerTask implements Runnable
    {

        private final Id peerId;

        private final Replica replica;

        FullUpdateTriggerTask(Id peerId, Replica replica)
        {
            this.peerId = peerId;
            this.replica = replica;
        }

        @Override
        public void run()
        {
            boolean fullUpdateRequested = false;
            try
            {
                final ReplicaStateDTO state = this.replica.getState();
                // Indices are contiguous, so everything up to lastSuccessful is already applied.
                // If the peer's first available index is 8 and lastSuccessful is 5, index 6 is
                // gone and only a full transfer can close the gap. If the first available index is
                // 6, incremental catch-up works.
                final long lastSuccessful = dataTransferHelper.getLastSuccessfulIndexForPeer(peerId);
                // If our last index is lower than the state's first index, then we have a gap that requires
                // a full state replication
                if (dataTransferHelper.needsFirstFullUpdate()
                    || state.getFirstAvailableIndex() > lastSuccessful + 1)
                {
                    // This retries with no upper bound for as long as the dispatcher stays not
                    // ready. Only another exception, including an interrupt during the sleep, ends
                    // the loop early.
                    while (!fullUpdateRequested)
                    {
                        try
                        {
                            if (TRACE_LOG.isEnabled(Level.INFO))
                            {
                                TRACE_LOG.log(Level.INFO, "Requesting full state transfer from " + this.peerId);
                            }
                            dataTransferHelper.triggerFullUpdateDataProcessing(this.peerId, this.replica);
                            fullUpdateRequested = true; // if we are here, no exception has been thrown
                            if (TRACE_LOG.isEnabled(Level.INFO))
                            {
                                TRACE_LOG.log(Level.INFO, "Full state transfer from " + this.peerId
                                    + " initiated");
                            }
                        }
                        catch (DispatcherNotReadyException e)
                        {
                            // The listener adapters have not been wired to the platform yet:
                            // wait a second and retry.
                            TRACE_LOG.log(Level.WARN, "Requested full update too early, retrying.", e);
                            if (TRACE_LOG.isEnabled(Level.INFO))
                            {
                                TRACE_LOG.log(Level.INFO, "Failed full state transfer from " + this.peerId
                                    + " will be retried in 1 second");
                            }
                            // An interrupt here throws InterruptedException, which the outer catch
                            // reports as a failed transfer.
                            Thread.sleep(1000);
                        }
                    }
                }
                else
                {
                    // The peer has entries beyond what we applied, so we raise a synthetic data
                    // event up to its last index to pull them.
                    if (state.getLastAvailableIndex() > lastSuccessful)
                    {
                        final DataEvent dataEvent = new DataEvent(peerId, state.getLastAvailableIndex(), true);
                        eventListenerDispatcher.onEvent(dataEvent);
                        dataTransferHelper.triggerDataEventAtStartup();
                    }
                    else
                    {
                        dataTransferHelper.triggerDataEventAtStartup();
                    }
                }
            }
            catch (Exception e)
            {
                AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_STARTUP, Result.WARN,
                    ReasonKey.UNEXPECTED_EXCEPTION, e);
                // The message reads "full state" only if the full request had already succeeded
                // before a later failure. Otherwise it reads "data", even when the full path
                // failed.
                System.err.println("WARN: Failed to initiate " + (fullUpdateRequested ? "full state" : "data")
                    + " transfer: " + e);
            }
        }

    }

    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(AbstractReplicationBootstrap.class);
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(AbstractReplicationBootstrap.class);

}
