package com.rsa.command;

import com.rsa.common.SystemException;
import com.rsa.ims.components.spring.remoting.LocalJvmServiceClientInterceptor;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.io.Serializable;
import java.security.Principal;

import org.springframework.aop.framework.ProxyFactory;

/**
 * The local JVM invoker command target.  This class implements CommandTarget
 * and using Spring interface to invoke the service on local JVM.  Unlike 
 * HttpInvokerCommandTarget will use remote access protocol to invoke
 * service using http on web server, this class bypass the protocol and 
 * execute service directly on local JVM.
 *
 */
public class LocalJvmServiceCommandTarget extends CommandTarget implements Serializable
{

	private static final long serialVersionUID = 20100727L;

	private volatile CommandServerInterface commandServer;

	private LocalJvmServiceClientInterceptor interceptor;

	/**
	 * Execute a command. 
	 *
	 * @param cmd the TargetableCommand object.
	 *
	 * @return Executed TargetableCommand object to caller.
	 *
	 * @throws CommandException if commandException is thrown during execution
	 * @throws SystemException if other exception of system is thrown during execution
	 */
	protected TargetableCommand executeCommand(final TargetableCommand cmd) throws CommandException, SystemException
	{
		// Stays null when there is no current principal or it is not an RSAPrincipal, and the
		// command then runs without a session ID.
		String session = null;

		final Principal principal = SecurityContext.getCurrentPrincipal();
		if (principal instanceof RSAPrincipal)
		{
			final RSAPrincipal rsaPrincipal = (RSAPrincipal)principal;
			session = rsaPrincipal.getSessionID();
		}

		// The session ID is captured before the local JVM subject is installed. The finally block
		// removes the subject even when execution throws.
		SecurityContext.setLocalJvmSubject();

		try
		{
			// If setInterceptor was never called, proxy creation fails and surfaces as
			// SystemException.
			return getCommandServer().executeCommand(session, cmd);
		}
		finally
		{
			SecurityContext.removeLocalJvmSubject();
		}
	}

	// implements CommandTarget 	
	public CommandTarget generateCacheableTarget() throws SystemException
	{
		// This target is cacheable as it is, so the same instance, with its lazily built proxy, is
		// shared by every cache user.
		return this;
	}

	/**
	 * This method sets the client interceptor
	 * 
	 * @param interceptor the interceptor used to reach the local JVM service
	 */
	public void setInterceptor(LocalJvmServiceClientInterceptor interceptor)
	{
		// A proxy that has already been built keeps the earlier interceptor; only proxies built
		// after this call use the new one.
		this.interceptor = interceptor;
	}

	/**
	 * This method is returns handle to commandServer
	 * @return CommandServerInterface proxy object
	 */
	protected CommandServerInterface getCommandServer()
	{
		try
		{
			// The unsynchronised check may build more than one proxy under contention. volatile
			// makes the proxy visible to other threads, and an extra proxy is harmless because all
			// of them share the same interceptor.
			if (commandServer == null)
			{
				commandServer =
						ProxyFactory.getProxy(CommandServerInterface.class, interceptor);
			}
			return commandServer;
		}
		catch (final RuntimeException ex)
		{
			// Only runtime failures can arise here, and they are reported with the local JVM
			// context added.
			throw new SystemException("Failed to connect to local JVM service", ex);
		}
	}

	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("LocalJvmInvokerCommandTarget [");
		// Shows null until the first command has built the proxy.
		sb.append("commandServer=").append(commandServer);
		sb.append(']');

		return sb.toString();
	}

}
