package com.rsa.authmgr.admin.batchjob.data;

import java.util.Date;

/**
 * Data of List Batch Job DTO as it is carried between the commands and the services.
 */
public class ListBatchJobDTO implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    /**
     * Status is a byte and percentComplete an int. Both read as 0 until set, since they are
     * primitives.
     */
    private byte status;
    private Date submittedOn;
    private String submittedBy;
    private int percentComplete;
    private Date completedOn;

    /**
     * Only setters are declared; no method in this class reads the fields back.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setSubmittedOn(Date submittedOn) {
        this.submittedOn = submittedOn;
    }

    public void setSubmittedBy(String submittedBy) {
        this.submittedBy = submittedBy;
    }

    public void setPercentComplete(int percentComplete) {
        this.percentComplete = percentComplete;
    }

    public void setCompletedOn(Date completedOn) {
        this.completedOn = completedOn;
    }
}
