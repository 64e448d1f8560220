package com.rsa.ims.logging;

import com.rsa.ims.logging.log4j.Log4jLoggerWrapper;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class LogFactory
{
	private static Map<Object, RsaLogger> loggerCache = new HashMap<Object, RsaLogger>();
	
	// Can't be instantiated
	private LogFactory()
	{
	}

	/**
	 * Gives the instance of an RsaLogger interface for the class which calls
	 * upon it.
	 * 
	 * @param className
	 *            the name of the class which wants to use the logger
	 * @return the instance of the logger
	 */
	public synchronized static RsaLogger getLogger(final String className)
	{
		RsaLogger logger = loggerCache.get(className);
		
		if (logger == null)
		{
		    logger = new Log4jLoggerWrapper(Logger.getLogger(className));
            loggerCache.put(className, logger);
		}
		
		return logger;
	}
	
	/**
	 * Gives the instance of an RsaLogger interface for the class which calls
	 * upon it.
	 * 
	 * @param className
	 *            the name of the class which wants to use the logger
	 * @param group
   *            the log4j group this logger belongs
	 * @return the instance of the logger
	 */
  public synchronized static RsaLogger getLogger(final String className, final String group)
  {
    final String key = className + '-' + group;
    RsaLogger logger = loggerCache.get(key);
    
    if (logger == null)
    {
        logger = new Log4jLoggerWrapper(Logger.getLogger(className), group);
        loggerCache.put(key, logger);
    }
    
    return logger;
  }

	/**
	 * Add the specified log appender, globally.
	 * It will be called with specified loggerName or rootLogger if loggerName is 'null' or empty string.
	 * 
	 * @param loggerName
	 *            Optional Log4J logger name 
	 * 
	 * @param appenderName
	 *             Appender name
	 * @param appender
	 *             Implementation of RSALogAppender interface.
	 */
	public synchronized static void addAppender(final String loggerName, final String appenderName, final RSALogAppender appender) 
	{
		if (appenderName == null || appenderName.length() <= 0 || appender == null)
			throw new IllegalArgumentException("appenderName and appender cannot be null");
		
		final Log4jAppender log4jAppender = new Log4jAppender(appenderName, appender);
		Logger logger = null;
		if (loggerName == null || loggerName.length() <= 0) {
			logger = Logger.getRootLogger();
		} else {
			logger = Logger.getLogger(loggerName);
		}
		logger.addAppender(log4jAppender);	
	}
	
	/**
	 * Remove the specified log appender from a list of global Log4j appenders.
	 * It will be called with specified loggerName or rootLogger if loggerName is 'null' or empty string.
	 * 
	 * @param loggerName
	 *            Optional Log4J logger name 
	 * 
	 * @param appenderName
	 *             Appender name
	 */
	public synchronized static void removeAppender(final String loggerName, final String appenderName) 
	{
		if (appenderName == null || appenderName.length() <= 0)
			throw new IllegalArgumentException("appenderName cannot be null");
		
			Logger logger = null;
			if (loggerName == null || loggerName.length() <= 0) {
				logger = Logger.getRootLogger();
			} else {
				logger = Logger.getLogger(loggerName);
			}
			logger.removeAppender(appenderName);	
	}
		
}
