package com.rsa.ims.logging.log4j;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.ErrorHandler;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log4j error handler that provides notification if an event could not be
 * logged and persisted (primary) or could not persisted to a backup nor logged
 * w/ system messaging (secondary backup).
 */
public class AuditErrorHandler implements ErrorHandler {

    /**
     * Per-thread result of the last delivery; FALSE only after this handler saw a failed event on
     * this thread and guaranteed delivery is on.
     */
    private static ThreadLocal<Boolean> deliveryStatus = 
	new ThreadLocal<Boolean>();
    private static ThreadLocal<Exception> deliveryError = 
	new ThreadLocal<Exception>();
    /**
     * Volatile so a change from one thread is seen by logging threads without locking.
     */
    private static volatile boolean disabledGuaranteedDelivery = false;
    private static TraceLog traceLog = null;
    
    
    private Appender primary;
    private Appender backup;
    
    public void setLogger(Logger logger) {
	// we don't need this so ignore
    }

    public void activateOptions() {
	// we don't have any options to active so ignore
    }

    public void setAppender(Appender app) {
	primary = app;
    }

    public void setBackupAppender(Appender app) {
	backup = app;
    }
    
    public void error(String message, Exception e, int errorCode) {
	error(message, e, errorCode, null);
    }

    public void error(String message) {
	error(message, null, 0, null);
    }

    public void error(String message, Exception e, int errorCode,
	    LoggingEvent event) {
	
	// Lazy lookup without locking; two threads may both assign, which only repeats an idempotent
	// lookup.
	if(traceLog == null) {
	    traceLog = TraceLog.getTraceLogger(AuditErrorHandler.class);
	}
	
	if(event != null) {
	    // log the event to backup (secondary) appender if we have one
	    if(backup != null) {
		// The backup is tried before the failure is recorded, yet the status still becomes FALSE
		// even when the backup succeeds.
		backup.doAppend(event);
	    }
	    // notify the thread handling the event that it failed to log 
	    // and persist to either the secondary nor backup sinks
	    if(!disabledGuaranteedDelivery) {
		// Read by Log4jAuditLog.doLog after its log calls; it must run on the same thread as the
		// failed append.
		deliveryStatus.set(Boolean.FALSE);
		deliveryError.set(e);
	    }
	    // post a trace debug event 
	    if(traceLog.isEnabled(Level.VERBOSE)) {
		traceLog.log(Level.VERBOSE, "Unable to log event " + event, 
		    e);
	    }
	} else {
	    if(traceLog.isEnabled(Level.VERBOSE)) {
		traceLog.log(Level.VERBOSE, "Log4J initialization failure", e);
	    }   
	}
	
    }
    
    static void setDisabledGuaranteedDelivery(boolean flag) {
	disabledGuaranteedDelivery = flag;
    }
    
    static void clearStatus() {
	// Must be called before each delivery attempt; checkDelivery unboxes the value and throws
	// NullPointerException if this thread never set it.
	deliveryStatus.set(Boolean.TRUE);
    }
    
    static boolean checkDelivery() {
	return deliveryStatus.get().booleanValue();
    }
    
    /**
     * May be null when the failure was reported without an exception, or stale from an earlier
     * failure on this thread.
     */
    static Exception getDeliveryError() {
	return deliveryError.get();
    }
    
}
