/*
 * Tracks, for each peer, the newest data index that peer has announced, and starts replication
 * processing through DataTransferHelper. onEvent records each DataEvent's index, and can reset the
 * helper's index for that peer or trigger processing at once. The ReplicationInitializedEvent
 * starts a fixed-delay task that runs run(), which compares each recorded index with the helper's
 * last successful index and triggers processing for every peer that is behind. The
 * ReplicationShutdownEvent cancels that task. Subscriptions to both kinds of events are made
 * inside the setters, so events can arrive as soon as injection happens.
 */
package com.rsa.riat.replication.internal.listeners;

import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.EventListenerRegistry;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.events.DataEvent;
import com.rsa.riat.replication.events.Event;
import com.rsa.riat.replication.internal.imsevents.ReplicationEventListener;
import com.rsa.riat.replication.internal.imsevents.ReplicationInitializedEvent;
import com.rsa.riat.replication.internal.imsevents.ReplicationShutdownEvent;
import com.rsa.riat.replication.listeners.EventListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Required;

/**
 * Implementation of the Data Event listener. <br />
 * Remembers the latest data index announced by each peer and triggers replication
 * processing either immediately for high priority events or from a scheduled check.
 */
public class DataEventListenerImpl implements EventListener, ReplicationEventListener, Runnable
{
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(DataEventListenerImpl.class);
    private DataTransferHelper dataTransferHelper;
    /**
     * Shared by the threads that call onEvent and the scheduler thread; a later announcement from
     * the same peer overwrites the earlier one, even with a lower index. Iteration must hold the
     * map's own lock.
     */
    private final Map<Id, Long> newDataIndices = Collections.synchronizedMap(new HashMap<Id, Long>());
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Stays null until the initialized event arrives, which is why the shutdown branch checks it
     * first.
     */
    private ScheduledFuture<?> monitorTask;
    /**
     * Measured in seconds because the task is scheduled with TimeUnit.SECONDS; a value of zero or
     * below falls back to one second.
     */
    private long dataProcessingInterval;

    /**
     * Records the index announced by the event origin; resets the peer index or
     * triggers processing right away when the event asks for it.
     */ 
    @Override
    public void onEvent(Event event)
    {
        if (event instanceof DataEvent)
        {
            DataEvent dataEvent = (DataEvent)event;
            Id peerId = dataEvent.getOrigin();
            // The index is recorded before the flags are examined, so the scheduled check sees it
            // whatever the flags say.
            newDataIndices.put(peerId, dataEvent.getIndex());
            if (dataEvent.isResetIndex())
            {
                if (TRACE_LOG.isEnabled(Level.VERBOSE))
                {
                    TRACE_LOG.log(Level.INFO, "FullUpdate successful, resetIndex set to true: " + event);
                }
                // Moves the helper's index for this peer to the announced one, so later
                // comparisons start from there.
                dataTransferHelper.resetCurrentIndexForPeer(peerId, dataEvent.getIndex());
            }
            
            if (dataEvent.isHighPriority())
            {
                long current = dataTransferHelper.getLastSuccessfulIndexForPeer(peerId);
                // Triggered from the last successful index without comparing it to the announced
                // index, unlike the scheduled check.
                dataTransferHelper.triggerReplicationDataProcessing(peerId, current);
            }
        }
        else
        {
            if (TRACE_LOG.isEnabled(Level.INFO))
            {
                TRACE_LOG.log(Level.INFO, "Unexpected unsupported event type: " + event);
            }
        }
    }
    
    /** 
     * When run from the scheduled executor service, look for any modification notifications not yet processed
     */
    public void run()
    {
        try
        {
            // Catching everything keeps the task alive, because a scheduled executor suppresses
            // further runs once a task throws.
            checkIfUpdateIsNeeded();
        }
        catch (Exception e)
        {
            TRACE_LOG.log(Level.ERROR, "Unexpected exception while checking for Data event", e);
        }
    }
    
    private void checkIfUpdateIsNeeded()
    {
        // Holding the map's lock is required for iterating a synchronized map; puts from onEvent
        // wait until every trigger call in the loop has returned.
        synchronized (newDataIndices)
        {
            for (Id id: newDataIndices.keySet())
            {
                long current = dataTransferHelper.getLastSuccessfulIndexForPeer(id);
                long newIndex = newDataIndices.get(id);
                // A recorded index of 120 against a current index of 100 triggers processing from
                // 100, while a recorded index of 100 does nothing. Entries are never removed, so
                // each run rechecks every peer seen so far.
                if (newIndex > current)
                {
                    dataTransferHelper.triggerReplicationDataProcessing(id, current);
                }
            }
        }
    }
    
    @Required
    public void setScheduledExecutorService(ScheduledExecutorService reference)
    {
        scheduledExecutorService = reference;
    }

    @Required
    public void setDataProcessingInterval(long dataProcessingInterval)
    {
        this.dataProcessingInterval = dataProcessingInterval;
    }

    @Required
    public void setDataTransferHelper(DataTransferHelper dataTransferHelper)
    {
        this.dataTransferHelper = dataTransferHelper;
    }

    @Required
    public void setEventListenerRegistry(EventListenerRegistry eventListenerRegistry)
    {
        // Subscribing here makes onEvent callable from this point on, so dataTransferHelper must
        // be set before any reset or high-priority event arrives.
        eventListenerRegistry.subscribeEvent(DataEvent.class, this);
    }
    
    @Required
    public void setEventRegister(IMSEventRegister eventRegister)
    {
        eventRegister.registerForEvent(this, ReplicationInitializedEvent.class, null);
        eventRegister.registerForEvent(this, ReplicationShutdownEvent.class, null);
    }

    public void onApplicationEvent(IMSEvent event)
    {
        if (event instanceof ReplicationInitializedEvent)
        {
            long initialDelay;
            long interval;
            if (dataProcessingInterval > 0)
            {
                // With an interval of 30 the first check runs after 10 seconds and then every 30;
                // with an interval of 5 the first check runs after 5.
                initialDelay = Math.min(dataProcessingInterval, 10);
                interval = dataProcessingInterval;
            }
            else
            {
                // no positive interval configured: check every second
                initialDelay = 1;
                interval = 1;
            }
            // With a fixed delay the checks never overlap: each wait starts when the previous run
            // finishes.
            monitorTask =
                    scheduledExecutorService.scheduleWithFixedDelay(this, initialDelay, interval, TimeUnit.SECONDS);
        }
        else if (event instanceof ReplicationShutdownEvent)
        {
            if (monitorTask != null)
            {
                // isDone is already true if the task was cancelled or ended by an exception, so
                // cancel is skipped in those cases.
                if (!monitorTask.isDone())
                {
                    // Passing true interrupts a check that is currently running.
                    monitorTask.cancel(true);
                }
            }
        }
    }
}
