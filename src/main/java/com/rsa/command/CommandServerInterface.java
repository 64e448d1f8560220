package com.rsa.command;

import com.rsa.common.SystemException;

/**
 * Common contract for the local and EJB 3.0 servers; sessionId may be null when the caller has no
 * RSAPrincipal session.
 */
public interface CommandServerInterface {
  /**
   * Executes the given command using the server.
   * @param sessionId a globally unique string for a login session.
   * @param cmd the command to execute.
   * @return the executed command.
   * @throws CommandException if the execution of the command causes a controlled exception.
   * @throws SystemException  if the execution of the command causes a runtime exception.
   */
  TargetableCommand executeCommand(String sessionId, TargetableCommand cmd) throws CommandException, SystemException;
}
