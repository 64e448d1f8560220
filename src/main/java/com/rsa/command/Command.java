package com.rsa.command;

import com.rsa.common.SystemException;

import java.io.Serializable;

/**
 * Commands encapsulate a UI actionable logic and execute on the server.
 * 
 */
public interface Command extends Serializable {
  /**
   * Execute this command. At this point subclass achieves to implement the method in order to executes the command's
   * logic.
   * 
   * @exception CommandException
   *              if intended error occur in executing the command.
   * @exception SystemException
   *              if any unexpected error occurs while executing the command.
   */
  void execute() throws CommandException, SystemException;

  /**
   * Reset the command. After this method is called, it is expected that the command has nothing left in the
   * internal fields besides the subclass specific field for the command name.
   */
  void reset();
}
