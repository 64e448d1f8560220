package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Delete multiple principals from an identity source.
 */
public final class DeletePrincipalsCommand extends TargetableCommand {

	private static final long serialVersionUID = 8025743177394106712L;
	private String[] principals = null;
	private String identitySource = null;

	/**
	 * @see RemoteCommand#execute()
	 */
	public void execute() throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException, CommandException,
			SystemException {
		super.execute();
	}

	/**
	 * @see RemoteCommand#execute(CommandTarget)
	 */
	public void execute(CommandTarget target)
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, CommandException, SystemException {
		super.execute(target);
	}

	/**
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException {

		final PrincipalAdministration bean = (PrincipalAdministration) ComponentUtils
				.getBean("PrincipalAdministration");

		// validate if list is too big.
		if (this.principals.length > bean.getMaxBatchSize()) {
			throw new InvalidArgumentException("Too many principals to delete. Limit:"
					+ bean.getMaxBatchSize(), "COREMGT_MAX_BATCH_SIZE_EXCEEDED",
					Integer.toString(bean.getMaxBatchSize()));
		}

		try {

			// Parsed once and reused for every principal in the loop.
			final GUID identitySourceGuid = GUID.parse(this.identitySource);

			// Deletes run one by one with no rollback: a null entry or a bad GUID at index 3
			// leaves entries 0 to 2 already deleted.
			for (int i = 0; i < this.principals.length; i++) {
				if (this.principals[i] != null) {
					bean.delete(identitySourceGuid, GUID
							.parse(this.principals[i]));
				} else {
					// The index in the message lets the caller find which array slot was null.
					final String msg = "Null principal GUID specified in index: "
							+ i;
					throw new InvalidArgumentException(msg,
							"INSUFFICIENT_DATA");
				}

			}
		} catch (com.rsa.common.InsufficientPrivilegeException ex) {
			throw new InsufficientPrivilegeException(ex);
		} catch (com.rsa.common.DataNotFoundException ex) {
			throw new DataNotFoundException(ex);
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.InvalidArgumentException ex) {
			throw new InvalidArgumentException(ex);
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
	 * @return True if the principal GUIDs and the identity source GUID are
	 *         set; false otherwise.
	 */
	protected boolean isReadyToCallExecute() {
		// An empty principal array passes this check; the loop then deletes nothing and the
		// command succeeds.
		return ((this.principals != null) && (this.identitySource != null));
	}

	/**
	 * Clear parameters.
	 * 
	 * @see com.rsa.command.CommandBean#reset()
	 */
	public void reset() {
		this.principals = null;
		this.identitySource = null;
	}

	/**
	 * Sets the identity source
	 * 
	 * @param guid
	 *            The identity source guid
	 */
	public void setIdentitySourceGuid(String guid) {
		this.identitySource = guid;
	}

	/**
	 * Gets the identity source
	 * 
	 * @return The identity source guid
	 */
	public String getIdentitySourceGuid() {
		return this.identitySource;
	}

	/**
	 * Sets the principal GUIDs
	 * 
	 * @param guids
	 *            The principal GUIDs
	 */
	public void setGuids(String[] guids) {
		this.principals = guids;
	}

	/**
	 * Gets the principal GUIDs
	 * 
	 * @return The principal GUIDs
	 */
	public String[] getGuids() {
		return this.principals;
	}
}
