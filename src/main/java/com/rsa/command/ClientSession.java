package com.rsa.command;

/**
 * <P>A <code>ClientSession</code> represents the context for executing <code>TargetableCommand</code> through a target, <code>CommandTarget</code>.
 * The class encapsulates the user who should be used to execute the command and the session which should be reused for executing commands under
 * the same execution context.</P>
 * 
 */
public abstract class ClientSession extends CommandTarget {
  /**
   * Logout the user in the session.
   * @exception CommandException
   *              in case there is problem with the command server.
   */
  public abstract void logout() throws CommandException;
  
  /**
   * Return the session id of the session.
   * @return the session id of the session.
   */
  public abstract String getSessionId();

  /**
   * Return the user id of the session.
   * @return the user id of the session.
   */
  public abstract String getUserGuid();
}
