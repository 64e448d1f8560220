package com.rsa.authmgr.admin.offlinepolicy;

import com.rsa.authmgr.internal.admin.policymgt.OfflineAuthnPolicyAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;

/**
 * DeleteOfflineAuthnPoliciesCommand does the deletion of one or more offline 
 * authentication policy
 * 
 * 
 */
public final class DeleteOfflineAuthnPoliciesCommand extends
		TargetableCommand {

	/**
	 * serial version id
	 */
	private static final long serialVersionUID = -6558617466877895145L;

	protected String[] guids;

	/**
	 * Create a default delete command. Element ids should be set
	 * through the setter method
	 */
	public DeleteOfflineAuthnPoliciesCommand() {
	}

	/**
	 * Create a delete command with the offline policymgmt element guids to be
	 * deleted. Note the guids are copied as is, no check is done to ascertain
	 * that they are valid.
	 * 
	 * @param someGuids
	 *            the guids of the offline policy elements to delete
	 */
	public DeleteOfflineAuthnPoliciesCommand(String[] someGuids) {
		// The array reference is stored without copying, so later changes by the caller to the
		// array affect which policies are deleted.
		this.setGuids(someGuids);
	}

	/**
	 * Executes the command to delete the offlinePolicy if the command is properly
	 * initialized.
	 * 
	 * @throws InvalidArgumentException
	 *             If the command is not properly initialized
	 * @throws DataNotFoundException
	 *             If the specified policies are not found
	 */
	protected void performExecute() throws InvalidArgumentException,
			InsufficientPrivilegeException, DataNotFoundException,
			ObjectInUseException {
		Executive.execute(this);
	}

	/** {@inheritDoc} */
	protected boolean hasReturnResult() {
		return false;
	}

	/** {@inheritDoc} */
	protected boolean isReadyToCallExecute() {
		return guids != null;
	}

	/** {@inheritDoc} */
	public void reset() {
		guids = null;
	}

	/**
	 * @return Returns the guids.
	 */
	public String[] getGuids() {
		return guids;
	}

	/**
	 * @param someGuids
	 *            The guids to set.
	 */
	public void setGuids(String[] someGuids) {
		this.guids = someGuids;
	}

	private static final class Executive {
		public static void execute(DeleteOfflineAuthnPoliciesCommand cmd)
				throws InvalidArgumentException,
				InsufficientPrivilegeException, DataNotFoundException,
				ObjectInUseException {

			// Null and empty arrays are both rejected here with the same message key.
			if ((cmd.guids == null) || (cmd.guids.length == 0)) {
				throw new InvalidArgumentException(
						"No offline authn policy GUIDs found to delete.",
						"AM_OFFLINE_AUTHN_POLICYMGT_GUIDS_NOT_FOUND",
						new Object[] {});
			}

			// obtain the offline authn policy administration service
			final OfflineAuthnPolicyAdministration offlineAuthnPolicyAdmin = (OfflineAuthnPolicyAdministration) com.rsa.ims.components.ComponentUtils
					.getBean("OfflineAuthnPolicyAdministration");

			try {
				// Policies are deleted in array order. The first failure stops the loop, and
				// policies already deleted stay deleted.
				for (int index = 0; index < cmd.guids.length; index++) {
					GUID delKey=GUID.parse(cmd.guids[index]);
					// A parse result of null is treated like an unparseable GUID and reported with
					// the same BAD_GUID key.
					if(delKey == null) {
						throw new InvalidArgumentException("Valid GUID not found",
			                    "AM_OFFLINE_AUTHN_POLICYMGT_BAD_GUID",
			                    new Object[] {});
					}
					offlineAuthnPolicyAdmin.delete(delKey);
				}
			} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
				throw new InsufficientPrivilegeException(ipe);
			} catch (com.rsa.common.DataNotFoundException exc) {
				throw new DataNotFoundException(exc);
			} catch (GUID.UnknownGUIDTypeException ugex) {
				throw new InvalidArgumentException(ugex.getMessage(),
						"AM_OFFLINE_AUTHN_POLICYMGT_BAD_GUID", (Object[]) null);
			} catch (com.rsa.common.ObjectInUseException iex) {
				throw new ObjectInUseException(iex);
			} catch (com.rsa.common.InvalidArgumentException ia) {
				throw new InvalidArgumentException(ia.getMessage(), ia
						.getMessageKey(), (Object[]) null);
			}
		}
	}
}
