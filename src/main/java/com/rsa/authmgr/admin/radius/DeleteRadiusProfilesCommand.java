package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.validator.RadiusValidators;
import com.rsa.authmgr.internal.admin.radius.RadiusProfileAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command deletes one or more RADIUS Profiles from System
 */
public class DeleteRadiusProfilesCommand extends TargetableCommand {

	/**
	 * The version
	 */
	private static final long serialVersionUID = -9002564205595020298L;

	/**
	 *  Array of guids of the RADIUS Profiles to be deleted
	 */
	private String[] guids;

	/**
	 * 	GUID of the security domain
	 */
	private String securityDomain;

	/**
	 *  Status of the operation
	 */
	private boolean status;

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	@Override
	protected void copyResult(TargetableCommand tc) {
		// Only the status travels back from the executed instance.
		DeleteRadiusProfilesCommand result = (DeleteRadiusProfilesCommand)tc;
		status = result.getStatus();
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	@Override
	protected boolean hasReturnResult() {
		return true;
	}

	/**
	 * @return true if RADIUS profile is deleted else false
	 */
	public boolean getStatus() {
		return status;
	}

	/**
	 * @param status Status of RADIUS profile deleted or not
	 */
	public void setStatus(boolean status) {
		this.status = status;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.CommandBase#reset()
	 */
	@Override
	public void reset() {
		// Clears inputs and result, so a reused instance must be given guids and a domain again.
		status = false;
		guids = null;
		securityDomain = null;
	}

	/**
	 * @return the array of GUIDs of the RADIUS Profiles
	 */
	public String[] getGuid() {
		return guids;
	}

	/**
	 * @param guid the array of guids to set
	 */
	public void setGuid(String[] guid) {
		this.guids = guid;
	}

	/**
	 * @return the securityDomain
	 */
	public String getSecurityDomain() {
		return securityDomain;
	}

	/**
	 * @param securityDomain the securityDomain to set
	 */
	public void setSecurityDomain(String securityDomain) {
		this.securityDomain = securityDomain;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.CommandBase#performExecute()
	 */
	@Override
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.CommandBase#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// The two length checks can never be true, so only null guids or a null domain block
		// execution. An empty array runs no deletes and leaves status false.
		if (guids == null
				|| (guids != null && guids.length < 0)
				|| securityDomain == null
				|| (securityDomain != null && securityDomain.trim().length() < 0)) {
				return false;
		}
		return true;
	}

	/**
	 * Encapsulates the functionality of the DeleteRadiusProfilesCommand
	 */
	private static final class Executive {

		/**
		 * An instance of this class should not be created.
		 */
		protected Executive() {
			// Do nothing.
		}

		/**
		 * This method deletes a RADIUS Profile from System.
		 *
		 * @param cmd An instance of the DeleteRadiusProfilesCommand.
		 * @throws InvalidArgumentException If the arguments are not truthful.
		 * @throws InsufficientPrivilegeException if the logged on administrator does not
		 * has privileges to perform this operation.
		 * @throws ConcurrentUpdateException if an item to be deleted is already being deleted
		 * @throws DataNotFoundException to indicate that no RADIUS profile is present with the
		 * given GUID.
		 */
		public static void execute(DeleteRadiusProfilesCommand cmd)
				throws InvalidArgumentException, InsufficientPrivilegeException,
						ConcurrentUpdateException, DataNotFoundException {
			RadiusProfileAdministration admin = (RadiusProfileAdministration)
				ComponentUtils.getBean("RadiusProfileAdministration");

			try {
				// Validation covers every profile GUID and the domain before the first delete, so
				// invalid input never causes a partial delete.
				RadiusValidators.validateGUIDs(cmd.guids);
				RadiusValidators.validateGUIDs(new String[] { cmd.securityDomain});
				
				// Each profile is deleted in its own call, in array order.
				for (String guid : cmd.guids) {
					cmd.status = admin.deleteRadiusProfile(GUID.parse(guid), GUID.parse(cmd.securityDomain));
					// Halts at the first false result. Profiles already deleted stay deleted, and
					// the remaining ones are skipped.
					if (!cmd.status) {
						break;
					}
				}
			} catch (com.rsa.common.InsufficientPrivilegeException privException) {
				throw new InsufficientPrivilegeException(privException);
			} catch (com.rsa.common.ConcurrentUpdateException conExp) {
				throw new ConcurrentUpdateException(conExp);
			} catch (com.rsa.common.InvalidArgumentException invExp) {
				throw new InvalidArgumentException(invExp);
			} catch (GUID.UnknownGUIDTypeException exp) {
				// An unknown GUID type becomes an argument error with the RADIUS_INVALID_GUIDS
				// key.
				throw new InvalidArgumentException(exp.getMessage(),
					"RADIUS_INVALID_GUIDS", null);
			} catch (com.rsa.common.DataNotFoundException dnfExp) {
				throw new DataNotFoundException(dnfExp);
			}
		}
	}
}
