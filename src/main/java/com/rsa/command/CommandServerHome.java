package com.rsa.command;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The interface for <code>CommandServerEJBHome</code>. The interface defines the home interface definition for a command
 * server EJB.
 *
 */
public interface CommandServerHome extends EJBHome {
  /**
   * Create a command server EJB.
   * 
   * @return a command server EJB.
   * @exception CreateException
   *              if there is a controlled EJB creation error.
   * @exception RemoteException
   *              if there is a communication exception.
   */
  CommandServer create() throws CreateException, RemoteException;
}
