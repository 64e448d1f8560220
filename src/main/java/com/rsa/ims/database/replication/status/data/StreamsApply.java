package com.rsa.ims.database.replication.status.data;

import java.sql.Timestamp;

/**
 * The class represents a streams apply process
 */
public class StreamsApply extends StreamsProcess
{
    // the apply process apply time
    private Timestamp applyTime;

    // the system UTC time
    private Timestamp utcSystemTime;

    // the time zone of the site
    private String timeZone;

    // the apply process last heart beat received time
    private Timestamp utcLastHeartbeatReceivedTime;

    /**
     * gets the apply process apply time
     * @return the apply process apply time
     */
    public Timestamp getApplyTime()
    {
        return applyTime;
    }

    /**
     * sets the apply process apply time
     * @param applyTime the apply process apply time
     */
    public void setApplyTime(Timestamp applyTime)
    {
        this.applyTime = applyTime;
    }

    /**
     * gets the system UTC time
     * @return the system UTC time
     */
    public Timestamp getUtcSystemTime()
    {
        // Set from the site's UTC time column. For a local apply this is the local database time,
        // the same for every link.
        return utcSystemTime;
    }

    /**
     *  sets the system UTC time
     * @param utcSystemTime the system UTC time
     */
    public void setUtcSystemTime(Timestamp utcSystemTime)
    {
        this.utcSystemTime = utcSystemTime;
    }

    /**
     * gets the apply process last heart beat received time
     * @return the apply process last heart beat received time
     */
    public Timestamp getUtcLastHeartbeatReceivedTime()
    {
        // Null when the database returned no heartbeat time.
        return utcLastHeartbeatReceivedTime;
    }

    /**
     * sets the apply process last heart beat received time
     * @param utcLastHeartbeatReceivedTime the apply process last heart beat received time
     */
    public void setUtcLastHeartbeatReceivedTime(Timestamp utcLastHeartbeatReceivedTime)
    {
        this.utcLastHeartbeatReceivedTime = utcLastHeartbeatReceivedTime;
    }

    /**
     * get the time zone of the site
     * @return the time zone of the site
     */
    public String getTimeZone()
    {
        // Kept as the raw string from the database, neither parsed nor checked.
        return timeZone;
    }

    /**
     * sets the time zone of the site
     * @param timeZone the time zone of the site
     */
    public void setTimeZone(String timeZone)
    {
        this.timeZone = timeZone;
    }

}
