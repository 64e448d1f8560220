package com.rsa.riat.replication.internal.impl;

/**
 * Helper class to transfer event information between
 * persistence and event generator.
 */
public class EventInfo
{
    /**
     * True means the event is sent immediately, rather than waiting for the generator's interval.
     */
    private final boolean highPriority;

    /**
     * This is the last available persistence index that the event reports.
     */
    private final long index;

    public EventInfo(boolean highPriority, long index)
    {
        this.highPriority = highPriority;
        this.index = index;
    }

    public boolean isHighPriority()
    {
        return this.highPriority;
    }

    public long getIndex()
    {
        return this.index;
    }

}
