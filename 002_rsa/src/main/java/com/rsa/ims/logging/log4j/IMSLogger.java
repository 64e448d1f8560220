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
		// For a logger built without a root, the root is looked up as the shortest name prefix
		// ending before a dot that names a root logger, e.g. "audit.admin.x" gives "audit.admin".
		if (rootLogger == null) {
			for (int dot = name.indexOf('.'); dot > 0 && rootLogger == null; dot = name.indexOf('.', dot + 1)) {
				Logger logger = LogManager.exists(name.substring(0, dot));
				if (logger instanceof IMSRootLogger) {
					this.rootLogger = (IMSRootLogger)logger;
				}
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
