/*
 * Holds a cleanup-enabled flag and its ScheduleJob as a serializable bean; the two fields are
 * independent, so a schedule can be present while cleanup stays disabled (the default, with a null
 * schedule).
 */
package com.rsa.admin.data;

import com.rsa.batchjob.common.ScheduleJob;

import java.io.Serializable;

public final class IdentitySourceSystemCleanupDTO implements Serializable {

    static final long serialVersionUID = 6214475706574868341L;

    private boolean cleanupEnabled = false;
    private ScheduleJob schedule = null;

    public boolean isCleanupEnabled() {
        return cleanupEnabled;
    }

    public void setCleanupEnabled(boolean cleanupEnabled) {
        this.cleanupEnabled = cleanupEnabled;
    }

    public ScheduleJob getSchedule() {
        return schedule;
    }

    public void setSchedule(ScheduleJob schedule) {
        this.schedule = schedule;
    }
}
