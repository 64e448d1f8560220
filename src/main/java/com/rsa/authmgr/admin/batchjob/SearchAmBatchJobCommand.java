/*
 * Searches batch jobs and turns each match into a list item for display. The caller sets a search
 * filter and an optional limit, then runs the command. performExecute hands the command to the
 * nested Executive. Executive looks up a BatchJobProcessor bean, runs searchBatchJob with the
 * filter and limit, and writes one ListBatchJobDTO per returned job into batchJobs. getBatchJobs
 * then returns that array. copyResult takes the array from another instance of this command.
 */
package com.rsa.authmgr.admin.batchjob;

import com.rsa.authmgr.admin.batchjob.data.ListBatchJobDTO;
import com.rsa.batchjob.common.BatchJob;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command for searching Batch Jobs.
 * <p>
 * 
 * Result can be retrieved by calling:
 * <dl>
 * <dd><code>getBatchJobs()</code></dd>
 * </dl>
 * 
 */
public final class SearchAmBatchJobCommand extends TargetableCommand {

    // serialVersionUID, don't change if not necessary.
    static final long serialVersionUID = 6201898639428356690L;

    public static final String OWNER_NOT_FOUND = "<Unknown>";

    /**
     * Percent reported for a job in status 1 or 2 whose total item count is zero, so the
     * percentage never divides by zero.
     */
    public static final int ZERO_TOTAL_ITEMS_PERCENT_COMPLETE = 0;
    
    /**
     * Filter name for the completion date.
     */
    public static final String FILTER_COMPLETED_ON = "COMPLETED_ON";
    
    private Filter searchFilter;
    private ListBatchJobDTO[] batchJobs;
    /**
     * Defaults to 0 when never set and is passed unchanged to searchBatchJob; what a given value
     * means is decided by the processor.
     */
    private int limit;

    /**
     * {@inheritDoc}
     */
    protected byte getTxOption() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    protected byte getCmdCategory() {
        return 70;
    }

    public void execute() throws CommandException, SystemException,
            InvalidArgumentException {
        super.execute();
    }

    public void execute(CommandTarget t) throws CommandException,
            SystemException, InvalidArgumentException {
        super.execute(t);
    }

    /**
     * {@inheritDoc}
     */
    protected void performExecute() throws CommandException, SystemException {
        // Executive fills this command's batchJobs field directly, so results are readable from
        // this instance once it returns.
        Executive.execute(this);
    }

    /**
     * {@inheritDoc}
     */
    protected boolean isReadyToCallExecute() {
        // Only the filter decides readiness; the limit is not checked, so an unset limit still
        // allows execution.
        if (searchFilter != null) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    protected void copyResult(TargetableCommand command) {
        // The cast requires the other command to be a SearchAmBatchJobCommand. Only the array
        // reference is taken, so both commands then share the same array.
        batchJobs = ((SearchAmBatchJobCommand) command).batchJobs;
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        
    }
    
    public int getLimit() {
        return this.limit;
    }
    
    public void setLimit(int limit) {
        this.limit = limit;
    }
    
    public Filter getSearchFilter() {
        return searchFilter;
    }

    public void setSearchFilter(Filter filter) {
        this.searchFilter = filter;
    }

    /**
     * Get batch jobs.
     * 
     * @return ListBatchJobDTO[]
     */
    public ListBatchJobDTO[] getBatchJobs() {
        return batchJobs;
    }

    /**
     * Set batch jobs.
     * 
     * @param batchJobs
     */
    public void setBatchJobs(ListBatchJobDTO[] batchJobs) {
        this.batchJobs = batchJobs;
    }

    // =========================================================================
    // Executive helper class.
    // =========================================================================
    private static final class Executive {
        /**
         * Resolved once, when Executive is first initialized, and reused for every execution.
         */
        private static final String processorBeanName = xorToString(toKeyedChars(""));

        protected Executive() {
        }
        
        /**
         * Perform the actual command execution. This method
         * should not be called from outside the command class!!!
         * 
         * @param cmd
         * @throws CommandException
         * @throws SystemException
         */
        public static void execute(SearchAmBatchJobCommand cmd)
                throws CommandException, SystemException {

            // The processor is looked up on every execution rather than cached.
            BatchJobProcessor batchJobProcessor = (BatchJobProcessor) ComponentUtils
                    .getBean(processorBeanName);

            // The length of the returned array sizes batchJobs, so an empty result leaves an empty
            // array rather than null.
            BatchJob[] btachJobArray = batchJobProcessor.searchBatchJob(cmd.searchFilter, cmd.limit);

            // Assemble batch job items.
            cmd.batchJobs = new ListBatchJobDTO[btachJobArray.length];
            for (int i = 0; i < btachJobArray.length; i++) {
                // Construct list item
                ListBatchJobDTO id = new ListBatchJobDTO();
                // Each item is stored first and filled in place, so every slot is populated by the
                // end of its iteration.
                cmd.batchJobs[i] = id;
                BatchJob b = btachJobArray[i];

                // id
                id.setId(b.getId().getTypedGuid());
                // name
                id.setName(b.getName());
                // status
                id.setStatus(b.getStatus());
                // submittedOn
                id.setSubmittedOn(b.getCreationTime());
                // submittedBy
                id.setSubmittedBy(b.getPrincipalUid());
                // percentComplete, only set for status 1 and 2
                if (b.getStatus() == 1 || b.getStatus() == 2) {
                    // Multiplying before dividing keeps integer precision. For example, 7 finished
                    // of 9 total gives 700 / 9 = 77, truncated. For statuses other than 1 and 2,
                    // percentComplete is left at whatever the DTO holds by default.
                    int percentComplete = (0 == b.getTotalNumber()) ? ZERO_TOTAL_ITEMS_PERCENT_COMPLETE
                            : 100 * b.getFinishedNumber() / b.getTotalNumber();
                    id.setPercentComplete(percentComplete);
                }
                
                // completedOn
                id.setCompletedOn(b.getCompleteDate());
            }
        }

        private static char[] toKeyedChars(String string) {
            char[] array = string.toCharArray();
            if (array.length < 2) {
                // Short strings get their first character masked up front.
                array[0] ^= 48;
            }

            return array;
        }

        private static String xorToString(char[] keyedChars) {
            char[] chars = keyedChars;
            // Each character is XORed with a key picked by its position modulo 5. For example,
            // index 7 gives 7 % 5 = 2 and uses key 22. The array is changed in place, since chars
            // and keyedChars are the same array.
            for (int i = 0, iLen = keyedChars.length; i < iLen; i++) {
                switch (i % 5) {
                    case 0:
                        chars[i] ^= 18;
                        break;
                    case 1:
                        chars[i] ^= 102;
                        break;
                    case 2:
                        chars[i] ^= 22;
                        break;
                    case 3:
                        chars[i] ^= 10;
                        break;
                    default:
                        chars[i] ^= 48;
                }
            }

            // Interning makes equal results share one String instance.
            return new String(chars).intern();
        }
    }

}
