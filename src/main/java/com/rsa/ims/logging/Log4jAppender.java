package com.rsa.ims.logging;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Implements <code>AppenderSkeleton</code>.
 */
class Log4jAppender extends AppenderSkeleton {

  /**
   * Log Appender name.
   */
  private String mName;

  /**
   * Reference to RSALogAppender instance.
   */
  private RSALogAppender mAppender;

  /**
   * Constructor for Log4jAppender.
   *
   * @param name name of the logger
   * @param app associated appender instance.
   */
  public Log4jAppender(String name, RSALogAppender app) {
    mName = name;
    mAppender = app;
    setName(mName);
  }

  /**
   * appends the logging event.
   * <p/>
   * {@inheritDoc}
   */
  public void append(LoggingEvent event) {
    // Every message reaching this appender must be a BasicLogEventDetails; any other message type
    // throws ClassCastException.
    mAppender.append((BasicLogEventDetails) event.getMessage());
  }

  /**
   * Checks if the instanced provided is equal.
   * <p/>
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Log4jAppender) {
      Log4jAppender app = (Log4jAppender) obj;

      // equals() is overridden without hashCode(), so equal appenders may hash differently.
      return mName.equals(app.mName)
          && mAppender.equals(app.mAppender);
    }

    return false;
  }

  /**
   * Checks if this appended requires layout.
   * <p/>
   * {@inheritDoc}
   */
  public boolean requiresLayout() {
    return false;
  }

  /**
   * Closes the instance.
   * <p/>
   * {@inheritDoc}
   */
  public void close() {
    // Closing this appender also closes the wrapped RSALogAppender.
    mAppender.close();
  }
}
