package com.rsa.ims.logging.log4j;

import com.rsa.common.Description;
import com.rsa.ims.logging.GUIDNameResolver;
import com.rsa.ims.logging.Level;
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

public class WinEventLogAppender extends AppenderSkeletonNonSync
{
	private static final String RSAAPPLICATIONLOG = "RSAApplication";

	public static final String[] EMPTY_ARRAY = new String[0];

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(WinEventLogAppender.class);

	private static final HashMap<String, Object> KEY_SYSTEM = new HashMap<String, Object>();

	/**
	 * Created once per class load; every appender instance reports through this shared native
	 * logger.
	 */
	public static final NativeWinLogger lwe;
	/**
	 * Any failure here is rethrown as a RuntimeException, so the class cannot load and no appender
	 * can be built.
	 */
	static
	{
		try
		{
			lwe = new NativeWinLogger();
			// Only SystemActionKey entries are cached; admin and authentication events never get
			// per-action arguments.
			checkAndPopulate(SystemActionKey.class, KEY_SYSTEM);
		}
		catch (Exception e)
		{
			throw new RuntimeException("Unable to establish server identity for auditing", e);
		}
	}

	private final GUIDNameResolver sdnr;
	private final GUIDNameResolver isnr;

	public WinEventLogAppender(GUIDNameResolver sdnr, GUIDNameResolver isnr)
	{
		this.sdnr = sdnr;
		this.isnr = isnr;
	}

	/**
	 * accept a message string with embedded pattern, return a WinLogEvent object storing the argument patterns
	 *
	 * For example, a message string is:
	 * 		User {1} doing {2} changes to Management
	 *
	 * The single digit following each '{' is stored as an argument index in a WinLogEvent object
	 *
	 * @param message string which contains the argument placeholders
	 * @return a WinLogEvent containing the list of argument indices
	 */
	private static WinLogEvent getWinArgs(String message)
	{
		String conStr = new String(message);
		String leftBracketString = "{";
		SystemWinLogEvent swle = new SystemWinLogEvent();

		// Each '{' is assumed to be followed by exactly one digit; "{12}" records 1, and a '{' at
		// the end of the string throws.
		for (int pos = conStr.indexOf(leftBracketString); pos != -1; pos = conStr.indexOf(leftBracketString, pos + 1))
		{
			// Indices are stored in the order they appear, so "User {2} did {1}" yields [2, 1].
			swle.msgArgs.add(new Integer(conStr.substring(pos + 1, pos + 2)));
		}

		return swle;
	}

	/**
	 * accept an event key class, retrieve each public static field's description and convert that into a WinLogEvent object
	 *
	 * @param keyClass class whose fields are scanned
	 * @param keyMap map receiving the WinLogEvent per field name
	 */
	private static void checkAndPopulate(Class<?> keyClass, HashMap<String, Object> keyMap)
	{
		for (Field f : keyClass.getDeclaredFields())
		{
			int mod = f.getModifiers();
			String fname = f.getName();
			// Fields starting with '$' or '_' are skipped as they are not treated as event keys.
			if (fname.charAt(0) == '$' || fname.charAt(0) == '_')
				continue;
			if (!Modifier.isStatic(mod) || !Modifier.isPublic(mod))
				continue;

			Annotation[] ann = f.getDeclaredAnnotations();
			// A public static field with no annotations at all is fatal, but one whose annotations
			// lack Description is silently left out of the map.
			if (ann == null || ann.length < 1)
				throw new IllegalArgumentException(f + " does not have the title/message annotation");
			for (Annotation a : ann)
			{
				if (a instanceof Description)
				{
					Description ad = (Description)a;
					WinLogEvent wle = getWinArgs(ad.message());
					// A later Description on the same field would overwrite the earlier entry
					// under that name.
					keyMap.put(fname, wle);
				}
			}
		}
	}

	@Override
	protected void append(LoggingEvent loggingEvent)
	{
		// Events whose message is not a LogEvent are dropped without any report.
		if (loggingEvent.getMessage() instanceof LogEvent)
		{
			doLog(loggingEvent);
		}
	}

	@Override
	public void close()
	{}

	@Override
	public boolean requiresLayout()
	{
		return false;
	}

	protected void doLog(LoggingEvent loggingEvent)
	{
		Object message = loggingEvent.getMessage();

		if (!(message instanceof LogEvent))
			return;

		LogEvent event = (LogEvent)message;

		try
		{
			// Checks run in this order, so a message matching several types takes the first
			// category; a LogEvent of none of these types is not logged.
			if (message instanceof AdminLogEvent)
			{
				doLog(event, 0x01);
			}
			else if (message instanceof AuthnLogEvent)
			{
				doLog(event, 0x02);
			}
			else if (message instanceof SystemLogEvent)
			{
				doLog(event, 0x03);
			}
		}
		catch (RuntimeException t)
		{
			if (errorHandler != null)
			{
				errorHandler.error("Unable to log to Windows Event Log", t, ErrorCode.GENERIC_FAILURE, loggingEvent);
			}

			if (TRACE_LOG.isEnabled(Level.VERBOSE))
				TRACE_LOG.log(Level.VERBOSE, "Unable to log to Windows Event Log: " + t);

			// Logged at FATAL on every failure, unlike the VERBOSE trace above, so the failure is
			// always recorded.
			TRACE_LOG.log(Level.FATAL, "Always - Unable to log to Windows Event Log: " + t);
		}
	}

	/**
	 * map a LogEvent to its arguments, returning a string array
	 *
	 * if the category is the system category, take its arguments as they have variable length
	 * else, return an empty array
	 *
	 * @param event the event to map
	 * @param category the event category
	 * @return the event arguments
	 */
	private String[] buildEventArguments(LogEvent event, int category)
	{
		// Only category 3 gets per-action arguments; any other category falls through to the
		// warning below.
		if (category == 0x03)
		{
			SystemWinLogEvent swle = (SystemWinLogEvent)KEY_SYSTEM.get(event.action.getName());

			if (swle != null)
			{
				return swle.buildArguments(sdnr, isnr, event);
			}

		}

		// Reached also for a system action that has no cached entry, and then the event is logged
		// with only the time argument.
		TRACE_LOG.log(Level.FATAL, "Did not find win log event for " + event.action.getName());

		return EMPTY_ARRAY;
	}

	/**
	 * build a proper argument array which can be passed into Windows host resource
	 *
	 * rebuild the argument array by adding the event time as 1st element of argument
	 *
	 * @param event the event to report
	 * @param category the event category
	 */
	protected void doLog(LogEvent event, int category)
	{
		String[] arguments;
		if (category == 0x03)
		{
			arguments = buildEventArguments(event, category);
		}
		else
		{
			arguments = EMPTY_ARRAY;
		}

		int severity;
		// A null or unrecognised result is reported with the same severity as SUCCESS.
		if (event.result == Result.SUCCESS)
			severity = 4;
		else if (event.result == Result.WARN)
			severity = 2;
		else if (event.result == Result.FAIL)
			severity = 1;
		else
			severity = 4;

		// Use the actual time of the event when it is set, otherwise the logging time.
		long evtTime = (event.actualTime != 0) ? event.actualTime : event.time;
		Date date = new Date(evtTime);

		// The time always takes slot 0, so cached argument indices map to slots shifted by one;
		// with two arguments the array has three entries.
		String[] newArguments = new String[arguments.length + 1];
		newArguments[0] = date.toString();
		System.arraycopy(arguments, 0, newArguments, 1, arguments.length);

		lwe.reportEvent(newArguments, RSAAPPLICATIONLOG, event.action.getId(), severity, category);
	}

}
