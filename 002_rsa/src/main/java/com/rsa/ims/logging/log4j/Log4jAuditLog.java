/*
 * Writes audit events to log4j, choosing the admin, runtime or system logger by event class. When
 * trap logging is on, it also writes the event to the matching trap logger. doLog resets this
 * thread's delivery flag in AuditErrorHandler, logs, and then throws AuditLogFailureException if
 * the error handler reported a failed append.
 */
package com.rsa.ims.logging.log4j;

import com.rsa.common.AuditLogFailureException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AbstractAuditLogger;
import com.rsa.ims.logging.auditsys.events.AdminLogEvent;
import com.rsa.ims.logging.auditsys.events.AuthnLogEvent;
import com.rsa.ims.logging.auditsys.events.LogEvent;
import com.rsa.ims.logging.auditsys.events.SystemLogEvent;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class Log4jAuditLog extends AbstractAuditLogger {

	private static final String WRAPPER_FQCN = Log4jAuditLog.class.getName();

	

	private static final org.apache.log4j.Level SYSTEM_LEVEL = Level.SYSTEM.toLog4j();
	/**
	 * True unless the ims.clu system property is "true" in any case, so "TRUE" also turns trap
	 * logging off.
	 */
	private static final boolean TRAP = ! "true".equalsIgnoreCase(System.getProperty("ims.clu"));	
	
	protected Logger
		adminLog,
		authnLog,
		systemLog,
		adminTrapLog,
		authnTrapLog,
		systemTrapLog;
	
	public Log4jAuditLog(String logName) {
		super(logName);
		// Logger.getLogger uses the factory only when the name is new. If the root prefix is not
		// registered, the factory gets null and IMSLogger searches for a root on its first log
		// call.
		adminLog	= Logger.getLogger("audit.admin." + logName,
			new IMSLoggerFactory((IMSRootLogger)LogManager.exists("audit.admin")));
		authnLog	= Logger.getLogger("audit.runtime." + logName,
			new IMSLoggerFactory((IMSRootLogger)LogManager.exists("audit.runtime")));
		systemLog	= Logger.getLogger("system." + logName, 
			new IMSLoggerFactory((IMSRootLogger)LogManager.exists("system")));
		
		//Trap loggers are configured unless we are on CLU
		if (TRAP) {
			this.adminTrapLog = Logger.getLogger("trap.audit.admin." + logName,
				new IMSLoggerFactory((IMSRootLogger)LogManager.exists("trap.audit.admin")));
			this.authnTrapLog = Logger.getLogger("trap.audit.runtime." + logName,
				new IMSLoggerFactory((IMSRootLogger)LogManager.exists("trap.audit.runtime")));
			this.systemTrapLog = Logger.getLogger("trap.system."+ logName, 
				new IMSLoggerFactory((IMSRootLogger)LogManager.exists("trap.system")));
		}
	}
	
	@Override
	protected boolean doLog(LogEvent event, Throwable ex) {
		boolean successfullyDelivered = false;
		Throwable throwable = null;
        try{
            // Must run first so a failure left by an earlier call on this thread is not read as
            // this call's failure.
            AuditErrorHandler.clearStatus();
            if ( event instanceof AdminLogEvent ) {
                org.apache.log4j.Level level = getLevel(event).toLog4j();
                adminLog.log(WRAPPER_FQCN, level, event, ex);
                if (TRAP) {
                   adminTrapLog.log(WRAPPER_FQCN, level, event, ex);
                }
            } else if (event instanceof AuthnLogEvent) {
                org.apache.log4j.Level level = getLevel(event).toLog4j();
                authnLog.log(WRAPPER_FQCN, level, event, ex);
                if (TRAP) {
                   authnTrapLog.log(WRAPPER_FQCN, level, event, ex);
                }
            } else if (event instanceof SystemLogEvent) {
                // Events flagged always go out at SYSTEM_LEVEL instead of the result-based level.
                if (((SystemLogEvent) event).always) {
                    systemLog.log(WRAPPER_FQCN, SYSTEM_LEVEL, event, ex);
                    if (TRAP) {
                       systemTrapLog.log(WRAPPER_FQCN, SYSTEM_LEVEL, event, ex);
                    }
                } else {
                    org.apache.log4j.Level level = getLevel(event).toLog4j();
                    systemLog.log(WRAPPER_FQCN, level, event, ex);
                    if (TRAP) {
                        systemTrapLog.log(WRAPPER_FQCN, level, event, ex);
                    }
                }
            }
            // Other event classes also reach here, log nothing and count as delivered.
            successfullyDelivered = true;
        } catch (Throwable t) {
            // A thrown error fails the call; it is also kept as the cause if the
            // handler marked delivery failed.
            throwable = t;
			successfullyDelivered = false;
        } finally {
			// The handler's flag decides the outcome. If it is set, the exception from this block
			// replaces any return value, with the thrown error or else the handler's stored
			// exception as cause. An error without the flag only returns false.
			if (AuditErrorHandler.checkDelivery() == false) {
				AuditLogFailureException ex1;
				ex1 = new AuditLogFailureException();
					if(throwable != null){
						ex1.initCause(throwable);
					}else{
						ex1.initCause(AuditErrorHandler.getDeliveryError());						
					}
				throw ex1;
			}
		}
		return successfullyDelivered;
	}
	
	protected Level getLevel(LogEvent event) {
		// Maps the result to a level, so WARN gives Level.WARN and FAIL gives Level.ERROR.
		switch (event.result) {
		case SUCCESS:
			return Level.INFO;
		case WARN:
			return Level.WARN;
		case FAIL:
			return Level.ERROR;
		}
		return Level.ERROR; // just in case
	}	

}
