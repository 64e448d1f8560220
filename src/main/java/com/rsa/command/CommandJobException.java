package com.rsa.command;

/**
 * CommandJobException class, extends CommandException, contains the extra information on the status of the
 * command job (aka, batch command)
 * 
 */
public class CommandJobException extends CommandException {
  /** the serial version id. */
  private static final long serialVersionUID = 8086645060436013962L;

  /** status */
  private byte status;

  /** the subclass MUST have a no-arg constructor */
  public CommandJobException() {
    // Subclasses of CommandException must have a no-arg constructor; status stays 0.
    super();
  }

  /**
   * Hide base class constructor.
   * 
   * @param msg
   *          message describing the cause of exception.
   * @param status
   *          status of the batch execution.
   * @param msgKey
   *          the message key with which to localize <code>msg</code>.
   * @param params
   *          parameters of the error message specified by the message key.
   */
  public CommandJobException(String msg, byte status, String msgKey, Object[] params) {
    // Only this constructor sets status; every other one leaves it at the default 0 until
    // setStatus is called.
    super(msg, msgKey, params);
    this.status = status;
  }

  /**
   * Hide base class constructor.
   * 
   * @param msg
   *          message describing the cause of exception.
   * @param msgKey
   *          the message key with which to localize <code>msg</code>.
   * @param params
   *          parameters of the error message specified by the message key.
   */
  public CommandJobException(String msg, String msgKey, Object... params) {
    super(msg, msgKey, params);
  }

  /**
   * Construct an instance of <code>CommandJobException</code>.
   * 
   * @param msg
   *          message describing the cause of exception.
   * @param messageKey
   *          the message key with which to localize <code>msg</code>.
   * @param cause
   *          the cause of this exception.
   * @param params
   *          parameters of the error message specified by the message key.
   */
  public CommandJobException(String msg, String messageKey, Throwable cause, Object... params) {
    // Keeps the cause and localization params; status stays 0.
    super(msg, messageKey, cause, params);
  }

  /**
   * Gets the status (status).
   * 
   * @return status
   */
  public byte getStatus() {
    // A byte, so the status holds values from -128 to 127; 0 means it was never set.
    return status;
  }

  /**
   * Sets the status (status).
   * 
   * @param status
   *          status
   */
  public void setStatus(byte status) {
    // May be changed after construction, for example once the batch outcome is known.
    this.status = status;
  }
}
