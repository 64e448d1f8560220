package com.rsa.ims.database.replication.status.data;

/**
 * The class represents a streams process (capture, propagation or apply) or a network link
 * between two sites: its status and its last error
 */
public class StreamsProcess
{
    // the status of the process, e.g. ENABLED
    private String status;

    // the last error of the process
    private String error;

    public String getStatus()
    {
        return status;
    }

    /**
     * Both fields start null and accept any value, including null. Nothing here checks the status
     * against a fixed set.
     */
    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getError()
    {
        return error;
    }

    public void setError(String error)
    {
        this.error = error;
    }

}
