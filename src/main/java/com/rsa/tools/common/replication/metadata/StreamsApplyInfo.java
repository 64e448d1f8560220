/*
 * Extends the base process record with apply-side times held as java.sql.Timestamp and a time zone
 * name kept as text; nothing here converts between them or relates the zone to the UTC fields.
 */
package com.rsa.tools.common.replication.metadata;

import java.sql.Timestamp;

public class StreamsApplyInfo extends StreamsProcessInfo {
    private Timestamp applyTime;
    private Timestamp utcSystemTime;
    /**
     * Plain string with no parsing or validation, so any value, including null, is stored and
     * returned unchanged.
     */
    private String timeZone;
    private Timestamp utcLastHeartbeatReceivedTime;
    
    public Timestamp getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Timestamp applyTime) {
        this.applyTime = applyTime;
    }

    public Timestamp getUtcSystemTime() {
        return utcSystemTime;
    }

    public void setUtcSystemTime(Timestamp utcSystemTime) {
        this.utcSystemTime = utcSystemTime;
    }

    public Timestamp getUtcLastHeartbeatReceivedTime() {
        return utcLastHeartbeatReceivedTime;
    }

    public void setUtcLastHeartbeatReceivedTime(Timestamp utcLastHeartbeatReceivedTime) {
        this.utcLastHeartbeatReceivedTime = utcLastHeartbeatReceivedTime;
    }
    
    public String getTimeZone() {
        return timeZone;
    }
    
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
