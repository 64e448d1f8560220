package com.rsa.archive;

import java.io.Serializable;

/**
 * Policy and Settings for Log archiving/maintenace. Provides default settings so a user can just turn this on and off
 */
public class LogArchivePolicyEntry implements Serializable
{
    private static final long serialVersionUID = 20060926L;

    /**
     * Each constant's ordinal is a slot in the policies array of LogArchivePolicyDTO, so adding or
     * reordering constants changes which slot each type uses.
     */
    public enum LogType
    {
      /*
       * NOTE: Do not change this order of types,
       * the ordinal is used as an index into the policy array.
       */
        AUDIT,
        RUNTIME,
        SYSTEM
    }

    /**
     * The log type this policy applies to
     */
    private LogType log = LogType.AUDIT;
    /**
     * Time this log is kept online (days)
     */
    private int onlineCapacity = 30;
    /**
     * Time this log is kept offline (days)
     */
    private int offlineCapacity = 180;

    /**
     * Directory for the offline archive files, relative to the working directory by default.
     */
    private String offlineFilePath = ".";

    /**
     * Export Only? No archive will be deleted at this time
     */
    private boolean exportOnly = false;

    /**
     * Deleted the Archived online time period provided and exit (the online time period
     * will be used for delete time period return).
     */
    private boolean purgeOnly = false;

    /**
     * Only stored and printed by the classes shown; LogArchivePolicyDTO validates entries whether
     * this flag is set or not.
     */
    private boolean noValidation = false;

    public LogArchivePolicyEntry()
    {
    }

    public LogArchivePolicyEntry(final LogType log)
    {
        this.log = log;
    }

    /**
     * @param log               the log type
     * @param onlineCapacity    the time a log should remain in a seaearch file db (container)
     * @param offlineCapacity   the time a log should remain in an archive file (container)
     * @param offlineFilePath   directory for the offline archive files
     * @param exportOnly        if we are only exporting?
     * @param purgeOnly         if we are only deleting?
     * @param noValidation      if validation is skipped
     */
    public LogArchivePolicyEntry(final LogType log, final int onlineCapacity, final int offlineCapacity,
        final String offlineFilePath, final boolean exportOnly, final boolean purgeOnly, final boolean noValidation)
    {
        // No checks are made here; capacities and path are only checked when the entry is passed
        // to LogArchivePolicyDTO.
        this.log = log;
        this.onlineCapacity = onlineCapacity;
        this.offlineCapacity = offlineCapacity;
        this.offlineFilePath = offlineFilePath;
        this.exportOnly = exportOnly;
        this.purgeOnly = purgeOnly;
        this.noValidation = noValidation;
    }

    public boolean isExportOnly()
    {
        return exportOnly;
    }

    public void setExportOnly(boolean exportOnly)
    {
        this.exportOnly = exportOnly;
    }

    public boolean isNoValidation()
    {
        return noValidation;
    }

    public void setNoValidation(boolean noValidation)
    {
        this.noValidation = noValidation;
    }

    public LogType getLog()
    {
        return log;
    }

    public void setLog(final LogType log)
    {
        this.log = log;
    }

    public int getOfflineCapacity()
    {
        return offlineCapacity;
    }

    public void setOfflineCapacity(final int offlineCapacity)
    {
        this.offlineCapacity = offlineCapacity;
    }

    public String getOfflineFilePath()
    {
        return offlineFilePath;
    }

    public void setOfflineFilePath(final String offlineFilePath)
    {
        this.offlineFilePath = offlineFilePath;
    }

    public int getOnlineCapacity()
    {
        return onlineCapacity;
    }

    public void setOnlineCapacity(final int onlineCapacity)
    {
        this.onlineCapacity = onlineCapacity;
    }

    public boolean isPurgeOnly()
    {
        return purgeOnly;
    }

    public void setPurgeOnly(final boolean purgeOnly)
    {
        this.purgeOnly = purgeOnly;
    }

    @Override
    public String toString()
    {
        return "LogArchivePolicyEntry{" + "log=" + log + ", onlineCapacity=" + onlineCapacity + ", offlineCapacity=" +
            offlineCapacity + ", offlineFilePath='" + offlineFilePath + '\'' + ", exportOnly=" + exportOnly +
            ", purgeOnly=" + purgeOnly + ", noValidation=" + noValidation + "}";
    }
}
