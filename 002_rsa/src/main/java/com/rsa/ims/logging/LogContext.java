package com.rsa.ims.logging;

import java.util.Map;

import org.apache.log4j.MDC;

/**
 * This is a wrapper for the {@link MDC} object provided by log4j and can be used
 * for sending additional data for logging.
 * 
 * 
 */
public class LogContext
{
    // We just want to use static methods
    private LogContext()
    {
    }

    /**
     * Set the given key/value pair in the logging context
     * 
     * @param key
     * @param value
     */
    public static void setLogContext(final String key, final Object value)
    {
        MDC.put(key, value);
    }

    /**
     * Get the value of an object from the context
     * 
     * @param key
     * @return the value of the specified key
     */
    public static Object getLogContext(final String key)
    {
        return MDC.get(key);
    }

    /**
     * Clears the context
     */
    public static void resetLogContext()
    {
        Map map = MDC.getContext();
        if (map != null)
        {
            map.clear();
        }
    }

    /**
     * Use this with care to only remove a particular key from the context.
     * 
     * @param key
     */
    public static void removeLogContext(final String key)
    {
        MDC.remove(key);
    }
}
