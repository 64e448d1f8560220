/*
 * Adapts a log4j Logger to the RsaLogger interface. Every log overload funnels into the last one,
 * which packs level, category fields, ids, logger name and timestamp into a BasicLogEventDetails
 * message and calls Logger.log with the wrapper's class name, so log4j's location information
 * skips the wrapper frames. log returns true after handing the event to log4j, whether or not the
 * logger's level lets it through.
 */
package com.rsa.ims.logging.log4j;

import com.rsa.ims.logging.BasicLogEventDetails;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.RsaLogger;

import org.apache.log4j.Logger;

public class Log4jLoggerWrapper implements RsaLogger {

	/**
	 * Class name that log4j treats as the call boundary when finding the caller; it defaults to
	 * this class, and code that wraps this wrapper passes its own name.
	 */
	private String wrapperFQCN = null;
	private Logger logger = null;

	public Log4jLoggerWrapper(Logger logger) {
		this(logger, Log4jLoggerWrapper.class.getName());
	}
	
	public Log4jLoggerWrapper(Logger logger, String wrapperFQCN) {
		this.logger = logger;
		this.wrapperFQCN = wrapperFQCN;
	}
	
	public boolean isEnabled(Level level) {
		return logger.isEnabledFor(level.toLog4j());
	}
		
	public void setLevel(Level level) {
		logger.setLevel(level.toLog4j());
	}

	public boolean log(Level level, Object message) {
		return log(level, message, null);
	}

	/**
	 * A plain message becomes a single id with null category, subcategory and event; a null
	 * message gives null ids.
	 */
	public boolean log(Level level, Object message, Throwable throwable) {
		return log(
			level, 
			null, 
			null, 
			null, 
			message != null ? new String [] { message.toString() } : null,
			throwable);
	}

	public boolean log(Level level, String category, String subCategory, String event, String id) {
		return log(level, category, subCategory, event, new String [] { id });
	}

	public boolean log(Level level, String category, String subCategory, String event, String id1, String id2) {
		return log(level, category, subCategory, event, new String [] { id1, id2 });
	}

	public boolean log(Level level, String category, String subCategory, String event, String id1, String id2, String id3) {
		return log(level, category, subCategory, event, new String [] { id1, id2, id3 });
	}

	public boolean log(Level level, String category, String subCategory, String event, String id1, String id2, String id3, String id4) {
		return log(level, category, subCategory, event, new String [] { id1, id2, id3, id4 });
	}

	public boolean log(Level level, String category, String subCategory, String event, String [] ids) {
		return log(level, category, subCategory, event, ids, null);
	}

	public boolean log(Level level, String category, String subCategory, String event, String [] ids, long timestamp) {
		return log(level, category, subCategory, event, ids, null, timestamp);
	}

	public boolean log(Level level, String category, String subCategory, String event, String [] ids, Throwable throwable) {
		// The timestamp is taken here, at call time, rather than when log4j handles the event.
		return log(level, category, subCategory, event, ids, throwable, System.currentTimeMillis());
	}

	public boolean log(Level level, String category, String subCategory, String event, String [] ids, Throwable throwable, long timestamp) {
		// Log4j's log(String, Priority, Object, Throwable) checks the level itself, so disabled
		// events are dropped inside log4j.
		logger.log(
			wrapperFQCN,
			level.toLog4j(), 
			new BasicLogEventDetails(
				level, 
				category, 
				subCategory, 
				event, 
				ids, 
				logger.getName(), 
				timestamp),
			throwable);

		return true;
	}

}
