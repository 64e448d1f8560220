package com.rsa.command;

import com.rsa.common.LocalizableSystemException;

/**
 * <P>
 * The <code>CommandJobSystemException</code> class is the "job execution exception" that should be thrown 
 * by a job implementation.
 * Instances of this exception contain the a message, embedded containing a localized message.  The localized message is the one that should
 * be presented to the end user, while the raw message is to be logged for tracking and debugging purposes.
 * </P>
 * 
 */
public class CommandJobSystemException extends LocalizableSystemException {
   /**
   * Identifier for the version of the class as encoded in a serialized object.
   */
  private static final long serialVersionUID = 7918279695212197241L;

   /**
   * Construct an instance with a message, a message key and its parameters.
   */
  public CommandJobSystemException(String msg, String msgKey, Object... params) {
    // The raw message is for logs; msgKey and params produce the localized message shown to the
    // end user.
    super(msg, msgKey, params);
  }
}
