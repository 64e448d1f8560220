package com.rsa.ims.database.replication.status.data;

import java.sql.Timestamp;

/**
 * The class represents a streams capture process
 */
public class StreamsCapture extends StreamsProcess
{
    // capture process capture time 
    private Timestamp captureTime;

    // capture process state
    private String captureState;

    // the used disk size of the archived logs
    private long usedArchivedLogSize;

    // the max disk size of the archived logs
    private long maxArchivedLogSize;

    // the earliest time on all the archived logs
    private Timestamp earliestArchivedLogTime;

    /**
     * gets the capture process capture time
     * @return the capture process capture time
     */
    public Timestamp getCaptureTime()
    {
        // Null for a standalone site and whenever the column was NULL.
        return captureTime;
    }

    /**
     * sets the the capture process capture time
     * @param captureTime the the capture process capture time
     */
    public void setCaptureTime(Timestamp captureTime)
    {
        this.captureTime = captureTime;
    }

    /**
     * gets the the used disk size of the archived logs
     * @return the used disk size of the archived log
     */
    public long getUsedArchivedLogSize()
    {
        // Reads 0 both when the column held 0 and when it was NULL, since getLong maps NULL to 0.
        return usedArchivedLogSize;
    }

    /**
     * sets the the used disk size of the archived logs
     * @param usedArcLogSize the used disk size of the archived logs
     */
    public void setUsedArchivedLogSize(long usedArcLogSize)
    {
        this.usedArchivedLogSize = usedArcLogSize;
    }

    /**
     * gets the the max disk size of the archived logs
     * @return the max disk size of the archived logs
     */
    public long getMaxArchivedLogSize()
    {
        // No relation to the used size is enforced here.
        return maxArchivedLogSize;
    }

    /**
     * sets the the max disk size of the archived logs
     * @param maxArchivedLogSize the max disk size of the archived logs
     */
    public void setMaxArchivedLogSize(long maxArchivedLogSize)
    {
        this.maxArchivedLogSize = maxArchivedLogSize;
    }

    /**
     * gets the capture process state
     * @return the capture state
     */
    public String getCaptureState()
    {
        // This is the process state column, separate from the inherited status. The status, not
        // this field, is what gets checked for "standalone".
        return captureState;
    }

    /**
     * sets the capture process state
     * @param captureState the capture state
     */
    public void setCaptureState(String captureState)
    {
        this.captureState = captureState;
    }

    /**
     * gets the earliest of the archived logs
     * @return earliest archived log
     */
    public Timestamp getEarliestArchivedLogTime()
    {
        return earliestArchivedLogTime;
    }

    /**
     * sets the earliest of the archived logs
     * @param earliestArchivedLogTime the earliest archived log time
     */
    public void setEarliestArchivedLogTime(Timestamp earliestArchivedLogTime)
    {
        this.earliestArchivedLogTime = earliestArchivedLogTime;
    }

}
