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

import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.Date;
import java.util.Map;

import javax.security.auth.Subject;

import org.springframework.beans.factory.InitializingBean;

/**
 * Applies the server's command mask, then runs a command directly, queues it as a background or
 * scheduled job, or looks up the result of a job queued earlier.
 */
public class CommandServerEngine implements CommandServerInterface, InitializingBean {

	/** key used to store command server configuration values in the IMS Cache */
	private static String COMMAND_SERVER_MASK = "application.command_server_mask";

	/** key used to store primary instance information in the IMS cache */
	private static String PRIMARY_INSTANCE = "application.primary_instance";

	/** audit logging object */
	@SuppressWarnings("unchecked")
	private static AuditLog auditLog = AuditLogFactory.getLog(CommandServerEngine.class);

	/** command target implementation */
	CommandTarget commandTarget;

	/** configuration service */
	ConfigurationService configService;

	/** session-resolver bean */
	private SessionSubjectResolver sessionSubjectResolver;

	/** application cache manager (IMS Cache) */
	private IMSCacheManager applicationCache;

	/** application configuration requester/reader class object */
	private AppConfigRequester config;

	/** batch job processor */
	private BatchJobProcessor batchJobProcessor;

	//
	// setters

	public void setApplicationCache(IMSCacheManager applicationCache) {
		this.applicationCache = applicationCache;
	}

	public void setCommandTarget(CommandTarget commandTarget) {
		this.commandTarget = commandTarget;
	}

	public void setConfigService(ConfigurationService configService) {
		this.configService = configService;
	}

	public void setSessionSubjectResolver(SessionSubjectResolver sessionSubjectResolver) {
		this.sessionSubjectResolver = sessionSubjectResolver;
	}

	public void setBatchJobProcessor(BatchJobProcessor batchJobProcessor) {
		this.batchJobProcessor = batchJobProcessor;
	}

	/**
	 * Created only after injection because the requester's constructor reads the home instance
	 * from configService.
	 */
	public void afterPropertiesSet() throws Exception {
		config = new AppConfigRequester();
	}

	public TargetableCommand executeCommand(String sessionId, TargetableCommand cmd) throws CommandException,
			SystemException {
		Subject subject = null;

		// Without a resolver, every session ID, known or not, runs the command as the anonymous
		// subject.
		if (sessionSubjectResolver != null) {
			subject = sessionSubjectResolver.getSubjectForSession(sessionId);
		}

		// A missing resolver or unknown session leaves the subject null, and the overload below
		// then uses the anonymous subject.
		return executeCommand(subject, cmd);
	}

	public TargetableCommand executeCommand(final Subject principal, final TargetableCommand cmd)
			throws CommandException, SystemException {
		Subject subject;
		if (principal == null) {
			// The mask check below applies the same way to the anonymous subject and to a real
			// one.
			subject = SecurityContext.getAnonymousSubject();
		} else {
			subject = principal;
		}

		// Check exclusion list
		Integer mask = new Integer(0x0);
		try {
			// On a cache miss, the mask is reloaded from configuration. If nothing is found, the
			// pending cache update is cancelled so other callers do not keep waiting on this key.
			mask = (Integer) applicationCache.get(COMMAND_SERVER_MASK);
		} catch (IMSCacheEntryNeedsRefreshException ce) {
			boolean cancel = true;
			try {
				// getAppConfigData returns null when no configuration exists; a stored value that
				// is not an Integer fails the cast.
				Map<String, Object> m = config.getAppConfigData();
				mask = m == null ? null : (Integer) m.get(COMMAND_SERVER_MASK);
				if (mask != null) {
					// put value to the cache
					applicationCache.put(COMMAND_SERVER_MASK, mask);
					cancel = false;
				}
			} finally {
				if (cancel) {
					applicationCache.cancelUpdate(COMMAND_SERVER_MASK);
				}
			}
		}

		// A null or zero mask accepts every command; only the low byte of the mask is compared.
		if (mask == null || mask.byteValue() == 0x0) {
			// no server mask is defined, accept all commands
		} else {
			// check if the server mask excludes this command category
			byte cmdCategory = cmd.getCmdCategory();
			// A command runs only if the mask ANDed with its category is greater than 0x40 as a
			// signed byte. For example, mask 0x41 with category 0x41 gives 0x41, which is
			// accepted, while 0x40 & 0x40 gives 0x40, which is rejected. A result of 0x80 or more
			// is negative as a byte and is also rejected.
			if ((mask.byteValue() & cmdCategory) > (byte) 0x40) {
				// masked category above 0x40: the command is accepted
			} else {
				// otherwise stop processing, reject this command
				String primary = "";
				// The primary instance is read only when a command is rejected, so accepted
				// commands never touch this cache key.
				try {
					primary = (String) applicationCache.get(PRIMARY_INSTANCE);
				} catch (IMSCacheEntryNeedsRefreshException ce) {
					boolean cancel = true;
					try {
						// retrieve primary instance
						Map<String, Object> m = config.getAppConfigData();
						// With no configuration entry, primary becomes null here, replacing the
						// empty default, and the rejection then carries null.
						primary = m == null ? null : (String) m.get(PRIMARY_INSTANCE);
						if (primary != null) {
							// put to cache
							applicationCache.put(PRIMARY_INSTANCE, primary);
							cancel = false;
						}
					} finally {
						if (cancel) {
							applicationCache.cancelUpdate(PRIMARY_INSTANCE);
						}
					}
				}
				// The rejection names the primary instance so the caller can resend the command
				// there; that value is empty or null if it cannot be found.
				throw new CommandRejectedException(cmd.getClass().getName(), primary);
			}
		}

		//
		// Handle command run type: run the command now, put the command to batch job, or this may be the second time
		// around needing to find a matched command in the log.
		//
		if (cmd.isBackgroundCommand() == false && cmd.getCommandJobId() == null) {
			// command is not designed with backgound execution
			return execute(subject, cmd);
		} else if (cmd.getCommandJobId() != null) {
			// command has a command job id: this is the second time around
			return searchBackgroundCommand(subject, cmd);
		} else {
			// desinged as background command but this is the first time around
			try {
				// Preparation runs as the caller before the job is queued. A CommandException
				// passes through unchanged; any other failure is audited and wrapped.
				SecurityContext.doAs(subject, new PrivilegedExceptionAction<Object>() {

					public Object run() throws Exception {
						cmd.prepareBackgroundExecute();
						return null;
					}
				});
			} catch (CommandException e) {
				throw e;
			} catch (Exception e) {
				// Only unexpected failures are audited; a CommandException from preparation
				// reaches the caller without an audit entry.
				auditLog.logSystemEvent(SystemActionKey.EXECUTE_COMMAND, Result.FAIL,
						ReasonKey.UNEXPECTED_EXCEPTION, e, cmd.getClass().getName());
				if (e instanceof SystemException) {
					throw (SystemException) e;
				}
				throw new SystemException("Unexpected exception during command invocation", e);
			}

			// A command without a schedule is queued to run now; one with a schedule becomes a
			// single-run schedule job.
			if (cmd.getSchedule() == null) {
				// Both paths return the same command object, now holding the job ID rather than a
				// result.
				return addBatchJob(subject, cmd);
			} else {
				return addScheduleJob(subject, cmd);
			}
		}
	}

	/**
	 * Package level access for inner access purpose.
	 * 
	 * @param subject
	 * @param cmd
	 * 
	 * @return
	 * 
	 * @throws CommandException
	 * @throws SystemException
	 */
	TargetableCommand execute(Subject subject, TargetableCommand cmd) throws CommandException, SystemException {
		try {
			// A new executor is made per call. It reads commandTarget only when run inside doAs,
			// so the target sees the caller's subject.
			CommandExecutor executor = new CommandExecutor(cmd);
			// A CommandException is rethrown as is; every other failure is audited, and anything
			// that is not already a SystemException is wrapped in one.
			return SecurityContext.doAs(subject, executor);
		} catch (CommandException e) {
			throw e;
		} catch (Exception e) {
			auditLog.logSystemEvent(SystemActionKey.EXECUTE_COMMAND, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e,
					cmd.getClass().getName());
			if (e instanceof SystemException) {
				throw (SystemException) e;
			}
			throw new SystemException("Unexpected exception during command invocation", e);
		}
	}

	private TargetableCommand addBatchJob(Subject subject, final TargetableCommand cmd) throws CommandException,
			SystemException {
		try {
			// Queued as the caller, so the job records the caller's RSA and realm principals.
			GUID id = SecurityContext.doAs(subject, new PrivilegedExceptionAction<GUID>() {

				public GUID run() throws Exception {
					BatchJob job = new CommandJob((RSAPrincipal) SecurityContext
							.getCallerPrincipal(RSAPrincipal.class), (RealmPrincipal) SecurityContext
							.getCallerPrincipal(RealmPrincipal.class), cmd);
					// The name is the class's simple name plus the current time in milliseconds,
					// so two jobs of the same class queued in the same millisecond get the same
					// name.
					job.setName(cmd.getClass().getSimpleName() + "-" + System.currentTimeMillis());
					// Queued inside doAs, so the batch job processor sees the caller. A privilege
					// or argument failure maps to the command-package exceptions below.
					return batchJobProcessor.addBatchJob(job);
				}
			});

			// The returned command carries the job ID; sending it back later makes the engine look
			// up the job instead of running it again.
			cmd.setCommandJobId(id);

			return cmd;

		} catch (InsufficientPrivilegeException e) {
			// These specific catches must stay ahead of catch (Exception); otherwise the compiler
			// rejects them as unreachable.
			throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
		} catch (InvalidArgumentException e) {
			throw new com.rsa.command.exception.InvalidArgumentException(e);
		} catch (Exception e) {
			throw new SystemException("Unexpected error scheduling the command as background job", e);
		}
	}

	private TargetableCommand addScheduleJob(Subject subject, final TargetableCommand cmd) throws CommandException,
			SystemException {
		// As in addBatchJob, the principals are read inside doAs for the subject.
		BatchJob job = SecurityContext.doAs(subject, new PrivilegedAction<BatchJob>() {

			public BatchJob run() {
				return new CommandJob((RSAPrincipal) SecurityContext.getCallerPrincipal(RSAPrincipal.class),
						(RealmPrincipal) SecurityContext.getCallerPrincipal(RealmPrincipal.class), cmd);
			}
		});
		job.setName(cmd.getClass().getSimpleName() + "-" + System.currentTimeMillis());

		Schedule schedule = cmd.getSchedule();

		Date start = schedule.getStartTime();
		// Only null is rejected here; whether the schedule can fire is left to
		// calculateNextTriggerTime below.
		if (start == null) {
			throw new com.rsa.command.exception.InvalidArgumentException("Invalid command schedule start time",
					"CMD_SCHEDULE_INVALID_START_TIME", (Object[]) null);
		}

		Date next = schedule.calculateNextTriggerTime();
		// Rejected before anything is queued; the message matches the start-time case but the key
		// differs. With the next trigger at t ms, the expiration set below is t + 300000 ms.
		if (next == null) {
			throw new com.rsa.command.exception.InvalidArgumentException("Invalid command schedule start time",
					"CMD_INVALID_SCHEDULE", (Object[]) null);
		}

		// set the expiration time in 5 minutes from the next trigger
		// time; if we miss that, we bail
		schedule.setExpirationTime(new Date(next.getTime() + 300000L));

		final ScheduleJob scheduleJob = new ScheduleJob();
		scheduleJob.setSingleRun(true);
		scheduleJob.setJob(job);
		scheduleJob.setName(job.getName());
		scheduleJob.setSchedule(schedule);

		try {
			GUID id = SecurityContext.doAs(subject, new PrivilegedExceptionAction<GUID>() {

				public GUID run() throws Exception {
					return batchJobProcessor.addScheduleJob(scheduleJob, false);
				}
			});

			// The ID comes from addScheduleJob. A later check with it falls back to
			// lookupScheduleJob when lookupBatchJob finds nothing.
			cmd.setCommandJobId(id);

			return cmd;

		} catch (InsufficientPrivilegeException e) {
			throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
		} catch (InvalidArgumentException e) {
			throw new com.rsa.command.exception.InvalidArgumentException(e);
		} catch (Exception e) {
			throw new SystemException("Unexpected error scheduling the command as background job", e);
		}
	}

	private TargetableCommand searchBackgroundCommand(Subject subject, final TargetableCommand cmd)
			throws CommandException, SystemException {
		CommandJob cj = null;

		try {
			try {
				// check the batch job table
				final BatchJob batchJob = SecurityContext.doAs(subject, new PrivilegedExceptionAction<BatchJob>() {

					public BatchJob run() throws Exception {
						return batchJobProcessor.lookupBatchJob(cmd.getCommandJobId());
					}
				});

				if (batchJob != null) {
					// Any other job type under this ID fails the cast with ClassCastException,
					// which the outer catch reports as a SystemException.
					cj = (CommandJob) batchJob;
				}
			} catch (DataNotFoundException e) {
				// ignore
			}

			// cj is still null both when the batch lookup returned null and when it threw
			// DataNotFoundException.
			if (cj == null) {
				// check the schedule job table
				final ScheduleJob scheduleJob = SecurityContext.doAs(subject,
						new PrivilegedExceptionAction<ScheduleJob>() {

							public ScheduleJob run() throws Exception {
								return batchJobProcessor.lookupScheduleJob(cmd.getCommandJobId());
							}
						});
				if (scheduleJob != null) {
					cj = (CommandJob) scheduleJob.getJob();
				}
			}
		} catch (InsufficientPrivilegeException e) {
			throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
		} catch (DataNotFoundException e) {
			// ignore
		} catch (Exception e) {
			throw new SystemException("Unexpected error searching for background command job with id: "
					+ cmd.getCommandJobId(), e);
		}

		// Examine the results of the search above.
		if (cj == null) {
			// Also reached when the schedule lookup threw DataNotFoundException, which the outer
			// catch ignores.
			throw new com.rsa.command.exception.InvalidArgumentException("Background command with the specified ID is not found",
					"CMD_NOT_FOUND", cmd.getCommandJobId());
		}
		// The command sent to check on a job must be of the same class as the one stored in the
		// job.
		if (!cmd.getClass().equals(cj.getCommand().getClass())) {
			throw new com.rsa.command.exception.InvalidArgumentException("Using a command to check on the status of a different command",
					"CMD_MISMATCH", cmd.getClass(), cj.getCommand().getClass());
		}

		// look at the status
		byte status = cj.getStatus();
		// Status 2 returns the finished command. Status 7 rethrows the stored exception. Statuses
		// 5 and 6 mean cancelled, 0, 1 and 4 mean check again later, and 3 means the job failed.
		if (status == 2) {
			// complete
			return cj.getCommand();
		} else if (status == 7) {
			// look for the exception
			if (cj.getCommandException() != null) {
				// The stored exception instance is thrown as is, so the caller sees what the
				// background run recorded.
				throw cj.getCommandException();
			} else if (cj.getSystemException() != null) {
				throw cj.getSystemException();
			}
		} else if (status == 6 || status == 5) {
			// In all three CommandJobException cases, the job's typed GUID is passed as the
			// message argument.
			throw new CommandJobException("Background command is cancelling or was cancelled", status, "CMD_CANCELED",
					new String[] { cj.getId().getTypedGuid() });
		} else if (status == 1 || status == 4
				|| status == 0) {
			throw new CommandJobException(
					"Background command is currently executing, waiting in the queue or will be scheduled", status,
					"CMD_CHECK_LATER", new String[] { cj.getId().getTypedGuid() });
		} else if (status == 3) {
			// just status
			throw new CommandJobException("Error executing background command: " + cj.getErrorMessage(), status,
					"CMD_ERROR", new String[] { cj.getId().getTypedGuid() });
		}

		// Reached for any other status, or for status 7 when no exception is stored; the caller
		// then receives null.
		return null;
	}

	//
	// command executor inner class

	/**
	 * PrivilegedExceptionAction implementation that executes a command as part of a doAs() call.
	 * 
	 */
	private final class CommandExecutor implements PrivilegedExceptionAction<TargetableCommand> {
		//
		// members
		//

		private TargetableCommand cmd;

		//
		// constructor
		//

		public CommandExecutor(TargetableCommand cmd) {
			this.cmd = cmd;
		}

		//
		// PrivilegedExceptionAction implementation
		//

		public TargetableCommand run() throws Exception {
			// Runs inside SecurityContext.doAs, so the target executes under the subject given to
			// execute.
			return commandTarget.executeCommand(cmd);
		}
	}

	//
	// application configuration requester inner class

	/**
	 * PrivilegedExceptionAction implementation that executes a call to the configuration service for the application
	 * category.
	 * 
	 */
	private final class AppConfigRequester implements PrivilegedExceptionAction<Map<String, Object>> {
		//
		// members
		//

		private String homeInstanceId;

		//
		// constructor
		//

		protected AppConfigRequester() {
			// The home instance ID is read once, when the requester is created, and reused for
			// every configuration read.
			homeInstanceId = configService.getHomeInstanceID().getId();
		}

		//
		// PrivilegedExceptionAction implementation
		//

		public Map<String, Object> run() throws Exception {
			return configService.getConfiguration(homeInstanceId, "application");
		}

		public Map<String, Object> getAppConfigData() {
			Map<String, Object> value = null;
			try {
				// Reads run as the system, not as the caller. Missing data gives null; any other
				// failure is audited and rethrown as a SystemException.
				value = SecurityContext.doAsSystem(this);
			} catch (DataNotFoundException dne) {
				// Missing configuration is not an error. Callers treat null as no mask or no
				// primary, and cancel the pending cache update.
				value = null;
			} catch (Exception e) {
				auditLog.logSystemEvent(SystemActionKey.CONF_READ, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
				// The audit records a configuration read, separate from the command execution
				// audit in execute.
				throw new SystemException(e);
			}
			return value;
		}
	}
}
