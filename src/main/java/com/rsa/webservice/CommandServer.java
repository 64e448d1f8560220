/*
 * Remote contract: run a command for the given session id and return a TargetableCommand, or fail
 * with remote, naming, creation or command errors.
 */
package com.rsa.webservice;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public interface CommandServer {
    public TargetableCommand executeCommand(String sessionId, TargetableCommand command) 
    throws RemoteException, CreateException, NamingException, CommandException;
}
