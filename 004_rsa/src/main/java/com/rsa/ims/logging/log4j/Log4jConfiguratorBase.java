/*
 * Builds log4j configuration for the system, audit and trace loggers from a flat key/value map
 * whose keys start with ims.logging. A subclass assembles that map and may pass it through update
 * to overlay values from an ims.properties file. It then calls processConfiguration, which binds
 * to the root repository and calls configureLogger for each logger name. configureLogger strips
 * each logger's appenders, sets its level and event list, and attaches file, database, native or
 * preset appenders built by the get*Appender helpers; the trace logger also hands its appender to
 * extra categories. String values become Integer or Boolean through convert, and index-valued
 * settings map through fixed tables.
 */
package com.rsa.ims.logging.log4j;

import com.rsa.ims.logging.BasicLogEventDetails;
import com.rsa.ims.logging.IdentitySourceNameResolver;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.SecurityDomainNameResolver;
import com.rsa.ims.logging.auditsys.events.LogEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeletonNonSync;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.net.SyslogAppender;
import org.apache.log4j.spi.LoggerFactory;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RendererSupport;

public class Log4jConfiguratorBase
{
	/**
	 * Looked up on the classpath first; if absent, the static block builds a file path instead,
	 * and the URL stays null only when that path cannot form a URL.
	 */
	protected static URL PROP_FILE_URL = Log4jConfiguratorBase.class.getResource("/ims.properties");
	private static final LoggerFactory loggerFactory = new IMSLoggerFactory();

	private SecurityDomainNameResolver sdnr;
	private IdentitySourceNameResolver isnr;

	public static final int     NO_ROTATION    = 0;
	public static final int     ROTATE_BY_SIZE = 1;
	public static final int     ROTATE_BY_TIME = 2;

	public static final int     ROTATE_MONTHLY    = 0;
	public static final int     ROTATE_WEEKLY     = 1;
	public static final int     ROTATE_DAYLY      = 2;
	public static final int     ROTATE_HALF_DAYLY = 3;
	public static final int     ROTATE_HOURLY     = 4;
	public static final int     ROTATE_MINUTELY   = 5;

	/**
	 * Indexed by the ROTATE_* schedule constants; each entry is a DailyRollingFileAppender date
	 * pattern, so index 2 (ROTATE_DAYLY) rolls once per day with a .yyyy-MM-dd suffix.
	 */
	private static final String[] ROTATE_SCHEDULE = { "'.'yyyy-MM",
		"'.'yyyy-ww", "'.'yyyy-MM-dd", "'.'yyyy-MM-dd-a",
		"'.'yyyy-MM-dd-HH", "'.'yyyy-MM-dd-HH-mm" };

	/**
	 * Index is the configured numeric level: 0 is FATAL through 4 is VERBOSE; in trace categories
	 * -1 instead means inherit the parent's level.
	 */
	private static final Level[] LEVEL_VALUE = { Level.FATAL, Level.ERROR, Level.WARN, Level.INFO, Level.VERBOSE };

	/**
	 * Key whose value must convert to a Boolean; when the key is absent, FALSE is passed on.
	 */
	private static final Object DISABLE_GUARANTEED_DELIVERY = "ims.logging.disable.guaranteed.delivery";

	private LoggerRepository repository;
	/**
	 * Preset appenders keyed by logger name; trap loggers use them as is, and the database
	 * datastore reuses the entry under the same name.
	 */
	private Map<String, Appender> appenders;
	private boolean configureTrapLoggers = false;
	private boolean configureTraceLogger = true;

	static
	{
		// Fallback path: with RSA_IMS_HOME set it is <home>/utils/resources/ims.properties,
		// otherwise <properties.directory>/../resources/ims.properties.
		if (PROP_FILE_URL == null)
		{
			String dir = System.getProperty("RSA_IMS_HOME");
			String temp = File.separator + "resources" + File.separator + "ims.properties";
			
			if (dir == null)
			{
				temp = System.getProperty("properties.directory") + File.separator + ".." + temp;
			}
			else
			{
				temp = dir + File.separator + "utils" + temp;
			}

			try
			{
				PROP_FILE_URL = new File(temp).toURI().toURL();
			}
			catch (MalformedURLException e)
			{
				// The URL then stays null, and update returns the configuration without overrides.
				e.printStackTrace();
			}
		}
	}

	public Log4jConfiguratorBase()
	{
		appenders = new HashMap<String, Appender>();
	}

	public void setConfigureTrapLoggers(boolean configureTrapLoggers)
	{
		this.configureTrapLoggers = configureTrapLoggers;
	}

	public void setAppenders(Map<String, Appender> appenders)
	{
		this.appenders = appenders;
	}

	public void setConfigureTraceLogger(boolean configureTraceLogger)
	{
		this.configureTraceLogger = configureTraceLogger;
	}

	public void setSdnr(SecurityDomainNameResolver sdnr)
	{
		this.sdnr = sdnr;
	}

	public void setIsnr(IdentitySourceNameResolver isnr)
	{
		this.isnr = isnr;
	}

	protected void setLoggerRepository(LoggerRepository repository)
	{
		this.repository = repository;
	}

	/**
	 * Binds to the root logger's repository, so every logger configured here lives in the global
	 * log4j hierarchy.
	 */
	protected void processConfiguration(Map<String, Object> values)
	{
		setLoggerRepository(Logger.getRootLogger().getLoggerRepository());

		// Renderers format LogEvent and BasicLogEventDetails objects passed as messages;
		// repositories without renderer support skip this step.
		if (repository instanceof RendererSupport)
		{
			((RendererSupport)repository).setRenderer(LogEvent.class, new LogEventRenderer());
			((RendererSupport)repository).setRenderer(BasicLogEventDetails.class, new BasicLogEventDetailsRenderer());
		}
		Boolean delivery;
		if (values.containsKey(DISABLE_GUARANTEED_DELIVERY))
		{
			// The value must convert to a Boolean, for example the string "true".
			delivery = (Boolean)convert(values.get(DISABLE_GUARANTEED_DELIVERY));
		}
		else
		{
			delivery = Boolean.FALSE;
		}
		AuditErrorHandler.setDisabledGuaranteedDelivery(delivery);

		// Each call first removes the logger's appenders, so running processConfiguration again
		// rebuilds them instead of stacking duplicates.
		configureLogger(values, "system", false);
		configureLogger(values, "audit.admin", false);
		configureLogger(values, "audit.runtime", false);
		if (configureTraceLogger)
		{
			// Conditionally configure the 'trace' logger.
			configureLogger(values, "trace", false);
		}

		if (configureTrapLoggers)
		{
			// Trap loggers use the preconfigured appenders.
			configureLogger(values, "trap.system", true);
			configureLogger(values, "trap.audit.admin", true);
			configureLogger(values, "trap.audit.runtime", true);
		}
	}

	protected void configureLogger(Map<String, Object> config, String name, boolean trapLogger)
	{
		// Loggers come from loggerFactory; the setEvents cast further down relies on that
		// factory's logger type.
		Logger logger = repository.getLogger(name, loggerFactory);

		// Log4j's callAppenders locks the same logger, so events are not dispatched while its
		// appenders are being replaced.
		synchronized(logger)
		{
			logger.removeAllAppenders();

			// A missing level key falls back to index 0, FATAL.
			logger.setLevel(getLevel(config, "ims.logging.level." + name).toLog4j());
			// Additivity off keeps these events out of the root logger's appenders.
			logger.setAdditivity(false);

			Object eventObject = config.get("ims.logging." + name + ".events");
			List<String> events;
			
			// A single event name may arrive as a plain String; it is wrapped so setEvents
			// receives a List or null.
			if (eventObject instanceof String)
			{
				events = new ArrayList<String>();
				events.add((String)eventObject);
			}
			else
			{
				events = (List<String>)eventObject;
			}
			
			Appender appender = null;

			if(!trapLogger)
			{
				// Empty or missing defaults to file; "database,file" adds both appenders in that
				// order, and an unrecognised token adds no new appender because log4j ignores
				// re-adding one already attached.
				String appenderType = (String)config.get("ims.logging." + name + ".datastore");
				if ((appenderType == null) || ("".equals(appenderType)))
				{
					appenderType = "file";
				}

				// Datastore types are comma separated.
				StringTokenizer st = new StringTokenizer(appenderType, ",");


				while (st.hasMoreTokens())
				{
					String token = st.nextToken().trim();
					if ("database".equals(token))
					{
						appender = getDatabaseAppender(config, name);
					}
					else if ("file".equals(token))
					{
						appender = getFileAppender(config, name);
					}

					if (appender != null)
					{
						logger.addAppender(appender);
					}
				}

				// The cast needs a Boolean, so a string setting must already have passed through
				// convert.
				Boolean useOSLogger = (Boolean)config.get("ims.logging." + name + ".use_os_logger");
				if (useOSLogger != null && useOSLogger)
				{
					appender = getNativeAppender(name);
					if (appender != null)
					{
						logger.addAppender(appender);
					}
				}
			}
			else
			{
				// Trap loggers take their appender from the preset map under their own name; if
				// none is found they get no appender.
				appender = appenders.get(name);
				if (appender != null)
				{
					logger.addAppender(appender);
				}
			}

			// For trace, the appender passed on is whichever was assigned last, for example the
			// native appender when use_os_logger is set.
			if ("trace".equals(name))
			{
				// only setup additional categories for 'trace' logger
				configureExtraTraceLogs(config, appender);
			}
			else
			{
				((IMSRootLogger)logger).setEvents(events);
			}
		}
	}

	/**
	 * Each entry has the form category=level; for example someCategory=3 gets INFO. The category
	 * is routed only to the trace appender, with additivity off.
	 */
	private synchronized void configureExtraTraceLogs(Map config, Appender appender)
	{
		Object obj = config.get("ims.logging.trace.categories");
		if(obj == null)
		{
			return;
		}

		List<String> entries;
		if (obj instanceof String)
		{
			// A comma separated string is split here; lists produced by update are used as they
			// are.
			entries = Arrays.asList(((String)obj).split(","));
		}
		else
		{
			entries = (List<String>)obj;
		}

		for (String entry : entries)
		{
			try
			{
				String[] pair = entry.split("=");
				Logger logger = repository.getLogger(pair[0]);
				logger.removeAllAppenders();
				logger.addAppender(appender);
				logger.setAdditivity(false);
				int level = Integer.parseInt(pair[1]);
				// Level -1 clears the category's own level so it inherits one from its ancestors.
				if (level == -1)
				{
					logger.setLevel(null);
				}
				else
				{
					logger.setLevel(LEVEL_VALUE[Integer.parseInt(pair[1])].toLog4j());
				}
			}
			catch (Exception e)
			{
				// Entries without '=', with a non-numeric level or a level outside -1 to 4 are
				// skipped without stopping the remaining ones.
				continue;
			}
		}
	}

	protected Appender getFileAppender(Map<String, Object> config, String name)
	{
		String appenderName = name + ".file";    // theoretically should be unique
		Object appender = null;

		String fileName = (String)config.get("ims.logging." + name + ".file.name");

		// Rotation type 0 gives a plain file, 1 rolls by size, 2 rolls by date; any other number
		// yields no appender and null is returned.
		int rotationType = (Integer)convert(config.get("ims.logging." + name + ".file.rotation_type"));

		switch (rotationType)
		{
			case NO_ROTATION:
				appender = new FileAppender();
				break;

			case ROTATE_BY_SIZE:
				int maxBackups, maxSize;
				appender = new RollingFileAppender();
				maxBackups  = (Integer)convert(config.get("ims.logging." + name + ".file.max_backup_index"));
				maxSize     = (Integer)convert(config.get("ims.logging." + name + ".file.rotation_size"));
				// rotation_size is in megabytes, so 10 becomes 10 * 1024 * 1024 = 10485760 bytes.
				maxSize = maxSize * 1024 * 1024;
				((RollingFileAppender)appender).setMaxBackupIndex(maxBackups);
				((RollingFileAppender)appender).setMaximumFileSize(maxSize);

				break;

			case ROTATE_BY_TIME:
				appender = new DailyRollingFileAppender();
				String schedule = getSchedule(config, "ims.logging." + name + ".file.rotation_schedule");
				((DailyRollingFileAppender)appender).setDatePattern(schedule);
				break;
			default:
		}		

		// All three appender types extend FileAppender, so the shared settings apply to each;
		// activateOptions comes last because it opens the file using them.
		if(appender != null)
		{
			String layout = (String)config.get("ims.logging." + name + ".file.layout");
			((FileAppender)appender).setLayout(new PatternLayout(layout));
			((FileAppender)appender).setName(appenderName);
			((FileAppender)appender).setFile(fileName);
			((FileAppender)appender).setAppend(true);
			((FileAppender)appender).activateOptions();
			return (Appender)appender;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Reuses the preset appender registered under the logger's name, renames it name.db, and gives
	 * it an AuditErrorHandler whose backup writes to this logger's file appender.
	 */
	protected Appender getDatabaseAppender(Map<String, Object> config, String name)
	{
		String appenderName = name + ".db";    // theoretically should be unique
		AuditErrorHandler errorHandler = new AuditErrorHandler();
		errorHandler.setBackupAppender(getFileAppender(config, name));
		errorHandler.activateOptions();
		Appender appender = appenders.get(name);
		appender.setErrorHandler(errorHandler);
		appender.setName(appenderName);
		return appender;
	}

	protected Appender getNativeAppender(String name)
	{
		String appenderName = name + ".native";
		Object appender;

		// Windows builds an event log appender with the domain and identity source resolvers;
		// elsewhere events go to syslog on localhost under the user facility.
		if (isWin())
		{
			appender = new WinEventLogAppender(sdnr, isnr);
		}
		else
		{
			appender = new SyslogAppender(new PatternLayout("%d, %X{clientIP}, %c, %p, %m%n"),
					"localhost", SyslogAppender.LOG_USER);
		}

		((AppenderSkeletonNonSync)appender).activateOptions();
		((AppenderSkeletonNonSync)appender).setName(appenderName);
		return (Appender)appender;
	}

	/**
	 * Missing keys yield FATAL; a present value must be an index from 0 to 4 into LEVEL_VALUE.
	 */
	protected static Level getLevel(Map<String, Object> config, String key)
	{
		int i;
		Integer v = (Integer)convert(config.get(key));

		if (v != null)
		{
			i = v;
		}
		else
		{   // put default
			i = 0;
		}
		return LEVEL_VALUE[i];
	}

	/**
	 * Missing keys yield the monthly pattern; a present value must be a schedule index from 0 to
	 * 5.
	 */
	protected static String getSchedule(Map<String, Object> config, String key)
	{
		int i;
		Integer v = (Integer)convert(config.get(key));

		if (v != null)
		{
			i = v;
		}
		else
		{ // put default
			i = ROTATE_MONTHLY;
		}
		return ROTATE_SCHEDULE[i];
	}

	public static boolean isWin()
	{
		// Case-insensitive prefix test on the os.name system property.
		String os = System.getProperty("os.name").toLowerCase();
		return os.startsWith("windows");
	}

	/**
	 * Overlays ims.logging entries from the properties file onto config in place and returns the
	 * same map. A key is taken only when metadata holds <key>.multi_value; multi-value keys become
	 * lists, so "a, b" becomes [a, b] once spaces are removed, and an empty value gives an empty
	 * list; other keys pass through convert.
	 */
	protected Map<String, Object> update(Map<String, Object> config, Map<String, Object> metadata) throws IOException
	{
		if (PROP_FILE_URL == null)
		{
			return config;
		}

		InputStream is = PROP_FILE_URL.openStream();
		Properties prop = new Properties();

		try
		{
			prop.load(is);

			for (Iterator it = prop.keySet().iterator(); it.hasNext();)
			{
				String name = (String)it.next();

				if (!name.startsWith("ims.logging"))
				{
					continue;
				}

				String value = prop.getProperty(name).replaceAll(" ", "");

				Boolean multi = (Boolean)metadata.get(name + ".multi_value");

				if (multi == null)
				{
					continue;
				}

				if (multi)
				{
					List<String> list = new ArrayList<String>();

					if (value.length() > 0)
					{
						list.addAll(Arrays.asList(value.split(",")));
					}

					config.put(name, list);
				}
				else
				{
					config.put(name, convert(value));
				}
			}
		}
		finally
		{
			try
			{
				// A failure on close is ignored so it cannot replace an exception thrown by load.
				is.close();
			}
			catch (IOException e)
			{
			}
		}

		return config;
	}

	/**
	 * Integer parsing is tried first, so "5" becomes 5; then "true" or "false" in any case become
	 * Booleans; anything else, including non-strings and null, is returned unchanged.
	 */
	protected static Object convert(Object value)
	{
		if (value instanceof String)
		{
			String s = (String)value;

			try
			{
				return Integer.valueOf(s);
			}
			catch (NumberFormatException e)
			{
				if (s.equalsIgnoreCase("true"))
				{
					return Boolean.TRUE;
				}
				else if (s.equalsIgnoreCase("false"))
				{
					return Boolean.FALSE;
				}
			}
		}

		return value;
	}
}
