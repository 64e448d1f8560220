package com.rsa.tools.common.replication.metadata;

/**
 * Fields shared by every Streams process snapshot: the process status and
 * its last error, both null until set.
 */
public class StreamsProcessInfo {
    /**
     * Stored as plain text; no fixed set of status values is enforced here.
     */
    private String status;
    private String error;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
