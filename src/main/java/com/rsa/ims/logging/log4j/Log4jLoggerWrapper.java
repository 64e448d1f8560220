/*
 * Adapts RsaLogger to a log4j logger named by category. Every log overload funnels into the
 * seven-argument form. That form wraps the fields in a BasicLogEventDetails carrying the logger's
 * name and a timestamp, and passes it to log4j with the mapped level and wrapperFQCN. Log4j
 * performs the level check, and the wrapper returns true whenever that call returns.
 */
package com.rsa.ims.logging.log4j;

import com.rsa.ims.logging.BasicLogEventDetails;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.RsaLogger;

import org.apache.log4j.Logger;

/**
 * Log4j implementation of the RSAs <code>RsaLogger</code> interface.
 * 
 */
public class Log4jLoggerWrapper implements RsaLogger {

    /**
     * The caller class name handed to log4j, so that location info skips this class's frames. A
     * wrapper around this one passes its own name through the two-argument constructor.
     */
    private String wrapperFQCN = null;
    private Logger logger = null;
    
    public Log4jLoggerWrapper(String category) {
	this(category, Log4jLoggerWrapper.class.getName());
    }

    public Log4jLoggerWrapper(String category, String newWrapperFQCN) {
	this.logger = Logger.getLogger(category);
	this.wrapperFQCN = newWrapperFQCN;
    }

    /*
     * (non-javadoc)
     * 
     * @see com.rsa.ims.logging.RsaLogger#isEnabled(com.rsa.ims.logging.Level)
     */
    public boolean isEnabled(Level level) {
	return logger.isEnabledFor(level.toLog4j());
    }
        
    public void setLevel(Level level) {
	logger.setLevel(level.toLog4j());
    }
    
    public boolean log(Level level, Object message) {
	return log(level, message, null);
    }
    
    public boolean log(Level level, Object message, Throwable cause) {
	// A non-null message becomes a single argument from its toString, so 42 gives {"42"}. A null
	// message gives null arguments, and message ID, action and reason are all null.
	return log(level, null, null, null, (message != null) ? 
		new String[] {message.toString()} : null, cause);
    }
    
    public boolean log(Level level, String messageID, String resultAction,
	    String resultReason, String arg0) {

	String[] args = { arg0 };
	return log(level, messageID, resultAction, resultReason, args);
    }

    public boolean log(Level level, String messageID, String resultAction,
	    String resultReason, String arg0, String arg1) {

	String[] args = { arg0, arg1 };
	return log(level, messageID, resultAction, resultReason, args);
    }

    public boolean log(Level level, String messageID, String resultAction,
	    String resultReason, String arg0, String arg1, String arg2) {

	String[] args = { arg0, arg1, arg2 };
	return log(level, messageID, resultAction, resultReason, args);
    }

    public boolean log(Level level, String messageID, String resultAction,
	    String resultReason, String arg0, String arg1, String arg2,
	    String arg3) {

	String[] args = { arg0, arg1, arg2, arg3 };
	return log(level, messageID, resultAction, resultReason, args);
    }

    public boolean log(Level level, String messageID, String resultAction,
	    String resultReason, String[] arguments) {

	// This null can only match the Throwable overload, since a long cannot be null.
	return log(level, messageID, resultAction, resultReason, arguments,
		null);

    }
    
    public boolean log(Level level, String messageID, String resultAction,
	    String resultReason, String[] arguments, long originalTimestamp) {

	return log(level, messageID, resultAction, resultReason, arguments,
		null, originalTimestamp);

    }

    public boolean log(Level level, String messageID, String resultAction,
	    String resultReason, String[] arguments, Throwable cause) {

	// When no timestamp is given, the event is stamped with the current time.
	return log(level, messageID, resultAction, resultReason, arguments,
		cause, System.currentTimeMillis());

    }

    public boolean log(Level level, String messageID, String resultAction,
	    String resultReason, String[] arguments, Throwable cause, 
		long originalTimestamp) {

	// The details object is built before log4j checks the level, so it is created even when that
	// level is disabled.
	logger.log(wrapperFQCN, level.toLog4j(), 
	    new BasicLogEventDetails(level, messageID, resultAction, 
		resultReason, arguments, logger.getName(), 
		originalTimestamp), cause);

	return true;
    }

}
