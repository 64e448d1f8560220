package com.rsa.riat.replication.internal.impl;

import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.events.DataEvent;
import com.rsa.riat.replication.internal.EventSink;
import com.rsa.riat.replication.internal.Persistence;
import com.rsa.riat.replication.internal.imsevents.ReplicationEventListener;
import com.rsa.riat.replication.internal.imsevents.ReplicationInitializedEvent;
import com.rsa.riat.replication.internal.imsevents.ReplicationShutdownEvent;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.beans.factory.annotation.Required;

/**
 * Turns persistence index changes into data events. High-priority changes, or any change with a
 * zero interval, are sent immediately. Others are coalesced and sent by the periodic run, so only
 * the latest queued event goes out.
 */
public class EventGenerator implements Observer, ReplicationEventListener, Runnable
{
    private Persistence persistence;

    private ScheduledExecutorService scheduledExecutorService;

    private ScheduledFuture<?> monitorTask;

    private long notificationInterval;

    private Id replicaId;

    private EventSink eventSink;

    private final AtomicReference<DataEvent> lastAvailableDataEvent = new AtomicReference<DataEvent>();

    private final AtomicLong lastAvailableProcessed = new AtomicLong();

    @Override
    public void update(Observable o, Object arg)
    {
        if (o instanceof Persistence)
        {
            EventInfo eventInfo = (EventInfo) arg;
            // The observable argument must be an EventInfo. Anything else causes a
            // ClassCastException.
            generateDataEvent(eventInfo.isHighPriority(), eventInfo.getIndex(), false);
        }
    }

    /**
     * Generates a data event.
     *
     * @param highPriority whether the event will be treated as a <i>real time</i> event;
     * otherwise it will be queued and sent at the configured interval
     * (a zero interval sends every event in real time)
     * @param lastAvailableIndex the last available index
     * @param isResetRequired whether the reset command should be executed or not (first record after download).
     */
    public void generateDataEvent(final boolean highPriority, final long lastAvailableIndex, boolean isResetRequired)
    {
        final DataEvent event = new DataEvent(this.replicaId, lastAvailableIndex, highPriority, isResetRequired);
        // This is recorded for every event, so the periodic check does not send a second event for
        // an index already handled.
        this.lastAvailableProcessed.set(lastAvailableIndex);
        if (highPriority || this.notificationInterval == 0)
        {
            // real time notification
            this.lastAvailableDataEvent.set(null);
            this.eventSink.notifyEvent(event);
            if (TRACE_LOG.isEnabled(Level.VERBOSE))
            {
                TRACE_LOG.log(Level.VERBOSE, "Real time event dispatched: " + event);
            }
        }
        else
        {
            // interval notification
            this.lastAvailableDataEvent.set(event);
            if (TRACE_LOG.isEnabled(Level.VERBOSE))
            {
                TRACE_LOG.log(Level.VERBOSE, "Delayed event queued: " + event);
            }
            // the event itself will be sent by the scheduled task
        }
    }

    /**
     * Set the persistence instance.
     *
     * @param persistence the persistence manager
     */
    @Required
    public void setPersistence(Persistence persistence)
    {
        this.persistence = persistence;
    }

    /**
     * Assign the executor that runs the periodic event check.
     *
     * @param scheduledExecutorService the scheduled executor service
     */
    @Required
    public void setScheduledExecutorService(ScheduledExecutorService scheduledExecutorService)
    {
        this.scheduledExecutorService = scheduledExecutorService;
    }

    /**
     * Assign the notification interval, in seconds.
     *
     * @param notificationInterval the notification interval, in seconds
     */
    @Required
    public void setNotificationInterval(long notificationInterval)
    {
        this.notificationInterval = notificationInterval;
    }

    /**
     * Set the replica id.
     *
     * @param replicaId the id of the local replica.
     */
    @Required
    public void setReplicaId(Id replicaId)
    {
        this.replicaId = replicaId;
    }

    /**
     * Assign the destination to which new events will be sent, when appropriate.
     *
     * @param eventSink the destination (sink) of this subject
     */
    @Required
    public void setEventSink(EventSink eventSink)
    {
        this.eventSink = eventSink;
    }

    @Override
    public void run()
    {
        try
        {
            // check whether delayed data event need to be sent or not
            generateDataEventIfNeeded();
        }
        catch (Exception e)
        {
            TRACE_LOG.log(Level.ERROR, "Unexpected exception while generating Data event", e);
        }
    }

    /**
     * Check if the data event needs to be sent out, and in case send it.
     */
    private void generateDataEventIfNeeded()
    {
        // Taking and clearing in one atomic step means a queued event is sent exactly once, even
        // when it races with generateDataEvent.
        DataEvent event = this.lastAvailableDataEvent.getAndSet(null);
        if (event != null)
        {
            // there's a delayed notification: we use that
            this.eventSink.notifyEvent(event);
            if (TRACE_LOG.isEnabled(Level.VERBOSE))
            {
                TRACE_LOG.log(Level.VERBOSE, "Delayed event dispatched: " + event);
            }
        }
        else
        {
            // No delayed notification is queued (always the case when the notification
            // interval is zero): check whether the lastAvailableIndex has changed since
            // the last event has been notified.
            long lastAvailableIndex = this.persistence.getLastAvailableIndex();
            // Sends an event only when persistence moved without passing through
            // generateDataEvent. For example, if lastAvailableProcessed is 40 and persistence
            // reports 42, one event for 42 is sent.
            if (this.lastAvailableProcessed.getAndSet(lastAvailableIndex) != lastAvailableIndex)
            {
                // there has been some activity i.e. we had some records processed
                event = new DataEvent(this.replicaId, lastAvailableIndex, false);
                this.eventSink.notifyEvent(event);
            }
        }
    }

    @Override
    public void onApplicationEvent(IMSEvent event)
    {
        // Start the periodic check once replication is initialized.
        if (event instanceof ReplicationInitializedEvent)
        {
            final long initialDelay;
            final long interval;
            // Example: an interval of 30 starts after 10 seconds and then repeats every 30
            // seconds. An interval of 5 starts after 5 seconds. A zero or negative interval polls
            // every second.
            if (this.notificationInterval > 0L)
            {
                // the initial delay is at most 10 seconds
                initialDelay = Math.min(this.notificationInterval, 10L);
                interval = this.notificationInterval;
            }
            else
            {
                initialDelay = 1L;
                interval = 1L;
            }
            this.monitorTask = this.scheduledExecutorService.scheduleWithFixedDelay(this,
                initialDelay, interval, TimeUnit.SECONDS);
        }
        else if (event instanceof ReplicationShutdownEvent)
        {
            // shutdown process: kill this task!
            if ((this.monitorTask != null) && ! this.monitorTask.isDone())
            {
                // The task is cancelled with interruption, so a check in progress is stopped as
                // well.
                this.monitorTask.cancel(true);
            }
        }
    }

    @Required
    public void setEventRegister(IMSEventRegister eventRegister)
    {
        eventRegister.registerForEvent(this, ReplicationInitializedEvent.class, null);
        eventRegister.registerForEvent(this, ReplicationShutdownEvent.class, null);
    }

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(EventGenerator.class);

}
