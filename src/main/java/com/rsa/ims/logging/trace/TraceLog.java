package com.rsa.ims.logging.trace;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.LogFactory;
import com.rsa.ims.logging.RsaLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Main Motivation: Wrapper class around Logger. Furnishes additional logging
 * API methods to log a method entry, exit, construction, finalization.
 * Logging and filtering is done via the standard Logger and the standard
 * log4j properties style configuration files.
 *  
 */
public final class TraceLog implements RsaLogger
{
    /**
     * Passed both to LogFactory and to each MethodTraceEventDetails as the caller boundary, so
     * location info points at the code that calls TraceLog rather than at TraceLog itself.
     */
    private static final String FQCN = TraceLog.class.getName();
    /**
     * Root category. Every trace logger name begins with this prefix and a dot, and setRootLevel
     * acts on the logger with exactly this name.
     */
    public static final String PREFIX_TRACE = "trace"; //$NON-NLS-1$
    /**
     * One TraceLog per full category, created on first request. Entries are never removed.
     */
    private static Map<String,TraceLog> loggerCache = new HashMap<String,TraceLog>();
    public static final String RETURN_DATA_IS_NOT_TRACED = "Return data is sensitive"; //$NON-NLS-1$

    /**
     * Set once in the constructor. Every call delegates to it.
     */
    private RsaLogger logger = null;

    /**
     * Private, so instances come only from getLogger, which keeps one per category.
     */
    private TraceLog(RsaLogger newLogger)
    {
        logger = newLogger;
    }

    /**
     * Wrapper around {@link LogFactory#getLogger(String, String)}
     * 
     * @param fullCategory fully categorized logger category
     * @return TraceLog
     */
    private static synchronized TraceLog getLogger(String fullCategory)
    {
        TraceLog traceLogger = loggerCache.get(fullCategory);
        if (traceLogger == null)
        {
            traceLogger = new TraceLog(LogFactory.getLogger(fullCategory, FQCN));
            loggerCache.put(fullCategory, traceLogger);
        }
        return traceLogger;
    }

    /**
     * @param category a String that will be used in mapping to other logging from
     * other components
     * @deprecated
     */
    public static TraceLog getTraceLogger(String category)
    {
        // "foo" becomes "trace.foo". Both getTraceLogger overloads share the cache, so the
        // category "java.lang.String" returns the same instance as String.class.
        return getLogger(new StringBuilder(PREFIX_TRACE).append(".").append(category).toString());
    }

    /**
     * @param cls "this" or Foo.class
     * 
     */
    public static TraceLog getTraceLogger(Class<?> cls)
    {
        // String.class becomes "trace.java.lang.String".
        return getLogger(new StringBuilder(PREFIX_TRACE).append(".").append(cls.getName()).toString());
    }
    
    /**
     * 
     * @deprecated a convenience method for tracing entry into a function with
     * no annotated parameters
     */
    public void traceEnter()
    {
        // The check comes before building the event because MethodTraceEventDetails captures a
        // stack trace. Every trace method logs at VERBOSE only.
        if (isEnabled(Level.VERBOSE))
        {
            logger.log(Level.VERBOSE, new MethodTraceEventDetails(
                    MethodTraceEventDetails.ENTER, null, FQCN));
        }
    }

    /**
     * 
     * @deprecated a convenience method to trace entry into a function with
     * an annotated parameter list
     */
    public void traceEnter(Object[] methodParameters)
    {
        if (isEnabled(Level.VERBOSE))
        {
            logger.log(Level.VERBOSE, new MethodTraceEventDetails(
                    MethodTraceEventDetails.ENTER, methodParameters, FQCN));
        }
    }

    /**
     * 
     * @deprecated a convenience method to trace exit from a function
     */
    public void traceExit()
    {
        if (isEnabled(Level.VERBOSE))
        {
            logger.log(Level.VERBOSE, new MethodTraceEventDetails(
                    MethodTraceEventDetails.EXIT, null, FQCN));
        }
    }

    /**
     * 
     * @deprecated a convenience method to trace exit from a function
     */
    public void traceExit(Object returnValue)
    {
        if (isEnabled(Level.VERBOSE))
        {
            // Wrapping the value keeps a null return distinct from a void exit.
            logger.log(Level.VERBOSE, new MethodTraceEventDetails(
                    MethodTraceEventDetails.EXIT, new Object[]{returnValue}, FQCN));
        }
    }
    
    /**
     * 
     * @deprecated a convenience method to trace construction
     */
    public void traceInstantiate()
    {
        if (isEnabled(Level.VERBOSE))
        {
            logger.log(Level.VERBOSE, new MethodTraceEventDetails(
                    MethodTraceEventDetails.CONSTRUCT, null, FQCN));
        }
    }
    
    /**
     * 
     * @deprecated a convenience method to trace construction with annotated
     * param list
     */
    public void traceInstantiate(Object[] constructorParameters)
    {
        if (isEnabled(Level.VERBOSE))
        {
            logger.log(Level.VERBOSE, new MethodTraceEventDetails(
                    MethodTraceEventDetails.CONSTRUCT, constructorParameters, FQCN));
        }
    }
    
    /**
     * 
     * @deprecated a convenience method to trace entry into a finalizer
     */
    public void traceFinalize()
    {
        if (isEnabled(Level.VERBOSE))
        {
            logger.log(Level.VERBOSE, new MethodTraceEventDetails(
                    MethodTraceEventDetails.FINALIZE, null, FQCN));
        }
    }
    
    // RsaLogger methods
    /* (non-Javadoc)
     * @see com.rsa.ims.logging.RsaLogger#isEnabled(com.rsa.ims.logging.Level)
     */
    public boolean isEnabled(com.rsa.ims.logging.Level level)
    {
        // All trace* methods test VERBOSE here, so this decides whether any trace event is
        // created.
        return logger.isEnabled(level);
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.logging.RsaLogger#setLevel(com.rsa.ims.logging.Level)
     */
    public void setLevel(com.rsa.ims.logging.Level level)
    {
        // The level is set on the shared underlying logger, so it affects every holder of this
        // category.
        logger.setLevel(level);
    }

    /**
     * Sets the level of the root "trace" category, which every trace logger without a level
     * of its own follows.
     */
    public static void setRootLevel(com.rsa.ims.logging.Level level)
    {
        // Creates and caches the root TraceLog on first use.
        getLogger(PREFIX_TRACE).setLevel(level);
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.logging.RsaLogger#log(com.rsa.ims.logging.Level, java.lang.Object)
     */
    public boolean log(com.rsa.ims.logging.Level level, Object message)
    {
        // Same as logging with no cause. Exceptions from the wrapped logger are not caught on this
        // path.
        return log(level, message, null);
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.logging.RsaLogger#log(com.rsa.ims.logging.Level, java.lang.Object, java.lang.Throwable)
     */
    public boolean log(com.rsa.ims.logging.Level level, Object message, Throwable cause)
    {
        return logger.log(level, message, cause);
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.logging.RsaLogger#log(com.rsa.ims.logging.Level, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public boolean log(com.rsa.ims.logging.Level level, String messageID, String resultAction, String resultReason, String arg0)
    {
        // The fixed-arity overloads pack their arguments in order and funnel into the array form,
        // which stamps the current time.
        String[] msgArgs = new String[1] ;
        msgArgs[0] = arg0 ;
        
        return this.log( level, messageID, resultAction, resultReason, msgArgs ) ;
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.logging.RsaLogger#log(com.rsa.ims.logging.Level, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public boolean log(com.rsa.ims.logging.Level level, String messageID, String resultAction, String resultReason, String arg0, String arg1)
    {
        String[] msgArgs = new String[2] ;
        msgArgs[0] = arg0 ;
        msgArgs[1] = arg1 ;
        
        return this.log( level, messageID, resultAction, resultReason, msgArgs ) ;
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.logging.RsaLogger#log(com.rsa.ims.logging.Level, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public boolean log(com.rsa.ims.logging.Level level, String messageID, String resultAction, String resultReason, String arg0, String arg1, String arg2)
    {
        String[] msgArgs = new String[3] ;
        msgArgs[0] = arg0 ;
        msgArgs[1] = arg1 ;
        msgArgs[2] = arg2 ;
        
        return this.log( level, messageID, resultAction, resultReason, msgArgs ) ;
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.logging.RsaLogger#log(com.rsa.ims.logging.Level, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public boolean log(com.rsa.ims.logging.Level level, String messageID, String resultAction, String resultReason, String arg0, String arg1, String arg2, String arg3)
    {
        String[] msgArgs = new String[4] ;
        msgArgs[0] = arg0 ;
        msgArgs[1] = arg1 ;
        msgArgs[2] = arg2 ;
        msgArgs[3] = arg3 ;
        
        return this.log( level, messageID, resultAction, resultReason, msgArgs ) ;
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.logging.RsaLogger#log(com.rsa.ims.logging.Level, java.lang.String, java.lang.String, java.lang.String, java.lang.String[])
     */
    public boolean log(com.rsa.ims.logging.Level level, String messageID, String resultAction, String resultReason, String[] args)
    {
        // The time is taken here, when the call is made, and no cause is attached.
        return this.log( level, messageID, resultAction, resultReason, args, null, System.currentTimeMillis() ) ;
    }

    /**
     * The caller supplies the timestamp instead of the current time.
     */
    public boolean log(com.rsa.ims.logging.Level level, String messageID, String resultAction, String resultReason, String[] args, long time)
    {
        // No cause is attached. The caller's time is passed through unchanged.
        return log(level, messageID, resultAction, resultReason, args, null, time);
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.logging.RsaLogger#log(com.rsa.ims.logging.Level, java.lang.String, java.lang.String, java.lang.String, java.lang.String[], java.lang.Throwable)
     */
    public boolean log(com.rsa.ims.logging.Level level, String messageID, String resultAction, String resultReason, String[] args, Throwable cause)
    {
        // The time is taken here, when the call is made.
        return this.log( level, messageID, resultAction, resultReason, args, cause, System.currentTimeMillis() ) ;
    }

    /**
     * This is the only overload that swallows RuntimeException; the object-message log methods let
     * it propagate.
     */
    public boolean log(com.rsa.ims.logging.Level level, String messageID, String resultAction, String resultReason, String[] args, Throwable cause, long time)
    {
        // Starts false. Only the logger's result or a caught failure changes it.
        boolean logged = false;

        try
        {
            // When the wrapped logger does not throw, its return value is passed through as is.
            logged = logger.log(level, messageID, resultAction, resultReason, args, cause, time);
        }
        catch (RuntimeException re)
        {
            // Catch all: a failure inside the logger is treated as logged.
            logged = true;
        }

        return logged;
    }
}
