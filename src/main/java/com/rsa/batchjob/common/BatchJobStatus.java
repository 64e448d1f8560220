package com.rsa.batchjob.common;

import java.io.Serializable;

/**
 * The progress of a batch job as reported to a client: its status, how many of
 * its items are done, and its progress and error messages.
 */
public class BatchJobStatus implements Serializable {

    private static final long serialVersionUID = -1727015740577880458L;

    /**
     * Raw status code; its meanings are not defined in this class.
     */
    private byte status;

    private int totalNumber;

    /**
     * Not kept at or below totalNumber here; a ratio of the two must handle a totalNumber of 0.
     */
    private int finishedNumber;

    private String progressMsg;

    private String errorMessage;

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public int getFinishedNumber() {
        return finishedNumber;
    }

    public void setFinishedNumber(int finishedNumber) {
        this.finishedNumber = finishedNumber;
    }

    public String getProgressMsg() {
        return progressMsg;
    }

    public void setProgressMsg(String progressMsg) {
        this.progressMsg = progressMsg;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
