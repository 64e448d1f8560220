package com.rsa.archive;

import java.io.Serializable;

/**
 * This will define the set of attributes for configuring an archive.
 */
public class LogArchivePolicyEntry implements Serializable {
    private static final long serialVersionUID = 20060926L;

    /**
     * This specifies the type of log this policy will apply for.
     */
    public enum LogType {
        /** Define configuration parameters for archive of audit data */
        AUDIT,

        /** Define configuration parameters for archive of runtime data */
        RUNTIME,

        /** Define all of the configurations parameters for archive of system messages */
        SYSTEM
    }

    /**
     * Getter and setter pairs for the remote destination settings; these values are never checked
     * by LogArchivePolicyDTO validation.
     */
    public String getWindowsSharedPath() {
        return windowsSharedPath;
    }

    public void setWindowsSharedPath(String windowsSharedPath) {
        this.windowsSharedPath = windowsSharedPath;
    }

    public String getWindowsSharedPathUserName() {
        return windowsSharedPathUserName;
    }

    public void setWindowsSharedPathUserName(String windowsSharedPathUserName) {
        this.windowsSharedPathUserName = windowsSharedPathUserName;
    }

    /**
     * Holds the share password as a plain string; it is left out of toString.
     */
    public String getWindowsSharedPathUserPwd() {
        return windowsSharedPathUserPwd;
    }

    public void setWindowsSharedPathUserPwd(String windowsSharedPathUserPwd) {
        this.windowsSharedPathUserPwd = windowsSharedPathUserPwd;
    }

    public String getNfsPath() {
        return nfsPath;
    }

    public void setNfsPath(String nfsPath) {
        this.nfsPath = nfsPath;
    }

    /** The specification of which audit log that this captures data for */
    private LogType log = LogType.AUDIT;

    /**
     * The active log capacity in days.
     */
    private int onlineCapacity = 30;

    /**
     * The offline log capacity in days.
     */
    private int offlineCapacity = 180;

    /**
     * An optional path in which to archive the log files.
     */
    private String offlineFilePath = ".";

    /**
     * An indicator that denotes whether or not to only export the logs.
     */
    private boolean exportOnly = false;

    /**
     * An indicator that identifies whether to physically remove the logs or
     * just to purge them.
     */
    private boolean purgeOnly = false;

    /**
     * Whether to not run validation against the local file system.
     */
    private boolean noValidation = false;

    /**
     * An indicator that identifies the type of archive location that should be
     * used in which to place the file.
     */
    private String remoteType = null;

    /**
     * The destination path in which to put the Windows file.
     */
    private String windowsSharedPath = "";

    /**
     * The username that will authenticate access to the Windows destination file.
     */
    private String windowsSharedPathUserName = null;

    /**
     * The password that will validate access to the Windows destination file.
     */
    private String windowsSharedPathUserPwd = null;

    /**
     * The host path in which to place the NFS file.
     */
    private String nfsPath = "";

    /**
     * Basic setup of an instance of a LogArchivePolicyEntry.
     * <p/>
     * Bean form.
     */
    public LogArchivePolicyEntry() {
    }

    /**
     * Constructor used to identify the specific log to be archived.
     *
     * @param log The audit log that will be the focus of this archive policy.
     */
    public LogArchivePolicyEntry(final LogType log) {
        // Keeps all other defaults: 30 online days, 180 offline days, offline path "." and every
        // flag false.
        this.log = log;
    }

    /**
     * Extensive DTO instantiator for a log archive policy entry.
     *
     * @param log                 The log this applies to
     * @param onlineCapacity      the online capacity measured in days
     * @param offlineCapacity     the offline capacity measured in days
     * @param offlineFilePath     the optional path location in which to archive the offline file
     * @param exportOnly          Specifies whether to only export logs
     * @param purgeOnly           An indicator that identifies whether to physically remove the logs or just to purge them.
     * @param noValidation        Whether file location validation should <b>not</b> be run
     */
    public LogArchivePolicyEntry(final LogType log,
                                 final int onlineCapacity,
                                 final int offlineCapacity,
                                 final String offlineFilePath,
                                 final boolean exportOnly,
                                 final boolean purgeOnly,
                                 final boolean noValidation) {
        // Stores values as given; capacities below one are only rejected later, when the entry is
        // added to LogArchivePolicyDTO.
        this.log = log;
        this.onlineCapacity = onlineCapacity;
        this.offlineCapacity = offlineCapacity;
        this.offlineFilePath = offlineFilePath;
        this.exportOnly = exportOnly;
        this.purgeOnly = purgeOnly;
        this.noValidation = noValidation;
    }

    /**
     * Gets the status of the export only indicator.
     *
     * @return boolean where true specifies to only export
     */
    public boolean isExportOnly() {
        return exportOnly;
    }

    /**
     * Sets the status of the export only indicator.
     *
     * @param exportOnly true specifies to only export logs
     */
    public void setExportOnly(final boolean exportOnly) {
        this.exportOnly = exportOnly;
    }

    /**
     * Retrieves an indicator of whether the archive location should not be validated.
     *
     * @return boolean The value to use for flagging
     */
    public boolean isNoValidation() {
        return noValidation;
    }

    /**
     * Sets the indicator of whether the archive location should not be validated.
     *
     * @param noValidation boolean The value to use for flagging
     */
    public void setNoValidation(final boolean noValidation) {
        this.noValidation = noValidation;
    }

    /**
     * Gets the log this DTO applies to.
     *
     * @return The log this DTO applies to.
     */
    public LogType getLog() {
        return log;
    }

    /**
     * Sets the log this DTO applies to.
     *
     * @param log The log this DTO applies to.
     */
    public void setLog(final LogType log) {
        // Changing the log type after the entry sits in a LogArchivePolicyDTO does not move it to
        // the new slot, since the slot was chosen on insertion.
        this.log = log;
    }

    /**
     * Gets the offline capacity value expressed in days.
     *
     * @return the offline capacity expressed in days
     */
    public int getOfflineCapacity() {
        return offlineCapacity;
    }

    /**
     * Sets the offline capacity value expressed in days.
     *
     * @param offlineCapacity the offline capacity expressed in days
     */
    public void setOfflineCapacity(final int offlineCapacity) {
        // Not checked here; LogArchivePolicyDTO rejects values under one.
        this.offlineCapacity = offlineCapacity;
    }

    /**
     * Gets the destination location to archive this log into.
     *
     * @return the offline file path - absolute or otherwise.
     */
    public String getOfflineFilePath() {
        return offlineFilePath;
    }

    /**
     * Identifies the destination location to archive this log into.
     *
     * @param offlineFilePath the offline file path
     */
    public void setOfflineFilePath(final String offlineFilePath) {
        this.offlineFilePath = offlineFilePath;
    }

    /**
     * The number of days currently defined for keeping online capacity.
     *
     * @return the online capacity expressed in days.
     */
    public int getOnlineCapacity() {
        return onlineCapacity;
    }

    /**
     * Sets the online capacity expressed in days.
     *
     * @param onlineCapacity The online capacity expressed in days
     */
    public void setOnlineCapacity(final int onlineCapacity) {
        // Not checked here; LogArchivePolicyDTO rejects values under one.
        this.onlineCapacity = onlineCapacity;
    }

    /**
     * Gets the indicator that identifies whether to physically remove the logs or just to purge them.
     *
     * @return boolean the purge only flag.
     */
    public boolean isPurgeOnly() {
        return purgeOnly;
    }

    /**
     * Sets the indicator that identifies whether to physically remove the logs or just to purge them.
     *
     * @param purgeOnly The status of the flag.
     */
    public void setPurgeOnly(final boolean purgeOnly) {
        this.purgeOnly = purgeOnly;
    }

    /**
     * Gets the archive remote type.
     * @return remote type.
     */
    public String getRemoteType() {
        return remoteType;
    }

    /**
     * Sets the archive remote type.
     * @param remoteType archiver remote type
     */
    public void setRemoteType(final String remoteType) {
        this.remoteType = remoteType;
    }

    @Override
    public String toString() {

        // Remote type, the Windows share and NFS settings are left out, so the share credentials
        // never appear in logs through this method.
        return "LogArchivePolicyEntry{" +
                "log=" + log +
                ", onlineCapacity=" + onlineCapacity +
                ", offlineCapacity=" + offlineCapacity +
                ", offlineFilePath='" + offlineFilePath + '\'' +
                ", exportOnly=" + exportOnly +
                ", purgeOnly=" + purgeOnly +
                ", noValidation=" + noValidation +
                "}";
    }
}
