/*
 * Command with no inputs that looks up the PropertiesSynchronizer component and runs it through
 * the PrivilegedExceptionAction interface, reporting failures as command-layer exceptions.
 */
package com.rsa.security.keymanager;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.security.PrivilegedExceptionAction;

/**
 * Runs the key manager properties synchronizer component.
 */
public class SynchronizePropertiesCommand extends TargetableCommand {
	private static final long serialVersionUID = 8268965877376262741L;

	/**
	 * @hidden
	 */
	public void execute() throws InsufficientPrivilegeException, CommandException, SystemException {
		super.execute();
	}

	/**
	 * @hidden
	 */
	public void execute(CommandTarget target) throws InsufficientPrivilegeException, CommandException, SystemException {
		super.execute(target);
	}

	/**
	 * @hidden
	 */
	public void reset() {
	}

	protected byte getCmdCategory() {
		return 68;
	}

	protected byte getTxOption() {
		return 1;
	}

	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private static class Executive {
		public static void execute(SynchronizePropertiesCommand command) throws CommandException {
			try {
				// The bean is used only through the raw PrivilegedExceptionAction type, so the
				// value run returns is discarded and run may throw any Exception.
				PrivilegedExceptionAction synchronizer = (PrivilegedExceptionAction)ComponentUtils.getBean("PropertiesSynchronizer");
				synchronizer.run();
			} catch(com.rsa.common.InsufficientPrivilegeException ex) {
				// Privilege failures from the component are wrapped in the command-layer type.
				throw new InsufficientPrivilegeException(ex);
			} catch(CommandException e) {
				// CommandException and SystemException are rethrown as is, so the catch-all below
				// does not wrap them a second time. SystemException is not in the throws clause,
				// so it must be unchecked.
				throw e;
			} catch(SystemException e) {
				throw e;
			} catch(Exception ex) {
				// should not throw
				throw new SystemException("Unexpected exception", ex);
			}
		}
	}
}
