package com.rsa.ims.logging.log4j;

import com.rsa.ims.logging.auditsys.events.LogEvent;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class IMSLogger extends Logger {

	private IMSRootLogger rootLogger;
	
	protected IMSLogger(String name) {
		super(name);
	}

	public IMSLogger(String name, IMSRootLogger rootLogger) {
		super(name);
		this.rootLogger = rootLogger;
	}

	/**
	 * Events whose action name appears in the root logger's event list are logged even below the
	 * effective level.
	 */
	@Override
	public void log(String callerFQCN, Priority level, Object message,
			Throwable t) {				
		if (repository.isDisabled(level.toInt())) {
			return;
		}
		// For a logger built without a root, the root is looked up once from the name before the
		// first dot, e.g. "audit.x" gives "audit".
		if (rootLogger == null) {
			int dot = name.indexOf('.');
			if (dot > 0) {
				this.rootLogger = (IMSRootLogger)LogManager.exists(name.substring(0, dot));
			}
		}
		// The message must be a LogEvent or this cast fails.
		LogEvent event = (LogEvent) message;
		if (level.isGreaterOrEqual(getEffectiveLevel()) || 
			(rootLogger != null && rootLogger.containsEvent(event.action.getName()))) {			
			forcedLog(callerFQCN, level, message, t);
		}
	}
	
}
