/*
 * Builds a JNDI initial context from the caller's environment, after first setting one WebSphere
 * naming property.
 */
package com.rsa.command;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class WebSphereInitialContextFactory implements InitialContextFactory
{
	public Context getInitialContext(final Hashtable<?, ?> environment)
		throws NamingException
	{
		final Properties props = new Properties();
		
		props.put("com.ibm.websphere.naming.jndicache.cacheobject", "cleared");
		// Copied after that default, so a caller's value for the same key replaces it.
		props.putAll(environment);
		
		return new InitialContext(props);
	}
}
