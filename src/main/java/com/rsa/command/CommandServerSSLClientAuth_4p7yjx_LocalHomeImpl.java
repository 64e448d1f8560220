/*
 * Local home for the stateless bean. `create`, `getLocalHomeHandle` and `remove` each delegate to
 * `StatelessEJBLocalHome`, passing one of the public `MethodDescriptor` fields, which this class
 * never assigns. The constructor hands the local-object class to the superclass. The static block
 * checks at class load that `ejbCreate` can be found on the bean interface.
 */
package com.rsa.command;

import java.lang.reflect.Method;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.ejb.container.internal.StatelessEJBLocalHome;
import weblogic.ejb20.interfaces.LocalHomeHandle;
import weblogic.utils.PlatformConstants;

public final class CommandServerSSLClientAuth_4p7yjx_LocalHomeImpl extends StatelessEJBLocalHome
		implements
			CommandServerLocalHome,
			PlatformConstants
{
	public MethodDescriptor md_ejbCreate;

	private static final Method mth_ejbCreate;

	public MethodDescriptor md_eo_remove;

	public MethodDescriptor md_ejbRemove_O;

	public MethodDescriptor md_getLocalHomeHandle;

	public CommandServerSSLClientAuth_4p7yjx_LocalHomeImpl()
	{
		super(com.rsa.command.CommandServerSSLClientAuth_4p7yjx_ELOImpl.class);
	}

	public CommandServerLocal create()
			throws CreateException
	{
		try
		{
			// `EJBException` and `CreateException` pass through unchanged. Any other exception
			// becomes a `CreateException` whose message carries only `exception.toString()`, with
			// no cause attached.
			return (CommandServerLocal) super.create(md_ejbCreate);
		}
		catch (EJBException ejbexception)
		{
			throw ejbexception;
		}
		catch (CreateException createexception)
		{
			throw createexception;
		}
		catch (Exception exception)
		{
			throw new CreateException((new StringBuilder())
					.append("Error while creating bean: ").append(exception.toString()).toString());
		}
	}

	public LocalHomeHandle getLocalHomeHandle() throws EJBException
	{
		return super.getLocalHomeHandle(md_getLocalHomeHandle);
	}

	public void remove(Object primaryKey) throws RemoveException
	{
		// Delegates removal by key to the superclass, together with the descriptor for this
		// operation.
		super.remove(md_ejbRemove_O, primaryKey);
	}

	/**
	 * An `AssertionError` thrown here is an `Error`, so it leaves the static initializer as-is.
	 * The class is then marked erroneous, and later uses fail with `NoClassDefFoundError`.
	 */
	static
	{
		try
		{
			mth_ejbCreate = com.rsa.command.CommandServerSSLClientAuth_4p7yjx_Intf.class
					.getMethod("ejbCreate");
		}
		catch (Exception exception)
		{
			throw new AssertionError(
					(new StringBuilder())
							.append(
									"Unable to find expected methods.  Please check your classpath for stale versions of your ejb classes and re-run weblogic.ejbc.\nIf this is a java.io.FilePermission exception and you are running under JACC security, then check your security policy file.\n  Exception: '")
							.append(exception.getMessage()).append("'").toString());
		}
	}
}
