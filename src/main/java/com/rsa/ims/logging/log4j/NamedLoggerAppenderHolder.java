/*
 * Pairs a log4j appender with a logger name; both are fixed at construction and only read back
 * afterwards.
 */
package com.rsa.ims.logging.log4j;

import org.apache.log4j.Appender;

public class NamedLoggerAppenderHolder {
    private final String loggerName;
    private final Appender appender;
    
    /**
     * Neither argument is checked, so nulls are stored and returned as given.
     */
    public NamedLoggerAppenderHolder(String loggerName, Appender appender) {
        this.loggerName = loggerName;
        this.appender = appender;
    }
    
    public String getLoggerName() {
        return loggerName;
    }
    
    public Appender getAppender() {
        return appender;
    }
}
