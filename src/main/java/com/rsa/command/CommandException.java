package com.rsa.command;

import com.rsa.common.LocalizableException;

/**
 * <p>Command exception that is thrown when command execution fails.  There are 2 types of exceptions that can be thrown.
 * CommandException - for common type errors.
 * CommandJobException - specificially for background job execution errors.
 * </p>
 * <p> To support localization, any subclass of <code>CommandException</code> provides built-in methods to encapsulate
 * objects used in constructing a localized message. When the message is to be rendered, client code should extract the
 * objects and render the localized message accordingly.</p>
 * 
 */
public abstract class CommandException extends LocalizableException {
  /** The serial version id. */
  private static final long serialVersionUID = 694080865316124894L;

  /** the subclass MUST have a no-arg constructor */
  protected CommandException() {
    // Subclasses must keep a no-arg constructor, which is needed to create them reflectively or
    // when deserializing.
    super();
  }

  /**
   * Construct a new instance of <code>CommandException</code>.
   * 
   * @param msg
   *          message describing the cause of exception.
   * @param msgKey
   *          the message key with which to localize <code>msg</code>.
   * @param params
   *          parameters of the error message specified by the message key.
   */
  protected CommandException(String msg, String msgKey, Object... params) {
    // The message is kept for logging, while msgKey and params let the client render a localized
    // message later.
    super(msg, msgKey, params);
  }

  /**
   * Constructor given a message describing the cause of this exception, a message key matching the error, and the
   * cause of this exception (eg. the exception which triggers this exception construction.
   * 
   * @param msg
   *          message describing the cause of this exception.
   * @param messageKey
   *          the message key indicating the error.
   * @param cause
   *          the cause which triggers this exception.
   * @param params
   *          params for the error.
   */
  public CommandException(String msg, String messageKey, Throwable cause, Object... params) {
    // Public, unlike the other constructors, so callers can chain a cause while keeping the key
    // and params for localization.
    super(msg, messageKey, cause, params);
  }

  /**
   * Construct a new instance of <code>LocalizableException</code>. The object shares fields with <code>le</code> and
   * thus any change from any of the objects would be reflected in both objects.
   * 
   * @param le
   *          existing exception on which this object is based.
   */
  protected CommandException(LocalizableException le) {
    // Shares fields with le, so a change to either exception is seen in both.
    super(le);
  }
}
