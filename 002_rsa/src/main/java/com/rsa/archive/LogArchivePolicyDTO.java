package com.rsa.archive;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.ims.archive.LogArchiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogArchivePolicyDTO extends BatchJob
{
    private static final long serialVersionUID = 20060926L;

    private static final String JOB_NAME = "Archive Audit Logs Job";

    public static final String DEFAULT_CATEGORY_NAME = "System Maintenance";

    private final LogArchivePolicyEntry[] policies;

    /**
     * Default every category was to undefined. A policy will only be defined when set
     */
    public LogArchivePolicyDTO()
    {
        // One slot for each LogType, indexed by ordinal; every slot starts as null, meaning no
        // policy for that type.
        policies = new LogArchivePolicyEntry[LogArchivePolicyEntry.LogType.values().length];
        setCategory(DEFAULT_CATEGORY_NAME);
        setName(JOB_NAME);
    }

    /**
     * Sets a default policy entry for every log type.
     */
    public void init()
    {
        // Fills all three slots with default entries, replacing any entries already set; these
        // defaults are not passed through validate.
        policies[LogArchivePolicyEntry.LogType.AUDIT.ordinal()] =
            new LogArchivePolicyEntry(LogArchivePolicyEntry.LogType.AUDIT);
        policies[LogArchivePolicyEntry.LogType.RUNTIME.ordinal()] =
            new LogArchivePolicyEntry(LogArchivePolicyEntry.LogType.RUNTIME);
        policies[LogArchivePolicyEntry.LogType.SYSTEM.ordinal()] =
            new LogArchivePolicyEntry(LogArchivePolicyEntry.LogType.SYSTEM);
    }

    /**
     * Removes policy for the provided log type
     *
     * @param type log type to remove
     * @return the removed policy entry
     */
    public LogArchivePolicyEntry removeLogPolicy(final LogArchivePolicyEntry.LogType type)
    {
        final LogArchivePolicyEntry policy = policies[type.ordinal()];
        // Clearing the slot makes activePolicies count one fewer; removing a type that has no
        // policy returns null.
        policies[type.ordinal()] = null;
        return policy;
    }

    /**
     * Adds the policy entry for the specified entries log type and returns the removed entry.
     * Only one policy for each log type allowed.
     *
     * @param entry the entry to insert
     * @return policy entry removed, null if no previous entry was set
     * @throws LogArchiveException for invalid properties
     */
    public LogArchivePolicyEntry addLogPolicy(final LogArchivePolicyEntry entry)
        throws LogArchiveException
    {
        // Validates before storing, so an invalid entry leaves the old policy in place; validation
        // may also create the offline directory.
        validate(entry);
        // The entry's log type picks the slot, so adding a second entry for the same type replaces
        // the first.
        final LogArchivePolicyEntry old = policies[entry.getLog().ordinal()];
        policies[entry.getLog().ordinal()] = entry;
        return old;
    }

    /**
     * Number of active policies (not null)
     *
     * @return number of active policies
     */
    public int activePolicies()
    {
        int allocated = 0;
        for (final LogArchivePolicyEntry policy : policies)
        {
            if (policy != null)
            {
                allocated++;
            }
        }
        return allocated;
    }

    public LogArchivePolicyEntry[] getPolicies()
    {
        // Returns the internal array itself, with null slots for unset types; writes into it
        // change this policy directly.
        return policies;
    }

    public void setPolicies(final LogArchivePolicyEntry[] entry) throws LogArchiveException
    {
        // Entries are merged by log type, not copied by position; slots missing from the argument
        // keep their current value. A null array throws NullPointerException.
        for (final LogArchivePolicyEntry logArchivePolicyEntry : entry)
        {
            if (logArchivePolicyEntry != null)
            {
                try
                {
                    // An entry that fails validation is dropped silently, so after this call fewer
                    // policies may be set than were passed.
                    validate(logArchivePolicyEntry);
                    policies[logArchivePolicyEntry.getLog().ordinal()] = logArchivePolicyEntry;
                }
                catch (final LogArchiveException ex)
                {
                    // invalid entries are skipped
                }
            }
        }
    }

    @Override
    public String retrieveBatchJobRunnerClassName()
    {
        return LogArchiver.class.getName();
    }

    @Override
    public String toString()
    {
        // Sized to the number of set slots, so the printed list leaves out null slots.
        final List<LogArchivePolicyEntry> plist = new ArrayList<LogArchivePolicyEntry>(
            activePolicies());
        for (final LogArchivePolicyEntry policy : policies)
        {
            if (policy != null)
            {
                plist.add(policy);
            }
        }

        return "LogArchivePolicyDTO{" + "policies=" + plist + '}';
    }

    // Checks the entry's values; creates the offline directory if it does not exist
    private void validate(final LogArchivePolicyEntry entry) throws LogArchiveException
    {
        // Rejected first, so the checks that follow can read the entry without guarding for null.
        if (entry == null)
        {
            throw new LogArchiveException("Invalid archive log policy entry", "ARCHIVELOG_ENTRY_INVALID", null);
        }
        // Both capacities have to be at least 1; the defaults of 30 and 180 pass.
        if (entry.getOnlineCapacity() < 1)
        {
            throw new LogArchiveException("Invalid archive log policy entry online capacity value",
                "ARCHIVELOG_ONLINE_INVALID", new Object[]{entry.getOnlineCapacity()});
        }

        if (entry.getOfflineCapacity() < 1)
        {
            throw new LogArchiveException("Invalid archive log policy entry offline capacity value",
                "ARCHIVELOG_OFFLINE_INVALID", new Object[]{entry.getOfflineCapacity()});
        }

        final String path = entry.getOfflineFilePath();
        // Both null and an empty path are rejected; the default "." passes.
        if (path == null || "".equals(path))
        {
            throw new LogArchiveException("Invalid archive log policy entry offline file path",
                "ARCHIVELOG_OFFLINE_PATH_INVALID", null);
        }
        else
        {
            final File dir = new File(path);
            // Creates missing parent directories as well; an existing path passes even when it is
            // a plain file and not a directory.
            if (!dir.exists() && !dir.mkdirs())
            {
                throw new LogArchiveException("Unable to create archive log policy entry offline file path: " + path,
                    "ARCHIVELOG_OFFLINE_PATH_ERROR", new Object[]{path});
            }
        }
    }
}
