package com.rsa.command;

/**
 * The <code>CommandRejectedException</code> class is the exception that should be thrown 
 * when ever a primary instance of the framework rejects a specific command execution for any particular rason.
 *
 */
public class CommandRejectedException extends CommandException {
   /**
   * Identifier for the version of the class as encoded in a serialized object.
   */
  private static final long serialVersionUID = 1938288635666966582L;

  /**
   * No-arg form needed by all CommandException subclasses.
   */
  public CommandRejectedException() {
    super();
  }

  public CommandRejectedException(String cmdName, String primaryInstance) {
    // Both use key CMD_REJECTED; this one passes the command name and primary instance as params.
    super("Command is rejected, try execute this command at primary instance", "CMD_REJECTED", cmdName, primaryInstance);
  }
  
  public CommandRejectedException(String cmdName, boolean fullUpdate) {
    // The flag is never read; only the command name goes to CMD_REJECTED, which is what sets this
    // overload apart from the primary-instance one.
    super("Command is rejected during replication full update. ", "CMD_REJECTED", cmdName);
  }

  /**
   * Hide base class constructor.
   * @param msg message describing the cause of exception.
   * @param msgKey the message key with which to localize <code>msg</code>.
   * @param params parameters of the error message specified by the message key.
   */
  public CommandRejectedException(String msg, String msgKey, Object... params) {
    // Allows a custom message key in place of CMD_REJECTED.
    super(msg, msgKey, params);
  }

  /**
   * Construct an instance of <code>CommandRejectedException</code>.
   * @param msg message describing the cause of exception.
   * @param messageKey the message key with which to localize <code>msg</code>.
   * @param cause the cause of this exception.
   * @param params parameters of the error message specified by the message key.
   */
  public CommandRejectedException(String msg, String messageKey, Throwable cause, Object... params) {
    super(msg, messageKey, cause, params);
  }

 
}
