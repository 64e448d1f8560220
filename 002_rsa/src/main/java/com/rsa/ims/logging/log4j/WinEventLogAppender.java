/*
 * Forwards audit LogEvents from log4j to the Windows event log through a shared NativeWinLogger.
 * At class load it creates that logger and builds keySystem. For each public static
 * SystemActionKey field, keySystem stores the placeholder indexes found in the field's Description
 * message. doLog maps the event subtype to a category, builds insertion arguments only for system
 * events, puts the formatted timestamp first and passes everything to reportEvent. Runtime
 * failures go to the error handler and the trace log instead of the caller.
 */
package com.rsa.ims.logging.log4j;

import com.rsa.common.Description;
import com.rsa.ims.logging.IdentitySourceNameResolver;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.SecurityDomainNameResolver;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.auditsys.events.AdminLogEvent;
import com.rsa.ims.logging.auditsys.events.AuthnLogEvent;
import com.rsa.ims.logging.auditsys.events.LogEvent;
import com.rsa.ims.logging.auditsys.events.SystemLogEvent;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.logging.wineventlog.NativeWinLogger;
import com.rsa.ims.logging.wineventlog.SystemWinLogEvent;
import com.rsa.ims.logging.wineventlog.WinLogEvent;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.AppenderSkeletonNonSync;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

public class WinEventLogAppender extends AppenderSkeletonNonSync {

	 private static final String RSAAPPLICATIONLOG = "RSAApplication";
	 /**
	  * Returned whenever an event has no insertion arguments.
	  */
	 public final String[] EMPTY_ARRAY = new String[0];
	 private SecurityDomainNameResolver sdnr;
	 private IdentitySourceNameResolver isnr;
	 private static final TraceLog traceLog = TraceLog
	            .getTraceLogger(WinEventLogAppender.class);
	 /**
	  * Maps each SystemActionKey field name to a SystemWinLogEvent holding its placeholder
	  * indexes. It is filled once in the static block and only read after that.
	  */
	 private static final HashMap<String, Object> keySystem = new HashMap<String, Object>();
	 public static NativeWinLogger lwe;
	 
	    static
	    {
	        try
	        {
	            lwe = new NativeWinLogger();
	            checkAndPopulate(SystemActionKey.class, keySystem);
	        }
	        catch (Exception e)
	        {
	            // Failure to create the native logger, or to read SystemActionKey, aborts class
	            // initialization.
	            throw new RuntimeException("Unable to establish server identity for auditing", e);
	        }
	    }
	 
	 public WinEventLogAppender(SecurityDomainNameResolver sdnr, 
			 IdentitySourceNameResolver isnr){
		 this.sdnr = sdnr;
		 this.isnr = isnr;
	 }
	 
	 // Collects the single digit following each "{" placeholder in the message
	 private static WinLogEvent getWinArgs(String message) {
		 	String in = new String(message);
		 	String s = "{";
	        SystemWinLogEvent wlog = new SystemWinLogEvent();

	        // Scans each "{" from left to right, reading the character just after it. For "User
	        // {0} in {1}" the list becomes [0, 1].
	        int i = in.indexOf(s);
	        while (i!=-1) {
	        	wlog.msgArgs.add(new Integer(in.substring(i+1,i+2)));
	        	i = in.indexOf(s,i+1);
	        }
	        return wlog;
	    }
	 
	 private static void checkAndPopulate(Class<?> clazz, HashMap<String, Object> wmap) {

	        for (Field field : clazz.getDeclaredFields()) {
	            int modifier = field.getModifiers();
	            String name = field.getName();
	            // Names starting with '$' or '_' are skipped before the public static check.
	            if (name.charAt(0) == '$') continue;
	            if (name.charAt(0) == '_') continue;
	            if (Modifier.isStatic(modifier) && Modifier.isPublic(modifier)) {


	                Annotation anns[] = field.getDeclaredAnnotations();
	                // A public static field with no annotations stops the static setup. An
	                // annotated field without a Description simply gets no map entry.
	                if (anns == null || anns.length < 1) {
	                    throw new IllegalArgumentException(field + " does not have the title/message annotation");
	                }
	                for (Annotation aa : anns) {
	                    if (aa instanceof Description) {
	                        wmap.put(name, getWinArgs(((Description)aa).message()));
	                    } 
	                }
	            }
	        }
	    }


	protected void append(LoggingEvent loggingEvent) {
		// Messages that are not LogEvents are ignored.
		if(loggingEvent.getMessage() instanceof LogEvent){
			doLog(loggingEvent);
		}
	}

	public void close() {
	}

	/**
	 * The event is turned into arguments here, so no layout is used.
	 */
	public boolean requiresLayout() {
		return false;
	}
	
	protected void doLog(final LoggingEvent loggingEvent) {
		Object logObject = loggingEvent.getMessage();
		if(!(logObject instanceof LogEvent))
			return;
		LogEvent log = (LogEvent)logObject;
		try {
			// The category is 1 for admin, 2 for authentication and 3 for system events. A
			// LogEvent of none of these kinds is dropped.
			if(logObject instanceof AdminLogEvent)
				doLog(log, 1);
			else if(logObject instanceof AuthnLogEvent)
				doLog(log, 2);
			else if(logObject instanceof SystemLogEvent)
				doLog(log, 3);
        } catch(RuntimeException e) {
			// Failures are reported, never rethrown. The FATAL trace line is written on every
			// failure, the VERBOSE one only when that level is enabled.
			if (this.errorHandler != null) {
				this.errorHandler.error("Unable to log to Windows Event Log", e,
						ErrorCode.GENERIC_FAILURE, loggingEvent);
			}
			if (traceLog.isEnabled(Level.VERBOSE)) {
				traceLog.log(Level.VERBOSE, "Unable to log to Windows Event Log: " + e);
			} 
			traceLog.log(Level.FATAL, "Always - Unable to log to Windows Event Log: " + e);
        }
	}
	
	private String[] buildEventArguments(LogEvent le, int category){
		if (category == 3) {
	        // The lookup key is the action name, which must equal a SystemActionKey field name. A
	        // miss is traced and yields no arguments.
	        SystemWinLogEvent sys = (SystemWinLogEvent) keySystem.get(le.action.getName());
	        if(sys != null)
	        	return sys.buildArguments(sdnr, isnr, le);
	        traceLog.log(Level.FATAL, "Did not find win log event for "+ le.action.getName());
	    }
		return this.EMPTY_ARRAY;
	}
	
	protected void doLog(LogEvent le, int category) {
		
		String[] eventArguments;
		// Only system events carry insertion arguments; admin and authentication events send just
		// the timestamp.
		if (category == 3)
			eventArguments = this.buildEventArguments(le, category);
		else
			eventArguments = this.EMPTY_ARRAY;
			
		// Windows event types: 4 = information, 2 = warning, 1 = error
		int msgType;
			if (le.result == Result.SUCCESS){
				msgType = 4;
			}
			else if(le.result == Result.WARN){
				msgType = 2;
			}
			else if(le.result == Result.FAIL){
				msgType = 1;
			}
			else {
				// Any other result, including null, is reported as information.
				msgType = 4;
			}
			
			long time;
			// A zero actualTime is treated as unset, so the event's time is used instead.
			if(le.actualTime != 0)
				time = le.actualTime;
			else {
				time = le.time;
			}
		    Date dt = new Date(time);
			
			// The timestamp is always argument 0. For example, two built arguments give a
			// three-element array with the date string first.
			String[] eventArgsNew = new String[eventArguments.length + 1];
		    eventArgsNew[0] = dt.toString();
		    
		    System.arraycopy(eventArguments, 0, eventArgsNew, 1, eventArguments.length);
		    
			// Sends the arguments to the RSAApplication log with the action id, the event type
			// chosen above and the category number.
			lwe.reportEvent(eventArgsNew, RSAAPPLICATIONLOG, le.action.getId(), 
					msgType, category);
	}

}
