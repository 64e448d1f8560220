/*
 * Operations to report a handle's close or error, check usability, probe the connection and
 * destroy it.
 */
package com.rsa.ims.connectionpool.jca.common;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.resource.ResourceException;

public interface ConnectionValidator {
	void connectionErrorOccurred(DirContext ctx);

	void connectionClosed(DirContext ctx);

	void checkIfValid() throws ResourceException;

	void checkIfActive(DirContext ctx) throws NamingException;

	void destroy();

	boolean testConnection();
}
