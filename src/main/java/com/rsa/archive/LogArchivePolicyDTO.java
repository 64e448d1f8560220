package com.rsa.archive;

import com.rsa.archive.LogArchivePolicyEntry.LogType;
import com.rsa.batchjob.common.BatchJob;

import java.util.ArrayList;
import java.util.List;

/**
 * Batch job that carries the entire set of log archive policies.
 */
public class LogArchivePolicyDTO extends BatchJob {
    private static final long serialVersionUID = 20060926L;
    /**
     * The indexes into this array is the ordinal value of the LogArchivePolicyEntry.LogType.
     */
    private final LogArchivePolicyEntry[] policies;

    private static final String JOB_NAME = "Archive Audit Logs Job";
    
    /**
     * Basic setup of the policies array.
     */
    public LogArchivePolicyDTO() {

        // Sized from LogType so every enum ordinal has a slot; adding a LogType grows the array
        // with no other change here.
        policies = new LogArchivePolicyEntry[LogType.values().length];
        setCategory("System Maintenance");
        setName(JOB_NAME);
    }

    /**
     * The required initialization method of the DTO.
     */
    public void init() {
        // default entry for every log type
        policies[LogType.AUDIT.ordinal()] = new LogArchivePolicyEntry(LogType.AUDIT);
        policies[LogType.RUNTIME.ordinal()] = new LogArchivePolicyEntry(LogType.RUNTIME);
        policies[LogType.SYSTEM.ordinal()] = new LogArchivePolicyEntry(LogType.SYSTEM);
    }

    /**
     * Attempts to remove the specified log policy from the policies.
     * @param logType The log type for which this file should remove its associated log policy.
     * @return the removed {@link LogArchivePolicyEntry} or null if there was no entry
     */
    public LogArchivePolicyEntry removeLogPolicy(final LogArchivePolicyEntry.LogType logType) {
        // Reads the slot before clearing it so the caller gets back the entry that was in place,
        // or null if none.
        final LogArchivePolicyEntry p = policies[logType.ordinal()];
        policies[logType.ordinal()] = null;
        return p;
    }

    /**
     * Attempts to add a new log policy to the policies set.  This is validated before it is added.
     *
     * @param policyEntry The new policy to add to the set of policies.
     * @return the resultant replaced {@link LogArchivePolicyEntry}
     * @exception LogArchiveException is thrown if the policyEntry has invalid values.
     */
    public LogArchivePolicyEntry addLogPolicy(final LogArchivePolicyEntry policyEntry) throws LogArchiveException {

        // Validation runs before the slot is touched, so a rejected entry leaves the previous
        // policy for that log type in place.
        validate(policyEntry);
        // One slot per log type: adding a second AUDIT entry replaces the first and returns it.
        LogArchivePolicyEntry p = policies[policyEntry.getLog().ordinal()];
        policies[policyEntry.getLog().ordinal()] = policyEntry;
        return p;

    }

    /**
     * Get a count of the number of active policies that exist in this DTO.
     * @return int
     */
    public int activePolicies() {
        int val = 0;
        for (final LogArchivePolicyEntry p : policies) {
            if (p != null) {
                val++;
            }
        }
        return val;
    }

    /**
     * Retrieves the list of current log policies.
     *
     * @return array The current list of log policies.  It is the logtype ordinals that define their place in the array.
     */
    public LogArchivePolicyEntry[] getPolicies() {
        // Returns the live array, not a copy; writes through it bypass validation, and unset log
        // types appear as null slots.
        return policies;
    }

    /**
     * Identifies a list of log policies to set this DTO to hold.
     * Entries that fail validation are skipped.
     *
     * @param policies The set of log policies you wish this DTO to contain
     * @throws LogArchiveException declared but not thrown; invalid entries are ignored.
     */
    public void setPolicies(final LogArchivePolicyEntry[] policies) throws LogArchiveException {

        // Slots for log types absent from the input keep their current entry; this only
        // overwrites, never clears.
        for (final LogArchivePolicyEntry p : policies) {
            if (p != null) {
                try {
                    validate(p);
                    // A later entry for the same log type in the input overwrites an earlier one.
                    this.policies[p.getLog().ordinal()] = p;
                } catch (final LogArchiveException lae) {
                    // swallow - this one is not valid
                }

            }
        }
    }

    @Override
    public String retrieveBatchJobRunnerClassName() {
        return "com.rsa.ims.archive.LogArchiver";
    }

    @Override
    public String toString() {

        // Sized to the non-null count so the list holds exactly the active entries, in log type
        // ordinal order.
        final List<LogArchivePolicyEntry> list = new ArrayList<>(activePolicies());
        for (final LogArchivePolicyEntry p : policies) {
            if (p != null) {
                list.add(p);
            }
        }

        return "LogArchivePolicyDTO{" +
                "policies=" + list +
                '}';
    }

    /**
     * Performs validations of the LogArchivePolicyEntry values.
     *
     * @param p The policy to focus on validating.
     * @throws LogArchiveException will be thrown if this one entry is not a valid policy entry.
     */
    private void validate(final LogArchivePolicyEntry p) throws LogArchiveException {
        if (p == null) {
            throw new LogArchiveException("Invalid archive log policy entry", "ARCHIVELOG_ENTRY_INVALID", null);
        } else if (p.getOnlineCapacity() < 1) {
            throw new LogArchiveException("Invalid archive log policy entry online capacity value", "ARCHIVELOG_ONLINE_INVALID",
                    p.getOnlineCapacity());
        } else if (p.getOfflineCapacity() < 1) {
            throw new LogArchiveException("Invalid archive log policy entry offline capacity value", "ARCHIVELOG_OFFLINE_INVALID",
                    p.getOfflineCapacity());
        }
    }

    /**
     * This job can only run on the primary node.
     *
     * @return the instance restriction value.
     */
    @Override
    public InstanceRestriction getInstanceRestriction() {
        // Tells the batch job framework to schedule this job only on the primary node.
        return InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
    }

}
