package com.rsa.command;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home of the command server; clients should look it up by COMP_NAME, with JNDI_NAME as the
 * absolute binding.
 */
public interface CommandServerLocalHome extends EJBLocalHome { 

	/**
	 * This is the component-relative JNDI name that this interface must be bound to. This is the recommended name to be
	 * used by clients.
	 */
	String COMP_NAME = "java:comp/env/ejb/CommandServerLocal";

	/**
	 * This is the absolute JNDI name that this interface must be bound to.
	 */
	String JNDI_NAME = "ejb/CommandServerLocal";

	/**
	 * Create a new instance of <code>CommandServerLocal</code>.
	 *
	 * @return a new instance of the Command Server.
	 * 
	 * @throws CreateException if an object cannot be created for any reason.
	 */
	CommandServerLocal create()
		throws CreateException;
}
