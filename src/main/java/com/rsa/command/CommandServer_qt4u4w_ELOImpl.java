/*
 * Local object for the stateless bean. Each business call goes through the container's `preInvoke`
 * to get an `InvocationWrapper`. It then runs the bean method with the bean pushed on
 * `AllowedMethodsHelper` and method state 128, and asks `postInvokeTxRetry` whether to run again.
 * After the loop, `postInvokeCleanup` receives the final throwable and decides what reaches the
 * caller. `executeCommand` forwards to the framework-managed path. Both serialization hooks throw,
 * so this object cannot be written to or read from a stream.
 */
package com.rsa.command;

import com.rsa.common.SystemException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.RemoveException;

import weblogic.ejb.EJBLocalObject;
import weblogic.ejb.container.internal.AllowedMethodsHelper;
import weblogic.ejb.container.internal.EJBContextHandler;
import weblogic.ejb.container.internal.InvocationWrapper;
import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.ejb.container.internal.StatelessEJBLocalObject;
import weblogic.ejb20.interfaces.LocalHandle;
import weblogic.utils.PlatformConstants;
import weblogic.utils.StackTraceUtils;

public final class CommandServer_qt4u4w_ELOImpl extends StatelessEJBLocalObject
		implements
			CommandServerLocal,
			PlatformConstants,
			Serializable,
			EJBLocalObject
{
	/**
	 * Static, so all instances share them; each identifies one operation to the container hooks.
	 * This class never assigns them.
	 */
	public static MethodDescriptor md_eo_executeFrameworkManagedTx_Scom_rsa_command_TargetableCommand;

	public static MethodDescriptor md_eo_executeCommandManagedTx_Scom_rsa_command_TargetableCommand;

	public static MethodDescriptor md_eo_remove;

	public static MethodDescriptor md_eo_getEJBLocalHome;

	public static MethodDescriptor md_eo_getLocalHandle;

	public static MethodDescriptor md_eo_getPrimaryKey;

	public static MethodDescriptor md_eo_isIdentical_javax_ejb_EJBLocalObject;

	public CommandServer_qt4u4w_ELOImpl()
	{
	}

	/**
	 * CommandServerLocal entry point; runs the command with a framework managed transaction.
	 */
	public TargetableCommand executeCommand(String sessionId, TargetableCommand command)
		throws CommandException, com.rsa.common.SystemException
	{
		return executeFrameworkManagedTx(sessionId, command);
	}

	public TargetableCommand executeFrameworkManagedTx(String name, TargetableCommand command)
			throws CommandException, SystemException
	{
		Throwable throwable = null;
		MethodDescriptor descriptor = md_eo_executeFrameworkManagedTx_Scom_rsa_command_TargetableCommand;
		// The descriptor and the packed arguments go into the context handler before any bean is
		// obtained.
		InvocationWrapper wrapper = super.preInvoke(descriptor, new EJBContextHandler(descriptor,
				new Object[]{name, command}));
		TargetableCommand result = null;
		int i = 0;
		boolean retry;
		// The bean is read from the wrapper again on every pass of the retry loop.
		do
		{
			// Reset on each pass, so a failure from an earlier attempt does not carry into a retry
			// that succeeds.
			throwable = null;
			CommandServer_qt4u4w_Intf bean = (CommandServer_qt4u4w_Intf) wrapper
					.getBean();
			// The prior state is saved and restored in `finally`, so the bean leaves with the
			// state it had on entry, even when the call fails.
			int state = bean.__WL_getMethodState();
			try
			{
				AllowedMethodsHelper.pushBean(bean);
				bean.__WL_setMethodState(128);
				result = bean.executeFrameworkManagedTx(name, command);
			}
			catch (Throwable t)
			{
				// Every `Throwable` is held rather than thrown, so `postInvokeTxRetry` can see it
				// and choose whether to retry.
				throwable = t;
			}
			finally
			{
				bean.__WL_setMethodState(state);
				AllowedMethodsHelper.popBean();
			}
			try
			{
				// If the retry check itself throws, that throwable replaces the bean's and ends
				// the loop.
				retry = super.postInvokeTxRetry(wrapper, throwable);
			}
			catch (Throwable t)
			{
				throwable = t;
				retry = false;
			}
		}
		while (retry);
		try
		{
			// The bean's failure reaches the caller only if `postInvokeCleanup` rethrows it.
			// `EJBException`, `CommandException` and `SystemException` pass through unchanged;
			// anything else is wrapped with its message and stack trace text.
			postInvokeCleanup(wrapper, throwable);
		}
		catch (Throwable t)
		{
			if (t instanceof EJBException)
				throw (EJBException) t;
			else if (t instanceof CommandException)
				throw (CommandException) t;
			else if (t instanceof SystemException)
				throw (SystemException) t;
			else
				throw new EJBException(
						(new StringBuilder())
								.append(
										"Unexpected exception in com.rsa.command.CommandServerBean.executeFrameworkManagedTx():")
								.append(EOL).append(t.getMessage()).append(EOL).append(
										StackTraceUtils.throwable2StackTrace(t)).toString());
		}
		return result;
	}

	/**
	 * Same invocation, retry and cleanup sequence as `executeFrameworkManagedTx`, but using its
	 * own descriptor and calling the command-managed bean method.
	 */
	public TargetableCommand executeCommandManagedTx(String name, TargetableCommand command)
			throws CommandException, SystemException
	{
		Throwable throwable = null;
		MethodDescriptor descriptor = md_eo_executeCommandManagedTx_Scom_rsa_command_TargetableCommand;
		InvocationWrapper wrapper = super.preInvoke(descriptor, new EJBContextHandler(descriptor,
				new Object[]{name, command}));
		TargetableCommand result = null;
		int i = 0;
		boolean retry;
		do
		{
			throwable = null;
			CommandServer_qt4u4w_Intf bean = (CommandServer_qt4u4w_Intf) wrapper
					.getBean();
			int state = bean.__WL_getMethodState();
			try
			{
				AllowedMethodsHelper.pushBean(bean);
				bean.__WL_setMethodState(128);
				result = bean.executeCommandManagedTx(name, command);
			}
			catch (Throwable t)
			{
				throwable = t;
			}
			finally
			{
				bean.__WL_setMethodState(state);
				AllowedMethodsHelper.popBean();
			}
			try
			{
				retry = super.postInvokeTxRetry(wrapper, throwable);
			}
			catch (Throwable t)
			{
				throwable = t;
				retry = false;
			}
		}
		while (retry);
		try
		{
			postInvokeCleanup(wrapper, throwable);
		}
		catch (Throwable t)
		{
			if (t instanceof EJBException)
				throw (EJBException) t;
			else if (t instanceof CommandException)
				throw (CommandException) t;
			else if (t instanceof SystemException)
				throw (SystemException) t;
			else
				throw new EJBException(
						(new StringBuilder())
								.append(
										"Unexpected exception in com.rsa.command.CommandServerBean.executeCommandManagedTx():")
								.append(EOL).append(t.getMessage()).append(EOL).append(
										StackTraceUtils.throwable2StackTrace(t)).toString());
		}
		return result;
	}

	/**
	 * Each of the following `EJBLocalObject` operations delegates to the superclass with its own
	 * descriptor.
	 */
	public void remove() throws RemoveException
	{
		super.remove(md_eo_remove);
	}

	public EJBLocalHome getEJBLocalHome() throws EJBException
	{
		return super.getEJBLocalHome(md_eo_getEJBLocalHome);
	}

	public LocalHandle getLocalHandle() throws EJBException
	{
		return super.getLocalHandle(md_eo_getLocalHandle);
	}

	public Object getPrimaryKey() throws EJBException
	{
		return super.getPrimaryKey(md_eo_getPrimaryKey);
	}

	public boolean isIdentical(javax.ejb.EJBLocalObject ejblocalobject) throws EJBException
	{
		return super.isIdentical(md_eo_isIdentical_javax_ejb_EJBLocalObject, ejblocalobject);
	}

	/**
	 * Serializing always fails with `EJBException` before anything is written, so a local
	 * reference cannot be sent out through an object stream.
	 */
	private void writeObject(ObjectOutputStream objectoutputstream) throws IOException
	{
		throw new EJBException(
				"Attempt to pass a reference to an EJBLocalObject to a remote client.  A local EJB component may only be accessed by clients co-located in the same ear or standalone jar file.");
	}

	/**
	 * Deserializing fails the same way, so no instance can be rebuilt from a stream.
	 */
	private void readObject(ObjectInputStream objectinputstream) throws IOException, ClassNotFoundException
	{
		throw new EJBException(
				"Attempt to pass a reference to an EJBLocalObject to a remote client.  A local EJB component may only be accessed by clients co-located in the same ear or standalone jar file.");
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void operationsComplete()
	{
		super.operationsComplete();
	}
}
