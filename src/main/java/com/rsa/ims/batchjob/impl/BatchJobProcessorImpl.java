/*
 * Manages batch jobs and scheduled jobs. Each job is stamped with the caller's realm and
 * principal, a node and a retention age, then stored through BatchJobAccess and handed to an
 * asynchronous launcher or armed as a timer-service timer. Timer callbacks (onTimer, then
 * triggerJob) run under the job owner's subject, arm the schedule's next timer and add a fresh
 * batch job built from its template. Permission checks come from the BatchJobRunner each job
 * creates, and each guarded action writes a system or admin audit event depending on the current
 * subject. afterPropertiesSet must run first: it registers a one-shot server-state listener that
 * restarts this node's unfinished work as system, and it loads the dedicated node and the age map,
 * which configuration-change events later reload.
 */
package com.rsa.ims.batchjob.impl;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobHelper;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.batchjob.common.BatchJobStatus;
import com.rsa.batchjob.common.Schedule;
import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.common.AuditLogFailureException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.Global;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.batchjob.AsyncBatchJobLauncher;
import com.rsa.ims.batchjob.BatchJobFailedException;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.batchjob.sql.BatchJobAccess;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.jmx.AbstractServerStateListener;
import com.rsa.ims.common.jmx.JMXNotificationService;
import com.rsa.ims.common.jmx.JMXNotificationServiceException;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Instance;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.RealmPrincipal;
import com.rsa.security.SecurityContext;

import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.security.auth.Subject;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Also implements PrivilegedExceptionAction so the instance itself can be passed to
 * SecurityContext.doAsSystem by the server starter, whose run call restarts unfinished work under
 * the system subject.
 */
public class BatchJobProcessorImpl implements BatchJobProcessor, BatchJobHelper, PrivilegedExceptionAction<Object>,
        ApplicationListener, TimerEventListener, InitializingBean {

    /**
     * Used both as the configuration section name and as the prefix of its keys, for example
     * "ims.batchjob.dedicatedNode", "ims.batchjob.age.default" and "ims.batchjob.age.<category>".
     */
    private static final String                      SECTION                = "ims.batchjob.";

    /**
     * 24 * 60 * 2 = 2880. cleanAgedJobsAndSchedules multiplies an age by 60000 ms, so ages are
     * minutes and this fallback keeps a job for two days when the configuration has no default
     * age.
     */
    private static final int                         DEFAULT_AGE            = 24 * 60 * 2;

    /**
     * May be null until checkOwnershipOrSuperAdmin fetches the "Authorization" bean itself.
     */
    private Authorization                            authorization          = null;

    /**
     * Timer handles keyed by schedule id. scheduleJob puts into it and stopSchedule removes from
     * it, both while holding this map's monitor, because timer callbacks and API calls can reach
     * them on different threads.
     */
    private final Map<GUID, TimerInfo>               timers                 = new HashMap<GUID, TimerInfo>();

    /**
     * Built by setTransactionManager; every save or update that goes through it runs in a
     * transaction of its own.
     */
    private TransactionTemplate                      transactionTemplate;
    private TimerService                             timerService           = null;
    private IMSCacheManager                          batchJobCache          = null;
    protected BatchJobAccess                         batchJobAccess         = null;
    protected ConfigurationService                   configService          = null;
    private AsyncBatchJobLauncher                    batchJobLauncher       = null;
    private AsyncBatchJobLauncher                    reportLauncher         = null;
    protected AuditLog                               auditLog               = AuditLogFactory
                                                                                    .getLog(BatchJobProcessorImpl.class);
    protected TraceLog                               trace                  = TraceLog
                                                                                    .getTraceLogger(BatchJobProcessorImpl.class);
    /**
     * Node given to jobs and schedules that carry no node id, and used by the launcher when a
     * job's node id is null. It comes from the home instance's configuration, with Global.NODE_ID
     * as the fallback.
     */
    private String                                   dedicatedNodeID        = null;
    protected JMXNotificationService                 notificationService;
    /**
     * Configuration entries of SECTION for the deployment. onApplicationEvent replaces the whole
     * map under the write lock, and getAge reads it under the read lock.
     */
    private Map<String, Object>                      ageMap;
    private ReadWriteLock                            rwLock;

    public void setNotificationService(JMXNotificationService notificationService) {
        this.notificationService = notificationService;
    }

    public void setBatchJobAccess(BatchJobAccess batchJobAccess) {
        this.batchJobAccess = batchJobAccess;
    }

    public void setConfigService(ConfigurationService configService) {
        this.configService = configService;
    }

    public void setBatchJobCache(IMSCacheManager batchJobCache) {
        this.batchJobCache = batchJobCache;
    }

    /**
     * REQUIRES_NEW makes each template call commit on its own, whatever transaction the caller is
     * in. The job row saved by internalAddBatchJob is therefore committed before launch, so a
     * failed launch must delete it explicitly rather than rely on a rollback.
     */
    public void setTransactionManager(PlatformTransactionManager mgr) {
        this.transactionTemplate = new TransactionTemplate(mgr);
        this.transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRES_NEW);
    }

    public void setBatchJobLauncher(AsyncBatchJobLauncher batchJobLauncher) {
        this.batchJobLauncher = batchJobLauncher;
    }

    public void setReportLauncher(AsyncBatchJobLauncher reportLauncher) {
        this.reportLauncher = reportLauncher;
    }

    public Authorization getAuthorization() {
        return authorization;
    }

    public void setAuthorization(Authorization authorization) {
        this.authorization = authorization;
    }

    public void setTimerService(TimerService timerService) {
        this.timerService = timerService;
    }

    /**
     * Order matters: the starter's listener handle must be stored before anything can fire, and
     * rwLock must exist before ageMap is first read by getAge. Configuration is read under the
     * system subject; a missing dedicatedNode key gives null, which falls back to this node's id.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        BatchJobServerStarter starter = new BatchJobServerStarter(notificationService.getServer());
        // addListener's return value is kept so onServerRunning can remove the same registration,
        // which makes the restart run once.
        starter.setListener(notificationService.addListener(starter));
        starter.startup();
        // Registers this processor as the helper BatchJobRunner reaches statically, for callbacks
        // such as progress updates and cancel checks.
        BatchJobRunner.setBatchJobHelper(this);
        dedicatedNodeID = SecurityContext.doAsSystem(new PrivilegedExceptionAction<String>() {
            @Override
            public String run() throws Exception {
                return (String) configService.getConfiguration(configService.getHomeInstanceID().getId(), SECTION)
                        .get(SECTION + "dedicatedNode");
            }
        });
        if (dedicatedNodeID == null) {
            dedicatedNodeID = Global.NODE_ID;
        }
        rwLock = new ReentrantReadWriteLock();
        // A missing configuration leaves ageMap as returned here. getAge then falls back key by
        // key to DEFAULT_AGE.
        ageMap = SecurityContext.doAsSystem(new PrivilegedExceptionAction<Map<String, Object>>() {
            @Override
            public Map<String, Object> run() throws Exception {
                return configService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), SECTION);
            }
        });
    }

    /**
     * Only reached through SecurityContext.doAsSystem in BatchJobServerStarter, so the
     * system-subject check in restartUnfinishedJobs passes.
     */
    @Override
    public Object run() throws Exception {
        restartUnfinishedJobs();
        return null;
    }

    /**
     * Stamps ownership on the job, then delegates to internalAddBatchJob, which checks permission,
     * stores and launches. The success audit is written only after the launch. An
     * insufficient-privilege failure is audited as a failure and rethrown; other failures
     * propagate without an audit entry.
     */
    @Override
    public GUID addBatchJob(BatchJob job) throws BatchJobFailedException, InsufficientPrivilegeException,
            InvalidArgumentException {
        if (job == null) {
            trace.log(Level.ERROR, "Batch job is null");
            throw new InvalidArgumentException("Batch job is null", "INVALID_BATCH_JOB", null);
        }

        // The realm comes from a RealmPrincipal among the callers, while the owner's guid and name
        // come from the current principal. Either may be absent, and any earlier values on the job
        // are overwritten.
        Principal p = SecurityContext.getCallerPrincipal(RealmPrincipal.class);
        if (p != null) {
            job.setRealmId(((RealmPrincipal) p).getGuid());
        }

        RSAPrincipal rp = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
        job.setPrincipal(rp == null ? null : rp.getGuid());
        // "<anonymous>" matters later: onTimer gives the anonymous subject to any job whose
        // principal is null and whose uid is not "<system>".
        job.setPrincipalUid(rp == null ? "<anonymous>" : rp.getName());

        try {
            GUID gid = internalAddBatchJob(job);
            logAudit(AdminActionKey.ADD_BATCH_JOB, SystemActionKey.ADD_BATCH_JOB, job);
            if (trace.isEnabled(Level.VERBOSE)) {
                trace.log(Level.VERBOSE, "Added batch job: " + job);
            }
            return gid;
        } catch (InsufficientPrivilegeException e) {
            logAuthFail(AdminActionKey.ADD_BATCH_JOB, SystemActionKey.ADD_BATCH_JOB, job);
            throw e;
        }
    }

    /**
     * Shared by addBatchJob and triggerJob. The permission check runs before the job is touched.
     * Each call assigns a new id, so every timer-triggered run becomes its own batch job row. An
     * age below 1 is replaced by the configured age for the job's category, and status 0 is one of
     * the two statuses restartUnfinishedJobs relaunches.
     */
    private GUID internalAddBatchJob(final BatchJob job) throws BatchJobFailedException,
            InsufficientPrivilegeException, InvalidArgumentException {
        job.createBatchJobRunner(true).checkAddJobPermission();
        job.setId(new IMSGUID());
        if (job.getNodeId() == null) {
            job.setNodeId(dedicatedNodeID);
        }
        if (job.getAge() < 1) {
            job.setAge(getAge(job.getCategory()));
        }
        job.setCreationTime(new Date());
        job.setStatus((byte) 0);
        if (trace.isEnabled(Level.VERBOSE)) {
            trace.log(Level.VERBOSE, "Adding batch job: " + job);
        }
        // Commits the row before launching, because the launcher receives only "node:id" and not
        // the job object.
        transactionTemplate.execute(new TransactionCallback() {
            @Override
            public Object doInTransaction(TransactionStatus ts) {
                batchJobAccess.saveBatchJob(job);
                return null;
            }
        });

        try {
            if (trace.isEnabled(Level.VERBOSE)) {
                trace.log(Level.VERBOSE, "Launching batch job: " + job);
            }
            launch(job);
        } catch (Exception e) {
            if (trace.isEnabled(Level.ERROR)) {
                trace.log(Level.VERBOSE, "Error launching job: " + job, e);
            }
            // A DataNotFoundException from the delete is ignored. Any other delete failure
            // replaces the launch error with an "unable to roll back completely" failure, and the
            // launch error is only traced.
            try {
                batchJobAccess.deleteBatchJob(job.getId().getId());
            } catch (DataNotFoundException e1) {
                // ignore
            } catch (Exception e2) {
                trace.log(Level.ERROR, "Unable to delete batch job: " + job, e2);
                throw new BatchJobFailedException(
                        "Adding batch job failed but unable to roll back completely.", "ADD_BATCH_JOB_ERROR",
                        new String[] {job.getName()});
            }

            trace.log(Level.ERROR, "Unable to launch batch job: " + job, e);
            throw new BatchJobFailedException("Unable to schedule job: " + e.getMessage(), "ADD_BATCH_JOB_ERROR",
                    new String[] {job.getName()});
        }

        return job.getId();
    }

    @Override
    public GUID addScheduleJob(ScheduleJob sjob) throws BatchJobFailedException, InsufficientPrivilegeException,
            InvalidArgumentException {
        // Schedules are armed right away by default.
        return addScheduleJob(sjob, true);
    }

    @Override
    public GUID addScheduleJob(ScheduleJob sjob, boolean startImmediately) throws BatchJobFailedException,
            InsufficientPrivilegeException, InvalidArgumentException {
        // Stores a schedule and its template job, and arms its first timer unless startImmediately
        // is false. When arming fails, the stored schedule is deleted and a
        // BatchJobFailedException is thrown. With false, the schedule is stored but this call arms
        // no timer.
        if (sjob == null) {
            trace.log(Level.ERROR, "Schedle job is null");
            throw new InvalidArgumentException("Schedule job is null", "INVALID_SCHEDULE_JOB", null);
        }

        BatchJob job = sjob.getJob();
        if (job == null) {
            trace.log(Level.ERROR, "Batch job is null");
            throw new InvalidArgumentException("Batch job is null", "INVALID_BATCH_JOB", null);
        }

        // validate the schedule
        Schedule schedule = sjob.getSchedule();
        if (schedule != null) {
            // The schedule is rejected only when both dates are set and either the expiration is
            // already past or the start is after the expiration. For example, start 10:00 with
            // expiration 09:00 the same day is rejected. A missing start or expiration date skips
            // the check.
            Date expDate = schedule.getExpirationTime();
            Date startDate = schedule.getStartTime();
            if ((expDate != null) && (startDate != null)
                    && ((new Date()).after(expDate) || startDate.after(expDate))) {
                if ((expDate != null) && (startDate != null)
                        && ((new Date()).after(expDate) || startDate.after(expDate))) {
                    throw new InvalidArgumentException("Job expiration date is in the past and/or before start date",
                            "SCHEDULE_JOB_EXP_DATE_IN_PAST", expDate);
                }
            }
        }

        // Unlike addBatchJob, the template's age is always replaced by the configured age for its
        // category, even when the caller set one.
        job.setAge(getAge(job.getCategory()));

        Principal p = SecurityContext.getCallerPrincipal(RealmPrincipal.class);
        if (p != null) {
            job.setRealmId(((RealmPrincipal) p).getGuid());
        }

        RSAPrincipal rp = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
        job.setPrincipal(rp == null ? null : rp.getGuid());
        String principalUid = rp == null ? "<anonymous>" : rp.getName();
        job.setPrincipalUid(principalUid);

        try {
            // The permission check and audit run before anything is stored, so a later storage or
            // timer failure still leaves a success audit entry for the schedule.
            job.createBatchJobRunner(true).checkAddJobPermission();
            logAudit(AdminActionKey.SCHEDULE_BATCH_JOB, SystemActionKey.SCHEDULE_BATCH_JOB, job);
        } catch (InsufficientPrivilegeException e) {
            logAuthFail(AdminActionKey.SCHEDULE_BATCH_JOB, SystemActionKey.SCHEDULE_BATCH_JOB, job);
            throw e;
        }

        // add schedule job
        sjob.setId(new IMSGUID());
        // The node falls back to the dedicated node only when the caller set none.
        if (sjob.getNodeId() == null) {
            sjob.setNodeId(dedicatedNodeID);
        }
        sjob.setLastUpdatedBy(principalUid);
        sjob.setLastUpdatedOn(new Date());

        // The template job shares the schedule's id. triggerJob depends on this: it uses the job's
        // id to load the schedule and to set the schedule reference on each run. The template is
        // also given status 4.
        job.setId(sjob.getId());
        job.setCreationTime(new Date());
        job.setStatus((byte) 4);

        if (trace.isEnabled(Level.VERBOSE)) {
            trace.log(Level.VERBOSE, "Adding schedule job: " + sjob);
        }
        // The schedule row is committed in its own transaction before the timer is armed, so a
        // scheduling failure below has to delete it explicitly.
        transactionTemplate.execute(new TransactionCallback() {
            @Override
            public Object doInTransaction(TransactionStatus ts) {
                batchJobAccess.saveScheduleJob(sjob);
                return null;
            }
        });

        // A scheduling failure deletes the saved schedule and is reported to the caller.
        // A failed cleanup is reported as an incomplete rollback instead.
        try {
            if (startImmediately) {
                scheduleJob(sjob);
            }
        } catch (Exception e) {
            trace.log(Level.ERROR, "Error scheduling job: " + sjob, e);
            try {
                batchJobAccess.deleteScheduleJob(sjob.getId().getId());
            } catch (DataNotFoundException e1) {
                // ignore
            } catch (Exception e2) {
                trace.log(Level.ERROR, "Error deleting scheduling job: " + sjob, e2);
                throw new BatchJobFailedException(
                        "Adding schedule job failed but unable to roll back completely.", "ADD_SCHEDULE_JOB_ERROR",
                        new String[] {sjob.getName()});
            }
            throw new BatchJobFailedException("Unable to schedule job: " + e.getMessage(), "ADD_SCHEDULE_JOB_ERROR",
                    new String[] {sjob.getName()});
        }

        return sjob.getId();
    }

    /**
     * Collects the ids of all registered instances, then scans every schedule job and every batch
     * job and deletes those restricted to an id not in that set. Entries with no restriction are
     * always kept. The deletes go straight to BatchJobAccess with no permission check or audit. A
     * timer still held for a deleted schedule is stopped at its next firing, when triggerJob finds
     * no schedule.
     */
    @Override
    public void cleanJobsRestrictedToNonExistingInstances() {
        // A job restricted to an instance that is no longer registered can never run; it is
        // deleted.
        RegistrationService registry = (RegistrationService) ComponentUtils.getBean(RegistrationService.BEAN_NAME);
        Set<String> instances = new HashSet<String>();
        for (Instance instance : registry.searchInstances(null)) {
            // Ids are kept as strings so the restriction GUIDs below are matched by their string
            // id.
            instances.add(instance.getGuid().getId());
        }

        for (ScheduleJob sjob : batchJobAccess.searchScheduleJob(Filter.empty(), 0)) {
            // A schedule without a template job is treated as unrestricted.
            GUID restrictTo = sjob.getJob() == null ? null : sjob.getJob().getRestrictToInstanceId();
            if (restrictTo != null && !instances.contains(restrictTo.getId())) {
                trace.log(Level.INFO, "Deleting schedule job restricted to removed instance " + restrictTo + ": " + sjob);
                try {
                    batchJobAccess.deleteScheduleJob(sjob.getId().getId());
                } catch (DataNotFoundException e) {
                    // already gone
                }
            }
        }

        for (BatchJob job : batchJobAccess.searchBatchJob(Filter.empty(), 0)) {
            GUID restrictTo = job.getRestrictToInstanceId();
            if (restrictTo != null && !instances.contains(restrictTo.getId())) {
                trace.log(Level.INFO, "Deleting batch job restricted to removed instance " + restrictTo + ": " + job);
                try {
                    batchJobAccess.deleteBatchJob(job.getId().getId());
                } catch (DataNotFoundException e) {
                    // already gone
                }
            }
        }
    }

    /**
     * Implemented as a forced delete followed by addScheduleJob, which gives the schedule a new
     * IMSGUID. The returned id therefore differs from the one passed in. The delete skips only the
     * status check, not the permission check or audit. If the add fails, the old schedule remains
     * deleted, and a timer for the old id is stopped at its next firing because the schedule no
     * longer exists.
     */
    @Override
    public GUID updateScheduleJob(ScheduleJob sjob) throws BatchJobFailedException, InsufficientPrivilegeException,
            InvalidArgumentException, DataNotFoundException {
        if ((sjob == null) || (sjob.getId() == null)) {
            trace.log(Level.ERROR, "Error updating schedule job. ID or schedule job is null");
            throw new InvalidArgumentException("Schedule is null or its ID is null", "INVALID_SCHEDULE_JOB", null);
        }

        // delete and then add it back for simplicity
        if (trace.isEnabled(Level.VERBOSE)) {
            trace.log(Level.VERBOSE, "Deleting and adding schedule job: " + sjob.getId());
        }
        deleteScheduleJob(sjob.getId(), true);
        addScheduleJob(sjob);

        return sjob.getId();
    }

    @Override
    public void cancelSchedule(GUID sjobId) throws DataNotFoundException, InsufficientPrivilegeException {
        // Only a schedule in status 0 changes, to status 1; any other status is left as it is,
        // although the cancel is still audited. No timer is removed here: at the next firing
        // triggerJob sees a status other than 0 and calls stopSchedule, which writes status 2, and
        // restartUnfinishedJobs likewise turns status 1 into 2.
        ScheduleJob sjob = batchJobAccess.loadScheduleJob(sjobId.getId());
        if (sjob == null) {
            trace.log(Level.ERROR, "Job to cancel is not found: " + sjobId);
            throw new DataNotFoundException("Schedule job not found", "DATA_NOT_FOUND_1",
                    new String[] {sjobId.getId()});
        }

        BatchJob job = sjob.getJob();
        BatchJobRunner jobRunner = null;

        try {
            // Runners are created with false here and with true on the add paths. An
            // InvalidArgumentException from creating the runner or checking permission becomes an
            // unchecked SystemException.
            jobRunner = job.createBatchJobRunner(false);
            jobRunner.checkCancelPermission();
            logAudit(AdminActionKey.CANCEL_SCHEDULE_JOB, SystemActionKey.CANCEL_SCHEDULE_JOB, job);
        } catch (InsufficientPrivilegeException e) {
            trace.log(Level.ERROR, "Insufficient privilege to cancel schedule job: " + sjob, e);
            logAuthFail(AdminActionKey.CANCEL_SCHEDULE_JOB, SystemActionKey.CANCEL_SCHEDULE_JOB, job);
            throw e;
        } catch (InvalidArgumentException e) {
            trace.log(Level.ERROR, "Unable to cancel schedule job: " + sjob, e);
            throw new SystemException(e);
        }

        // adjust the status
        if (sjob.getStatus() == 0) {
            if (trace.isEnabled(Level.VERBOSE)) {
                trace.log(Level.VERBOSE, "Cancelling job: " + sjobId.getId());
            }
            batchJobAccess.updateScheduleStatus(sjobId.getId(), (byte) 1, true);
        }
    }

    /**
     * Every failure, including a missing job or a denied lookup, is traced and returned as -1, so
     * callers cannot tell the causes apart.
     */
    @Override
    public byte getBatchJobStatus(GUID jobId) {
        try {
            BatchJob job = lookupBatchJob(jobId);
            return job.getStatus();
        } catch (Exception e) {
            trace.log(Level.ERROR, "Unable to check the status of batch job: " + jobId, e);
            return -1;
        }
    }

    @Override
    public void cancelBatchJob(GUID jobId) throws DataNotFoundException, InsufficientPrivilegeException {
        // Cancels through the data layer after the permission check and audit, then flushes the
        // job's cache entry. The next isBatchJobCanceled call for this id then reloads from the
        // store instead of returning a cached false.
        BatchJob job = batchJobAccess.loadBatchJob(jobId.getId());
        if (job == null) {
            trace.log(Level.ERROR, "Batch job to cancel is not found: " + jobId);
            throw new DataNotFoundException("Job not found", "DATA_NOT_FOUND_1", new String[] {jobId.getId()});
        }

        BatchJobRunner jobRunner = null;

        try {
            jobRunner = job.createBatchJobRunner(false);
            jobRunner.checkCancelPermission();
            logAudit(AdminActionKey.CANCEL_BATCH_JOB, SystemActionKey.CANCEL_BATCH_JOB, job);
        } catch (InsufficientPrivilegeException e) {
            trace.log(Level.ERROR, "Insufficient privilege to cancel batch job: " + job, e);
            logAuthFail(AdminActionKey.CANCEL_BATCH_JOB, SystemActionKey.CANCEL_BATCH_JOB, job);
            throw e;
        } catch (InvalidArgumentException e) {
            trace.log(Level.ERROR, "Unable to cancel batch job: " + job, e);
            throw new SystemException(e);
        }

        // adjust the status
        if (trace.isEnabled(Level.VERBOSE)) {
            trace.log(Level.VERBOSE, "Cancelling batch job: " + jobId.getId());
        }
        batchJobAccess.cancelBatchJob(jobId.getId());
        batchJobCache.flushEntry(jobId.getId());
    }

    /**
     * A successful lookup is not audited; only a denied one is audited, as a read failure.
     */
    @Override
    public BatchJob lookupBatchJob(GUID gid) throws InsufficientPrivilegeException, DataNotFoundException,
            UnexpectedDataStoreException {
        BatchJob job = batchJobAccess.loadBatchJob(gid.getId());
        if (job == null) {
            trace.log(Level.ERROR, "Batch job not found: " + gid);
            throw new DataNotFoundException("Job not found", "DATA_NOT_FOUND_1", new String[] {gid.getId()});
        }

        try {
            job.createBatchJobRunner(false).checkLookupPermission();
            return job;
        } catch (InvalidArgumentException e) {
            trace.log(Level.ERROR, "Unable to lookup batch job: " + job, e);
            throw new SystemException(e);
        } catch (InsufficientPrivilegeException e) {
            trace.log(Level.ERROR, "Insufficient privilege to lookup batch job: " + job, e);
            logAuthFail(AdminActionKey.READ_BATCH_JOB, SystemActionKey.READ_BATCH_JOB, job);
            throw e;
        }
    }

    /**
     * Returns the job's error message, progress counts, status and progress message in a separate
     * BatchJobStatus, after the same lookup permission check as lookupBatchJob.
     */
    @Override
    public BatchJobStatus checkBatchJobStatus(GUID gid) throws DataNotFoundException, InsufficientPrivilegeException,
            UnexpectedDataStoreException {
        BatchJob job = batchJobAccess.loadBatchJob(gid.getId());
        if (job == null) {
            trace.log(Level.ERROR, "Batch job not found: " + gid);
            throw new DataNotFoundException("Job not found", "DATA_NOT_FOUND_1", new String[] {gid.getId()});
        }

        try {
            job.createBatchJobRunner(false).checkLookupPermission();
        } catch (InvalidArgumentException e) {
            trace.log(Level.ERROR, "Unable to query batch job status: " + job, e);
            throw new SystemException(e);
        } catch (InsufficientPrivilegeException e) {
            trace.log(Level.ERROR, "Insufficient privilege to check batch job status: " + job, e);
            logAuthFail(AdminActionKey.READ_BATCH_JOB, SystemActionKey.READ_BATCH_JOB, job);
            throw e;
        }

        BatchJobStatus status = new BatchJobStatus();
        status.setErrorMessage(job.getErrorMessage());
        status.setFinishedNumber(job.getFinishedNumber());
        status.setStatus(job.getStatus());
        status.setTotalNumber(job.getTotalNumber());
        status.setProgressMsg(job.getProgressMsg());

        return status;
    }

    @Override
    public ScheduleJob lookupScheduleJob(GUID sjobId) throws InsufficientPrivilegeException, DataNotFoundException,
            UnexpectedDataStoreException {
        // Permission is judged on the schedule's template job, so a schedule whose getJob() is
        // null cannot pass this check.
        ScheduleJob job = batchJobAccess.loadScheduleJob(sjobId.getId());
        if (job == null) {
            trace.log(Level.ERROR, "Schedule job not found: " + sjobId);
            throw new DataNotFoundException("Schedule job not found", "DATA_NOT_FOUND_1", new String[] {sjobId.getId()});
        }

        try {
            job.getJob().createBatchJobRunner(false).checkLookupPermission();
            return job;
        } catch (InvalidArgumentException e) {
            trace.log(Level.ERROR, "Unable to lookup schedule job status: " + job, e);
            throw new SystemException(e);
        } catch (InsufficientPrivilegeException e) {
            trace.log(Level.ERROR, "Insufficient privilege to lookup schedule job status: " + job, e);
            logAuthFail(AdminActionKey.READ_SCHEDULE_JOB, SystemActionKey.READ_SCHEDULE_JOB, job.getJob());
            throw e;
        }
    }

    /**
     * Loads the job and delegates. A job that is not found reaches the private overload as null
     * and becomes a DataNotFoundException there.
     */
    public void deleteBatchJob(GUID gid, boolean forceDelete) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException {
        deleteBatchJob(batchJobAccess.loadBatchJob(gid.getId()), forceDelete);
    }

    /**
     * Steps run in order: status check unless forced, delete permission, mark status 9 and store
     * it, audit, runner cleanup, and only after a successful cleanup, removal of the row.
     * cleanAgedJobsAndSchedules also calls this with force true.
     */
    private void deleteBatchJob(BatchJob job, boolean forceDelete) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException {
        if (job == null) {
            trace.log(Level.ERROR, "Batch job not found");
            throw new DataNotFoundException("Batch job not found", "DATA_NOT_FOUND_1", null);
        }
        // do not check the job completion if someone is sure what s/he is doing
        if (!forceDelete && job.getStatus() != 2
                && job.getStatus() != 7 && job.getStatus() != 8
                && job.getStatus() != 3 && job.getStatus() != 6) {
            // Reached without force for any status other than 2, 3, 6, 7 and 8; for example, a job
            // in status 0 or 1 is refused with UNDELETABLE_BEFORE_COMPLETE.
            trace.log(Level.ERROR, "Cannot delete a job that is not completed or cancelled");
            throw new InvalidArgumentException("Cannot delete a job that is not completed or cancelled",
                    "UNDELETABLE_BEFORE_COMPLETE");
        }

        BatchJobRunner jobRunner = null;
        try {
            jobRunner = job.createBatchJobRunner(false);
            // Unlike the cancel and lookup paths, an InvalidArgumentException here is not wrapped;
            // it propagates as declared.
            jobRunner.checkDeletePermission();
        } catch (InsufficientPrivilegeException ex) {
            trace.log(Level.ERROR, "Insufficient privilege to delete batch job: " + job, ex);
            logAuthFail(AdminActionKey.DELETE_BATCH_JOB, SystemActionKey.DELETE_BATCH_JOB, job);
            throw ex;
        }

        // mark as being deleted
        job.setStatus((byte) 9);
        // Written directly without the REQUIRES_NEW template, whereas the failure marker below
        // goes through updateBatchJob(job, true), which opens a new transaction.
        updateBatchJob(job, false);

        if (trace.isEnabled(Level.VERBOSE)) {
            trace.log(Level.VERBOSE, "Deleting job: " + job);
        }
        logAudit(AdminActionKey.DELETE_BATCH_JOB, SystemActionKey.DELETE_BATCH_JOB, job);

        // The flag, rather than the catch block, drives the failure marker, so status 10 is also
        // written when cleanup ends with an Error, which the catch does not take.
        boolean jobCleaned = false;
        try {
            jobRunner.cleanup();
            jobCleaned = true;
        } catch (Exception e) {
            trace.log(Level.ERROR, "Error deleting batch job: " + job, e);
            throw new SystemException(e);
        } finally {
            if (!jobCleaned) {
                // mark as delete failed
                job.setStatus((byte) 10);
                updateBatchJob(job, true);
            }
        }

        // The row is removed only after a successful cleanup; a DataNotFoundException from here
        // propagates to the caller.
        batchJobAccess.deleteBatchJob(job.getId().getId());
    }

    /**
     * Without force, only schedules in status 2 or 3 can be deleted. The audit entry is written
     * before the row is deleted. Any armed timer is left in place and stopped at its next firing,
     * when triggerJob finds the schedule gone.
     */
    @Override
    public void deleteScheduleJob(GUID gid, boolean forceDelete) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException {
        ScheduleJob job = batchJobAccess.loadScheduleJob(gid.getId());
        if (job == null) {
            trace.log(Level.ERROR, "Schedule job not found");
            throw new DataNotFoundException("Schedule job not found", "DATA_NOT_FOUND_1", new String[] {gid.getId()});
        }

        // do not check the job status if someone is sure what s/he is doing
        if (!forceDelete && job.getStatus() != 2
                && job.getStatus() != 3) {
            trace.log(Level.ERROR, "Can not delete a schedule that is not expired or canceled");
            throw new InvalidArgumentException("Can not delete a schedule that is not expired or canceled",
                    "UNDELETABLE_BEFORE_COMPLETE");
        }

        try {
            job.getJob().createBatchJobRunner(false).checkDeletePermission();
            logAudit(AdminActionKey.DELETE_SCHEDULE_JOB, SystemActionKey.DELETE_SCHEDULE_JOB, job.getJob());
        } catch (InvalidArgumentException e) {
            trace.log(Level.ERROR, "Unable to delete schedule job: " + job, e);
            throw new SystemException(e);
        } catch (InsufficientPrivilegeException e) {
            trace.log(Level.ERROR, "Insufficient privilege to delete schedule job: " + job, e);
            logAuthFail(AdminActionKey.DELETE_SCHEDULE_JOB, SystemActionKey.DELETE_SCHEDULE_JOB, job.getJob());
            throw e;
        }

        batchJobAccess.deleteScheduleJob(gid.getId());
    }

    @Override
    public BatchJob[] getPrincipalBatchJobs(GUID realmId, String principalUid) throws InsufficientPrivilegeException,
            DataNotFoundException, UnexpectedDataStoreException {
        // The caller must be system or super admin, or have a current principal whose guid equals
        // realmId.
        checkOwnershipOrSuperAdmin(realmId);
        return batchJobAccess.getPrincipalBatchJobs(realmId.getId(), principalUid);
    }

    @Override
    public ScheduleJob[] getPrincipalScheduleJobs(GUID realmId, String principalUid) throws InsufficientPrivilegeException,
            DataNotFoundException, UnexpectedDataStoreException {
        checkOwnershipOrSuperAdmin(realmId);
        return batchJobAccess.getPrincipalScheduleJobs(realmId.getId(), principalUid);
    }

    /**
     * Synchronized on this instance, the same monitor used by restartUnfinishedJobs and the
     * refresh in onApplicationEvent. It walks the expired batch jobs from the store. A job with
     * age 0 is kept until the configured age for its category, in minutes, has passed since its
     * completion. With the 2880 default, a job completed 47 hours ago is skipped and one completed
     * 49 hours ago is deleted. Jobs with a nonzero age are deleted without this time check.
     */
    public synchronized void cleanAgedJobsAndSchedules() {
        for (BatchJob job : batchJobAccess.getExpiredBatchJobs()) {
            try {
                // jobs without their own age are kept for the configured age (in minutes)
                if (job.getAge() == 0
                        && (System.currentTimeMillis() - job.getCompleteDate().getTime()) < (getAge(job.getCategory()) * 60000L)) {
                    continue;
                }

                if (trace.isEnabled(Level.VERBOSE)) {
                    trace.log(Level.VERBOSE, "Deleting aged batch job: " + job.getId().getTypedGuid());
                }
                // Forced, so the status check is skipped. A denied or vanished job is dropped
                // silently, while any other failure is traced and audited, and the loop goes on to
                // the next job.
                deleteBatchJob(job, true);
            } catch (InsufficientPrivilegeException e) {
            } catch (DataNotFoundException e) {
            } catch (Exception e) {
                trace.log(Level.ERROR, "Error deleting aged batch job: " + job, e);
                auditLog.logSystemEvent(SystemActionKey.DELETE_AGED_JOB, Result.FAIL,
                        ReasonKey.UNEXPECTED_EXCEPTION, e, job.getId().getTypedGuid());
            }
        }
    }

    /**
     * Runs only under the system subject and handles jobs and schedules stored for Global.NODE_ID,
     * this node, not the dedicated node. An exception from launch or scheduleJob stops the
     * remaining restarts and propagates to the caller; when called through the starter, it is only
     * audited.
     */
    public synchronized void restartUnfinishedJobs() throws BatchJobFailedException, InsufficientPrivilegeException,
            UnexpectedDataStoreException {
        if (!SecurityContext.isSystem(SecurityContext.getCurrentSubject())) {
            trace.log(Level.ERROR, "Only system can restart batch/schedule job");
            throw new InsufficientPrivilegeException("Only system can restart batch/schedule job");
        }

        // restart batch jobs
        for (BatchJob job : batchJobAccess.getUnfinishedBatchJobs(Global.NODE_ID)) {
            switch (job.getStatus()) {
                case 1:
                // Statuses 0 and 1 are launched again. A job left in status 9 (being deleted) is
                // moved to status 10 (delete failed), status 5 is moved to 6, and every other
                // status is left alone.
                case 0:
                    launch(job);
                    break;
                case 9: {
                    job.setStatus((byte) 10);
                    updateBatchJob(job, false);
                    break;
                }
                case 5: {
                    job.setStatus((byte) 6);
                    updateBatchJob(job, false);
                    break;
                }
            }
        }

        // restart schedules
        for (ScheduleJob schedule : batchJobAccess.getUnfinishedScheduleJobs(Global.NODE_ID)) {
            // A schedule in status 0 gets a fresh timer. Status 1, which cancelSchedule writes, is
            // moved to status 2, the same status stopSchedule writes.
            switch (schedule.getStatus()) {
                case 0:
                    scheduleJob(schedule);
                    break;
                case 1:
                    batchJobAccess.updateScheduleStatus(schedule.getId().getId(), (byte) 2, false);
                    break;
            }
        }
    }

    /**
     * A null id is never reported as canceled. Cached answers are returned as they are. When the
     * cache signals that the entry needs a refresh, the job is reloaded: a job that no longer
     * exists counts as canceled, and otherwise only status 5 counts. The answer is cached before
     * it is returned.
     */
    @Override
    public boolean isBatchJobCanceled(String jobId) {
        if (jobId == null) {
            return false;
        }

        Boolean canceled = null;

        try {
            canceled = (Boolean) batchJobCache.get(jobId);
        } catch (IMSCacheEntryNeedsRefreshException e) {

            boolean updated = false;
            try {
                BatchJob job = batchJobAccess.loadBatchJob(jobId);
                if (job == null) {
                    canceled = Boolean.TRUE;
                } else {
                    canceled = (5 == job.getStatus()) ? Boolean.TRUE : Boolean.FALSE;
                }

                batchJobCache.put(jobId, canceled);
                updated = true;
            } finally {
                // When loading or caching throws, cancelUpdate releases the pending cache entry
                // before the exception propagates, so a later call can try the refresh again.
                if (!updated) {
                    batchJobCache.cancelUpdate(jobId);
                }
            }
        }

        return canceled.booleanValue();
    }

    /**
     * System and super-admin callers always pass. Otherwise the current principal's guid must
     * equal realmId, so a missing principal or guid fails with InsufficientPrivilegeException.
     */
    @Override
    public void checkOwnershipOrSuperAdmin(GUID realmId) throws InsufficientPrivilegeException {
        if (authorization == null) {
            authorization = (Authorization) ComponentUtils.getBean("Authorization");
        }

        if (authorization.isSystemOrSuperAdmin()) {
            return;
        }

        RSAPrincipal p = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
        if (p != null) {
            GUID realm = p.getGuid();
            if (realm != null && realm.equals(realmId)) {
                return;
            }
        }

        trace.log(Level.ERROR, "Insufficient privilege");
        throw new InsufficientPrivilegeException("Insufficient privilege");
    }

    /**
     * Progress failures never reach the running job; they are written to the audit log as a failed
     * execution instead.
     */
    @Override
    public void updateProgress(String jid, int finished, int total, String msg) {
        try {
            batchJobAccess.updateBatchJobProgress(jid, finished, total, msg);
        } catch (Exception e) {
            auditLog.logSystemEvent(SystemActionKey.EXECUTE_BATCH_JOB, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, e, jid, msg);
        }
    }

    /**
     * Fetches every match, passing 0 as the limit, because permission cannot be expressed in the
     * filter. It then examines only the first maxResultCount entries when that is positive and
     * smaller than the match count. Entries the caller may not see are skipped without
     * replacement: with a limit of 10 and 50 matches of which 3 of the first 10 are denied, 7 jobs
     * are returned.
     */
    @Override
    public BatchJob[] searchBatchJob(Filter filter, int maxResultCount) throws SystemException,
            UnexpectedDataStoreException {
        // Since the filter object cannot handle job privilege, we will need to
        // do some needless processing in memory.
        BatchJob[] jobs = batchJobAccess.searchBatchJob(filter, 0);
        List<BatchJob> list = new ArrayList<BatchJob>(jobs.length);

        int total = 0;
        if (maxResultCount > 0 && jobs.length > maxResultCount) {
            total = maxResultCount;
        } else {
            total = jobs.length;
        }

        for (int i = 0; i < total; i++) {
            BatchJobRunner jobRunner = null;

            try {
                jobRunner = jobs[i].createBatchJobRunner(false);
                jobRunner.checkLookupPermission();
                list.add(jobs[i]);
            } catch (InsufficientPrivilegeException e) {
                continue;
            } catch (InvalidArgumentException e) {
                trace.log(Level.ERROR, "Error searching for batch job: " + jobs[i], e);
                throw new SystemException(e);
            }
        }

        return list.toArray(new BatchJob[list.size()]);
    }

    /**
     * Same trimming and filtering as searchBatchJob, with permission judged on each schedule's
     * template job.
     */
    @Override
    public ScheduleJob[] searchScheduleJob(Filter filter, int maxResultCount) throws SystemException,
            UnexpectedDataStoreException {
        // Since the filter object cannot handle job privilege, we will need to
        // do some needless processing in memory.
        ScheduleJob[] jobs = batchJobAccess.searchScheduleJob(filter, 0);
        List<ScheduleJob> list = new ArrayList<ScheduleJob>(jobs.length);

        int total = 0;
        if (maxResultCount > 0 && jobs.length > maxResultCount) {
            total = maxResultCount;
        } else {
            total = jobs.length;
        }

        for (int i = 0; i < total; i++) {
            BatchJobRunner jobRunner = null;

            try {
                jobRunner = jobs[i].getJob().createBatchJobRunner(false);
                jobRunner.checkLookupPermission();
                list.add(jobs[i]);
            } catch (InsufficientPrivilegeException e) {
                continue;
            } catch (InvalidArgumentException e) {
                trace.log(Level.ERROR, "Error searching for schedule job: " + jobs[i], e);
                throw new SystemException(e);
            }
        }

        return list.toArray(new ScheduleJob[list.size()]);
    }

    /**
     * Timer callback. The user data is the schedule id that scheduleJob registered, and the batch
     * job stored under that id is loaded. The job runs as its owner when it has a principal guid,
     * as system when its uid is "<system>", and as anonymous otherwise. Any Throwable, including
     * one from a missing job, is traced and audited, so nothing is thrown back to the timer
     * service.
     */
    @Override
    public void onTimer(TimerInfo ti) {
        try {
            final String jid = (String) ti.getUserData();
            final BatchJob job = batchJobAccess.loadBatchJob(jid);
            Subject subject = null;
            if (job.getPrincipal() != null) {
                subject = SecurityContext.getSubject(new RSAPrincipal(job.getPrincipalUid(), job.getPrincipal(), null,
                        null));
            } else if ("<system>".equals(job.getPrincipalUid())) {
                subject = SecurityContext.getSystemSubject();
            } else {
                subject = SecurityContext.getAnonymousSubject();
            }

            if (trace.isEnabled(Level.VERBOSE)) {
                trace.log(Level.VERBOSE, "Running job: " + jid);
            }
            SecurityContext.doAs(subject, new PrivilegedExceptionAction<Object>() {
                @Override
                public Object run() throws Exception {
                    triggerJob(job);
                    return null;
                }
            });
        } catch (Throwable th) {
            trace.log(Level.ERROR, "Error running scheduled job: " + ti.getUserData(), th);
            auditLog.logSystemEvent(SystemActionKey.EXECUTE_BATCH_JOB, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, th);
        }
    }

    /**
     * The incoming job's id equals its schedule id. It is copied to scheduleId before
     * internalAddBatchJob assigns a new id, so each run points back at its schedule. The next
     * timer is armed before the run is added.
     */
    protected void triggerJob(BatchJob job) {
        GUID id = job.getId();
        try {
            job.setScheduleId(id);
            ScheduleJob sjob = batchJobAccess.loadScheduleJob(id.getId());

            // A schedule that is gone or not in status 0 has its timer removed and its status set
            // to 2 by stopSchedule.
            if (sjob == null) {
                stopSchedule(id);
                return;
            } else if (0 != sjob.getStatus()) {
                stopSchedule(id);
                return;
            }

            // For a single-run schedule with a job still running, this method returns before
            // scheduleJob, so this firing neither arms a next timer nor adds a job.
            if (sjob.isSingleRun() && (batchJobAccess.getRunningJobCountForSchedule(id.getId()) > 0)) {
                return;
            }
            scheduleJob(sjob);
            internalAddBatchJob(job);
        } catch (Exception e) {
            auditLog.logSystemEvent(SystemActionKey.ADD_BATCH_JOB, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, e);
            // The failure status 3 is written under the id captured on entry, which is the
            // schedule's id, not the new id internalAddBatchJob may have assigned.
            batchJobAccess.updateBatchJobStatus(id.getId(), (byte) 3, e.getMessage(),
                    job.getResultLocation(), job.getNodeId());
        }
    }

    /**
     * Writes the status, error message, result location and node id of the job. With true, the
     * write goes through the REQUIRES_NEW template and commits even if the caller's transaction
     * later rolls back; with false, BatchJobAccess is called directly.
     */
    public void updateBatchJob(final BatchJob job, boolean usedTransaction) {
        if (!usedTransaction) {
            batchJobAccess.updateBatchJobStatus(job.getId().getId(), job.getStatus(), job.getErrorMessage(),
                    job.getResultLocation(), job.getNodeId());
        } else {
            transactionTemplate.execute(new TransactionCallback() {
                @Override
                public Object doInTransaction(TransactionStatus ts) {
                    batchJobAccess.updateBatchJobStatus(job.getId().getId(), job.getStatus(), job.getErrorMessage(),
                            job.getResultLocation(), job.getNodeId());
                    return null;
                }
            });
        }
    }

    /**
     * When the schedule has no next trigger time, it is set to status 3, one of the two statuses
     * deleteScheduleJob accepts without force, and no timer is made. Otherwise a timer is
     * registered with this instance as listener and the schedule id as user data. Any failure is
     * rethrown as a SystemException, which addScheduleJob answers by deleting the stored schedule.
     */
    private void scheduleJob(ScheduleJob job) {
        if (trace.isEnabled(Level.VERBOSE)) {
            trace.log(Level.VERBOSE, "Scheduling job: " + job);
        }
        try {
            Date date = job.getSchedule().calculateNextTriggerTime();
            if (date == null) {
                batchJobAccess.updateScheduleStatus(job.getId().getId(), (byte) 3, true);
                return;
            }

            if (trace.isEnabled(Level.VERBOSE)) {
                trace.log(Level.VERBOSE, "Next run for schedule job: " + job.getId() + ": " + date);
            }
            TimerInfo timerInfo = timerService.addTimer(this, job.getId().getId(), date, 1L, 1L);
            synchronized (timers) {
                // put replaces any handle already kept for the same schedule id.
                timers.put(job.getId(), timerInfo);
            }
        } catch (Exception e) {
            trace.log(Level.ERROR, "Unable to schedule job: " + job, e);
            throw new SystemException(e);
        }
    }

    /**
     * Removes the timer under the timers lock; when no handle is kept for the id, only the status
     * write happens. Status 2 is written without the template, and any failure is rethrown as a
     * SystemException.
     */
    private void stopSchedule(GUID id) {
        try {
            synchronized (timers) {
                TimerInfo ti = timers.remove(id);
                if (ti != null) {
                    timerService.removeTimer(ti);
                }
            }

            batchJobAccess.updateScheduleStatus(id.getId(), (byte) 2, false);
        } catch (Exception e) {
            trace.log(Level.ERROR, "Unable to stop schedule job: " + id, e);
            throw new SystemException(e);
        }
    }

    private void launch(BatchJob job) {
        String jid = job.getId().getId();
        // Category "REPORT", matched case-sensitively, goes to the report launcher; every other
        // category, including null, goes to the batch job launcher.
        if ("REPORT".equals(job.getCategory())) {
            launch(this.reportLauncher, job.getNodeId(), jid);
        } else {
            launch(this.batchJobLauncher, job.getNodeId(), jid);
        }
    }

    private void launch(AsyncBatchJobLauncher launcher, String nodeId, String jid) {
        if (trace.isEnabled(Level.VERBOSE)) {
            trace.log(Level.VERBOSE, "Launching job: " + jid + ", on node: " + (nodeId == null ? dedicatedNodeID : nodeId));
        }
        // The launch message is "<node>:<job id>", with the dedicated node current at call time
        // filling in a null node id. Node "n1" and id "abc" give "n1:abc".
        launcher.launch((nodeId == null ? dedicatedNodeID : nodeId) + ":" + jid);
    }

    /**
     * Under the system subject the failure is written as a system event with the flat parameter
     * array; otherwise it is written as an admin event with the job's domain details and
     * lowercased category. When the audit log returns false, an AuditLogFailureException is
     * thrown, and in the callers it replaces the privilege exception they were about to rethrow.
     */
    private void logAuthFail(AdminActionKey adminKey, SystemActionKey systemKey, BatchJob job)
            throws AuditLogFailureException {
        if (SecurityContext.isSystem(SecurityContext.getCurrentSubject())) {
            if (!auditLog.logSystemEvent(systemKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE,
                    prepareSystemLogParams(job))) {
                throw new AuditLogFailureException();
            }
        } else {
            if (!auditLog.logAdminEvent(adminKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE,
                    prepareLogParams(job), null, prepareMoreLogParams(job))) {
                throw new AuditLogFailureException();
            }
        }
    }

    /**
     * Same split as logAuthFail for successful actions. In addBatchJob this runs after the job has
     * been stored and launched, so an AuditLogFailureException there leaves the launched job in
     * place.
     */
    private void logAudit(AdminActionKey adminKey, SystemActionKey systemKey, BatchJob job)
            throws AuditLogFailureException {
        if (SecurityContext.isSystem(SecurityContext.getCurrentSubject())) {
            if (!auditLog.logSystemEvent(systemKey, prepareSystemLogParams(job))) {
                throw new AuditLogFailureException();
            }
        } else {
            if (!auditLog
                    .logAdminEvent(adminKey, prepareLogParams(job), prepareMoreLogParams(job))) {
                throw new AuditLogFailureException();
            }
        }
    }

    /**
     * Six values, in this order: current principal guid, current principal name, job owner id or
     * "", an empty string, job id or "", and job name. The current principal is dereferenced
     * directly.
     */
    private String[] prepareSystemLogParams(BatchJob job) {
        RSAPrincipal p = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
        return new String[] {p.getGuid() == null ? null : p.getGuid().toString(), p.getName(),
                job.getPrincipal() == null ? "" : job.getPrincipal().getId(), "",
                (job.getId() == null ? "" : job.getId().getId()), job.getName()};
    }

    /**
     * The anonymous details object reads the job's name and id only when the audit log calls its
     * getters.
     */
    private DomainObjectDetails prepareLogParams(final BatchJob job) {
        return new DomainObjectDetails() {
            @Override
            public String getName() {
                return job.getName();
            }

            @Override
            public DomainObjectType getType() {
                return DomainObjectType.BATCH_JOB;
            }

            @Override
            public String getId() {
                return null == job.getId() ? null : job.getId().getId();
            }

            @Override
            public String getIdentitySourceId() {
                return null;
            }

            @Override
            public String getSecurityDomainId() {
                return null;
            }
        };
    }

    private String prepareMoreLogParams(BatchJob job) {
        String category = job.getCategory();
        // Category is lowercased for the audit entry, with "" when there is none.
        return category == null ? "" : category.toLowerCase();
    }

    /**
     * Looks up "ims.batchjob.age.<lowercased category>" and then "ims.batchjob.age.default", and
     * falls back to DEFAULT_AGE when neither key is set. Category "REPORT" reads
     * "ims.batchjob.age.report", and a null category goes straight to the default. Values are cast
     * to Integer, so configured ages must be stored as Integers.
     */
    private int getAge(String category) {
        rwLock.readLock().lock();
        try {
            Integer defaultAge = (Integer) ageMap.get(SECTION + "age.default");
            if (defaultAge == null) {
                defaultAge = DEFAULT_AGE;
            }

            if (category == null) {
                return defaultAge;
            }

            Integer age = (Integer) ageMap.get(SECTION + "age." + category.toLowerCase());
            return age == null ? defaultAge : age;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Reacts only to configuration changes matching SECTION. The reload runs while holding this
     * instance's monitor, so it waits for cleanAgedJobsAndSchedules or restartUnfinishedJobs to
     * finish.
     */
    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        if (!(event instanceof ConfigurationChangeEvent)) {
            return;
        }

        if (!((ConfigurationChangeEvent) event).matchesSection(SECTION)) {
            return;
        }

        synchronized (this) {
            try {
                // When the read throws, the assignment is skipped and the previous dedicated node
                // stays in force; a null result falls back to Global.NODE_ID.
                dedicatedNodeID = SecurityContext.doAsSystem(new PrivilegedExceptionAction<String>() {
                    @Override
                    public String run() throws Exception {
                        return (String) configService.getConfiguration(configService.getHomeInstanceID().getId(),
                                SECTION).get(SECTION + "dedicatedNode");
                    }
                });
            } catch (Exception e) {
                trace.log(Level.ERROR, "Error retrieving batch job dedicated node", e);
            }
            if (dedicatedNodeID == null) {
                dedicatedNodeID = Global.NODE_ID;
            }

            try {
                // The new map is fetched before the write lock is taken, so readers in getAge are
                // blocked only for the reference swap. A failed fetch keeps the old map.
                Map<String, Object> tmpAgeMap = SecurityContext
                        .doAsSystem(new PrivilegedExceptionAction<Map<String, Object>>() {
                            @Override
                            public Map<String, Object> run() throws Exception {
                                return configService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(),
                                        SECTION);
                            }
                        });
                rwLock.writeLock().lock();
                try {
                    ageMap = tmpAgeMap;
                } finally {
                    rwLock.writeLock().unlock();
                }
            } catch (Exception e) {
                trace.log(Level.ERROR, "Error retrieving batch job age information", e);
            }
        }
    }

    /**
     * One-shot listener: when the server reports it is running, the listener unregisters itself
     * and runs the outer run() as system, which restarts this node's unfinished jobs and
     * schedules. Any Throwable is audited and not rethrown.
     */
    private class BatchJobServerStarter extends AbstractServerStateListener {
        /**
         * Registration handle returned by addListener, set by afterPropertiesSet right after
         * construction and used only to unregister.
         */
        private Object listener;

        public BatchJobServerStarter(Object server) throws JMXNotificationServiceException {
            super(server);
        }

        public void setListener(Object listener) {
            this.listener = listener;
        }

        @Override
        protected void onServerRunning() {
            try {
                notificationService.removeListener(listener);
                SecurityContext.doAsSystem(BatchJobProcessorImpl.this);
            } catch (Throwable e) {
                auditLog.logSystemEvent(SystemActionKey.EXECUTE_BATCH_JOB, Result.FAIL,
                        ReasonKey.UNEXPECTED_EXCEPTION, e);
            }
        }
    }
}
