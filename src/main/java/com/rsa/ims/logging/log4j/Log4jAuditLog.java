/*
 * Routes audit events to log4j by type. Admin events go to audit.admin.<component>, authn events
 * to audit.runtime.<component> and system events to system.<component>, and each also goes to a
 * matching trap.* logger when TRAP is set. doLog resets this thread's delivery flag in
 * AuditErrorHandler, logs the event, then reads the flag back. An appender failure reported
 * through that handler therefore reaches the caller as an AuditLogFailureException.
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

/**
 * Log4j implementation of the <code>AuditLogger</code> interface.
 * <p />
 * Admin and Authn events are directed to Admin and Runtime loggers, 
 * respectively; both with the componet name appended.  System events are 
 * either handled at the categroy/level specified with the event or if the
 * system event is marked always are logger as SYSTEM level, which is 
 * always accepted.
 */
public class Log4jAuditLog extends AbstractAuditLogger {

    private static final String		WRAPPER_FQCN	= Log4jAuditLog.class.getName();
    private static final org.apache.log4j.Level	SYSTEM_LEVEL	= Level.SYSTEM.toLog4j();
    /**
     * True unless the ims.clu system property is "true" in any letter case. When the property is
     * unset this is true, so the trap loggers are built and written to.
     */
    private static final boolean	TRAP;
    
    protected Logger adminLog;
    protected Logger authnLog;
    protected Logger systemLog;
    protected Logger adminTrapLog;
    protected Logger authnTrapLog;
    protected Logger systemTrapLog;

    static {
	TRAP = !"true".equalsIgnoreCase(System.getProperty("ims.clu"));
    }
    
    public Log4jAuditLog(String component) {
	super(component);

	// Each factory gets the matching root logger if it already exists. A null root makes IMSLogger
	// look the root up by name prefix when it logs. Log4j uses the factory only when the named
	// logger does not exist yet.
	adminLog = Logger.getLogger(
	    "audit.admin." + component, 
	    new IMSLoggerFactory((IMSRootLogger) 
	    LogManager.exists("audit.admin")));
	authnLog = Logger.getLogger(
	    "audit.runtime." + component, 
	    new IMSLoggerFactory((IMSRootLogger) 
	    LogManager.exists("audit.runtime")));
	systemLog = Logger.getLogger(
	    "system." + component, 
	    new IMSLoggerFactory((IMSRootLogger) 
	    LogManager.exists("system")));
	
	if(TRAP) {
	    adminTrapLog = Logger.getLogger(
		"trap.audit.admin." + component, 
		new IMSLoggerFactory((IMSRootLogger) 
		LogManager.exists("trap.audit.admin")));
	    authnTrapLog = Logger.getLogger(
		"trap.audit.runtime." + component, 
		new IMSLoggerFactory((IMSRootLogger) 
		LogManager.exists("trap.audit.runtime")));
	    systemTrapLog = Logger.getLogger(
		"trap.system." + component, 
		new IMSLoggerFactory((IMSRootLogger) 
		LogManager.exists("trap.system")));
	}
	
    }

    protected boolean doLog(LogEvent event, Throwable cause) {
	
	Throwable error = null;
	
	try {
	    // Must run before logging. It sets this thread's flag to true, so checkDelivery sees only
	    // failures from this call and always has a value to read.
	    AuditErrorHandler.clearStatus();
	    if(event instanceof AdminLogEvent) {
		Level level = getLevel(event);
		adminLog.log(
		    WRAPPER_FQCN, level.toLog4j(), event, cause);
		if(TRAP) {
		    adminTrapLog.log(
			WRAPPER_FQCN, level.toLog4j(), event, cause);
		}
	    } else if(event instanceof AuthnLogEvent) {
		Level level = getLevel(event);
		authnLog.log(WRAPPER_FQCN, level.toLog4j(), event, cause);
		if(TRAP) {
		    authnTrapLog.log(WRAPPER_FQCN, level.toLog4j(), event, cause);
		}
	    } else if(event instanceof SystemLogEvent) {
		if(((SystemLogEvent) event).always) {
		    systemLog.log(WRAPPER_FQCN, SYSTEM_LEVEL, event, cause);
		    if(TRAP) {
			systemTrapLog.log(WRAPPER_FQCN, SYSTEM_LEVEL, event, cause);
		    }
		} else {
		    Level level = getLevel(event);
		    systemLog.log(WRAPPER_FQCN, level.toLog4j(), event, cause);
		    if(TRAP) {
			systemTrapLog.log(WRAPPER_FQCN, level.toLog4j(), event, cause);
		    }
		}
	    }
	} catch(Throwable t) {
	    error = t;
	    return false;
	} finally {
	    // A throw here replaces the return false from the catch. Its cause is the caught throwable
	    // if there was one, otherwise the exception the error handler stored. While the flag stays
	    // true, a caught throwable just yields false.
	    if(!AuditErrorHandler.checkDelivery()) {
		AuditLogFailureException exception = 
		    new AuditLogFailureException();
	        if(error != null) {
		    exception.initCause(error);
		} else {
		    exception.initCause(AuditErrorHandler.getDeliveryError());
		}
		throw exception;
	    }
	}
	
	return true;
    }
    
    /**
     * SUCCESS maps to INFO, WARN maps to WARN, and FAIL or any other result maps to ERROR.
     */
    protected Level getLevel(LogEvent event) {
	switch(event.result) {
	    case SUCCESS:
		return Level.INFO;
	    case WARN:
		return Level.WARN;
	    case FAIL:
		return Level.ERROR;
	    default:
		return Level.ERROR;
	}
    }
}
