package com.rsa.command;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.Schedule;
import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.RealmPrincipal;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.Date;
import java.util.Map;

import javax.security.auth.Subject;

import org.springframework.beans.factory.InitializingBean;

/**
 * 
 * Background command execution policy:
 * 1. if the command is not a background command and carries no command job id, it is executed
 *    immediately.
 * 2. otherwise, if a command job id is set, the batch job or the schedule job is searched and the
 *    command's current view is returned; when not found, an InvalidArgumentException is thrown.
 * 3. otherwise, the command is prepared and added as a background batch job, or as a single-run
 *    schedule job when the command has a schedule; the command with its job id is returned immediately.
 *
 */
public class CommandServerEngine implements InitializingBean
{
    /**
     * Application configuration keys read through the cache; on a cache miss they are loaded from
     * the home instance's "application" configuration.
     */
    private static String COMMAND_SERVER_MASK = "application.command_server_mask"; 
    private static String PRIMARY_INSTANCE = "application.primary_instance"; 

    private static AuditLog auditLog = AuditLogFactory.getLog(CommandServerEngine.class);

    CommandTarget commandTarget;

    ConfigurationService configService;

    private SessionSubjectResolver sessionSubjectResolver;
    private IMSCacheManager applicationCache;
    private AppConfigRequester config;

    private BatchJobProcessor batchJobProcessor;

    public CommandServerEngine()
    {
        super();
    }

    public void setApplicationCache(IMSCacheManager cache)
    {
        applicationCache = cache;
    }

    public void setCommandTarget(CommandTarget commandTarget)
    {
        this.commandTarget = commandTarget;
    }

    public void setConfigService(ConfigurationService svc)
    {
        this.configService = svc;
    }

    public void setSessionSubjectResolver(SessionSubjectResolver resolver)
    {
        sessionSubjectResolver = resolver;
    }

    public void setBatchJobProcessor(BatchJobProcessor batchJobProcessor2)
    {
        this.batchJobProcessor = batchJobProcessor2;
    }

    @Override
    public void afterPropertiesSet() throws Exception
    { // NOPMD
        // Built after injection because its constructor reads the home instance id from
        // configService, which must already be set.
        config = new AppConfigRequester();
    }

    /**
     * Execute a given command of TargetableCommand.
     * 
     * @param command the command to be executed
     * @return the executed command
     * @throws CommandException processing error
     * @throws SystemException local exception during execution
     */
    public TargetableCommand executeCommand(String sessionId, TargetableCommand command) //NOPMD
            throws CommandException, SystemException
    {
        Subject subject = null;

        if (sessionSubjectResolver != null)
        {
            // Without a resolver the subject stays null and execution falls back to anonymous.
            subject = sessionSubjectResolver.getSubjectForSession(sessionId);
        }

        return executeCommand(subject, command);
    }

    /**
     * Execute a given command of TargetableCommand.
     * 
     * @param command the command to be executed
     * @return the executed command
     * @throws CommandException processing error
     * @throws SystemException local exception during execution
     */
    public TargetableCommand executeCommand(Subject subject, final TargetableCommand cmd) //NOPMD 
            throws CommandException, SystemException
    {

        if (subject == null)
        {
            // set to anonymous if subject is null, avoid NPE
            subject = SecurityContext.getAnonymousSubject();
        }
        // A missing mask leaves null and a zero mask means no filtering; neither rejects any
        // command.
        Integer requiredMask = new Integer(0);
        try
        {
            requiredMask = (Integer) applicationCache.get(COMMAND_SERVER_MASK);
        }
        catch (IMSCacheEntryNeedsRefreshException e)
        {
            // If no value is loaded, or loading throws, the pending cache update is cancelled in
            // the finally block so other readers are not left waiting on it.
            boolean update = true;
            try
            {
                Map appConfigData = config.getAppConfigData();
                requiredMask = appConfigData == null ? null : (Integer) 
                        appConfigData.get(COMMAND_SERVER_MASK);
                if (requiredMask != null)
                {
                    applicationCache.put(COMMAND_SERVER_MASK, requiredMask);
                    update = false;
                }
            }
            finally
            {
                if (update)
                {
                    applicationCache.cancelUpdate(COMMAND_SERVER_MASK);
                }
            }
        }
        
        if (requiredMask != null && requiredMask.byteValue() != 0x00)
        {
            byte cmdCategory = cmd.getCmdCategory();
            // The mask is ANDed with the command category; a result of 0x40 or less rejects.
            // Example: mask 0x7F with category 0x41 gives 0x41 and is accepted, while category
            // 0x01 gives 0x01 and is rejected.
            int gate = requiredMask.byteValue() & cmdCategory;
            if (gate <= 0x40) // reject
            {
                // Stays empty if the primary instance cannot be read from the cache or the
                // configuration, yet the rejection is still thrown.
                String currentPrimaryInstance = "";
                try
                {
                    currentPrimaryInstance = (String) applicationCache.get(PRIMARY_INSTANCE);
                }
                catch (IMSCacheEntryNeedsRefreshException e)
                {
                    boolean update = true;
                    try
                    {
                        // Unlike the mask lookup, a null configuration map here is not checked
                        // before get.
                        currentPrimaryInstance = (String) config.getAppConfigData()
                                .get(PRIMARY_INSTANCE);
                        if (currentPrimaryInstance != null)
                        {
                            applicationCache.put(PRIMARY_INSTANCE, currentPrimaryInstance);
                            update = false;
                        }
                    }
                    finally
                    {
                        if (update)
                        {
                            applicationCache.cancelUpdate(PRIMARY_INSTANCE);
                        }
                    }
                }
                throw new CommandRejectedException(cmd.getClass().getName(),
                        currentPrimaryInstance);
            }
        }

        // The mask check runs first, so a rejected command is never executed, queued or looked up.
        if (!cmd.isBackgroundCommand() && cmd.getCommandJobId() == null) //NOPMD
        { 
            // immediate execution mode
            return execute(subject, cmd);
        }
        else
        {
            // A job id means the job was added earlier, so this call only reports its state; the
            // background flag is not consulted.
            if (cmd.getCommandJobId() != null)
            {
                // check for command job status if the job id is set
                // when the command job id is set, that means the background job
                // is added earlier, to check. Should not worry about the commands
                // still preps.
                return searchBackgroundCommand(subject, cmd);
            }
            else
            {
                // must be the background job executing mode
                try
                {
                    // Preparation runs as the caller before queuing; if it throws, no job is
                    // added.
                    SecurityContext.doAs(subject,
                            new PrivilegedExceptionAction<Object>() {

                                public Object run() throws Exception
                                { // NOPMD
                                    cmd.prepareBackgroundExecute();
                                    return null;
                                }
                            });
                }
                catch (CommandException e)
                { //NOPMD
                    throw e;
                }
                catch (Exception e)
                {// NOPMD
                    auditLog.logSystemEvent(SystemActionKey.EXECUTE_COMMAND,
                            Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e,
                            cmd.getClass().getName());
                    // No matter what is the reason for this, all goes with SystemException
                    if (e instanceof SystemException)
                    {
                        throw (SystemException) e;
                    }
                    else
                    {
                        throw new SystemException(
                                "Unexpected exception during command invocation", e);
                    }
                }

                // A schedule turns the command into a single-run schedule job; otherwise it is
                // queued at once.
                if (cmd.getSchedule() == null)
                {
                    return addBatchJob(subject, cmd);
                }
                else
                {
                    return addScheduleJob(subject, cmd);
                }
            }
        }
    }

    /**
     * Executes the command immediately on the command target as the given subject.
     * 
     * @param subject the subject to execute as
     * @param cmd the command to be executed
     * @return the executed command
     * @throws CommandException processing error
     * @throws SystemException any other error during execution
     */
    TargetableCommand execute(Subject subject, TargetableCommand cmd)//NOPMD 
    	throws CommandException, SystemException
    {
        try
        {
            return SecurityContext.doAs(subject, new CommandExecutor(cmd));
        }
        catch (CommandException e)
        { // NOPMD
            // rethrow the command exception as is
            throw e;
        }
        catch (Exception e)
        {// NOPMD
            auditLog.logSystemEvent(SystemActionKey.EXECUTE_COMMAND,
                    Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e,
                    cmd.getClass().getName());
            // No matter what is the reason for this, all goes with SystemException
            if (e instanceof SystemException)
            {
                throw (SystemException) e;
            }
            else
            {
                throw new SystemException(
                        "Unexpected exception during command invocation", e);
            }
        }
    }

    private TargetableCommand addBatchJob(Subject subject, final TargetableCommand cmd)
            throws CommandException, SystemException {
        // convert and prepare for the submitting it asynchronously 

        try {
            // The job id is set on the returned command so the caller can poll with it; the job
            // name is the simple class name plus the current millis.
            cmd.setCommandJobId(SecurityContext.doAs(subject,
                    new PrivilegedExceptionAction<GUID>() {

                        public GUID run() throws Exception {
                            BatchJob batchJobInit = new CommandJob(
                                    (RSAPrincipal) SecurityContext.getCallerPrincipal(RSAPrincipal.class),
                                    (RealmPrincipal) SecurityContext.getCallerPrincipal(RealmPrincipal.class),
                                    cmd);
                            batchJobInit.setName(
                                    cmd.getClass().getSimpleName() + "-"
                                            + System.currentTimeMillis());
                            return batchJobProcessor.addBatchJob(batchJobInit);
                        }
                    }));
        }
        catch (InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        }
        catch (com.rsa.common.InvalidArgumentException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e);
        }
        catch (Exception e) {
            throw new SystemException(
                    "Unexpected error scheduling the command as background job", e);
        }
        return cmd;
    }
    
    /**
     * As in addBatchJob, the caller principals here are read inside doAs with the given subject.
     */
    private TargetableCommand addScheduleJob(Subject subject, final TargetableCommand command)
            throws CommandException, SystemException {
        // good; let us schedule it
        BatchJob batchJobInit;
        try {
            batchJobInit = SecurityContext.doAs(subject,
                    new PrivilegedExceptionAction<BatchJob>() {

                        public BatchJob run() throws Exception {
                            return new CommandJob(
                                    (RSAPrincipal) SecurityContext.getCallerPrincipal(RSAPrincipal.class),
                                    (RealmPrincipal) SecurityContext.getCallerPrincipal(RealmPrincipal.class),
                                    command);
                        }
                    });
        }
        catch (Exception e) {
            throw new SystemException(
                    "Unexpected error scheduling the command as background job", e);
        }
        batchJobInit.setName(
                command.getClass().getSimpleName() + "-" + System.currentTimeMillis());

        Schedule sched = command.getSchedule();
        // A start time is required; a schedule with no next trigger time is rejected with a
        // different key.
        if (sched.getStartTime() == null) {
            throw new com.rsa.command.exception.InvalidArgumentException(
                    "Invalid command schedule start time", "CMD_SCHEDULE_INVALID_START_TIME",
                            (Object[]) null);
        }

        // make an end time not way too confict one : 5 mins
        Date nextTriggerTime = sched.calculateNextTriggerTime();
        if (nextTriggerTime == null) {
            throw new com.rsa.command.exception.InvalidArgumentException(
                    "Invalid command schedule start time", "CMD_INVALID_SCHEDULE", (Object[]) null);
        }
        // Expiration is 300000 ms (5 minutes) after the next trigger, e.g. trigger 10:00 gives
        // expiry 10:05, so the single run is not kept waiting long.
        sched.setExpirationTime(new Date(nextTriggerTime.getTime() + 300000));

        // convert and prepare for the submitting it asynchronously 
        final ScheduleJob batchJobSchedInit = new ScheduleJob();
        batchJobSchedInit.setSingleRun(true);
        batchJobSchedInit.setJob(batchJobInit);
        batchJobSchedInit.setName(batchJobInit.getName());
        batchJobSchedInit.setSchedule(sched);
        try {
            command.setCommandJobId(SecurityContext.doAs(subject,
                    new PrivilegedExceptionAction<GUID>() {

                        public GUID run() throws Exception {
                            return batchJobProcessor.addScheduleJob(batchJobSchedInit, false);
                        }
                    }));
        }
        catch (InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        }
        catch (com.rsa.common.InvalidArgumentException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e);
        }
        catch (Exception e) {
            throw new SystemException(
                    "Unexpected error scheduling the command as background job",
                    e);
        }
        return command;
    }

    /**
     * Looks in the batch jobs first, then the schedule jobs; not found in either raises
     * CMD_NOT_FOUND.
     */
    private TargetableCommand searchBackgroundCommand(Subject subject, final TargetableCommand cmd)
            throws CommandException, SystemException {
        CommandJob bj = null;
        try {
            // search for the real command job and return the command's current view

            // 1. search in the batch job table
            try {
                BatchJob batchJob = SecurityContext.doAs(subject,
                        new PrivilegedExceptionAction<BatchJob>() {
                            public BatchJob run() throws Exception {
                                return batchJobProcessor.lookupBatchJob(cmd.getCommandJobId());
                            }
                        });
                if (batchJob != null) {
                    bj = (CommandJob) batchJob;
                }
            }
            catch (DataNotFoundException e) { //NOPMD
                // do nothing, just move on
            }

            // 2. search in scheduled job if nothing
            if (bj == null) {
                ScheduleJob scheduleJob = SecurityContext.doAs(subject,
                        new PrivilegedExceptionAction<ScheduleJob>() {
                            public ScheduleJob run() throws Exception {
                                return batchJobProcessor.lookupScheduleJob(cmd.getCommandJobId());
                            }
                        });
                if (scheduleJob != null) {
                    bj = (CommandJob) scheduleJob.getJob();
                }
            }
        }
        catch (InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        }
        catch (DataNotFoundException e) {
            // do nothing just move on
        }
        catch (Exception e) {
            throw new SystemException(
                    "Unexpected error searching for background command job with id: "
                            + cmd.getCommandJobId(),
                    e);
        }

        if (bj == null) {
            throw new com.rsa.command.exception.InvalidArgumentException(
                    "Background command with the specified ID is not found",
                            "CMD_NOT_FOUND", cmd.getCommandJobId());
        }

        // The polling command must be the same class as the stored one, so one command cannot read
        // another's result.
        if (!cmd.getClass().equals(bj.getCommand().getClass())) {
            throw new com.rsa.command.exception.InvalidArgumentException(
                    "Using a command to check on the status of a different command",
                            "CMD_MISMATCH", cmd.getClass(), bj.getCommand().getClass());
        }

        // Status codes: 2 finished, 7 failed, 5 and 6 cancel, 0, 1 and 4 pending, 3 finished with
        // errors.
        byte status = bj.getStatus();
        if (status == 2) { // finished
            return bj.getCommand();
        }
        else {
            switch (status) {
                case 7: // failed
                    // A failed job with neither exception stored falls through and null is
                    // returned, as for unknown status codes.
                    if (bj.getCommandException() != null) {
                        throw bj.getCommandException();
                    }
                    if (bj.getSystemException() != null) {
                        throw bj.getSystemException();
                    }
                    break;
                case 6: // cancelling or cancelled
                case 5:
                    throw new CommandJobException(
                            "Background command is cancelling or was cancelled", status, "CMD_CANCELED", 
                            new String[]{bj.getId().getTypedGuid()});
                case 0: // new, executing or waiting
                case 1:
                case 4:
                    throw new CommandJobException(
                            "Background command is currently executing, waiting in the queue or will be scheduled",
                            status, "CMD_CHECK_LATER", 
                            new String[]{bj.getId().getTypedGuid()});
                case 3: // finished with errors
                    throw new CommandJobException(
                            "Error executing background command: "
                                    + bj.getErrorMessage(),
                            status, "CMD_ERROR", 
                            new String[]{bj.getId().getTypedGuid()});
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Privileged action that executes the command on the command target.
     * 
     */
    private final class CommandExecutor implements
        PrivilegedExceptionAction<TargetableCommand> {

        private TargetableCommand cmd;

        public CommandExecutor(TargetableCommand cmd)
        {
            super();

            this.cmd = cmd;
        }

        public TargetableCommand run() throws Exception {
            return commandTarget.executeCommand(cmd);
        }

    }

    /**
     * A private action for requesting system application configuration information
     */
    private final class AppConfigRequester implements
        PrivilegedExceptionAction<Map<String, Object>>
    {

        private String homeInstanceId;

        protected AppConfigRequester()
        {
            super();
            // Resolved once; every configuration read targets this home instance.
            homeInstanceId = configService.getHomeInstanceID().getId();
        }

        public Map<String, Object> run() throws Exception
        {
            return configService.getConfiguration(homeInstanceId, "application");
        }

        /**
         * Get the application configuration map
         * 
         * @return the configuration map, or null if it is not found
         */
        public Map<String, Object> getAppConfigData()
        {
            try
            {
                // Runs as the system subject so the read does not depend on the caller's rights; a
                // missing configuration returns null, other failures are audited and thrown.
                return SecurityContext.doAsSystem(this);
            }
            catch (DataNotFoundException e)
            {
                return null;
            }
            catch (Exception e)
            {
                auditLog.logSystemEvent(SystemActionKey.CONF_READ,
                        Result.FAIL,
                        ReasonKey.UNEXPECTED_EXCEPTION, e);
                throw new SystemException(e);
            }

        }
    }
}
