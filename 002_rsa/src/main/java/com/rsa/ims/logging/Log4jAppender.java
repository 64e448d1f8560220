package com.rsa.ims.logging;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Wrapper class to make an appender be used by log4j. This class wraps an
 * instance of RSALogAppender.
 */
class Log4jAppender extends AppenderSkeleton
{
    private String mName;
    private RSALogAppender mAppender;

    /**
     * Constructor
     * 
     * @param name
     *            name of the appender
     * @param appender
     *            The <tt>RSALogAppender</tt> instance which shall receive the
     *            logging events.
     */
    public Log4jAppender(final String name, final RSALogAppender appender)
    {
        mName = name;
        mAppender = appender;
        setName(mName);
    }

    /**
     * This method is invoked by log4j.
     * 
     * @param event
     *            The <tt>LoggingEvent</tt> instance passed in by log4j.
     */
    @Override
    public void append(final LoggingEvent event)
    {
        mAppender.append((BasicLogEventDetails) event.getMessage());
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other instanceof Log4jAppender)
        {
            Log4jAppender o = (Log4jAppender) other;
            return (mName.equals(o.mName) && (mAppender.equals(o.mAppender)));
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean requiresLayout()
    {
        return false;
    }

    @Override
    public void close()
    {
        mAppender.close();
    }
}
