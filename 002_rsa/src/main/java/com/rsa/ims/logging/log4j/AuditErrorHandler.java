/*
 * Records append failures per thread so a caller can tell whether an audit event reached its
 * appender. The caller calls clearStatus before logging. When an append fails, log4j calls error
 * with the event, which marks the thread's delivery as failed, keeps the exception and passes the
 * event to the backup appender. The caller then reads checkDelivery and getDeliveryError.
 * setDisabledGuaranteedDelivery turns off flagging and the backup for every thread, but failures
 * are still traced.
 */
package com.rsa.ims.logging.log4j;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.ErrorHandler;
import org.apache.log4j.spi.LoggingEvent;

public class AuditErrorHandler implements ErrorHandler {
	private static ThreadLocal<Boolean> deliveryStatus = new ThreadLocal<Boolean>();
	private static ThreadLocal<Exception> deliveryError = new ThreadLocal<Exception>();
	private static volatile boolean disabledGuaranteedDelivery = false; 
	
	private Appender primary;
	private Appender backup;
	private TraceLog trace = null;

	public void setAppender(Appender a) {
		primary = a;
	}
	
	public void setBackupAppender(Appender a) {
		backup = a;
	}
	
	public void activateOptions() {		
	}

	public void error(String message, Exception ex, int code) {
		error(message, ex, code, null);
	}

	public void error(String message) {
		error(message, null, 0, null);
	}

	public void error(String message, Exception ex, int code, LoggingEvent event) {
		if (trace == null) {
			trace = TraceLog.getTraceLogger(AuditErrorHandler.class);
		}
		// Without an event the failure is not tied to a delivery, so it is only traced.
		if (event != null) {
			if (!disabledGuaranteedDelivery) {
				deliveryStatus.set(Boolean.FALSE);	
				deliveryError.set(ex);
				if (backup != null){
					backup.doAppend(event);
				}
			}
			if (trace.isEnabled(Level.VERBOSE)) {
				trace.log(Level.VERBOSE, "Unable to log event " + event, ex);
			}
		} else {
			if (trace.isEnabled(Level.VERBOSE)) {
				trace.log(Level.VERBOSE, "Log4J initialization failure", ex);
			}
		}
	}
	
	public void setLogger(Logger log) {
	}
	
	static void setDisabledGuaranteedDelivery(boolean disabled) {
		disabledGuaranteedDelivery = disabled;
	}
	
	static void clearStatus() {	
			deliveryStatus.set(Boolean.TRUE);
	}
	
	static boolean checkDelivery() {
		// The flag exists only after clearStatus or error has run on this thread.
		return deliveryStatus.get().booleanValue();
	}
	
	static Exception getDeliveryError() {
		return deliveryError.get();
	}

}
