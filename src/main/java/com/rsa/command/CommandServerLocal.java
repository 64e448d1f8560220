package com.rsa.command;

import javax.ejb.Local;

/**
 * Local interface for <code>CommandServerEJB</code>.  
 * The interface defines abstract definition for a local command server to provide.
 *
 */
@Local
public interface CommandServerLocal extends CommandServerInterface {}
