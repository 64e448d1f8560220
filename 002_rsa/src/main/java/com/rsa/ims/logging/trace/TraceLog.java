package com.rsa.ims.logging.trace;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.LogFactory;
import com.rsa.ims.logging.RsaLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * An RsaLogger wrapper that adds support for method tracing. All logging is
 * delegated to an underlying RsaLogger in the <code>trace</code> category.
 */
public class TraceLog implements RsaLogger
{
	private static final String FQCN = TraceLog.class.getName();

	/**
	 * Standard root category for the trace log
	 */
	public static final String PREFIX_TRACE = "trace";

	/**
     * Cache of TraceLog loggers.
     */
	private static Map<String, TraceLog> loggerCache = new HashMap<String, TraceLog>();

	/**
     * Trace log.
     */
    private RsaLogger logger = null;

	/**
	 * Message to use when there is return data that is sensitive
	 */
	public static final String RETURN_DATA_IS_NOT_TRACED = "Return data is sensitive";


    /**
     * Retrieve the trace logger with the given name.
     *
     * @param name  trace logger name
     *
     * @return trace logger
     */
    private static synchronized TraceLog getLogger(String name)
    {
        // One TraceLog is cached per full category name, so repeated lookups return the same
        // wrapper.
        TraceLog traceLog = loggerCache.get(name);

        if (traceLog == null)
        {
        	// Passing FQCN lets location info skip the TraceLog frames and report the caller.
        	traceLog = new TraceLog(LogFactory.getLogger(name, FQCN));
            loggerCache.put(name, traceLog);
        }

        return traceLog;
    }


    /**
     * Retrieve the trace logger with the given name.
     *
     * @param name  trace logger name
     *
     * @return trace logger
     */
	@Deprecated
    public static TraceLog getTraceLogger(String name)
    {
    	// The category gets a "trace." prefix, e.g. "Foo" becomes "trace.Foo".
    	return getLogger(PREFIX_TRACE + "." + name);
    }


	/**
	 * Retrieve the trace logger with the given Class's name.
	 *
	 * @param clazz	trace logger name
	 *
	 * @return trace logger
	 */
	public static TraceLog getTraceLogger(Class<?> clazz)
	{
		// e.g. class com.x.Foo maps to category "trace.com.x.Foo".
		return getLogger(PREFIX_TRACE + "." + clazz.getName());
	}


    /**
     * Default constructor.
     *
     * @param logger  default logger
     */
    private TraceLog(RsaLogger logger)
    {
    	this.logger = logger;
    }


    /**
     * Logs a method enter event without parameters.
     */
    @Deprecated
    public void traceEnter()
    {
        // The level is checked first because building MethodTraceEventDetails captures a stack
        // trace, which is skipped when VERBOSE is off.
        if( isEnabled( Level.VERBOSE ) )
        {
            logger.log( Level.VERBOSE, new MethodTraceEventDetails( MethodTraceEventDetails.ENTER, null, FQCN ) );
        }
    }


    /**
     * Logs a method enter event with the given parameters.
     *
     * @param parameters array of parameters passed into the method
     */
    @Deprecated
    public void traceEnter( final Object[] parameters )
    {
        if( isEnabled( Level.VERBOSE ) )
        {
            logger.log( Level.VERBOSE, new MethodTraceEventDetails( MethodTraceEventDetails.ENTER, parameters, FQCN ) );
        }
    }


    /**
     * Logs a method exit event for a method that returns no value.
     */
    @Deprecated
    public void traceExit()
    {
        if( isEnabled( Level.VERBOSE ) )
        {
            logger.log( Level.VERBOSE, new MethodTraceEventDetails( MethodTraceEventDetails.EXIT, null, FQCN ) );
        }
    }


    /**
     * Logs a method exit event with the given return value.
     *
     * @param returnValue exit value of the input parameter
     *
     */
    @Deprecated
    public void traceExit( final Object returnValue )
    {
        if( isEnabled( Level.VERBOSE ) )
        {
            // The return value is wrapped so that EXIT can tell a null return from a void method.
            logger.log( Level.VERBOSE, new MethodTraceEventDetails( MethodTraceEventDetails.EXIT, new Object[]
            { returnValue }, FQCN ) );
        }
    }


    /**
     * Logs a construction event without parameters.
     */
    @Deprecated
    public void traceInstantiate()
    {
        if( isEnabled( Level.VERBOSE ) )
        {
            logger.log( Level.VERBOSE, new MethodTraceEventDetails( MethodTraceEventDetails.CONSTRUCT, null, FQCN ) );
        }
    }


    /**
     * Logs a construction event with the parameters passed to the
     * constructor.
     *
     * @param parameters
     *            input objects to print, so they can be displayed on the
     *            console.
     */
    @Deprecated
    public void traceInstantiate( final Object[] parameters )
    {
        if( isEnabled( Level.VERBOSE ) )
        {
            logger.log( Level.VERBOSE, new MethodTraceEventDetails( MethodTraceEventDetails.CONSTRUCT, parameters, FQCN ) );
        }
    }


    /**
     * Logs a finalize event.
     */
    @Deprecated
    public void traceFinalize()
    {
        if (isEnabled( Level.VERBOSE ) )
        {
            logger.log( Level.VERBOSE, new MethodTraceEventDetails( MethodTraceEventDetails.FINALIZE, null, FQCN ) );
        }
    }


    @Override
    public boolean isEnabled(Level level)
	{
		return logger.isEnabled(level);
	}


	@Override
	public void setLevel(Level level)
	{
		logger.setLevel(level);
	}


	@Override
	public boolean log(Level level, Object message)
	{
		// Delegates with no throwable.
		return log(level, message, null);
	}


	@Override
	public boolean log(Level level, Object message, Throwable throwable)
	{
		return logger.log(level, message, throwable);
	}


	@Override
	public boolean log(Level level, String component, String module,
			String msgID, String subMsgID)
	{
		// The single-token forms wrap their tokens into an array and funnel into the array
		// overload.
		return log(level, component, module, msgID, new String []
		{subMsgID});
	}


	@Override
	public boolean log(Level level, String component, String module,
			String msgID, String subMsgID0, String subMsgID1)
	{
		return log(level, component, module, msgID, new String []
		{subMsgID0, subMsgID1});
	}


	@Override
	public boolean log(Level level, String component, String module,
			String msgID, String subMsgID0, String subMsgID1, String subMsgID2)
	{
		return log(level, component, module, msgID, new String []
		{subMsgID0, subMsgID1, subMsgID2});
	}


	@Override
	public boolean log(Level level, String component, String module,
			String msgID, String subMsgID0, String subMsgID1, String subMsgID2,
			String subMsgID3)
	{
		return log(level, component, module, msgID, new String []
		{subMsgID0, subMsgID1, subMsgID2, subMsgID3});
	}


	@Override
	public boolean log(Level level, String component, String module,
			String msgID, String[] tokens)
	{
		// The timestamp is taken at the time of this call.
		return log(level, component, module, msgID, tokens, null, System.currentTimeMillis());
	}


	@Override
	public boolean log(Level level, String component, String module,
			String msgID, String[] tokens, long timestamp)
	{
		return log(level, component, module, msgID, tokens, null, timestamp);
	}


	@Override
	public boolean log(Level level, String component, String module,
			String msgID, String[] tokens, Throwable t)
	{
		return log(level, component, module, msgID, tokens, t, System.currentTimeMillis());
	}


	@Override
	public boolean log(Level level, String component, String module,
			String msgID, String[] tokens, Throwable t, long timestamp)
	{
		try
        {
			return logger.log(level, component, module, msgID, tokens, t, timestamp);
        }
		catch (RuntimeException ex)
		{
		    // Only this overload catches runtime failures from the underlying logger and reports
		    // them as logged (true), so they do not reach the traced code.
		    return true;
		}
	}
}
