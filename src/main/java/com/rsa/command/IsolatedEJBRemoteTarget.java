/*
 * Runs each command through a Spring TransactionTemplate, so the inherited remote execution
 * happens inside the template's callback. The template is the one given to the constructor or,
 * failing that, the "SuspendTransactionTemplate" bean looked up on every call. A CommandException
 * from the command is caught inside the callback, stored, and rethrown once the template returns.
 * A TransactionException from the template is wrapped in SystemException.
 */
package com.rsa.command;

import com.rsa.ims.components.ComponentUtils;

import java.util.Properties;

import javax.naming.NamingException;

import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Remote target that executes commands with the current transaction suspended.
 */
public class IsolatedEJBRemoteTarget extends EJBRemoteTarget
{
	/**
	 * Template that suspends the transaction; when null, the "SuspendTransactionTemplate" bean is used.
	 */
	private TransactionTemplate transactionTemplate;

	public IsolatedEJBRemoteTarget(Properties props) throws NamingException
	{
		super(props);
	}

	/**
	 * Runs the commands of the given target within the given template instead of the
	 * "SuspendTransactionTemplate" bean.
	 */
	public IsolatedEJBRemoteTarget(EJBRemoteTarget target, TransactionTemplate template)
	{
		super(target);
		transactionTemplate = template;
	}

	/**
	 * @see com.rsa.command.CommandTarget#executeCommand(com.rsa.command.TargetableCommand)
	 */
	@Override
	public TargetableCommand executeCommand(TargetableCommand command)
			throws CommandException, com.rsa.common.SystemException
	{
		TargetableCommand t = null;
		try {
			// A new callback is made per call because it holds this command and whatever
			// CommandException its run produced.
			SuspendedTransactionCallback callback = new SuspendedTransactionCallback(command);
			TransactionTemplate trans = transactionTemplate != null ? transactionTemplate
					: (TransactionTemplate) ComponentUtils.getBean("SuspendTransactionTemplate");
			t = (TargetableCommand) trans.execute(callback);

			// throw if necessary
			if (callback.getCommandException() != null) {
				throw callback.getCommandException();
			}
		} catch (TransactionException e) {
			throw new com.rsa.common.SystemException(e);
		}
		return t;
	}

	/**
	 * Isolated calls.
	 */
	private TargetableCommand executeCommandIsolated(TargetableCommand command) throws CommandException,
	com.rsa.common.SystemException
	{
		TargetableCommand result = null;
		// Calls the inherited execution directly; calling executeCommand here would re-enter this
		// override and the template again.
		result = super.executeCommand(command);
		return result;
	}

	private class SuspendedTransactionCallback implements TransactionCallback
	{
		private CommandException commandException = null;
		private final TargetableCommand command;

		SuspendedTransactionCallback(TargetableCommand t)
		{
			command = t;
		}

		public Object doInTransaction(TransactionStatus status)
		{
			// Cleared first so getCommandException reports only the latest run.
			commandException = null;
			try {
				return executeCommandIsolated(command);
			} catch (CommandException e) {
				// Stored rather than thrown because doInTransaction declares no checked
				// exceptions; the outer method rethrows it.
				commandException = e;
				return null;
			}
		}

		public CommandException getCommandException()
		{
			return commandException;
		}
	}

}
