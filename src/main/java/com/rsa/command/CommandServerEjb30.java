package com.rsa.command;

import javax.ejb.Remote;

/**
 * EJB 3.0 remote interface for <code>CommandServer</code> implementations.
 * The interface defines abstract definition for a command server to provide.
 *
 */
@Remote
public interface CommandServerEjb30  extends CommandServerInterface {
  
}
