/*
 * Static helpers that find the bean's remote or local home in JNDI under fixed `java:comp/env`
 * names. `lookupHome` opens a new `InitialContext` for each call, with the given environment (null
 * means the default). It looks the name up and narrows the result through `PortableRemoteObject`
 * only when the requested type extends `java.rmi.Remote`. The context is closed in `finally`
 * whether the lookup succeeds or throws.
 */
package com.rsa.command;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class CommandServerUtil
{
	public CommandServerUtil()
	{
	}

	private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo)
			throws NamingException
	{
		InitialContext initialcontext = new InitialContext(environment);
		try
		{
			Object objRef = initialcontext.lookup(jndiName);
			// When `narrowTo` is not a `Remote` subtype, the raw object is returned, and a wrong
			// type shows up as a `ClassCastException` at the caller's cast.
			if (Remote.class.isAssignableFrom(narrowTo))
				return PortableRemoteObject.narrow(objRef, narrowTo);
			else
				return objRef;
		}
		finally
		{
			initialcontext.close();
		}
	}

	public static CommandServerHome getHome() throws NamingException
	{
		return (CommandServerHome) lookupHome(null, "java:comp/env/ejb/CommandServer",
				com.rsa.command.CommandServerHome.class);
	}

	public static CommandServerHome getHome(Hashtable environment)
			throws NamingException
	{
		return (CommandServerHome) lookupHome(environment, "java:comp/env/ejb/CommandServer",
				com.rsa.command.CommandServerHome.class);
	}

	/**
	 * Unlike `getHome`, there is no overload taking an environment, so this lookup always uses the
	 * default one.
	 */
	public static CommandServerLocalHome getLocalHome() throws NamingException
	{
		return (CommandServerLocalHome) lookupHome(null, "java:comp/env/ejb/CommandServerLocal",
				com.rsa.command.CommandServerLocalHome.class);
	}
}
