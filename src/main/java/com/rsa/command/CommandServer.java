package com.rsa.command;

import com.rsa.common.SystemException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * The interface for <code>CommandServerEJB</code>. The interface defines abstract definition for a command server
 * to provide.
 *
 */
public interface CommandServer extends EJBObject {
  /**
   * Executes the given command using the server.
   * The method is split into two somewhat separate methods to facilitate the usage of
   * bean managed transactions internally when required.
   * @param sessionId a globally unique string for a login session.
   * @param cmd the command to execute.
   * @return the executed command.
   * @throws CommandException if the execution of the command causes a controlled exception.
   * @throws SystemException  if the execution of the command causes a runtime exception.
   * @throws RemoteException if there is a communication exception.
   */
  TargetableCommand executeCommandManagedTx(String sessionId, TargetableCommand cmd) throws CommandException, SystemException, RemoteException;
  
  /**
   * Executes the given command using the server.
   * This method should be used if the transactions are to be managed by the command framework.
   * @param sessionId a globally unique string for a login session.
   * @param cmd the command to execute.
   * @return the executed command.
   * @throws CommandException if the execution of the command causes a controlled exception.
   * @throws SystemException  if the execution of the command causes a runtime exception.
   * @throws RemoteException if there is a communication exception.
   */
  TargetableCommand executeFrameworkManagedTx(String sessionId, TargetableCommand cmd) throws CommandException, SystemException, RemoteException;
}
