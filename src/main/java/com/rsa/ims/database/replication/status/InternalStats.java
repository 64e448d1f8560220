package com.rsa.ims.database.replication.status;

import com.rsa.ims.database.replication.status.data.StreamsApply;
import com.rsa.ims.database.replication.status.data.StreamsCapture;

import java.sql.Timestamp;

/**
 * Gives access to the times and enabled states of the various streams capture, propagation and apply processes.
 */
final class InternalStats
{
    /**
     * Never null after construction, so the getters below call it without a check.
     */
    private final StreamWrapper wrapper;

    InternalStats(StreamWrapper wrapper) {
        if (wrapper == null)
            throw new NullPointerException("wrapper must not be null");

        this.wrapper = wrapper;
    }

    /*
     * All of the raw captured times.
     */

    long getSourceCaptureTime()
    {
        // The capture process may be missing. A null timestamp falls back to 0, which is older
        // than any real capture time.
        StreamsCapture p = wrapper.getSourceCapture();
        Timestamp ts = null;
        if (p != null)
            ts = p.getCaptureTime();
        // Here 0 means "no capture seen", so a later reading that finds a real time counts as
        // having advanced.
        return StreamWrapper.convertTimestampToLong(ts, 0);
    }

    long getTargetApplyTime()
    {
        // The apply time also falls back to 0, matching the capture time, so Stats comparisons
        // treat a missing process as the oldest value.
        StreamsApply p = wrapper.getTargetApply();
        Timestamp ts = null;
        if (p != null)
            ts = p.getApplyTime();
        return StreamWrapper.convertTimestampToLong(ts, 0);
    }

    /*
     * All of the UTC last heartbeat times
     */

    long getReplicaHeartbeatTime()
    {
        // The replica apply is chosen by instance type (primary or replica), not by replication
        // direction, unlike the source and target getters.
        StreamsApply p = wrapper.getReplicaApply();
        Timestamp ts = null;
        if (p != null)
            ts = p.getUtcLastHeartbeatReceivedTime();
        return StreamWrapper.convertTimestampToLong(ts, 0);
    }

    /*
     * All of the UTC system times
     */

    /**
     * Returns the source system time in milliseconds since January 1, 1970, 00:00:00 GMT; or
     * {@link java.lang.Long#MAX_VALUE} if it cannot be fetched.
     *
     * @return source system time in milliseconds since January 1, 1970, 00:00:00 GMT; or
     * {@link java.lang.Long#MAX_VALUE} if it cannot be fetched.
     */
    long getSourceSystemTime()
    {
        // Long.MAX_VALUE is the fallback here, not 0. An unknown system time then gives a very
        // large heartbeat age, which pushes the status toward COLLECTING or BROKEN rather than
        // COMPLETE.
        StreamsApply p = getSourceApply();
        Timestamp ts = null;
        if (p != null)
            ts = p.getUtcSystemTime();
        return StreamWrapper.convertTimestampToLong(ts, Long.MAX_VALUE);
    }

    private StreamsApply getSourceApply()
    {
        return wrapper.getSourceApply();
    }

    long getSourceHeartbeatTime()
    {
        // The heartbeat fallback is 0. A missing heartbeat paired with a real system time also
        // gives a large age.
        StreamsApply p = getSourceApply();
        Timestamp ts = null;
        if (p != null)
            ts = p.getUtcLastHeartbeatReceivedTime();
        return StreamWrapper.convertTimestampToLong(ts, 0);
    }

    /*
     * Checks on whether the various processes are enabled or not
     */

    boolean isSourceCaptureEnabled() {
        // A missing process counts as disabled, because isEnabled returns false for null.
        return StreamWrapper.isEnabled(wrapper.getSourceCapture());
    }

    boolean isSourcePropagationEnabled() {
        return StreamWrapper.isEnabled(wrapper.getSourcePropagation());
    }

    boolean isTargetApplyEnabled() {
        return StreamWrapper.isEnabled(getTargetApply());
    }

    private StreamsApply getTargetApply()
    {
        return wrapper.getTargetApply();
    }

    /**
     * Target system and heartbeat times both come from the target apply. They share one clock, so
     * subtracting them is meaningful.
     */
    long getTargetSystemTime()
    {
        StreamsApply p = getTargetApply();
        Timestamp ts = null;
        if (p != null)
            ts = p.getUtcSystemTime();
        // Long.MAX_VALUE when unknown. Minus a heartbeat time of 0 or more, it cannot overflow and
        // stays at or above RESYNC_TEST_AGE.
        return StreamWrapper.convertTimestampToLong(ts, Long.MAX_VALUE);
    }

    long getTargetHeartbeatTime()
    {
        StreamsApply p = getTargetApply();
        Timestamp ts = null;
        if (p != null)
            ts = p.getUtcLastHeartbeatReceivedTime();
        return StreamWrapper.convertTimestampToLong(ts, 0);
    }

    String getPrimarySiteName()
    {
        return wrapper.getPrimarySiteName();
    }

    String getReplicaSiteName()
    {
        return wrapper.getReplicaSiteName();
    }
}
