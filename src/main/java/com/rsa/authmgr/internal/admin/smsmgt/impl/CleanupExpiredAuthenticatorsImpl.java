package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.authmgr.internal.common.topology.TopologyHelper;
import com.rsa.batchjob.common.FixedIntervalSchedule;
import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.common.search.Filter;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.spring.IMSContainerRunningEvent;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * CleanupExpiredAuthenticatorsImpl
 *      This event listener schedules the authenticator cleanup job to run
 *      once per day at a specific time.  The job is only scheduled on the
 *      primary server and only if no scheduled job with the same name
 *      already exists.
 */
public class CleanupExpiredAuthenticatorsImpl implements
        PrivilegedExceptionAction<Object>, IMSStartStopListener
{
    private static final long             serialVersionUID        = -2724016427701925038L;

    private static TraceLog               trace                   = TraceLog
                                                                          .getTraceLogger(CleanupExpiredAuthenticatorsImpl.class);
    private static AuditLog               syslog                  = AuditLogFactory
                                                                          .getLog(CleanupExpiredAuthenticatorsImpl.class);

    /**
     * Batch job processor
     */
    private BatchJobProcessor             batchJobProcessor       = null;

    /**
     * Topology Helper
     */
    private TopologyHelper                topologyHelper;

    /**
     * Generic job names
     */
    private static final String           SCHEDULED_JOB_NAME      = "ScheduledCleanupExpiredSMSAuthenticatorsJob";         //$NON-NLS-1$

    public static final String            JOB_NAME                = "CleanupExpiredSMSAuthenticatorsJob";                  //$NON-NLS-1$

    /**
     * Milliseconds in the the day.
     */
    private static final long             MILLISECONDS_IN_THE_DAY = 1000 * 60 * 60 * 24;

    /**
     * Minutes after midnight how long should it take for the first run to be
     * kicked off.
     */
    private static final int              MINS_AFTER_MIDNIGHT     = 10;

    /**
     * Constructor
     */
    public CleanupExpiredAuthenticatorsImpl()
    {
        trace.log(Level.VERBOSE, "Constructing " //$NON-NLS-1$
                + CleanupExpiredAuthenticatorsImpl.class.getName());
    }

    /**
     * Execute this method as privileged to enable adding schedule jobs.  Creates the
     * job schedule entry for daily execution (if it does not already exist).
     *
     * If already exists across the cluster (based on name), then do nothing.
     */
    @Override
    public Object run() throws Exception
    {
        // Only the primary server schedules the job, so a cluster gets one daily cleanup entry
        // instead of one per node.
        if (!topologyHelper.isPrimaryServer())
            return null;

        // An empty filter with 0 asks for every scheduled job, so the name check below sees all
        // existing entries.
        Filter filter = Filter.empty();
        ScheduleJob[] listOfJobs = batchJobProcessor
                .searchScheduleJob(filter, 0);

        if (listOfJobs != null)
        {
            for (ScheduleJob job : listOfJobs)
            {
                // Matching is by the schedule name, not the job name, and is exact and
                // case-sensitive; renaming SCHEDULED_JOB_NAME would add a second daily job beside
                // the old one.
                if (job.getName().equals(SCHEDULED_JOB_NAME))
                {
                    return null;
                }
            }
        }

        CleanupAuthenticatorsBatchJob jobDTO = new CleanupAuthenticatorsBatchJob();
        jobDTO.setName(JOB_NAME);

        Date currentDate = new Date();
        jobDTO.setCreationTime(currentDate);
        // No principal is set on the job.
        jobDTO.setPrincipal(null);

        ScheduleJob scheduleJob = new ScheduleJob();
        scheduleJob.setName(SCHEDULED_JOB_NAME);
        scheduleJob.setLastUpdatedOn(new Date());

        FixedIntervalSchedule schedule = new FixedIntervalSchedule();
        // The first run is just after the coming midnight, never earlier today, so a restart
        // during the day does not trigger an immediate cleanup.
        Date startTime = getStartTime();
        schedule.setStartTime(startTime);

        /** Do some debug type logging before anything gets invoked in the background. */
        DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
        trace.log(Level.VERBOSE, "First job run scheduled at: " + dfm.format(startTime)); //$NON-NLS-1$

        /** It's a daily cleanup. */
        schedule.setInterval(MILLISECONDS_IN_THE_DAY);
        scheduleJob.setSchedule(schedule);
        scheduleJob.setJob(jobDTO);
        // The value returned here is what doAsSystem receives; null is returned when nothing was
        // added.
        return batchJobProcessor.addScheduleJob(scheduleJob);
    }

    @Override
    /**
     * toString
     */
    public String toString()
    {
        return "[CleanupExpiredAuthenticatorsImpl]"; //$NON-NLS-1$
    }

    /**
     * @param batchJobProcessor
     *            the batchJobProcessor to set
     */
    public void setBatchJobProcessor(BatchJobProcessor batchJobProcessor)
    {
        this.batchJobProcessor = batchJobProcessor;
    }

    /**
     * @param topologyHelper
     *            the topologyHelper to set
     */
    public void setTopologyHelper(TopologyHelper topologyHelper)
    {
        this.topologyHelper = topologyHelper;
    }

    /**
     * setEventRegister
     *
     */
    @Override
    public void setEventRegister(IMSEventRegister eventRegister)
    {
        eventRegister
                .registerForEvent(this, IMSContainerRunningEvent.class, null);
    }

    /**
     * onApplicationEvent
     *
     */
    @Override
    public void onApplicationEvent(IMSEvent event)
    {
        /**
         * Start the cleanup job
         */
        if (event instanceof IMSContainerRunningEvent)
        {
            /**
             * Schedule the job as the system user.
             */
            try
            {
                // Runs run() with system privileges, which are needed to add the schedule job.
                SecurityContext.doAsSystem(this);
            } catch (Throwable e)
            {
                // Any failure, including errors, is logged and audited rather than rethrown, so
                // container startup continues without the cleanup job.
                trace
                        .log(
                                Level.ERROR,
                                "On-Demand authenticator cleanup batch job failed to start."); //$NON-NLS-1$
                syslog
                        .logSystemEvent(SystemActionKey.ADD_BATCH_JOB,
                                Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
            }
        }
    }


    /**
     * Returns the starting time for the scheduled job
     */
    private Date getStartTime()
    {
        // Uses the default time zone, so "midnight" is server-local.
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);
        /** Minute overflow rolls over into the next day, just before 00:10. */
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MILLISECOND, 999);
        calendar.set(Calendar.SECOND, 59);
        // Calendar is lenient by default, so minute 69 rolls over: today 23:59:59.999 plus 10
        // minutes gives tomorrow 00:09:59.999. Setting minute last keeps the seconds and
        // milliseconds already fixed.
        calendar.set(Calendar.MINUTE, 59 + MINS_AFTER_MIDNIGHT);

        return calendar.getTime();
    }
}
