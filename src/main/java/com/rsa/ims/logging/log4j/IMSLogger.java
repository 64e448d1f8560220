package com.rsa.ims.logging.log4j;

import com.rsa.ims.logging.auditsys.events.LogEvent;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.Priority;

/**
 * A sub-class of <code>org.apache.log4j.Logger</code>, that puts the local 
 * host name into the MDC context (under "clientIP") before allowing parent 
 * behavior to proceed w/ actual logging.
 */
public class IMSLogger extends Logger {
    
    private IMSRootLogger rootLogger;
    private static String hostname = null;
    
    static {
	// Resolved once per class load; every event from this JVM carries the same name.
	try {
	    if(hostname == null) {
		hostname = InetAddress.getLocalHost().getCanonicalHostName();
	    }
	} catch (UnknownHostException uhe) {
	    // Placeholder used when the local host cannot be resolved.
	    hostname = "nil";
	}
    }

    protected IMSLogger(String name) {
	super(name);
    }
    
    public IMSLogger(String name, IMSRootLogger rootLogger) {
	super(name);
	this.rootLogger = rootLogger;
    }
    
    @Override
    public void log(String callerFQCN, Priority level, Object message, 
	Throwable t) {
	
	// Shortcut out if nothing is to be sent to log.
	if (repository.isDisabled(level.toInt())) {
	    return;
	}
	    
	// Loggers built without a root find it as the shortest name prefix ending before a dot that
	// names a root logger, e.g. "system.core" gives "system" and "audit.admin.core" gives
	// "audit.admin"; a name with no such prefix keeps no root.
	if (rootLogger == null) {
	    for (int i = name.indexOf('.'); i > 0 && rootLogger == null; i = name.indexOf('.', i + 1)) {
		Logger logger = LogManager.exists(name.substring(0, i));
		if (logger instanceof IMSRootLogger) {
		    rootLogger = (IMSRootLogger) logger;
		}
	    }
	}
	
	// Every message must be a LogEvent, or this throws ClassCastException.
	LogEvent event = (LogEvent) message;
	
	// Log if the level is enabled or the root logger subscribes to the event.
	if (level.isGreaterOrEqual(getEffectiveLevel()) ||
	    (rootLogger != null &&  
	    rootLogger.containsEvent(event.action.getName()))) {
	    // The finally removes the MDC entry so the host name does not leak onto later events
	    // logged by this thread.
	    try {
		MDC.put("clientIP", hostname);
		forcedLog(callerFQCN, level, message, t);
	    } finally {
		MDC.remove("clientIP");
	    }
	}
	
    }
    
}
