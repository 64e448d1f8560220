/*
 * Extends the base process record with capture-side data: a capture time, a state string, archived
 * log usage and its limit, and the time of the earliest archived log.
 */
package com.rsa.tools.common.replication.metadata;

import java.sql.Timestamp;

public class StreamsCaptureInfo extends StreamsProcessInfo {
    private Timestamp captureTime;
    /**
     * A free string rather than an enum, so any state text is kept exactly as set.
     */
    private String captureState;
    /**
     * Primitive longs default to 0, so an unset size reads as 0, never null; nothing keeps the
     * used size at or below the max, and the code implies no unit.
     */
    private long usedArchivedLogSize;
    private long maxArchivedLogSize;
    private Timestamp earliestArchivedLogTime;

    public Timestamp getCaptureTime() {
        return captureTime;
    }
        
    public void setCaptureTime(Timestamp captureTime) {
        this.captureTime = captureTime;
    }
    
    public long getUsedArchivedLogSize() {
        return usedArchivedLogSize;
    }
    
    public void setUsedArchivedLogSize(long usedArchivedLogSize) {
        this.usedArchivedLogSize = usedArchivedLogSize;
    }
    
    public long getMaxArchivedLogSize() {
        return maxArchivedLogSize;
    }
    
    public void setMaxArchivedLogSize(long maxArchivedLogSize) {
        this.maxArchivedLogSize = maxArchivedLogSize;
    }
    
    public String getCaptureState(){
        return captureState;
    }
    
    public void setCaptureState(String captureState) {
        this.captureState = captureState;
    }
    
    public Timestamp getEarliestArchivedLogTime() {
        return earliestArchivedLogTime;
    }
    
    public void setEarliestArchivedLogTime(Timestamp time) {
        this.earliestArchivedLogTime = time;
    } 
}
