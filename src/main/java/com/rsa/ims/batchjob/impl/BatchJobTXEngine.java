/*
 * Runs a stored batch job by id: execute loads it, fills the audit context, picks a security
 * subject from the job's principal, builds the runner under that subject, saves the in-process
 * status, runs the runner and writes the final status or failure back through BatchJobAccess.
 * Runners that need a transaction go through executeBatchJob. Its timeout comes from the default
 * field, the runner's own value, or a per-runner-class map read from the ims.command.timeout
 * setting. Configuration change events refresh the map and the default. A read-write lock guards
 * the map, and afterPropertiesSet creates that lock, so it must run before any job executes.
 */
package com.rsa.ims.batchjob.impl;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.LocalizableException;
import com.rsa.ims.batchjob.sql.BatchJobAccess;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditContext;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.security.auth.Subject;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class BatchJobTXEngine implements InitializingBean, ApplicationListener {

	/**
	 * Configuration key whose values are "<runner class name>,<seconds>" entries; it is used both
	 * as the section to read and as the key inside the returned map.
	 */
	private static final String COMMAND_TIMEOUT = "ims.command.timeout";

	/**
	 * Configuration key holding one integer that replaces the default timeout field when that
	 * setting changes.
	 */
	private static final String BATCH_TIMEOUT = "ims.batchjob.transaction.timeout";
	
	public static final String BEAN_NAME = "BatchJobTXEngine";
	
	private BatchJobAccess batchJobAccess = null;
	private final AuditLog auditLog = AuditLogFactory.getLog(BatchJobTXEngine.class);
    private final TraceLog traceLog = TraceLog.getTraceLogger(BatchJobTXEngine.class);
	private PlatformTransactionManager transactionManager = null;
    /**
     * Default transaction timeout in seconds; setTimeout or a change to
     * ims.batchjob.transaction.timeout can replace it, and for a single job the runner's own value
     * or a class-map entry can override it.
     */
    private int timeout = 600;
    private ConfigurationService configService;
    /**
     * Maps runner class name to timeout in seconds. It stays null until a valid command-timeout
     * configuration is first read; after that, each refresh clears it rather than setting it to
     * null.
     */
    private Map<String, Integer> timeoutMap;
    /**
     * Guards timeoutMap: updateTimeouts takes the write lock, executeBatchJob the read lock.
     */
    private ReadWriteLock rwLock;

    public void setConfigurationService(ConfigurationService configService) {
        this.configService = configService;
    }

	public void setBatchJobAccess(BatchJobAccess bja) {
		this.batchJobAccess = bja;
	}

	public void setTransactionManager(PlatformTransactionManager ptm) {
		this.transactionManager = ptm;
	}

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void afterPropertiesSet() {
        // The lock must exist before updateTimeouts runs, because that method takes the write
        // lock.
        rwLock = new ReentrantReadWriteLock();

        // populate in afterPropertiesSet instead of constructor so
        // that ConfigurationService will be set by Spring if injected
        updateTimeouts();
    }

    /**
     * Returns early unless the event is a ConfigurationChangeEvent touching one of the two timeout
     * keys, so unrelated events never take this object's monitor.
     */
    public void onApplicationEvent(ApplicationEvent event) {
        if (!(event instanceof ConfigurationChangeEvent)) {
            return;
        }

        ConfigurationChangeEvent configChangeEvent = (ConfigurationChangeEvent) event;
        boolean commandTimeoutChanged = configChangeEvent.matchesSection(COMMAND_TIMEOUT);
        boolean batchTimeoutChanged = configChangeEvent.matchesSection(BATCH_TIMEOUT);
        if (!commandTimeoutChanged && !batchTimeoutChanged) {
            return;
        }

        // ensures only one thread updates at a time
        synchronized (this) {
            if (commandTimeoutChanged) {
                updateTimeouts();
            }

            if (batchTimeoutChanged) {
                // Read as the system subject. A missing value leaves the current default
                // unchanged, and a read or cast failure is only traced, so the old value stays.
                SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedAction<Object>() {
                    public Object run() {
                        try {
                            Integer integer = (Integer)
                                    configService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(),
                                            BATCH_TIMEOUT).get(BATCH_TIMEOUT);
                            if (integer != null) {
                                timeout = integer.intValue();
                            }
                        } catch (Exception e) {
                            traceLog.log(Level.ERROR, "Unable to retrieve batch job transaction timeout", e);
                        }

                        return null;
                    }
                });
            }
        }
    }

    /**
     * Rebuilds timeoutMap from the ims.command.timeout configuration as the system subject. The
     * configuration is read before the write lock is taken, so a failed read leaves the map as it
     * was. Once locked, the map is emptied first, so a null configuration, or one with other than
     * exactly one key, leaves it empty.
     */
    @SuppressWarnings("unchecked")
    private void updateTimeouts() {
        SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    Map configuration = configService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(),
                                    COMMAND_TIMEOUT);
                    rwLock.writeLock().lock();
                    try {
                        if (timeoutMap != null) {
                            timeoutMap.clear();
                        }

                        // only the ims.command.timeout config key exists in the config map
                        if ((configuration != null) && (configuration.size() == 1)) {
                            if (timeoutMap == null) {
                                timeoutMap = new HashMap<String, Integer>();
                            }

                            // populate the map of runner class name -> timeout
                            // the values are represented as:
                            // <runner_class_name>,<time_in_seconds>
                            for (String entry : (Collection<String>) configuration.get(COMMAND_TIMEOUT)) {
                                // Example: "a.b.FooRunner,45" splits into two parts and maps that
                                // class to 45. An entry with no comma or with three parts is
                                // skipped, and "a.b.FooRunner,abc" fails to parse and is skipped
                                // too.
                                String[] parts = StringUtils.split(entry, ',');
                                if ((parts != null) && (parts.length == 2)) {
                                    try {
                                        timeoutMap.put(parts[0], Integer.valueOf(parts[1]));
                                    } catch (NumberFormatException nfe) {
                                    	// ignore, invalid time
                                    }
                                }
                            }
                        }
                    } finally {
                        rwLock.writeLock().unlock();
                    }
                } catch (Exception e) {
                    // just ignore and use the default timeout
                }

                return null;
            }
        });
    }

	/**
	 * Runs the job with the given id on the calling thread and does not throw to the caller when
	 * the job fails: any Throwable after loading becomes status 3, a stored error message and an
	 * audit event. A job that is not found is traced and audited, and nothing is updated.
	 */
	public void execute(String id) {
		BatchJob fjob		= null;
		BatchJobRunner	runner = null;
		Subject			subject = null;
		
		fjob = batchJobAccess.loadBatchJob(id);
		
		if( fjob == null ){
			traceLog.log(Level.ERROR, "Unable to find job with id: " + id );
			auditLog.logSystemEvent(SystemActionKey.READ_BATCH_JOB, Result.FAIL, ReasonKey.NOT_FOUND);
			return;
		}
		
		try{
			// Audit values are set first so that audit events raised while the job runs carry the
			// batch id and, when the job has a principal, that user's details.
			AuditContext.setValue(AuditContext.Key.BATCH_ID, id);
			if (fjob.getPrincipal() != null) {
                SimpleUserDetails details = new SimpleUserDetails();
                details.id = fjob.getPrincipal().getId();
                details.loginName = fjob.getPrincipalUid();
                if (fjob.getRealmId() != null) {
                    details.securityDomainId = fjob.getRealmId().getId();
                }

                AuditContext.setValue(AuditContext.Key.USER_DETAILS, details);
            }
			/*
			 * A job that is being cancelled is marked as cancelled instead of run
			 */
			if( fjob.getStatus() == 5 ){
				if( traceLog.isEnabled(Level.VERBOSE) ){
					traceLog.log(Level.VERBOSE, "Job is canceling. Setting status to canceled: " + fjob );
				}
				// The job is not run: status 5 becomes 6, only the status row is written, and the
				// method returns before any runner is built.
				fjob.setStatus( (byte) 6 );
				
				updateBatchJobStatus(id, fjob.getStatus(), fjob.getErrorMessage(), fjob);
				return;
			}
			
			if( traceLog.isEnabled(Level.VERBOSE) ){
				traceLog.log(Level.VERBOSE, "Creating job runner: " + fjob );
			}
			
			// Whether the job was already in process (an interrupted run) is noted before status 1
			// is set, so beforeRestart runs only for such jobs.
			boolean wasInProcess = fjob.getStatus() == 1;
			fjob.setStatus( (byte) 1 );
			
			// A job with a principal runs as that principal, a job whose principal uid is
			// "<system>" runs as the system subject, and any other job runs anonymously.
			if( fjob.getPrincipal() != null ){
				subject	= SecurityContext.getSubject( new RSAPrincipal( fjob.getPrincipalUid(),
																		fjob.getPrincipal(),
																	    null,
																	    null ));
			}else if( "<system>".equals(fjob.getPrincipalUid()) ){
				subject = SecurityContext.getSystemSubject();
			}else{
				subject = SecurityContext.getAnonymousSubject();
			}
			
			final BatchJob fjob1 = fjob;
			// The runner is created inside doAs so that its creation runs as the chosen subject
			// rather than as the caller.
			runner = (BatchJobRunner) SecurityContext.doAs( subject, new PrivilegedExceptionAction() {
		    	   
				 public Object run() throws Exception {
					 return fjob1.createBatchJobRunner( false );
				 }
		    });
			
			if( wasInProcess ){
				if( traceLog.isEnabled(Level.VERBOSE) ){
					traceLog.log(Level.VERBOSE, "Job status is in process, running beforeRestart() for job: " + fjob );
				}
				// Runs only for a job loaded with status 1, and before both the status write and
				// the run.
				runner.beforeRestart();
			}
			
			// Status 1 is saved before the run, so the stored row shows the job as in process
			// while it executes; the result location and node id come from the job.
			updateBatchJobStatus(id, fjob.getStatus(), fjob.getErrorMessage(), fjob);
			
			// Replaces the job's status with the byte the runner returns.
			runBatchJob(fjob, runner, subject);
			
			fjob.setCompleteDate(new Date());
			
			// A runner that returned 1 left the job in process; this path logs it and stores
			// status 7 instead, so a finished run is not saved as in process.
			if( fjob.getStatus() == 1 ){
				traceLog.log(Level.ERROR, "Batch job finished but failed to update status from in process " +
						fjob.getName() );
				
				fjob.setStatus( (byte) 7 );
			}
			
			if( traceLog.isEnabled(Level.VERBOSE) ){
				traceLog.log(Level.VERBOSE, "Updating batch job: " + fjob );
			}
			
			// Full result update, including the complete date set above, unlike the status-only
			// updates elsewhere.
			batchJobAccess.updateBatchJobResult(fjob);
		}catch( Throwable e ){
			try{
				// Any failure, from runner creation through the result update, ends here with the
				// exception's message, which may be null.
				fjob.setErrorMessage( e.getMessage() );
				fjob.setStatus( (byte) 3 );
				
				// A LocalizableException also stores its message key and parameters, which needs
				// the full result update; other exceptions write only status, message, result
				// location and node id.
				if( e instanceof LocalizableException ){
					LocalizableException le = (LocalizableException)e;
					fjob.setErrorKey(le.getMessageKey());
					fjob.setErrroParams(le.getParameters());
					
					batchJobAccess.updateBatchJobResult(fjob);
				}else{
					updateBatchJobStatus(id, fjob.getStatus(), fjob.getErrorMessage(), fjob);
				}
			}catch( Throwable e1 ){
				// If recording the failure fails too, that error is traced and audited on its own,
				// and the original failure is still audited below.
				if( traceLog.isEnabled(Level.ERROR) ){
					traceLog.log(Level.ERROR, "Error updating batch job status " + fjob.getName(), e1 );
				}
				
				auditLog.logSystemEvent(SystemActionKey.UPDATE_BATCH_JOB_STATUS_ERROR, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,e1);
			}
			
			auditLog.logSystemEvent(SystemActionKey.EXECUTE_BATCH_JOB, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,e);
			
		}
		
		return;
	}
	
	/**
	 * Writes status and message plus the job's result location and node id; when job is null,
	 * those two are passed as null.
	 */
	private void updateBatchJobStatus( String jobId, Byte status, String msg, BatchJob job ){
		
		String rl = null;
		String nodeId=null;
		if( job != null ){
			rl = job.getResultLocation();
			nodeId = job.getNodeId();
		}
		
		batchJobAccess.updateBatchJobStatus(jobId, status, msg, rl, nodeId);
	
		traceLog.log(Level.VERBOSE, "Updated batch job status: " + job );
		
	}
	
	
	/**
	 * Runs the runner and stores its returned byte as the job status. The subject parameter is
	 * local, so runAsSystem swaps in the system subject for this run only. Runners that need a
	 * transaction go through executeBatchJob; others call startBatchJob directly, without a
	 * transaction from this class.
	 */
	private void runBatchJob( final BatchJob fjob, final BatchJobRunner runner, Subject subject ) throws Exception {
		final BatchJobRunner fRunner = runner;
		
		if( runner.runAsSystem() ){
			subject = SecurityContext.getSystemSubject();
		}
		
		byte ret = ((Byte)SecurityContext.doAs(subject, new PrivilegedExceptionAction() {

            public Object run() throws Exception{
            	if( fRunner.requireTransaction() ){
            		if( traceLog.isEnabled(Level.VERBOSE) ){
        				traceLog.log(Level.VERBOSE, "Running job in a transaction: " + fjob );
        			}
            		
            		return executeBatchJob(fRunner);
            	}else{
            		if( traceLog.isEnabled(Level.VERBOSE) ){
        				traceLog.log(Level.VERBOSE, "Running job: " + fjob );
        			}
            		
            		return new Byte(fRunner.startBatchJob());
            	}
            }		
	    })).byteValue();

		fjob.setStatus(ret);

		if( traceLog.isEnabled(Level.VERBOSE) ){
			traceLog.log(Level.VERBOSE, "Job completed: " + fjob );
		}
		
	}
	
	/**
	 * Runs startBatchJob in a transaction that joins an existing one or starts a new one. The
	 * timeout in seconds starts from the default field, is replaced by the runner's
	 * getTransactionTimeout when that is above -1, and then by any timeoutMap entry for the
	 * runner's class. Example: default 600, runner returns 120, map holds 300: 300 is used; with
	 * no map entry, 120 is used.
	 */
	protected Byte executeBatchJob( final BatchJobRunner job ) {

		TransactionTemplate tt = new TransactionTemplate(transactionManager);
		tt.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		tt.setName("BatchJobTransaction");

		int timeout = this.timeout;
		if (job.getTransactionTimeout() > -1) {
			timeout = job.getTransactionTimeout();
		}
        rwLock.readLock().lock();
        try {
            if (timeoutMap != null) {
                // The key is the runner's runtime class name, so an entry must name the concrete
                // runner subclass.
                Integer integer = timeoutMap.get(job.getClass().getName());
                if (integer != null) {
                    timeout = integer.intValue();
                }
            }
        } finally {
            rwLock.readLock().unlock();
        }

		tt.setTimeout(timeout);

		return (Byte)tt.execute(new TransactionCallback() {
			public Object doInTransaction(TransactionStatus status) {	
				try {
					return job.startBatchJob();
				} catch (Exception e) {
					// Checked exceptions are wrapped in RuntimeException so the template rolls
					// back and rethrows; the caller of executeBatchJob then gets the wrapper, not
					// the original type.
					throw new RuntimeException(e);
				}
			}
		});

	}

}
