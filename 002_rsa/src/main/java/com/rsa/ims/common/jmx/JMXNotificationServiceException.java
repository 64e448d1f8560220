/*
 * Checked exception the JMX notification code throws when listener setup or registration fails.
 */
package com.rsa.ims.common.jmx;

public class JMXNotificationServiceException extends Exception {
  private static final long serialVersionUID = 6913481300836796116L;

  public JMXNotificationServiceException(String s) {
    super(s);
  }

  public JMXNotificationServiceException(String s, Throwable ex) {
    super(s, ex);
  }
}
