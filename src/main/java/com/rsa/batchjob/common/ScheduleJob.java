/*
 * Serializable bean tying a named Schedule to the BatchJob it runs, with an id, a status byte, a
 * single-run flag and who last updated it and when. It holds state only and computes nothing
 * beyond toString. Status codes and attribute key strings are published as public constants.
 */
package com.rsa.batchjob.common;

import com.rsa.common.GUID;

import java.io.Serializable;
import java.util.Date;

public class ScheduleJob implements Serializable {
    static final long serialVersionUID = -1973952566995200873L;
    
    /**
     * Status codes; a new object reports 0, STATUS_SCHEDULED, because a byte field defaults to 0.
     */
    public static final byte STATUS_SCHEDULED = 0;
    public static final byte STATUS_CANCELING = 1;
    public static final byte STATUS_CANCELED = 2;
    public static final byte STATUS_EXPIRED = 3;
    
    /**
     * Keys named after job attributes; CREATED_BY maps to "PRINCIPAL", not to its own name.
     */
    public static final String NAME = "NAME";
    public static final String STATUS = "STATUS";
    public static final String CREATED_BY = "PRINCIPAL";
    public static final String CATEGORY = "CATEGORY";
    public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";
    public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
    
    public static final String KEY1 = "KEY1";
    public static final String KEY2 = "KEY2";
    public static final String KEY3 = "KEY3";

    
    /**
     * Identifier of this entry, null until setId is called.
     */
    private GUID id; 
    
    private String name;
    private Schedule schedule;    
    private BatchJob job;
    
    private byte status;
    private boolean singleRun = false;
    
    private String lastUpdatedBy;
    
    private Date lastUpdatedOn;
    
    public ScheduleJob() {
    }

    public GUID getId() {
        return id;
    }

    public void setId(GUID id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public BatchJob getJob() {
        return job;
    }

    public void setJob(BatchJob job) {
        this.job = job;
    }

    /**
     * No node id is kept: the getter returns null and the setter discards its argument.
     */
    public String getNodeId() {
        return null;
    }

    public void setNodeId(String nodeId) {
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public boolean isSingleRun() {
        return singleRun;
    }

    public void setSingleRun(boolean singleRun) {
        this.singleRun = singleRun;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public Date getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(Date lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }
    
    /**
     * The nested schedule and job are rendered through their own toString.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("ScheduleJob {id=").append(id);
        sb.append(", name: ").append(name);
        sb.append(", schedule: ").append(schedule);
        sb.append(", batch job: ").append(job);
        sb.append(", status: ").append(status);
        sb.append(", single run: ").append(singleRun);
        sb.append(", last updated by: ").append(lastUpdatedBy);
        sb.append(", last updated on: ").append(lastUpdatedOn);

        return sb.toString();
    }
}
