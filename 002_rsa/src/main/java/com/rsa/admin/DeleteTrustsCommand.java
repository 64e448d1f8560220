/*
 * Deletes trust relationships given as an array of GUID strings, one bean delete per entry in
 * array order. performExecute checks readiness itself and throws INSUFFICIENT_DATA for a null or
 * empty array, then passes the command to the nested Executive, which does the work. A null or
 * empty entry, or a GUID that fails to parse, stops the loop at that index. Entries before it have
 * already been passed to the delete call. Checked exceptions are rewrapped as the command-layer
 * exceptions of the same name.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Delete multiple trust relationships.
 */
public final class DeleteTrustsCommand extends TargetableCommand {

	/**
	 * Set as given by setGuids, with no copy; its entries are validated one at a time only during
	 * execution.
	 */
	private String[] guids = null;
	private static final long serialVersionUID = 781794450437885045L;

	/**
	 * @see com.rsa.command.RemoteCommand#execute()
	 */
	public void execute() throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException,
			ConcurrentUpdateException, CommandException, SystemException {
		super.execute();
	}

	/**
	 * @see com.rsa.command.RemoteCommand#execute(CommandTarget)
	 */
	public void execute(CommandTarget target)
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, ConcurrentUpdateException,
			CommandException, SystemException {
		super.execute(target);
	}

	/**
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException,
			ConcurrentUpdateException {

		// Readiness is checked here as well, so a null or zero-length array fails with
		// INSUFFICIENT_DATA before any bean is looked up. For example, new String[0] has length 0,
		// which is below 1, so nothing runs.
		if (this.isReadyToCallExecute() == false) {
			throw new InvalidArgumentException("Trust guid is required",
					"INSUFFICIENT_DATA");
		} else {
			Executive.performExecute(this);
		}

	}

	/**
	 * A static helper with no state of its own; because it is nested, it can read the outer
	 * command's private guids field directly.
	 */
	private static final class Executive {
		
		private static final void performExecute(
				final DeleteTrustsCommand command)
				throws InsufficientPrivilegeException, DataNotFoundException,
				InvalidArgumentException, ConcurrentUpdateException {

			final TrustAdministration bean = (TrustAdministration) ComponentUtils
					.getBean("TrustAdministration");

			try {

				if (command.guids != null) {
					for (int i = 0; i < command.guids.length; i++) {
						// The check runs inside the loop, so it is applied per index as the loop
						// reaches it. For example, with {g1, "", g2}, g1 is deleted, index 1
						// throws "Invalid trust GUID specified in index: 1", and g2 is never
						// reached. A whitespace-only entry passes this check and fails at
						// GUID.parse instead.
						if (command.guids[i] == null
								|| command.guids[i].equalsIgnoreCase("")) {
							final String message = "Invalid trust GUID specified in index: "
									+ i;
							throw new InvalidArgumentException(message,
									"INSUFFICIENT_DATA");
						}

						// Each GUID is parsed right before its own delete, so a parse failure at
						// index i follows deletes already made for indices 0 to i-1.
						bean.delete(GUID.parse(command.guids[i]));

					}
				}
			} catch (GUID.UnknownGUIDTypeException e) {
				// Comes only from GUID.parse and becomes INVALID_GUID.
				throw new InvalidArgumentException(e.getMessage(),
						"INVALID_GUID");
			} catch (com.rsa.common.DataNotFoundException ex) {
				throw new DataNotFoundException(ex);
			} catch (com.rsa.common.InsufficientPrivilegeException ex) {
				throw new InsufficientPrivilegeException(ex);
			} catch (com.rsa.common.ConcurrentUpdateException ex) {
				throw new ConcurrentUpdateException(ex);
			} catch (com.rsa.common.InvalidArgumentException ex) {
				throw new InvalidArgumentException(ex);
			}

		}

	}

	/**
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	protected boolean hasReturnResult() {
		return false;
	}

	/**
	 * Indicates that the command has all the parameters required to execute.
	 * 
	 * @return True if at least one GUID is set; false otherwise
	 */
	protected boolean isReadyToCallExecute() {
		// Requires at least one element but does not look inside it; null or empty entries are
		// caught later, in the loop.
		return (this.guids != null && this.guids.length >= 1);
	}

	/**
	 * Clears parameters.
	 * 
	 * @see com.rsa.command.CommandBean#reset()
	 */
	public void reset() {
		this.guids = null;
	}

	/**
	 * Gets the GUIDs.
	 * 
	 * @return The GUIDs
	 */
	public String[] getGuids() {
		return guids;
	}

	/**
	 * Sets the GUIDs.
	 * 
	 * @param guids
	 *            the GUIDs to set
	 */
	public void setGuids(String[] guids) {
		this.guids = guids;
	}

}
